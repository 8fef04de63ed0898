/*
 * Lets the user pick an image through the system content picker, previews it, and uploads its raw
 * bytes as the head picture of the stored user. onCreate reads uid from the "test" preferences and
 * wires the back and select buttons. The select button starts ACTION_GET_CONTENT with request code
 * PICK_IMAGE. onActivityResult reads the chosen Uri fully into memory, decodes it for the preview,
 * and passes the same bytes to uploadHead. uploadHead posts them on a new thread and reports the
 * outcome through a main-looper Handler; on success the activity also finishes.
 */
package com.nordato.cn;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nordato.cn.util.HttpUrlConstant;
import com.nordato.cn.util.HttpUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传头像：从手机中选择图片，上传为用户头像
 */
public class UploadHeadsActivity extends Activity {

	/**
	 * Request code that onActivityResult matches to recognise the picker's answer.
	 */
	private static final int PICK_IMAGE = 1;
	private ImageView iv_back;
	private ImageView iv_head;
	private Button btn_select;
	private int uid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_upload_heads);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_head = (ImageView) findViewById(R.id.iv_head);
		btn_select = (Button) findViewById(R.id.btn_select);
		SharedPreferences sp = getSharedPreferences("test", MODE_PRIVATE);
		// Falls back to 0 when no "user_id" is stored, and that 0 is then used in the upload URL.
		uid = sp.getInt("user_id", 0);
		iv_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//选择图片
		btn_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.setType("image/*");
				startActivityForResult(intent, PICK_IMAGE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, a null Intent and other request codes are ignored without any message.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				byte[] image = readImage(data.getData());
				// decodeByteArray returns null for bytes it cannot decode, which clears the
				// preview; the upload below still runs with those bytes.
				iv_head.setImageBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
				uploadHead(image);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Copies the whole stream into memory in 1024-byte chunks; an IOException from opening or
	 * reading reaches the caller, which shows the read-failure toast.
	 */
	private byte[] readImage(Uri uri) throws IOException {
		InputStream is = getContentResolver().openInputStream(uri);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			bos.write(buf, 0, len);
		}
		is.close();
		return bos.toByteArray();
	}

	/**
	 * 上传头像 /uploadhead?uid=  请求体为图片数据
	 */
	private void uploadHead(byte[] image) {
		if (HttpUtil.getInstance().isNetWorkAccess(this)) {
			// For example, uid 42 gives HttpUrlConstant.MY_HEAD_UPLOAD + "uid=42"; the request
			// body carries the image bytes.
			final HttpPost request = new HttpPost(HttpUrlConstant.MY_HEAD_UPLOAD + "uid=" + uid);
			ByteArrayEntity entity = new ByteArrayEntity(image);
			// The content type is always image/jpeg, whatever format was picked.
			entity.setContentType("image/jpeg");
			request.setEntity(entity);
			// The blocking HTTP call runs on its own thread because Android forbids network access
			// on the main thread.
			new Thread() {
				@Override
				public void run() {
					String result = null;
					try {
						HttpResponse response = new DefaultHttpClient().execute(request);
						// If execute or JSON parsing fails, result stays null and is treated as a
						// failure.
						result = new JSONObject(EntityUtils.toString(response.getEntity(), "utf-8")).getString("result");
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Only the exact string "success" counts; the flag is final so the main-thread
					// Runnable can read it.
					final boolean success = "success".equals(result);
					// Toast 只能在主线程显示
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							if (success) {
								Toast.makeText(UploadHeadsActivity.this, "头像上传成功", Toast.LENGTH_SHORT).show();
								finish();
							} else {
								Toast.makeText(UploadHeadsActivity.this, "头像上传失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		}
	}

}
