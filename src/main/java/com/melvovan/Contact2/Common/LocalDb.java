/*
 * Creates the local SQLite file whose ASC_MSTR table keeps user IDs with passwords, one row per
 * USER_ID.
 */
package com.melvovan.Contact2.Common;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//本機資料庫 Contact2.db, 保存登入帳密 (ASC_MSTR)
public class LocalDb extends SQLiteOpenHelper {

	private static final String DB_NAME = "Contact2.db";
	private static final int DB_VERSION = 1;

	public LocalDb(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		//建立或開啟資料庫 (建好即關閉, 用時再開)
		getWritableDatabase();
		close();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS ASC_MSTR (USER_ID TEXT PRIMARY KEY, USER_PSWD TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// CREATE TABLE IF NOT EXISTS keeps existing rows, so raising DB_VERSION keeps saved
		// logins.
		onCreate(db);
	}
}
