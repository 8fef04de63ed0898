/*
 * Lets the user write a show-off post for one win, pick gallery images, and upload it all in one
 * request. Each picked image is read fully into memory, kept as a Base64 string in pictures, and
 * shown as a 160-pixel thumbnail in ll_pictures. upload puts the ids and text in the query string
 * and joins the Base64 strings with commas into the request body. The publish button is disabled
 * while the request is in flight and enabled again when the callback runs.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordato.cn.shaidanutil.PublicWay;
import com.nordato.cn.util.HttpUrlConstant;
import com.nordato.cn.util.HttpUtil;
import com.nordato.cn.util.IHandlerBack;
import com.nordato.cn.util.RequestTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发表晒单页面：为一次中奖(win_id)写标题、内容并从相册选图片上传
 */
public class FabiaoShaidanActivity extends Activity {

	/**
	 * Request code checked in onActivityResult so only results of this gallery pick are handled.
	 */
	private static final int PICK_PICTURE = 1;
	private ImageView iv_back;
	private EditText et_title;
	private EditText et_content;
	private LinearLayout ll_pictures;
	private Button btn_add_picture;
	private Button btn_fabiao;
	private int win_id;
	/**
	 * Each entry is one whole image encoded without line breaks, in pick order, matching the
	 * thumbnails.
	 */
	private List<String> pictures = new ArrayList<String>();// 已选图片(Base64)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_fabiao_shaidan);
		initView();
		// "win_id" must be supplied, because getExtras() returns null on an intent with no extras.
		win_id = getIntent().getExtras().getInt("win_id");
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// 从相册选择图片，最多PublicWay.num张
		btn_add_picture.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The limit counts images already added; with PublicWay.num at 3 and three images
				// picked, the gallery is not opened again.
				if (pictures.size() >= PublicWay.num) {
					Toast.makeText(FabiaoShaidanActivity.this, "最多选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_PICTURE);
			}
		});
		btn_fabiao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String title = et_title.getText().toString().trim();
				String content = et_content.getText().toString().trim();
				// Only the content is required; an empty title is sent as an empty parameter.
				if (content.equals("")) {
					Toast.makeText(FabiaoShaidanActivity.this, "请输入晒单内容", Toast.LENGTH_SHORT).show();
					return;
				}
				upload(title, content);
			}
		});
	}

	private void initView() {
		iv_back = (ImageView) findViewById(R.id.iv_back);
		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
		ll_pictures = (LinearLayout) findViewById(R.id.ll_pictures);
		btn_add_picture = (Button) findViewById(R.id.btn_add_picture);
		btn_fabiao = (Button) findViewById(R.id.btn_fabiao);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and results without a content URI are ignored.
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read returns -1, so the whole file ends up in out.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			byte[] bytes = out.toByteArray();
			// The string is stored before decoding; decodeByteArray returns null for bytes it
			// can't decode, which leaves that thumbnail blank while the data is still uploaded.
			pictures.add(Base64.encodeToString(bytes, Base64.NO_WRAP));
			// 显示缩略图
			ImageView iv = new ImageView(this);
			// These LayoutParams sizes are raw pixels, not dp.
			iv.setLayoutParams(new LinearLayout.LayoutParams(160, 160));
			iv.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
			ll_pictures.addView(iv);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 上传晒单：参数在地址上，图片(Base64，逗号分隔)在请求体中
	private void upload(String title, String content) {
		// With no network access nothing is sent and no message appears.
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			try {
				int userid = getSharedPreferences("test", MODE_PRIVATE).getInt("user_id", 0);
				String params = "winId=" + URLEncoder.encode(Integer.toString(win_id), "UTF-8")
						+ "&userId=" + URLEncoder.encode(Integer.toString(userid), "UTF-8")
						+ "&title=" + URLEncoder.encode(title, "UTF-8")
						+ "&content=" + URLEncoder.encode(content, "UTF-8");
				StringBuilder body = new StringBuilder();
				for (String picture : pictures) {
					// A separator is added only between entries: three images give "a,b,c", and a
					// single image gives just "a". The Base64 alphabet has no comma, so the server
					// can split the list back apart.
					body.append(body.length() == 0 ? "" : ",").append(picture);
				}
				// Disabled so a second tap can't send a duplicate post while the first is pending.
				btn_fabiao.setEnabled(false);
				RequestTask.getInstance().requestBase(HttpUrlConstant.MY_SHAIDAN_UPLOAD + params, body.toString(),
						new IHandlerBack() {
							@Override
							public void iHandlerBack(String result) {
								// Re-enabled before any check, so every outcome, including a null
								// result or bad JSON, leaves the button usable.
								btn_fabiao.setEnabled(true);
								if (result == null) {
									Toast.makeText(FabiaoShaidanActivity.this, "网络异常，请稍后再试", Toast.LENGTH_SHORT).show();
									return;
								}
								try {
									JSONObject jsonObject = new JSONObject(result);
									if ("success".equals(jsonObject.getString("result"))) {
										Toast.makeText(FabiaoShaidanActivity.this, "晒单成功", Toast.LENGTH_SHORT).show();
										finish();
									} else {
										// On failure the server's "msg" is shown; if "msg" is
										// missing, getString throws and the catch only logs it.
										Toast.makeText(FabiaoShaidanActivity.this, jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
	}
}
