/*
 * Reads and writes rows of the SQLite goods table opened through MySqliteOpenHelper, mapping each
 * row to and from a Goods. The list passed to the constructor is shared with the caller:
 * selectObject appends every row to it and returns that same list, so a caller reusing the list
 * must clear it between queries. Deletes and join_person updates match on goods_id, while
 * selectObjectByid matches on the row's id column.
 */
package com.nordato.cn.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nordato.cn.domain.Goods;
import com.nordato.cn.sqlite.MySqliteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 插入，查询，删除方法
 *
 */
public class GoodsDao {

	private MySqliteOpenHelper mySqliteOpenHelper;
	private List<Goods> goodsList = new ArrayList<Goods>();

	/**
	 * The caller's list replaces the field's initial list, so results land in an object the caller
	 * already holds.
	 */
	public GoodsDao(Context context,List<Goods> goods) {
		this.goodsList = goods;
		mySqliteOpenHelper = new MySqliteOpenHelper(context);
	}
	
	
	public void insertObject(Goods goods){
		//1.获取数据库连接
		SQLiteDatabase database = mySqliteOpenHelper.getWritableDatabase();
		// Values bind to the placeholders in the listed column order, so both lists must change
		// together.
		database.execSQL("insert into goods(goods_qishu,goods_name,goods_money,goods_img,goods_id,leave,join_person) values(?,?,?,?,?,?,?)",
				new Object[]{goods.getGoods_qishu(),goods.getGoods_name(),goods.getGoods_money(),goods.getGoods_img(),goods.getGoods_id(),
				goods.getLeave(),goods.getJoin_person()});
		System.out.println("------插入数据库ok---------");
	}
	
	public List<Goods> selectObject(){
		SQLiteDatabase database = mySqliteOpenHelper.getWritableDatabase();
		Cursor c = database.rawQuery("select id,goods_qishu,goods_name,goods_money,goods_img,goods_id,leave,join_person from goods", null);
		// On an empty table the loop never runs and the list comes back unchanged.
		while (c.moveToNext()) {
			Goods goods = new Goods();
			int id = c.getInt(c.getColumnIndex("id"));
			int goods_qishu = c.getInt(c.getColumnIndex("goods_qishu"));
			int goods_money = c.getInt(c.getColumnIndex("goods_money"));
			String goods_img = c.getString(c.getColumnIndex("goods_img"));
			String goods_name = c.getString(c.getColumnIndex("goods_name"));
			int goods_id = c.getInt(c.getColumnIndex("goods_id"));
			int leave = c.getInt(c.getColumnIndex("leave"));
			int join_person = c.getInt(c.getColumnIndex("join_person"));
			
			goods.setId(id);
			goods.setGoods_qishu(goods_qishu);
			goods.setGoods_money(goods_money);
			goods.setGoods_img(goods_img);
			goods.setGoods_name(goods_name);
			goods.setGoods_id(goods_id);
			goods.setLeave(leave);
			goods.setJoin_person(join_person);
			goodsList.add(goods);
			
		}
		return goodsList;
		
	}
	//根据id删除数据库对应的栏目条目
	public void deleteObject(Integer goods_id){
		SQLiteDatabase database = mySqliteOpenHelper.getWritableDatabase();
		// Removes every row carrying that goods_id, not just one; an id with no row deletes
		// nothing.
		database.execSQL("delete from goods where goods_id=?", new Object[]{goods_id});
	}
	
	public Goods selectObjectByid(String num){
		SQLiteDatabase database = mySqliteOpenHelper.getWritableDatabase();
		// num is the row id as text, compared with the id column rather than goods_id. join_person
		// is not selected, so the returned Goods keeps whatever that field starts with.
		Cursor c = database.rawQuery("select id,goods_qishu,goods_name,goods_money,goods_img,goods_id,leave from goods where id=?", new String[]{num});
		// Created before the loop, so a missing id returns an unfilled Goods instead of null; each
		// matching row overwrites this one object.
		Goods goods = new Goods();
		while (c.moveToNext()) {
			int id = c.getInt(c.getColumnIndex("id"));
			int goods_qishu = c.getInt(c.getColumnIndex("goods_qishu"));
			int goods_money = c.getInt(c.getColumnIndex("goods_money"));
			String goods_img = c.getString(c.getColumnIndex("goods_img"));
			String goods_name = c.getString(c.getColumnIndex("goods_name"));
			int goods_id = c.getInt(c.getColumnIndex("goods_id"));
			int leave = c.getInt(c.getColumnIndex("leave"));
			
			goods.setId(id);
			goods.setGoods_qishu(goods_qishu);
			goods.setGoods_money(goods_money);
			goods.setGoods_img(goods_img);
			goods.setGoods_name(goods_name);
			goods.setGoods_id(goods_id);
			goods.setLeave(leave);
		}
		return goods;
	}
	
	public void updateJoinPerson(Goods goods,int goods_id){
		SQLiteDatabase database = mySqliteOpenHelper.getWritableDatabase();
		// Only join_person is taken from the Goods argument; the separate goods_id picks the rows,
		// and all rows with that goods_id are updated.
		database.execSQL("update goods set join_person=? where goods_id=?",new Object[]{goods.getJoin_person(),goods_id});
	}
}
