/*
 * Defines the SQLite file tvmars.db at schema version 1, with a favorite table keyed by channel id
 * and a program table with an auto-increment key.
 */
package com.dornelio.tv.base.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	public DatabaseHelper(Context context) {
		super(context, "tvmars.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase sqLiteDatabase) {
		// Because of "if not exists", these statements change nothing when the tables are already
		// there.
		sqLiteDatabase.execSQL("create table if not exists favorite(id varchar primary key)");
		sqLiteDatabase.execSQL("create table if not exists program(program_id integer primary key autoincrement,id varchar,content varchar,playtime time)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
	}
}
