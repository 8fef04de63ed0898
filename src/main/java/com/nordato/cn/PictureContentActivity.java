/*
 * Shows a goods item's large pictures stacked vertically. The "goods_img" extra holds
 * comma-separated host paths, and each is turned into an http URL and loaded into a new full-width
 * ImageView by GetImage.
 */
package com.nordato.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nordato.cn.util.GetImage;

/**
 * 图文详情：商品的大图（goods_img，逗号分隔）
 */
public class PictureContentActivity extends Activity {

	private ImageView iv_back;
	private LinearLayout ll_pictures;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_picture_content);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		ll_pictures = (LinearLayout) findViewById(R.id.ll_pictures);

		String goods_img = getIntent().getExtras().getString("goods_img");
		// For example, "host/p/1.jpg,host/p/2.jpg" splits into two entries, which gives two image
		// views.
		String[] imgs = goods_img.split(",");
		for (int i = 0; i < imgs.length; i++) {
			ImageView imageView = new ImageView(this);
			// Adjusting view bounds with a wrap_content height keeps each image's aspect ratio at
			// full width.
			imageView.setAdjustViewBounds(true);
			ll_pictures.addView(imageView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			String imageUrl = "http://" + imgs[i].replace('\\', '/');
			new GetImage().getData(imageView, imageUrl);
		}

		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
