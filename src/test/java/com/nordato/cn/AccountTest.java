/*
 * Drives account features end to end through the real screens under Robolectric. Each test builds
 * activities, types into their EditTexts and clicks buttons, then checks toasts, started intents,
 * finishing state, SharedPreferences and, through http(), what the server holds. The helpers
 * register() and login() replay a user's steps, and they read each verification code back from the
 * preferences that the registration or password screen wrote. Every click goes through click(),
 * which calls settle() after performClick. phone() hands out a fresh number for each registration
 * so that tests sharing one server do not collide.
 */
package com.nordato.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 6: register, login, password, settings, referral, address and avatar through the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends JobTest {

	/**
	 * Counter behind phone(), seeded from System.nanoTime() % 1000000 so that each run starts at a
	 * clock-dependent number.
	 */
	private static int phones = (int) (System.nanoTime() % 1000000);

	@Test
	public void registerWithCodeAndRefuseTakenNumberOrWrongCode() throws Exception {
		String phone = phone();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// The agreement link opens RegisterKnownActivity. Its WebView must load the bundled
		// RegAg.htm asset, and that asset must contain the agreement heading.
		click(a, R.id.tv_register_konwn);
		RegisterKnownActivity known = Robolectric.buildActivity(RegisterKnownActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/RegAg.htm", shadowOf((WebView) known.findViewById(R.id.wv_register)).getLastLoadedUrl());
		assertTrue(new String(known.getAssets().open("RegAg.htm").readAllBytes(), StandardCharsets.UTF_8).contains("注册协议"));
		type(a, R.id.et_reg_phone, phone);
		click(a, R.id.btn_access_yzm);
		// Asking for a code disables the button and turns its label into a seconds countdown.
		Button yzm = a.findViewById(R.id.btn_access_yzm);
		assertFalse(yzm.isEnabled());
		assertTrue(yzm.getText().toString().contains("秒"));
		// The expected code is read from the testx preferences under rndNum, where the
		// registration screen keeps it.
		String code = a.getSharedPreferences("testx", 0).getString("rndNum", "");
		// Appending a digit makes sure a wrong code is tried before the right one.
		type(a, R.id.et_reg_yanzhengma, code + "1");
		type(a, R.id.et_reg_pass, "secret1");
		click(a, R.id.btn_register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_reg_yanzhengma, code);
		click(a, R.id.btn_register);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		// On success the screen opens LoginActivity, finishes itself and leaves the phone in the
		// test preferences.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(phone, a.getSharedPreferences("test", 0).getString("phone", ""));

		// A second registration of the same number is refused as soon as a code is requested.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.et_reg_phone, phone);
		click(again, R.id.btn_access_yzm);
		assertEquals("该手机号已经注册过了", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginWritesSessionAndRefusesWrongOrEmptyPassword() {
		// An empty invite code makes a plain user with no inviter.
		String phone = register("", "secret1");
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The login screen comes up with the registered phone already filled in.
		assertEquals(phone, ((EditText) a.findViewById(R.id.et_usercode)).getText().toString());
		// Only the phone is filled in, so the empty-field toast appears.
		click(a, R.id.btn_login);
		assertEquals("用户名和密码不能为空", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_pwd, "secret2");
		click(a, R.id.btn_login);
		assertEquals("用户名或者密码错误", ShadowToast.getTextOfLatestToast());
		// A wrong password keeps the login screen open.
		assertFalse(a.isFinishing());
		type(a, R.id.et_pwd, "secret1");
		click(a, R.id.btn_login);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// A successful login stores a non-empty session id and the user's positive server id.
		assertFalse(a.getSharedPreferences("sessionid", 0).getString("sessionid", "").isEmpty());
		SharedPreferences test = a.getSharedPreferences("test", 0);
		assertEquals(phone, test.getString("phone", ""));
		assertTrue(test.getInt("user_id", 0) > 0);
		assertFalse(test.contains("pwd"));	// the password is not kept on the device
	}

	@Test
	public void forgotPasswordSavesNewOneAndRefusesUnknownNumber() {
		String phone = register("", "secret1");
		ChangePassActivity a = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		// A freshly drawn number that was never registered is refused when a code is requested.
		type(a, R.id.et_change_phone, phone());
		click(a, R.id.btn_access_yzm);
		assertEquals("该手机号未被注册，无法修改~", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_change_phone, phone);
		click(a, R.id.btn_access_yzm);
		// The password screen keeps its code under testxx, not testx.
		type(a, R.id.et_change_yanzhengma, a.getSharedPreferences("testxx", 0).getString("rndNum", ""));
		type(a, R.id.et_change_pass, "newpass");
		click(a, R.id.btn_save);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// Logging in with the new password shows that the server stored it.
		login(phone, "newpass");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsClearCacheQuestionsAndLogout() throws Exception {
		login(register("", "secret1"), "secret1");
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cached.png");
		// Exactly 1 MiB of zeros goes into the cache dir, and the settings screen reports it as
		// 1MB.
		Files.write(cached.toPath(), new byte[1024 * 1024]);
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1MB", text(a, R.id.tv_data));
		// Clearing deletes the file and the size label drops to 0MB.
		click(a, R.id.lay_cleardata);
		assertEquals("0MB", ((TextView) a.findViewById(R.id.tv_data)).getText().toString());
		assertFalse(cached.exists());
		assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
		click(a, R.id.lay_normal_problem);
		Intent questions = shadowOf(a).getNextStartedActivity();
		assertEquals(NormalProblemActivity.class.getName(), questions.getComponent().getClassName());
		// This only checks that the questions screen starts from that intent.
		Robolectric.buildActivity(NormalProblemActivity.class, questions).setup();
		// Logging out empties the session id and finishes the screen, and a settings screen opened
		// afterwards hides the exit entry.
		click(a, R.id.tv_exit);
		assertTrue(a.isFinishing());
		assertEquals("", a.getSharedPreferences("sessionid", 0).getString("sessionid", ""));
		SettingActivity after = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.GONE, after.findViewById(R.id.tv_exit).getVisibility());
	}

	@Test
	public void referralShowsCodeInviteesAndWithdrawsCommission() throws Exception {
		String inviter = register("", "secret1");
		login(inviter, "secret1");
		// This only checks that the early tap does not throw.
		open(MyRecommendActivity.class, null).findViewById(R.id.ll_jiangli).performClick();	// before the user data arrives
		MyRecommendActivity mine = recommend();
		// The invite code is the label text after its prefix.
		String code = text(mine, R.id.tv_yaoqingCode).replace("邀请码：", "");
		// With no inviter, the inviter label shows the default text.
		assertEquals("系统推荐", text(mine, R.id.tv_someone));
		String invited = register(code, "secret1");
		login(invited, "secret1");
		// This is read right after the invited user's login, so the test preferences hold the
		// invited user's id.
		int invitedId = mine.getSharedPreferences("test", 0).getInt("user_id", 0);
		// the invited user spends 30 yuan of red packets: 10% commission for the inviter
		claimAll(invitedId);
		// The purchase below targets the current period of goods 1, buying 30 times with payment
		// type 2.
		int qishu = new JSONObject(http("/goods/findNewQishu?goods_id=1")).getInt("qishu");
		http("/goods/buyGoods", "[{\"in_joinPerson\":30,\"in_joinQishu\":1,\"in_goodId\":1,\"in_goodQishu\":" + qishu
				+ ",\"in_userId\":" + invitedId + ",\"in_zhifuType\":2}]");

		// Logging back in as the inviter replaces the stored user data before the screen is
		// rebuilt.
		login(inviter, "secret1");
		MyRecommendActivity a = recommend();
		assertEquals("邀请人数：1人", text(a, R.id.tv_people_num));
		assertEquals("我的奖励：￥3.0", text(a, R.id.tv_jiangli));
		ListView list = a.findViewById(R.id.lv_tuijian);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("ID：" + invitedId, ((TextView) row.findViewById(R.id.tv_user_id)).getText().toString());
		// 4 is more than the 3.0 earned, so the toast names the maximum.
		withdraw(a, "4");
		assertEquals("您的最多提现金额为：3.0", ShadowToast.getTextOfLatestToast());
		click(a, R.id.ll_jiangli);	// a new dialog confirmed untouched: the 4 typed before is not taken
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("提现金额应大于0：", ShadowToast.getTextOfLatestToast());
		click(a, R.id.ll_jiangli);	// nor is an amount typed and then cleared
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.et_num)).setText("2");
		((EditText) dialog.findViewById(R.id.et_num)).setText("");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("提现金额应大于0：", ShadowToast.getTextOfLatestToast());
		// None of the refused amounts closes the screen.
		assertFalse(a.isFinishing());
		withdraw(a, "0");
		assertEquals("提现金额应大于0：", ShadowToast.getTextOfLatestToast());
		// 2 is within 3.0, so the screen finishes and reopens itself, and 1.0 is left.
		withdraw(a, "2");
		assertTrue(a.isFinishing());
		assertEquals(MyRecommendActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("我的奖励：￥1.0", text(recommend(), R.id.tv_jiangli));
		int inviterId = a.getSharedPreferences("test", 0).getInt("user_id", 0);
		// The withdrawn 2 shows up as the inviter's balance on the server.
		assertEquals(2, new JSONObject(http("/user/refershUser?uid=" + inviterId)).getInt("balance"));
	}

	@Test
	public void addressSavedForTheUser() throws Exception {
		String phone = register("", "secret1");
		login(phone, "secret1");
		AddressDetailsActivity a = Robolectric.buildActivity(AddressDetailsActivity.class).setup().get();
		// The phone field starts out with the logged-in phone.
		assertEquals(phone, ((EditText) a.findViewById(R.id.et_address_phone)).getText().toString());
		type(a, R.id.et_nickname, "小明");
		type(a, R.id.et_address_phone, "13900001111");
		type(a, R.id.et_address, "北京市海淀区中关村大街1号");
		click(a, R.id.btn_save);
		assertTrue(a.isFinishing());
		int uid = a.getSharedPreferences("test", 0).getInt("user_id", 0);
		// The saved address is on the server's user record, and the nickname reaches the referral
		// screen.
		assertEquals("北京市海淀区中关村大街1号", new JSONObject(http("/user/refershUser?uid=" + uid)).getString("default_address"));
		assertEquals("昵称：小明", text(recommend(), R.id.tv_nikename));
		AddressDetailsActivity again = start(AddressDetailsActivity.class, null);	// reopened: what the server holds
		assertEquals("小明 13900001111 北京市海淀区中关村大街1号",
				text(again, R.id.et_nickname) + " " + text(again, R.id.et_address_phone) + " " + text(again, R.id.et_address));
	}

	@Test
	public void avatarUploadedAndShown() throws Exception {
		login(register("", "secret1"), "secret1");
		UploadHeadsActivity a = Robolectric.buildActivity(UploadHeadsActivity.class).setup().get();
		// Choosing a picture fires an ACTION_GET_CONTENT request, and its result is fed back
		// below.
		click(a, R.id.btn_select);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = File.createTempFile("head", ".png");
		// The path is relative to the working directory, so the test must run from the module
		// root.
		Files.copy(new File("src/main/res/drawable/logo_duobao.png").toPath(), picture.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		// The upload runs on a thread the app starts, so waitFor polls until the screen finishes.
		waitFor(a::isFinishing);
		assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
		int uid = a.getSharedPreferences("test", 0).getInt("user_id", 0);
		assertTrue(new JSONObject(http("/user/refershUser?uid=" + uid)).getString("user_pho").endsWith(".png"));
		ImageView head = recommend().findViewById(R.id.iv_head);
		// The head image is set later, so the test waits until it has a drawable.
		waitFor(() -> head.getDrawable() != null);
	}

	@Test
	public void phoneAndPasswordRulesAndRegisterWithoutCode() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		// Ten digits fail the length check.
		type(a, R.id.et_reg_phone, "1380013800");
		click(a, R.id.btn_access_yzm);
		assertEquals("号码长度必须为11位", ShadowToast.getTextOfLatestToast());
		// Eleven digits that start with 12 are rejected as not a valid phone number.
		type(a, R.id.et_reg_phone, "12800138000");
		click(a, R.id.btn_access_yzm);
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// no code asked for yet: an empty code must not pass
		type(a, R.id.et_reg_pass, "secret1");
		click(a, R.id.btn_register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		type(a, R.id.et_reg_phone, phone());
		click(a, R.id.btn_access_yzm);
		type(a, R.id.et_reg_yanzhengma, a.getSharedPreferences("testx", 0).getString("rndNum", ""));
		// Five characters fail the six-or-more rule, even with a correct code.
		type(a, R.id.et_reg_pass, "12345");
		click(a, R.id.btn_register);
		assertEquals("密码长度必须为6位以上", ShadowToast.getTextOfLatestToast());
		// a new screen, the code sent from an earlier one: no code was asked for here
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(again, R.id.et_reg_phone, phone());
		type(again, R.id.et_reg_yanzhengma, a.getSharedPreferences("testx", 0).getString("rndNum", ""));
		type(again, R.id.et_reg_pass, "secret1");
		click(again, R.id.btn_register);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// Changing a password without any code is refused, and the screen stays open.
		ChangePassActivity c = Robolectric.buildActivity(ChangePassActivity.class).setup().get();
		type(c, R.id.et_change_phone, register("", "secret1"));
		type(c, R.id.et_change_pass, "hijack1");
		click(c, R.id.btn_save);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(c.isFinishing());
	}

	// ---- helpers: a user's steps through the screens, and the server ----

	private String phone() {
		// Example: if phones is 42 it becomes 43, and the result is 13650000043; % 10000000 keeps
		// the suffix within seven digits.
		return String.format("1365%07d", ++phones % 10000000);
	}

	/** Registers a new phone through RegisterActivity and returns it. */
	private String register(String invite, String pass) {
		// The code is requested before it is typed, so the testx preference holds this phone's
		// code.
		String phone = phone();
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.et_reg_phone, phone);
		click(a, R.id.btn_access_yzm);
		type(a, R.id.et_reg_yanzhengma, a.getSharedPreferences("testx", 0).getString("rndNum", ""));
		type(a, R.id.et_reg_pass, pass);
		type(a, R.id.et_yaoqing_code, invite);
		click(a, R.id.btn_register);
		// Asserting here stops the calling test at once if registration fails.
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		return phone;
	}

	/**
	 * The outcome is not checked here, so callers read the toast when they need it.
	 */
	private void login(String phone, String pass) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.et_usercode, phone);
		type(a, R.id.et_pwd, pass);
		click(a, R.id.btn_login);
	}

	private MyRecommendActivity recommend() {
		return start(MyRecommendActivity.class, null);
	}

	/**
	 * Opens the withdrawal dialog from the reward entry, types the amount into its field, confirms
	 * and then settles.
	 */
	private void withdraw(MyRecommendActivity a, String amount) {
		click(a, R.id.ll_jiangli);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(dialog);
		((EditText) dialog.findViewById(R.id.et_num)).setText(amount);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/**
	 * Sets the text directly, without key events.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Calls settle() after each click, before the caller makes its assertions.
	 */
	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		settle();
	}

	/** For threads the app starts itself. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Ten-second deadline. Each round sleeps 20 ms and then runs the main looper's pending
		// tasks, so that results posted back from the app's threads are delivered.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
