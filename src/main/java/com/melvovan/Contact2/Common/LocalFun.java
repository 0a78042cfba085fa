/*
 * Runs SQL on LocalDb: each write opens the database, executes and closes it at once, while a
 * query leaves it open for its Cursor.
 */
package com.melvovan.Contact2.Common;

import android.content.Context;
import android.database.Cursor;

//本機資料庫存取
public class LocalFun {

	private LocalDb db;

	public LocalFun(Context context) {
		db = new LocalDb(context);
	}

	//執行不回傳資料的 SQL
	public void RunSqlNoQuery(String sql) {
		db.getWritableDatabase().execSQL(sql);
		db.close();
	}

	//執行不回傳資料的 SQL (參數化)
	public void RunSqlNoQuery(String sql, Object[] args) {
		db.getWritableDatabase().execSQL(sql, args);
		db.close();
	}

	//查詢 (參數化), 呼叫者負責關閉 Cursor
	public Cursor RunSqlQuery(String sql, String[] args) {
		// The database is left open here because the returned Cursor still reads from it.
		return db.getReadableDatabase().rawQuery(sql, args);
	}
}
