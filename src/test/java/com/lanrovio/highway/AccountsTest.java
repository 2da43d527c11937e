/*
 * Drives sign-up, login, third-party sign-in, binding and logout through the real screens under
 * Robolectric, against StandInServer and its Store. Each test starts the server and a fresh
 * MainActivity. Helpers open the login from the User tab, type, click and wait for toasts, and
 * read Store rows back to see what the server recorded. A WeChat answer is played by starting
 * WXEntryActivity with the intent the waiting screen launched, pausing and resuming that screen
 * around it. System properties choose the id and nickname that sign-in returns.
 */
package com.lanrovio.highway;

import static com.lanrovio.highway.LauncherTestSupport.text;
import static com.lanrovio.highway.LauncherTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.lanrovio.highway.activity.RegesterActivity;
import com.lanrovio.highway.fragment.UserFragment;
import com.lanrovio.highway.util.Util;
import com.lanrovio.highway.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;
import server.Store;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

	private ActivityController<MainActivity> launcher;
	private MainActivity main;

	@Before
	public void startServerAndLauncher() {
		StandInServer.start();
		// setup runs create, start and resume, so the launcher's tabs can be clicked before any
		// test step.
		launcher = Robolectric.buildActivity(MainActivity.class).setup();
		main = launcher.get();
	}

	@After
	public void signInDefaults() {
		// Cleared so that a sign-in id or nickname set by one test cannot carry into the next; JVM
		// properties outlive a test.
		System.clearProperty("standin.signin.id");
		System.clearProperty("standin.signin.nickname");
	}

	/** Clicks and waits for the toast. */
	private static void click(Activity activity, int view, String toast) {
		// Resetting first means an earlier toast with the same text cannot satisfy the wait.
		ShadowToast.reset();
		activity.findViewById(view).performClick();
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void type(Activity activity, int field, String text) {
		((EditText) activity.findViewById(field)).setText(text);
	}

	private SharedPreferences prefs() {
		return main.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
	}

	/**
	 * Linear search of the Store's users rows; returns the first row whose type and given field
	 * match, or null. value must not be null, since its equals is called.
	 */
	private static Map<String, Object> user(String type, String field, String value) {
		for (Map<String, Object> u : Store.list("users"))
			if (type.equals(u.get("type")) && value.equals(u.get(field)))
				return u;
		return null;
	}

	/** The launcher's User tab opens the login while nobody is logged in. */
	private ActivityController<LoginActivity> openLogin() {
		main.findViewById(R.id.btn_main_bottom_user).performClick();
		// The intent the launcher tried to start is replayed into a real LoginActivity, so any
		// extras it carries reach the login screen.
		Intent open = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), open.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, open).setup();
	}

	/** The User tab of a logged-in user: the profile shows. */
	private UserFragment userTab() {
		main.findViewById(R.id.btn_main_bottom_user).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		UserFragment user = (UserFragment) main.getSupportFragmentManager().findFragmentById(R.id.fragment_user);
		assertFalse(user.isHidden());
		return user;
	}

	private void logout() {
		main.findViewById(R.id.BtnFragmentUserLogout).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private LoginActivity emailLogin(String password, boolean remember) {
		LoginActivity login = openLogin().get();
		type(login, R.id.editTextLoginEmailUserName, "13800000001@139.com");
		// A null password leaves whatever the form already holds, which is the remembered hash
		// after an earlier remember-me login.
		if (password != null)
			type(login, R.id.editTextLoginEmailPWD, password);
		((CheckBox) login.findViewById(R.id.checkBoxLoginEmailRememberMe)).setChecked(remember);
		click(login, R.id.btnLoginEmailLogin, "登录成功！");
		assertTrue(login.isFinishing());
		return login;
	}

	/** The WeChat stand-in answers through WXEntryActivity while the screen waits in the background. */
	private void answerWeChat(ActivityController<? extends Activity> waiting) {
		// Idling first runs pending main-thread work, so the started intent is recorded before it
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent answer = shadowOf(waiting.get()).getNextStartedActivity();
		// The order pause, WXEntryActivity, resume matters: the waiting screen picks up
		// LoginActivity.code when it resumes.
		waiting.pause();
		Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
		waiting.resume();
	}

	@Test
	public void registerWithTheMailedCodeFillsTheLoginForm() throws Exception {
		LoginActivity login = openLogin().get();
		login.findViewById(R.id.btnLoginEmailRegester).performClick();
		Intent open = shadowOf(login).getNextStartedActivityForResult().intent;
		RegesterActivity reg = Robolectric.buildActivity(RegesterActivity.class, open).setup().get();
		// An empty address, then one without a domain, must each be refused before any code is
		// sent.
		click(reg, R.id.btnRegesterToken, "请填写邮箱地址！");
		type(reg, R.id.editTextRegesterUserName, "1390000abcd");
		click(reg, R.id.btnRegesterToken, "请填写正确的邮箱地址！");

		// This button picks the mail domain shown beside the name field; the address becomes the
		// typed name plus that domain.
		reg.findViewById(R.id.btnRegesterliantong).performClick();
		assertEquals("@wo.cn", text(reg, R.id.textViewRegesterEmail));
		type(reg, R.id.editTextRegesterUserName, "13900000002");
		type(reg, R.id.editTextRegesterPWD, "abc123");
		click(reg, R.id.btnRegesterToken, "验证码已发送至您的邮箱，请注意查收！");
		// After a successful send the button label gains a parenthesised suffix.
		waitFor(() -> text(reg, R.id.btnRegesterToken).startsWith("获取验证码("));
		String code = null;
		// The code is read back from the Store's email_code rows; if several rows match, the last
		// one wins.
		for (Map<String, Object> c : Store.list("email_code"))
			if ("13900000002@wo.cn".equals(c.get("email")))
				code = (String) c.get("code");
		// StandInServer writes sent mail to this file in the temp directory, and the mail must
		// carry the same code.
		String outbox = Files.readString(Paths.get(System.getProperty("java.io.tmpdir"), "standin-outbox.log"));
		assertTrue(outbox.contains("13900000002@wo.cn: 您的注册验证码是 " + code));

		// Picks a wrong code that can never equal the real one: 111111 if the real code is 000000,
		// otherwise 000000.
		type(reg, R.id.editTextRegesterToken, code.equals("000000") ? "111111" : "000000");
		click(reg, R.id.btnRegesterRegester, "验证码错误");
		type(reg, R.id.editTextRegesterToken, code);
		click(reg, R.id.btnRegesterRegester, "注册成功");
		assertTrue(reg.isFinishing());
		// The Store holds Util.MD5 of the password, not the plain text.
		assertEquals(Util.MD5("abc123"), user("email", "email", "13900000002@wo.cn").get("password"));

		// Even with RESULT_CANCELED and no data, the login form must show the new address and the
		// hash, not the plain password.
		shadowOf(login).receiveResult(open, Activity.RESULT_CANCELED, null);
		assertEquals("13900000002@wo.cn", text(login, R.id.editTextLoginEmailUserName));
		assertEquals(Util.MD5("abc123"), text(login, R.id.editTextLoginEmailPWD));
	}

	@Test
	public void emailLoginChecksTheAddressAndPasswordAndRemembersOnRequest() throws Exception {
		LoginActivity login = openLogin().get();
		// The checks run in order: empty address, malformed address, then the server's refusal of
		// a wrong password.
		click(login, R.id.btnLoginEmailLogin, "请填写邮箱地址！");
		type(login, R.id.editTextLoginEmailUserName, "13800000001.139.com");
		click(login, R.id.btnLoginEmailLogin, "请填写正确的邮箱地址！");
		type(login, R.id.editTextLoginEmailUserName, "13800000001@139.com");
		type(login, R.id.editTextLoginEmailPWD, "654321");
		click(login, R.id.btnLoginEmailLogin, "登录失败，请重新登录");
		assertFalse(login.isFinishing());

		emailLogin("123456", false);
		// Without remember-me only the login style is saved; the username key stays empty.
		assertEquals("Email", prefs().getString("loginStyle", ""));
		assertEquals("", prefs().getString("emailUsername", ""));
		userTab();
		logout();

		emailLogin("123456", true);
		assertEquals("13800000001@139.com", prefs().getString("emailUsername", ""));
		assertEquals(Util.MD5("123456"), prefs().getString("emailPassword", ""));
		userTab();
		logout();

		// the remembered hash fills the form and is sent as it is
		emailLogin(null, true);
	}

	@Test
	public void etcLoginOnTheEtcPage() throws Exception {
		LoginActivity login = openLogin().get();
		login.findViewById(R.id.btnLoginETC).performClick();
		ViewPager pager = (ViewPager) login.findViewById(R.id.viewPagerLogin);
		assertEquals(1, pager.getCurrentItem());
		assertNotNull(pager.findViewById(R.id.btnLoginETCLogin));
		click(login, R.id.btnLoginETCLogin, "请填写ETC帐号！");
		// Two 20-character account numbers: the server refuses the first and accepts the second.
		type(login, R.id.editTextLoginETCUserName, "13011601229999999999");
		click(login, R.id.btnLoginETCLogin, "登录失败，请重新登录");
		type(login, R.id.editTextLoginETCUserName, "13011601220000012345");
		click(login, R.id.btnLoginETCLogin, "登录成功！");
		assertTrue(login.isFinishing());
		assertEquals("etc", prefs().getString("loginStyle", ""));
		userTab();
	}

	@Test
	public void qqWeChatAndWeiboSignInShowTheNickname() throws Exception {
		// The id and nickname are what the sign-in services answer with; the QQ path is checked by
		// the screen finishing, not by a toast.
		System.setProperty("standin.signin.id", "20002");
		System.setProperty("standin.signin.nickname", "QQ路人");
		LoginActivity qq = openLogin().get();
		qq.findViewById(R.id.btnLoginEmailQQ).performClick();
		waitFor(qq::isFinishing);
		assertEquals("20002", prefs().getString("qqOpenId", ""));
		userTab();
		assertEquals("QQ路人", text(main, R.id.fragment_user_nickname));
		logout();

		System.setProperty("standin.signin.nickname", "微信路人");
		ActivityController<LoginActivity> wx = openLogin();
		ShadowToast.reset();
		wx.get().findViewById(R.id.btnLoginEmailWeChat).performClick();
		// WeChat needs the extra round trip through WXEntryActivity; QQ and Weibo do not.
		answerWeChat(wx);
		waitFor(() -> "登录成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(wx.get().isFinishing());
		// The saved WeChat openid must match a wechat user row in the Store, while Weibo uses the
		// configured id directly.
		assertNotNull(user("wechat", "openid", prefs().getString("weChatOpenId", "")));
		userTab();
		assertEquals("微信路人", text(main, R.id.fragment_user_nickname));
		logout();

		System.setProperty("standin.signin.nickname", "微博路人");
		click(openLogin().get(), R.id.btnLoginEmailWeibo, "登录成功");
		assertNotNull(user("weibo", "openid", "20002"));
		userTab();
		assertEquals("微博路人", text(main, R.id.fragment_user_nickname));
	}

	@Test
	public void bindAndUnbindWeChatAndWeiboOnTheProfile() throws Exception {
		System.setProperty("standin.signin.id", "30003");
		emailLogin("123456", false);
		userTab();
		assertEquals("绑定", text(main, R.id.fragment_user_wechat_bind));
		assertEquals("绑定", text(main, R.id.fragment_user_weibo_bind));

		ShadowToast.reset();
		main.findViewById(R.id.fragment_user_wechat_bind).performClick();
		// Binding reuses the same WeChat round trip, with the launcher as the waiting screen.
		answerWeChat(launcher);
		waitFor(() -> "绑定成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已绑定", text(main, R.id.fragment_user_wechat_bind));
		assertNotNull(user("wechat", "openid", prefs().getString("weChatOpenId", "")));

		click(main, R.id.fragment_user_weibo_bind, "绑定成功");
		assertEquals("已绑定", text(main, R.id.fragment_user_weibo_bind));
		assertNotNull(user("weibo", "openid", "30003"));

		main.findViewById(R.id.fragment_user_wechat_bind).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("已解除微信绑定！", ShadowToast.getTextOfLatestToast());
		assertEquals("绑定", text(main, R.id.fragment_user_wechat_bind));
		assertEquals("已绑定", text(main, R.id.fragment_user_weibo_bind));
	}

	/** The WeChat stand-in hands back a code that the token service no longer takes. */
	private static void answerWeChatWithAStaleCode(ActivityController<? extends Activity> waiting, int button) {
		ShadowToast.reset();
		waiting.get().findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		waiting.pause();
		// The code is set while the screen is paused, so resuming sends this value to the token
		// service, which refuses it.
		LoginActivity.code = "stale";
		waiting.resume();
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	@Test
	public void aWeChatCodeThatTheTokenServiceRefusesSignsInAndBindsNothing() throws Exception {
		ActivityController<LoginActivity> wx = openLogin();
		answerWeChatWithAStaleCode(wx, R.id.btnLoginEmailWeChat);
		assertEquals("登录失败，请重新登录", ShadowToast.getTextOfLatestToast());
		// The progress dialog must be closed and the login left unfinished and logged out.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(wx.get().isFinishing());
		assertFalse(prefs().getBoolean("isUserLogin", false));

		emailLogin("123456", false);
		userTab();
		// The same refused code during binding must keep the email login and leave WeChat unbound.
		answerWeChatWithAStaleCode(launcher, R.id.fragment_user_wechat_bind);
		assertEquals("绑定失败，请重新尝试", ShadowToast.getTextOfLatestToast());
		assertEquals("Email", prefs().getString("loginStyle", ""));
		assertEquals("绑定", text(main, R.id.fragment_user_wechat_bind));
	}

	@Test
	public void leavingRightAfterLogoutStillLogsOut() throws Exception {
		click(openLogin().get(), R.id.btnLoginEmailWeibo, "登录成功");
		userTab();
		main.findViewById(R.id.BtnFragmentUserLogout).performClick();
		// The launcher is destroyed before the queued logout work runs, and the flag must still
		// end up cleared.
		launcher.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(prefs().getBoolean("isUserLogin", true));
	}

	@Test
	public void logoutClearsTheProfileAndAsksForALoginAgain() throws Exception {
		click(openLogin().get(), R.id.btnLoginEmailWeibo, "登录成功");
		userTab();
		assertEquals("高速用户", text(main, R.id.fragment_user_nickname));

		logout();
		assertEquals("", text(main, R.id.fragment_user_nickname));
		assertFalse(prefs().getBoolean("isUserLogin", true));
		// After logout the launcher switches back to the index tab and shows its fragment.
		assertTrue(((RadioButton) main.findViewById(R.id.btn_main_bottom_index)).isChecked());
		assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.fragment_index).isHidden());
		openLogin();
	}
}
