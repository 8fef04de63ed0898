/*
 * Lists cart Goods rows, each with a name, a total, a remaining count, a quantity field with add
 * and decrease buttons, and a checkbox that appears only while the delete flag is set. mChecked
 * holds one Boolean per position; the two-argument constructor fills it with false, getView copies
 * it into each checkbox, and the checkbox listener edits it. The button listener changes
 * join_person on the shared Goods object, saves it through GoodsDao.updateJoinPerson, and writes
 * the sum of all join_person values to the fragment's total view. getView relies on the context,
 * inflater, loader and mChecked that only the two-argument constructor sets.
 */
package com.nordato.cn.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordato.cn.R;
import com.nordato.cn.dao.GoodsDao;
import com.nordato.cn.domain.Goods;
import com.nordato.cn.fragment.CartFragment;
import com.nordato.cn.util.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class CartAdapter extends BaseAdapter {
	/**
	 * The constructors replace this with the caller's list, so quantity edits change the caller's
	 * Goods objects.
	 */
	private List<Goods> goods = new ArrayList<Goods>();
	/**
	 * Holds the holder of the most recently bound row, which is also what getHolder returns.
	 */
	public ViewHolder holder;
	private Context context;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	private GoodsDao goodsDao;
	/**
	 * This fragment is created here and shared by every instance. The totals and the select-all box
	 * it reaches are static views, set by the shown fragment when it builds its view.
	 */
	private static CartFragment cartFragment = new CartFragment();

	private boolean flag;

	// 按位置存储每个复选框的选中状态。
	public List<Boolean> mChecked;

	/**
	 * Sets only the list; this instance cannot bind rows, because getView needs the fields the
	 * other constructor sets.
	 */
	public CartAdapter(List<Goods> data) {
		this.goods = data;
	}

	public CartAdapter(List<Goods> data, Context context) {

		this.goods = data;
		this.context = context;
		inflater = LayoutInflater.from(context);
		mImageLoader = ImageLoader.getInstance(3, ImageLoader.Type.LIFO);
		mChecked = new ArrayList<Boolean>();
		initChecked();
	}

	/** 删除标志设置 */
	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
		// Notifying makes every visible row run getView again, so each checkbox is shown or hidden
		// at once.
		notifyDataSetChanged();

	}

	public ViewHolder getHolder() {
		return holder;
	}

	/**
	 * mChecked must stay the same length as goods; if the list grows without a matching entry,
	 * reading the checked state for a new position goes out of range.
	 */
	private void initChecked() {
		for (int i = 0; i < goods.size(); i++) {
			getmChecked().add(i, false);
		}
	}

	public List<Boolean> getmChecked() {
		return mChecked;
	}

	public void setmChecked(List<Boolean> mChecked) {
		this.mChecked = mChecked;
	}

	@Override
	public int getCount() {
		return goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_cart_item, null);
			holder = new ViewHolder();
			holder.iv_cart_img = (ImageView) convertView
					.findViewById(R.id.iv_cart_img);

			holder.tv_cart_goods_name = (TextView) convertView
					.findViewById(R.id.tv_cart_goods_name);
			holder.tv_all = (TextView) convertView.findViewById(R.id.tv_all);
			holder.tv_leave = (TextView) convertView
					.findViewById(R.id.tv_leave);
			holder.et_number_goods = (EditText) convertView
					.findViewById(R.id.et_number_goods);
			holder.btn_add = (Button) convertView.findViewById(R.id.btn_add);
			holder.btn_decrease = (Button) convertView
					.findViewById(R.id.btn_decrease);
			holder.ckb_select = (CheckBox) convertView
					.findViewById(R.id.ckb_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every row, recycled or freshly inflated, shows its checkbox only in delete mode.
		if (isFlag()) {
			holder.ckb_select.setVisibility(View.VISIBLE);

		} else {
			holder.ckb_select.setVisibility(View.GONE);
		}

		System.out.println("position--->" + position + "------"
				+ holder.ckb_select.getVisibility());
		holder.ckb_select.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With select-all checked, the loop sets every entry true and then resets the
				// tapped one to false. For three rows and a tap on row 1, the result is [true,
				// false, true]. Without select-all, only the tapped entry is toggled.
				boolean flag = cartFragment.ckb_selectAll.isChecked();
				if (flag) {
					for (int i = 0; i < mChecked.size(); i++) {
						mChecked.set(i, true);
						if (mChecked.get(position) == true) {
							mChecked.remove(position);
							mChecked.add(position, false);
							setmChecked(mChecked);
						}
					}
				} else {
					if (mChecked.get(position) == true) {
						mChecked.remove(position);
						mChecked.add(position, false);
						setmChecked(mChecked);
					} else {
						mChecked.remove(position);
						mChecked.add(position, true);
						setmChecked(mChecked);
					}
				}
				System.out.println("mChecked-----adapter----"
						+ mChecked.toString());
				// Any unchecked entry clears the select-all box, so it stays checked only while
				// all entries are true.
				for (int i = 0; i < mChecked.size(); i++) {
					if (mChecked.get(i) == false) {
						cartFragment.ckb_selectAll.setChecked(false);
					}
				}

			}

		});
		// Applied after the listener is set: setChecked does not trigger an OnClickListener, so
		// restoring a recycled row's state does not change mChecked.
		holder.ckb_select.setChecked(getmChecked().get(position));

		int goods_id = goods.get(position).getGoods_id();
		String goods_name = goods.get(position).getGoods_name();
		int goods_money = goods.get(position).getGoods_money();
		int leave = goods.get(position).getLeave();
		int join_person = goods.get(position).getJoin_person();
		String goods_img = goods.get(position).getGoods_img();

		holder.tv_cart_goods_name.setText(goods_name);
		holder.tv_all.setText(goods_money + "");
		holder.tv_leave.setText(leave + "");
		holder.et_number_goods.setText(join_person + "");
		mImageLoader.loadImage(goods_img, holder.iv_cart_img, true);
		// Every bind recomputes the fragment's item count and total over the whole list; for two
		// items with quantities 2 and 3, it shows 2 and 5.
		int zongjianshu = goods.size();
		cartFragment.getTv_gongcanyu().setText(zongjianshu + "");
		int sum = 0;
		for (int i = 0; i < goods.size(); i++) {
			int join_user = goods.get(i).getJoin_person();
			sum += join_user;
		}
		cartFragment.getTv_zongji().setText(sum + "");

		int num = goods.get(position).getJoin_person();
		// One listener serves both buttons and tells them apart by view id; its quantity is copied
		// afresh from the list on each bind.
		MyClassListener lis = new MyClassListener(position,
				holder.et_number_goods, num, goods);
		holder.btn_add.setOnClickListener(lis);
		holder.btn_decrease.setOnClickListener(lis);
		return convertView;
	}

	class MyClassListener implements View.OnClickListener {
		private EditText et_number_goods;
		private List<Goods> goods;
		public int num;
		private int position;

		public MyClassListener(int position, EditText et_number_goods, int num,
				List<Goods> goods) {
			this.goods = goods;
			this.et_number_goods = et_number_goods;
			this.position = position;
			this.num = num;
			// Each listener creates a new GoodsDao and stores it in the adapter's shared field, so
			// the last listener built sets the DAO every click uses.
			goodsDao = new GoodsDao(context, goods);
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			int sum = 0;
			switch (id) {
			case R.id.btn_decrease:
				// The quantity never goes below 1: at 1 a decrease changes nothing, but the total
				// is still recomputed below.
				if (num > 1) {
					num -= 1;
					et_number_goods.setText(num + "");
					System.out.println("position=" + position
							+ "----------num=" + num);
					goods.get(position).setJoin_person(num);
					int goodsids = goods.get(position).getGoods_id();
					goodsDao.updateJoinPerson(goods.get(position), goodsids);
				}

				break;
			case R.id.btn_add:
				num += 1;
				et_number_goods.setText(num + "");
				System.out.println("position=" + position + "----------num="
						+ num);
				goods.get(position).setJoin_person(num);
				int goodsid = goods.get(position).getGoods_id();
				goodsDao.updateJoinPerson(goods.get(position), goodsid);

				break;
			default:
				break;
			}
			for (int i = 0; i < goods.size(); i++) {
				System.out
						.println("0000--------" + goods.get(i).getJoin_person());
			}

			// The total is summed over every item rather than adjusted by one, so it also reflects
			// edits made in other rows.
			for (int i = 0; i < goods.size(); i++) {
				int join_user = goods.get(i).getJoin_person();
				sum += join_user;
			}
			System.out.println("sum====" + sum);
			cartFragment.getTv_zongji().setText(sum + "");
			System.out.println("控件上的值====="
					+ cartFragment.getTv_zongji().getText());
		}
	}

	public class ViewHolder {
		public ImageView iv_cart_img;
		public CheckBox ckb_select;
		public TextView tv_cart_goods_name;
		public TextView tv_all;
		public TextView tv_leave;
		public EditText et_number_goods;
		public Button btn_add;
		public Button btn_decrease;

	}

}
