/*
 * Opens the cart's local SQLite database at schema version 1 and creates its one goods table when
 * the file is first made; onUpgrade leaves existing data untouched.
 */
package com.nordato.cn.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 创建购物车数据库，goods表用来读取商品数据
 */
public class MySqliteOpenHelper extends SQLiteOpenHelper {
	
	private static int version = 1;
	private static String name = "yuleyungoucart.db";

	public MySqliteOpenHelper(Context context ) {
		super(context, name, null,version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		System.out.println("-----创建表------"); 
		// The id column numbers rows itself, and goods_id has no unique constraint, so one
		// goods_id can occupy several rows.
		db.execSQL("CREATE TABLE goods(id integer primary key autoincrement,goods_qishu integer,goods_name varchar(255),goods_money integer,goods_img varchar(255),goods_id integer,leave integer,join_person integer)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
