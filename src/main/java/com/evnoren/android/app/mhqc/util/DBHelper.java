/*
 * Opens the search history database at version 1, with one records table holding an auto-increment
 * id and a name text. onUpgrade drops the table and recreates it, so stored records are lost on
 * any version change.
 */
package com.evnoren.android.app.mhqc.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** 搜索历史记录数据库 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context) {
		super(context, "search_records.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table records(id integer primary key autoincrement, name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("drop table if exists records");
		onCreate(db);
	}
}
