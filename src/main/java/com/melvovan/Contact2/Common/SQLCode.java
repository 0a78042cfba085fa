/*
 * Holds the SQL text for ASC_MSTR and builds one-column UPDATE statements.
 */
package com.melvovan.Contact2.Common;

import android.database.DatabaseUtils;

//本機資料庫 SQL
public class SQLCode {

	public static final String SQLite_SelectAscMstr = "SELECT USER_ID, USER_PSWD FROM ASC_MSTR";

	/**
	 * USER_ID is the primary key, so saving an existing user replaces that row instead of adding
	 * another.
	 */
	public static final String SQLite_SaveAscMstr = "INSERT OR REPLACE INTO ASC_MSTR (USER_ID, USER_PSWD) VALUES (?, ?)";

	//UPDATE table SET setCol = setVal WHERE whereCol = whereVal
	public static String SQLite_UpdateTableData(String table, String whereCol, String whereVal, String setCol,
			String setVal) {
		// Only the two values are quoted by sqlEscapeString (it's becomes 'it''s'); table and
		// column names go in exactly as given.
		return "UPDATE " + table + " SET " + setCol + " = " + DatabaseUtils.sqlEscapeString(setVal) + " WHERE "
				+ whereCol + " = " + DatabaseUtils.sqlEscapeString(whereVal);
	}
}
