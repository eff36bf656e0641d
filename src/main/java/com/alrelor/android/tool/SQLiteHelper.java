/*
 * Creates the display and lastplay tables when the database file is first made; version changes
 * alter nothing.
 */
package com.alrelor.android.tool;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * iptv.db: the display settings and the last-played record; callers read columns by index.
 */
public class SQLiteHelper extends SQLiteOpenHelper {

	public SQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLiteOpenHelper calls onCreate only when the file doesn't exist yet, so editing these
		// statements doesn't change an installed database.
		db.execSQL("CREATE TABLE display (ID INTEGER PRIMARY KEY AUTOINCREMENT, LanguageS TEXT, DisplayS TEXT)");
		db.execSQL("CREATE TABLE lastplay (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name TEXT, Film TEXT, Picurl TEXT,"
				+ " Type INTEGER, Filmtype INTEGER, Vodid INTEGER, Format TEXT, ServerInfo TEXT, Servertype INTEGER,"
				+ " Httpurl TEXT, Columnkey TEXT, Position INTEGER, Links TEXT)");
	}

	/**
	 * With an empty body, raising the version keeps the existing tables and rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
