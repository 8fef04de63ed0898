/*
 * Shows the shopping cart rows loaded through GoodsDao and lets the user switch between a checkout
 * bar and an edit bar, tick or clear rows, delete rows and move on to OrderActivity. onCreateView
 * inflates the layout, loads the goods list and wires every click handler. onResume then reloads
 * the list and returns the screen to non-edit mode each time the fragment is shown. The handlers
 * share the goods list, the adapter's mChecked flags and listItemId. Several views sit in static
 * fields so other code can reach the total and participation labels through the static getters.
 */
package com.nordato.cn.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordato.cn.MainActivity;
import com.nordato.cn.OrderActivity;
import com.nordato.cn.R;
import com.nordato.cn.adapter.CartAdapter;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车
 */
public class CartFragment extends Fragment {

	/**
	 * Created once in onCreateView and reattached in onResume and after each delete; the
	 * select-all and delete handlers read and write its mChecked list directly.
	 */
	private CartAdapter cartAdapter;

	/**
	 * Static so the getters below can return them; initView reassigns them on every onCreateView,
	 * so they always point at the most recently inflated layout.
	 */
	public static TextView tv_zongji;
	public static TextView tv_gongcanyu;

	public static TextView tv_edit;
	public static TextView tv_ok;
	private Button btn_goBuy, btn_submit, btn_delete;
	public static CheckBox ckb_selectAll;
	private List<Goods> goods = new ArrayList<>();
	private LinearLayout ll_bottom, ll_bottom_edit, lay_db_empty;
	private ListView lv_cart_goods;
	private GoodsDao goodsDao;
	/**
	 * Positions in goods that the delete handler collected from mChecked; it is cleared before it
	 * is filled and again after the rows are deleted.
	 */
	private List<Integer> listItemId = new ArrayList<>();

	/**
	 * Returns null until onCreateView has run initView at least once.
	 */
	public static TextView getTv_zongji() {
		return tv_zongji;

	}

