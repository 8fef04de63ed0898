/*
 * Exercises GoodsDao against the database reached through the test context: one method inserts
 * four Goods, one prints every stored row, and one deletes rows whose goods_id is 7 through 18. No
 * method asserts anything, so each passes as long as its calls finish without an exception.
 */
package com.nordato.cn.dao;

import android.test.AndroidTestCase;

import com.nordato.cn.domain.Goods;
import com.nordato.cn.sqlite.MySqliteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class TestGoodsDemo extends AndroidTestCase {
	private MySqliteOpenHelper mySqliteOpenHelper;
	private GoodsDao goodsDao;
	/**
	 * Handed to each GoodsDao, so selectObject appends rows into this list.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	public void testGoodsInsert(){
		System.out.println("-------testGoodsInsert-----");
		goodsDao = new GoodsDao(getContext(),goods);
		goodsDao.insertObject(new Goods(554,"src1","小米手环1",122,12,2));
		goodsDao.insertObject(new Goods(553,"src2","小米手环2",122,12,2));
		goodsDao.insertObject(new Goods(554,"src3","小米手环3",122,12,2));
		goodsDao.insertObject(new Goods(555,"src4","小米手环4",122,12,2));
	}
	
	public void testGoodsSelect(){
		goodsDao = new GoodsDao(getContext(),goods);
		// The local list hides the field but is the same object selectObject filled and returned.
		List<Goods> goods = goodsDao.selectObject();
		for (Goods goods2 : goods) {
			System.out.println("=====goods======="+goods2.getGoods_id()+","+goods2.getGoods_img()+","+goods2.getGoods_money()+","+goods2.getGoods_name());
		}
		
	}
	
	public void testGoodsDelete(){
		goodsDao = new GoodsDao(getContext(),goods);
		// A goods_id with no row simply deletes nothing, so these calls succeed on any table
		// contents.
		goodsDao.deleteObject(7);
		goodsDao.deleteObject(8);
		goodsDao.deleteObject(9);
		goodsDao.deleteObject(10);
		goodsDao.deleteObject(11);
		goodsDao.deleteObject(12);
		goodsDao.deleteObject(13);
		goodsDao.deleteObject(14);
		goodsDao.deleteObject(15);
		goodsDao.deleteObject(16);
		goodsDao.deleteObject(17);
		goodsDao.deleteObject(18);
	}
	
}
