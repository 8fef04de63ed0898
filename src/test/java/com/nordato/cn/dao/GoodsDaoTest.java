/*
 * Calls the demo's steps in order with the Robolectric application as context, and reads the table
 * between them through a fresh GoodsDao each time.
 */
package com.nordato.cn.dao;

import static org.junit.Assert.assertEquals;

import com.nordato.cn.domain.Goods;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Runs the instrumentation test TestGoodsDemo, as written, against the app's real cart database. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDaoTest {

	@Test
	public void insertSelectDelete() {
		TestGoodsDemo demo = new TestGoodsDemo();
		demo.setContext(RuntimeEnvironment.getApplication());
		demo.testGoodsInsert();
		demo.testGoodsSelect();
		List<Goods> rows = new GoodsDao(RuntimeEnvironment.getApplication(), new ArrayList<Goods>()).selectObject();
		// The demo's inserts leave four rows, with the third named as asserted.
		assertEquals(4, rows.size());
		assertEquals("小米手环3", rows.get(2).getGoods_name());
		demo.testGoodsDelete();
		// Still four rows after testGoodsDelete, so that step leaves these rows in place.
		assertEquals(4, new GoodsDao(RuntimeEnvironment.getApplication(), new ArrayList<Goods>()).selectObject().size());
	}
}