	public static TextView getTv_gongcanyu() {
		return tv_gongcanyu;

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// With a null root, the root element's layout parameters from the XML are not applied
		// against the container.
		View view = inflater.inflate(R.layout.fragment_cart, null);

		initView(view);
		// Select-all starts unticked each time the view is created.
		ckb_selectAll.setChecked(false);
		goodsDao = new GoodsDao(getActivity(), goods);
		System.out.println("-----------查询数据库----------");
		goods.clear();
		// The list returned by the DAO replaces the field, so the handlers below always read the
		// latest loaded list through goods.
		goods = goodsDao.selectObject();

		cartAdapter = new CartAdapter(goods, getActivity());
		// An empty cart shows the placeholder layout and hides the list; the checkout bar is only
		// made visible in the non-empty branch.
		if (goods.size() <= 0) {
			lay_db_empty.setVisibility(View.VISIBLE);
			lv_cart_goods.setVisibility(View.GONE);
		} else {
			lv_cart_goods.setAdapter(null);
			lv_cart_goods.setAdapter(cartAdapter);
			ll_bottom.setVisibility(View.VISIBLE);
		}

		//去购物，切换到首页
		btn_goBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Switches MainActivity's static tab host to tab 0.
				MainActivity.mTabHost.setCurrentTab(0);
			}
		});

		//编辑按钮
		tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Enters edit mode: hides the checkout bar, shows the edit bar with the delete
				// button, swaps the edit label for the done label and sets the adapter flag to
				// true.
				ll_bottom.setVisibility(View.GONE);
				ll_bottom_edit.setVisibility(View.VISIBLE);
				tv_edit.setVisibility(View.GONE);
				tv_ok.setVisibility(View.VISIBLE);
				cartAdapter.setFlag(true);
			}
		});
		//完成按钮
		tv_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes each step of the edit handler and sets the adapter flag back to false.
				ll_bottom.setVisibility(View.VISIBLE);
				ll_bottom_edit.setVisibility(View.GONE);
				tv_ok.setVisibility(View.GONE);
				tv_edit.setVisibility(View.VISIBLE);
				cartAdapter.setFlag(false);

			}
		});
		//全选按钮
		ckb_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//ListView当前显示的子View的数量
				if (ckb_selectAll.isChecked()) {
					// getChildCount counts only the rows currently laid out, so with 20 items and
					// 8 on screen only those 8 row checkboxes are changed here.
					int count = lv_cart_goods.getChildCount();
					for (int i = 0; i < count; i++) {
						//查找到ListView里面每一个listView的子View
						LinearLayout itemLayout1 = (LinearLayout) lv_cart_goods.getChildAt(i);
						// Each row root is cast to LinearLayout, and only its first direct
						// CheckBox child is changed; the break stops the inner loop there.
						int itemLayoutCount = itemLayout1.getChildCount();
						for (int j = 0; j < itemLayoutCount; j++) {
							View itemLayout2 = itemLayout1.getChildAt(j);
							if (itemLayout2 instanceof CheckBox) {
								((CheckBox) itemLayout2).setChecked(true);
								break;
							}
						}
					}
				} else {
					//ListView当前显示的子View的数量
					int count = lv_cart_goods.getChildCount();
					for (int i = 0; i < count; i++) {
						//查找到ListView里面每一个listView的子View
						LinearLayout itemLayout1 = (LinearLayout) lv_cart_goods.getChildAt(i);
						int itemLayoutCount = itemLayout1.getChildCount();
						for (int j = 0; j < itemLayoutCount; j++) {
							View itemLayout2 = itemLayout1.getChildAt(j);
							if (itemLayout2 instanceof CheckBox) {
								((CheckBox) itemLayout2).setChecked(false);
								System.out.println("cartAdapter.mChecked-=-=" + cartAdapter.mChecked.toString());
								listItemId.clear();
								System.out.println("---取消全选--");
								break;
							}
						}
					}
					// After the visible boxes are unticked, every true entry in mChecked is
					// replaced with false at the same index, so the list keeps its size and order,
					// and the list is passed back to the adapter.
					for (int k = 0; k < cartAdapter.mChecked.size(); k++) {

						if (cartAdapter.mChecked.get(k)) {
							cartAdapter.mChecked.remove(k);
							cartAdapter.mChecked.add(k, false);
							cartAdapter.setmChecked(cartAdapter.mChecked);
							System.out.println("cartAdapter.mChecked-=-11=" + cartAdapter.mChecked.toString());
						}
					}
				}
			}
		});
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sums getJoin_person over every row in goods, ticked or not; rows with 3 and 5
				// give num = 8.
				int num = 0;
				for (int i = 0; i < goods.size(); i++) {
					num += goods.get(i).getJoin_person();
				}
				Intent intent = new Intent(getActivity(), OrderActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("num", num);
				// Passes the marker "yes" (WXPayEntryActivity tests for it) to OrderActivity along with the total count.
				bundle.putString("isCartFlag", "yes");
				intent.putExtras(bundle);
				getActivity().startActivity(intent);
			}
		});
		//删除按钮
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//全选按钮是否被选中，选中的话（全部删除），不选中的话（删除勾选的）

				if (ckb_selectAll.isChecked()) {

					// With select-all ticked, every row is deleted by its goods id, the list is
					// reloaded from the DAO and the badge is set to 0.
					for (int i = 0; i < goods.size(); i++) {
						Integer goods_id = goods.get(i).getGoods_id();
						System.out.println("删除的商品的索引id为======" + goods_id);
						goodsDao.deleteObject(goods_id);
						System.out.println("--------------delete-------全选--");
					}
					// The adapter is detached before goods is reloaded and attached again after
					// it.
					lv_cart_goods.setAdapter(null);
					goods.clear();
					goods = goodsDao.selectObject();
					lv_cart_goods.setAdapter(cartAdapter);
					cartAdapter.notifyDataSetChanged();
					System.out.println("goods.size---全选删除后----" + goods.size());
					MainActivity.badgeView.setBadgeCount(0);


				} else {
					// Collects each position whose mChecked entry is true, which takes mChecked
					// index i to match goods index i; flags [false, true, true] give [1, 2].
					listItemId.clear();
					for (int i = 0; i < goods.size(); i++) {
						if (cartAdapter.mChecked.get(i)) {
							listItemId.add(i);
							System.out.println("listItemId====121212==" + listItemId.toString());

						}
					}
					// When nothing is ticked, the toast is shown, the delete loop runs zero times,
					// and the screen still returns to non-edit mode below.
					if (listItemId.size() == 0) {
						System.out.println("请勾选要删除的用户!");
						Toast.makeText(getActivity(), "请勾选要删除的用户", Toast.LENGTH_LONG).show();
					}
					for (int i = 0; i < listItemId.size(); i++) {
						System.out.println("suoyinwei-------------" + i);
						System.out.println("goods.size---11-----" + goods.size());
						System.out.println("listItemId.get(i)---->" + listItemId.get(i));
						// The positions refer to the list loaded before deletion; rows are deleted
						// in the DAO by goods id, and the goods list is not changed inside the
						// loop.
						Goods goods1 = goods.get(listItemId.get(i));
						int goods_id = goods1.getGoods_id();
						System.out.println("删除的商品的索引id为======" + goods_id);
						goodsDao.deleteObject(goods_id);

					}

					// Unticks every flag so the reloaded rows start unselected.
					for (int j = 0; j < cartAdapter.mChecked.size(); j++) {
						cartAdapter.mChecked.set(j, false);
					}

					System.out.println("listItemId.toString()---" + listItemId.toString());
					System.out.println("cartAdapter.mChecked.toString()----" + cartAdapter.mChecked.toString());
					listItemId.clear();
					System.out.println("listItemId.toString()---" + listItemId.toString());

					lv_cart_goods.setAdapter(null);
					goods.clear();
					// Reloads the remaining rows, leaves edit mode and restores the checkout bar.
					goods = goodsDao.selectObject();
					cartAdapter.setFlag(false);
					lv_cart_goods.setAdapter(cartAdapter);
					ll_bottom.setVisibility(View.VISIBLE);
					ll_bottom_edit.setVisibility(View.GONE);
					tv_ok.setVisibility(View.GONE);
					tv_edit.setVisibility(View.VISIBLE);

					// The badge shows the number of rows left after the reload.
					MainActivity.badgeView.setBadgeCount(goods.size());
					System.out.println("goods.size---22-----" + goods.size());

				}

			}
		});

		return view;
	}

	/**
	 * Must run before any listener is attached, since the handlers use these fields.
	 */
	private void initView(View view) {
		lay_db_empty = (LinearLayout) view.findViewById(R.id.lay_db_empty);
		ll_bottom = (LinearLayout) view.findViewById(R.id.ll_bottom);
		ll_bottom_edit = (LinearLayout) view.findViewById(R.id.ll_bottom_edit);
		btn_goBuy = (Button) view.findViewById(R.id.btn_goBuy);
		//结算，提交支付
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		//删除按钮
		btn_delete = (Button) view.findViewById(R.id.btn_delete);
		//总计
		tv_zongji = (TextView) view.findViewById(R.id.tv_zongji);
		//本单可获得共参与
		tv_gongcanyu = (TextView) view.findViewById(R.id.tv_gongcanyu);
		//编辑按钮
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		//完成按钮
		tv_ok = (TextView) view.findViewById(R.id.tv_ok);
		//全选按钮
		ckb_selectAll = (CheckBox) view.findViewById(R.id.ckb_selectAll);
		lv_cart_goods = (ListView) view.findViewById(R.id.lv_cart_goods);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads from the DAO every time the fragment resumes; goodsDao was created in
		// onCreateView, which runs before onResume.
		lv_cart_goods.setAdapter(null);
		goods.clear();
		goods = goodsDao.selectObject();
		if (goods.size() <= 0) {

			lay_db_empty.setVisibility(View.VISIBLE);
			lv_cart_goods.setVisibility(View.GONE);
		} else {
			// The non-empty branch also hides the placeholder and shows the list again, undoing an
			// earlier empty state.
			lay_db_empty.setVisibility(View.GONE);
			lv_cart_goods.setVisibility(View.VISIBLE);
			lv_cart_goods.setAdapter(null);
			lv_cart_goods.setAdapter(cartAdapter);
			cartAdapter.setFlag(false);
			ll_bottom.setVisibility(View.VISIBLE);
			ll_bottom_edit.setVisibility(View.GONE);
			tv_ok.setVisibility(View.GONE);
			tv_edit.setVisibility(View.VISIBLE);


		}
	}

}
