/*
 * Runs each user-facing job of the app from its own screen under Robolectric. Activities are built
 * and set up, views are filled and clicked, and the outcome is checked on screen, in the shared
 * preferences, in the local database or on the MeetingServer from TestHost. setUp binds
 * MessageService and clears cookies, and login reproduces what a LoginActivity login leaves
 * behind, so later screens start signed in. The app works on background threads, so the helpers
 * poll with TestHost.waitFor and take started activities and services from the Robolectric
 * shadows. Web pages are fetched by an HttpURLConnection that shares CookieManager with the
 * WebView.
 */
package com.galleren.meeting.app.shell;

import static com.galleren.meeting.app.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.AboutActivity;
import com.galleren.meeting.app.activity.ChangePwdActivity;
import com.galleren.meeting.app.activity.FeedbackActivity;
import com.galleren.meeting.app.activity.ForgetPwdActivity;
import com.galleren.meeting.app.activity.GuideActivity;
import com.galleren.meeting.app.activity.LoginActivity;
import com.galleren.meeting.app.activity.MyBrowerActivity;
import com.galleren.meeting.app.activity.QrCodeActivity;
import com.galleren.meeting.app.activity.RegisterActivity;
import com.galleren.meeting.app.activity.ServerInfoActivity;
import com.galleren.meeting.app.activity.WelcomeActivity;
import com.galleren.meeting.app.fragment.MeetingListFragment;
import com.galleren.meeting.app.fragment.MyInfoFragment;
import com.galleren.meeting.app.fragment.RightFragment;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.service.PassWordService;
import com.galleren.meeting.app.service.ValidateService;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.LeftSliderLayout;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.VoipSubAccountVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.server.MeetingServer;
import com.hisun.phone.core.voice.CCPCall;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The shell's jobs (gaps/shell.md A), each from its screen against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	private MeetingServer server;
	private ServiceController<MessageService> controller;
	/**
	 * The bound service instance; it shares preferences and the local database with the activities
	 * under test.
	 */
	private MessageService service;

	@Before
	public void setUp() {
		server = TestHost.server();
		// Starts every test without a session cookie from an earlier one.
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** logged in as LoginActivity leaves it: the service's session and the prefs */
	private void login(String phone) {
		GeneralResult r = await(l -> service.authenticateUser(phone, "123456", l));
		// If the account is online elsewhere, forceLogon takes it over, as the login screen does.
		if (r.getResult() == MeetingServer.ONLINE_ELSEWHERE) {
			r = await(l -> service.forceLogon(phone, "123456", l));
		}
		// The VoIP sub-account from the reply is copied into the preference keys that the screens
		// read. isFirstInit is set to true, and the main-screen test sets it back to false before
		// it expects GuideActivity.
		VoipSubAccountVo vo = (VoipSubAccountVo) r.getEntity();
		PrefHelper.setStringValue(service, Constants.Sub_Account, vo.getSubAccountSid());
		PrefHelper.setStringValue(service, Constants.Sub_Token, vo.getSubToken());
		PrefHelper.setStringValue(service, Constants.VoIP_ID, vo.getVoipAccount());
		PrefHelper.setStringValue(service, Constants.VoIP_PWD, vo.getVoipPwd());
		PrefHelper.setStringValue(service, "phone", phone);
		PrefHelper.setStringValue(service, "password", "123456");
		PrefHelper.setBooleanValue(service, "isFirstInit", true);
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() runs create, start and resume. A condition that never holds turns waitFor into a
		// 50 ms pause for background work.
		T a = Robolectric.buildActivity(c, intent).setup().get();
		TestHost.waitFor(() -> false, 50);
		return a;
	}

	/** the activity a started, after waiting for it */
	private static Intent started(Activity a, Class<?> c) {
		// peek only waits and leaves the intent in place; get then consumes it, so the next call
		// sees the next started activity. A null class skips the component check, as for install
		// intents.
		assertTrue(TestHost.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
		Intent i = shadowOf(a).getNextStartedActivity();
		if (c != null) {
			assertEquals(c.getName(), i.getComponent().getClassName());
		}
		return i;
	}

	/** the service a started (bindService counts as started too) */
	private static Intent service(Activity a, Class<?> c) {
		// Started services are consumed in order until one has the wanted class, and the ones
		// before it are dropped. The error is thrown when none matches.
		for (Intent i = shadowOf(a).getNextStartedService(); i != null; i = shadowOf(a).getNextStartedService()) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
				return i;
			}
		}
		throw new AssertionError(c + " not started");
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Waits up to 5 s, because most toasts follow a server reply.
	 */
	private static boolean toast(String text) {
		return TestHost.waitFor(() -> ShadowToast.showedToast(text), 5000);
	}

	private static void click(Activity a, String label) {
		ArrayList<View> found = new ArrayList<View>();
		// Label matching can find more than one view, for example a title and a button with the
		// same text. The last one found is clicked.
		a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(found.size() - 1).performClick();
	}

	private ActivityController<MainActivity> main(String phone) {
		login(phone);
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// MainActivity counts as ready once the left menu shows a user name.
		TestHost.waitFor(() -> ((TextView) c.get().findViewById(R.id.left_user_name)).length() > 0, 5000);
		return c;
	}

	/** a left menu row, and the fragment it shows */
	private static Fragment row(FragmentActivity a, int id) {
		// A menu row swaps the fragment in main_content_frame. The 100 ms pause lets the
		// transaction run before the frame is read.
		a.findViewById(id).performClick();
		TestHost.waitFor(() -> false, 100);
		return a.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
	}

	/** the web engine's part: fetches what the WebView was told to load, with and into CookieManager */
	private static String web(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Sends whatever CookieManager holds for the URL, as the WebView would.
		conn.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(url));
		// Reading the header fields makes the request. Every Set-Cookie value is stored back into
		// CookieManager before the body is read, so a following page sees the updated session.
		for (Map.Entry<String, List<String>> e : conn.getHeaderFields().entrySet()) {
			for (int i = 0; "Set-Cookie".equalsIgnoreCase(e.getKey()) && i < e.getValue().size(); i++) {
				CookieManager.getInstance().setCookie(url, e.getValue().get(i));
			}
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString("UTF-8");
	}

	private static String load(ActivityController<MyBrowerActivity> c) throws Exception {
		WebView view = (WebView) c.get().findViewById(R.id.webView);
		// The browser must have loaded a URL that carries random_str, with the session cookie
		// already placed in CookieManager. Only then is the page fetched.
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url.contains("random_str="));
		assertTrue(CookieManager.getInstance().getCookie(url).contains("JSESSIONID="));
		return web(url);
	}

	@Test
	public void launchWelcomePagesThenAutoLogin() {
		// A saved login with autoLogon and logonSuccess set makes leaving the welcome pages log in
		// by itself.
		PrefHelper.setStringValue(service, "phone", "13900000066");
		PrefHelper.setStringValue(service, "password", "123456");
		PrefHelper.setBooleanValue(service, "autoLogon", true);
		PrefHelper.setBooleanValue(service, "logonSuccess", true);
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		ViewPager pager = welcome.findViewById(R.id.welcome_pager);
		// There are four welcome pages. The fragment tag "android:switcher:<pager id>:<position>"
		// is how FragmentPagerAdapter names its pages, which gives the view of the last page to
		// click.
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(3, false);
		TestHost.waitFor(() -> false, 50);
		welcome.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.welcome_pager + ":3").getView().performClick();
		started(welcome, MainActivity.class);
		assertTrue(welcome.isFinishing());
		// The auto login saved the VoIP id that the server answered for that account.
		assertEquals("80000066", PrefHelper.getStringValue(welcome, Constants.VoIP_ID));
	}

	@Test
	public void loginOnlineElsewhereTakesOver() throws Exception {
		TestHost.Device other = new TestHost.Device();
		// The other device logs in first, so this login meets online-elsewhere and takes over. The
		// other device's next identity check answers LOGGED_IN_ELSEWHERE.
		other.login("13800000003", "123456");
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.username, "13800000003");
		type(login, R.id.password, "123456");
		login.findViewById(R.id.btnLogin).performClick();
		started(login, MainActivity.class);
		assertTrue(PrefHelper.getBooleanValue(login, "logonSuccess"));
		assertEquals(MeetingServer.LOGGED_IN_ELSEWHERE, other.call("getCurrentIdentity").getInt("result"));
	}

	@Test
	public void dynamicPasswordCountsDownAndLogsIn() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.username, "13800000002");
		login.findViewById(R.id.get_password).performClick();
		// The button turns selected once the server has accepted the request for a password.
		assertTrue(TestHost.waitFor(() -> login.findViewById(R.id.get_password).isSelected(), 5000));
		// The countdown service is started from the intent the activity sent. After 2 s of
		// main-looper time, the button shows 58 seconds left.
		Robolectric.buildService(PassWordService.class, service(login, PassWordService.class)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("58秒后再获取密码", text(login.getWindow().getDecorView(), R.id.get_password));
		// The code the server sent is used as the password.
		type(login, R.id.password, server.lastCode("13800000002"));
		login.findViewById(R.id.btnLogin).performClick();
		started(login, MainActivity.class);
	}

	@Test
	public void registerThenLoginLogsInWithTheNewAccount() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, "注册");
		// The register screen is started for a result, which is fed back to the login screen
		// further down.
		Intent intent = started(login, RegisterActivity.class);
		RegisterActivity reg = start(RegisterActivity.class, intent);
		type(reg, R.id.phone_register, "13700000061");
		reg.findViewById(R.id.get_validate).performClick();
		assertTrue(TestHost.waitFor(() -> reg.findViewById(R.id.get_validate).isSelected(), 5000));
		// the countdown reaches the button, through a receiver that no other app can send to
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> w.intentFilter.hasAction(RegisterActivity.ACTION)
				&& (w.flags & Context.RECEIVER_NOT_EXPORTED) != 0));
		// After 2 s of main-looper time, the validation button shows 28 seconds left.
		Robolectric.buildService(ValidateService.class, service(reg, ValidateService.class)).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("28秒后重新获取", text(reg.getWindow().getDecorView(), R.id.get_validate));
		type(reg, R.id.password_register, "pass61");
		type(reg, R.id.again_password_register, "pass61");
		type(reg, R.id.email_register, "new61@example.com");
		type(reg, R.id.validate_register, server.lastCode("13700000061"));
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		// The terms link opens ServerInfoActivity on top of the register screen before
		// registering.
		click(reg, "《服务条款》");
		start(ServerInfoActivity.class, started(reg, ServerInfoActivity.class));
		click(reg, "注册");
		// A successful registration shows a greeting dialog, and its button finishes the register
		// screen.
		assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.greet_btn) != null, 5000));
		ShadowDialog.getLatestDialog().findViewById(R.id.greet_btn).performClick();
		assertTrue(reg.isFinishing());
		// The register screen's result reaches LoginActivity, which logs in with the new account
		// and opens MainActivity.
		shadowOf(login).receiveResult(intent, shadowOf(reg).getResultCode(), shadowOf(reg).getResultIntent());
		started(login, MainActivity.class);
		assertEquals("13700000061", PrefHelper.getStringValue(login, "phone"));
		assertEquals("new61@example.com", server.user("13700000061").getString("email"));
	}

	@Test
	public void forgotPasswordSetsANewOne() {
		LoginActivity login = start(LoginActivity.class, null);
		click(login, "忘记密码");
		ForgetPwdActivity forget = start(ForgetPwdActivity.class, started(login, ForgetPwdActivity.class));
		type(forget, R.id.forget_phone, "13900000065");
		forget.findViewById(R.id.get_validate).performClick();
		assertTrue(TestHost.waitFor(() -> forget.findViewById(R.id.get_validate).isSelected(), 5000));
		type(forget, R.id.pwd, "654321");
		type(forget, R.id.sure_pwd, "654321");
		type(forget, R.id.forget_validate, server.lastCode("13900000065"));
		click(forget, "提交");
		assertTrue(toast("提交成功"));
		// The new password is accepted by the server afterwards.
		assertEquals(0, await(l -> service.authenticateUser("13900000065", "654321", l)).getResult());
	}

	@Test
	public void mainScreenMenuGuideVoipAndUpdateCheck() {
		login("13800000002");
		// With isFirstInit false, MainActivity opens GuideActivity.
		PrefHelper.setBooleanValue(service, "isFirstInit", false);
		// Shuts down CCPCall first, so the online check below is reached by this launch's own
		// sign-in.
		CCPCall.shutdown();
		MainActivity main = start(MainActivity.class, null);
		started(main, GuideActivity.class);
		assertTrue(TestHost.waitFor(() -> CCPHelper.getInstance().isOnline(), 5000));
		// The update check runs on launch and reports a newer version as a toast.
		assertTrue(toast("发现新版本 1.2，可在“关于”中更新"));
		LeftSliderLayout menu = main.findViewById(R.id.main_slider_layout);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof MeetingListFragment);
		main.findViewById(R.id.btn_action).performClick();
		// btn_action opens the left menu, and choosing a row closes it again.
		assertTrue(menu.isOpen());
		assertTrue(row(main, R.id.left_menu_myinfo) instanceof MyInfoFragment);
		assertFalse(menu.isOpen());
		assertTrue(row(main, R.id.left_menu_more) instanceof RightFragment);
		assertTrue(row(main, R.id.left_menu_meeting) instanceof MeetingListFragment);
	}

	@Test
	public void headImageFromTheLeftMenu() throws Exception {
		MainActivity main = main("13900000062").get();
		MyInfoFragment info = (MyInfoFragment) row(main, R.id.left_menu_myinfo);
		info.getView().findViewById(R.id.layout_personal_headview).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// The first dialog item asks for a picture through ACTION_GET_CONTENT.
		shadowOf(dialog).clickOnItem(0);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		File picture = new File(main.getCacheDir(), "picked.png");
		// The returned picture is a copy of a server image placed in the app's cache directory.
		Files.copy(new File(server.filesDir(), "portrait_lisi.png").toPath(), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		assertTrue(toast("设置头像成功"));
		// After the upload, the store name the server keeps and the one in the local account row
		// must match.
		String store = server.user("13900000062").getString("portraitFileStoreName");
		assertTrue(store.length() > 0);
		assertEquals(store, service.getDB().queryUserSubAccount("13900000062").getPortraitFileStoreName());
		View face = info.getView().findViewById(R.id.personal_head_imageview);
		// The head image must change from the default icon, which shows the uploaded picture was
		// loaded.
		assertTrue(TestHost.waitFor(() -> shadowOf(((ImageView) face).getDrawable()).getCreatedFromResId() != R.drawable.member_icon_friends, 5000));
	}

	@Test
	public void myInfoShowsAndSavesTheProfile() throws Exception {
		ActivityController<MainActivity> c = main("13900000063");
		MainActivity main = c.get();
		View info = row(main, R.id.left_menu_myinfo).getView();
		// The profile is filled in from the server asynchronously, so the test waits for the
		// identity label before reading the fields.
		assertTrue(TestHost.waitFor(() -> text(info, R.id.txt_id_name).equals("个人用户"), 5000));
		assertEquals("13900000063", text(info, R.id.personal_phone_detail));
		assertEquals("冯三", text(info, R.id.personal_username_detail));
		assertEquals("u63@example.com", text(info, R.id.personal_email_detail));
		((EditText) info.findViewById(R.id.personal_username_detail)).setText("冯三丰");
		((EditText) info.findViewById(R.id.personal_email_detail)).setText("feng@example.com");
		// Pausing and stopping the activity saves the edited profile to the server.
		c.pause().stop();
		assertTrue(toast("修改个人信息成功"));
		JSONObject u = server.user("13900000063");
		assertEquals("冯三丰", u.getString("realname"));
		assertEquals("feng@example.com", u.getString("email"));

		// edited again, then another menu row: saved on the server and in the phone's copy
		c.restart().resume();
		((EditText) info.findViewById(R.id.personal_username_detail)).setText("冯四");
		// Leaving the info row also saves edits, and the local account row is updated along with
		// the server.
		row(main, R.id.left_menu_meeting);
		assertTrue(TestHost.waitFor(() -> "冯四".equals(service.getDB().queryUserSubAccount("13900000063").getRealname()), 5000));
		assertEquals("冯四", server.user("13900000063").getString("realname"));
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheNewWorks() {
		MainActivity main = main("13900000061").get();
		row(main, R.id.left_menu_myinfo).getView().findViewById(R.id.layout_edit_password).performClick();
		ChangePwdActivity change = start(ChangePwdActivity.class, started(main, ChangePwdActivity.class));
		type(change, R.id.member_old_pwd, "wrong1");
		type(change, R.id.member_pwd, "abc123");
		type(change, R.id.member_pwd_agin, "abc123");
		click(change, "确定");
		// A wrong old password is refused before anything changes.
		assertTrue(toast("请输入正确的旧密码"));
		type(change, R.id.member_old_pwd, "123456");
		click(change, "确定");
		assertTrue(toast("修改密码成功"));
		// The new password is also written to the preferences, so an auto login keeps working.
		assertEquals("abc123", PrefHelper.getStringValue(change, "password"));
		assertEquals(0, await(l -> service.authenticateUser("13900000061", "abc123", l)).getResult());
		// After the change, the old password fails with result 1.
		assertEquals(1, await(l -> service.authenticateUser("13900000061", "123456", l)).getResult());
	}

	@Test
	public void aboutFindsTheUpdateDownloadsItAndExits() throws Exception {
		ActivityController<MainActivity> c = main("13800000002");
		MainActivity main = c.get();
		row(main, R.id.left_menu_myinfo).getView().findViewById(R.id.layout_about).performClick();
		AboutActivity about = start(AboutActivity.class, started(main, AboutActivity.class));
		about.findViewById(R.id.layout_update).performClick();
		assertTrue(TestHost.waitFor(() -> text(about.getWindow().getDecorView(), R.id.new_version).equals("有新版本更新"), 5000));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("发现新版本 1.2", shadowOf(dialog).getTitle().toString());
		// Confirming the update downloads it and then starts an install intent with the
		// package-archive type. The downloaded file has to contain the new version.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Intent install = started(about, null);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath())).contains("1.2"));
		// a download cancelled at once, then another one, which completes
		AlertDialog downloaded = (AlertDialog) ShadowDialog.getLatestDialog();
		about.findViewById(R.id.layout_update).performClick();
		assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != downloaded, 5000));
		AlertDialog found = (AlertDialog) ShadowDialog.getLatestDialog();
		found.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != found, 5000));
		AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
		// The download is cancelled from the progress dialog. Cancel and completion can race, so
		// either a removed file or a started install is accepted, and any started intent is
		// discarded.
		progress.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		assertTrue(TestHost.waitFor(() -> !apk.exists() || shadowOf(about).peekNextStartedActivity() != null, 5000));
		shadowOf(about).getNextStartedActivity();
		about.findViewById(R.id.layout_update).performClick();
		assertTrue(TestHost.waitFor(() -> ShadowDialog.getLatestDialog() != progress, 5000));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The repeated download completes into the same file path.
		assertEquals(apk, new File(started(about, null).getData().getPath()));
		assertTrue(new String(Files.readAllBytes(apk.toPath())).contains("1.2"));
		about.findViewById(R.id.layout_exit).performClick();
		assertTrue(about.isFinishing());
		// Exiting from About logs the user out: the next resume of MainActivity goes to
		// LoginActivity and logonSuccess is cleared.
		c.pause().resume();
		started(main, LoginActivity.class);
		assertFalse(PrefHelper.getBooleanValue(main, "logonSuccess"));
	}

	@Test
	public void feedbackIsSentAndAnEmptyOneRefused() throws Exception {
		login("13800000002");
		FeedbackActivity feedback = start(FeedbackActivity.class, null);
		// An empty submission is refused locally with a toast.
		feedback.findViewById(R.id.submit_btn).performClick();
		assertTrue(toast("请填写意见后再提交"));
		type(feedback, R.id.editText, "希望增加会议录音功能");
		feedback.findViewById(R.id.submit_btn).performClick();
		assertTrue(toast("提交成功，感谢您的宝贵意见"));
		assertTrue(feedback.isFinishing());
		// The text is stored on the server under the sender's phone.
		assertEquals("希望增加会议录音功能", server.find("advices", "phone", "13800000002").getString("content"));
	}

	@Test
	public void browserPagesWithCookiesAndIdentitySwitch() throws Exception {
		MainActivity main = main("13800000001").get();
		View info = row(main, R.id.left_menu_myinfo).getView();
		assertTrue(TestHost.waitFor(() -> text(info, R.id.txt_id_name).equals("个人用户"), 5000));
		info.findViewById(R.id.layout_edit_myacount).performClick();
		// Each menu entry opens MyBrowerActivity, and its page is fetched with the WebView's
		// cookies.
		assertTrue(load(Robolectric.buildActivity(MyBrowerActivity.class, started(main, MyBrowerActivity.class)).setup()).contains("13800000001"));
		UIHelper.showBusinessView(main);
		assertTrue(load(Robolectric.buildActivity(MyBrowerActivity.class, started(main, MyBrowerActivity.class)).setup()).contains("新用户充值优惠"));
		info.findViewById(R.id.layout_switch_identity).performClick();
		ActivityController<MyBrowerActivity> browser = Robolectric.buildActivity(MyBrowerActivity.class, started(main, MyBrowerActivity.class)).setup();
		String page = load(browser);
		// With DOTALL, replaceAll keeps only the captured href, which is the link that switches to
		// identity 2.
		String link = page.replaceAll("(?s).*href=\"(switchIdentity\\?identityId=2)\".*", "$1");
		WebView view = (WebView) browser.get().findViewById(R.id.webView);
		// The WebView client receives the absolute link, and the page it then loads must mark the
		// new identity as current.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, server.url() + "/" + link);
		assertTrue(web(shadowOf(view).getLastLoadedUrl()).contains("示例科技有限公司(当前身份)"));
		browser.get().findViewById(R.id.topbak).performClick();
		// Closing the browser makes the info row show the new identity's name.
		browser.destroy();
		assertTrue(TestHost.waitFor(() -> text(info, R.id.txt_id_name).equals("示例科技有限公司"), 5000));
	}

	@Test
	public void moreQrCodeAndShares() {
		MainActivity main = main("13800000002").get();
		View more = row(main, R.id.left_menu_more).getView();
		more.findViewById(R.id.layout_right_qr).performClick();
		start(QrCodeActivity.class, started(main, QrCodeActivity.class));
		String[] shares = { "微信好友", "QQ空间", "短信" };
		// Each share is opened from the popup, and a choice has to close the popup.
		for (int id : new int[] { R.id.share_wx, R.id.share_qq, R.id.share_msg }) {
			more.findViewById(R.id.layout_right_share).performClick();
			PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			popup.getContentView().findViewById(id).performClick();
			assertFalse(popup.isShowing());
		}
		// The WX request is sent to the session scene, and the SMS share starts an activity whose
		// sms_body mentions the app.
		assertEquals(SendMessageToWX.Req.WXSceneSession, ((SendMessageToWX.Req) WXAPIFactory.getLastReq()).scene);
		assertTrue(toast("分享成功"));
		Intent sms = shadowOf(main).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").contains("会议云"));
	}

	@Test
	public void warnedWhenTheAccountLogsInElsewhere() throws Exception {
		MainActivity main = main("13900000064").get();
		// Another device logs in to the same account, and the next action in this app shows the
		// warning toast.
		new TestHost.Device().login("13900000064", "123456");
		row(main, R.id.left_menu_myinfo);
		assertTrue(toast("您的账号已在其他手机登录,请退出后重新登录..."));
	}

	// ---- rules and error paths

	@Test
	public void laterLaunchGoesOnAtOnceToLoginWithoutSavedLogin() throws Exception {
		// Saving the installed version name marks the launch as not the first one. With no saved
		// login, the welcome screen goes straight to LoginActivity.
		PrefHelper.setStringValue(service, "version_name", service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionName);
		WelcomeActivity welcome = start(WelcomeActivity.class, null);
		started(welcome, LoginActivity.class);
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void loginAndRegisterRefusals() {
		LoginActivity login = start(LoginActivity.class, null);
		type(login, R.id.username, "13800000002");
		type(login, R.id.password, "wrong-password");
		login.findViewById(R.id.btnLogin).performClick();
		assertTrue(toast("用户名或密码错误"));
		// A refused login leaves the login screen open.
		assertFalse(login.isFinishing());
		RegisterActivity reg = start(RegisterActivity.class, null);
		type(reg, R.id.phone_register, "13700000062");
		type(reg, R.id.password_register, "pass62");
		type(reg, R.id.again_password_register, "pass62");
		type(reg, R.id.validate_register, "000000");
		click(reg, "注册");
		// Registering without ticking the terms box is refused before the code is checked. With
		// the box ticked, a wrong code is refused and no user is created.
		assertTrue(toast("请阅读并勾选会议云服务条款..."));
		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		click(reg, "注册");
		assertTrue(toast("注册失败,验证码错误"));
		assertEquals(null, server.user("13700000062"));
	}

	@Test
	public void webPagesNeedTheSessionsUserAndARelatedMeeting() throws Exception {
		// Without a session cookie, the account page asks the user to log in.
		assertTrue(web(server.url() + "/account?phone=13800000001").contains("请先登录"));
		login("13800000003");
		// The session cookies are copied from MyCookieManager into CookieManager, as the app does
		// for its WebView.
		MyCookieManager.getCookiesForWebView().forEach(c -> CookieManager.getInstance().setCookie(server.url(), c));
		// A meeting this account has no part in is answered with the not-found page.
		assertTrue(web(server.url() + "/meetingModule?module=scenery&meetingId=102").contains("会议不存在"));
	}

	@Test
	public void billingAnswersUnpaid() throws Exception {
		login("13800000003");
		// A delta of 0 requires exactly 0.0 for the balance and the bonus money. A new order is
		// unpaid, and the charge record list is empty.
		assertEquals(0.0, ((JSONObject) await(l -> service.getAccountFee(l)).getEntity()).getDouble("balance"), 0);
		assertEquals("未支付", ((JSONObject) await(l -> service.createOrder(0, 1, "", l)).getEntity()).getString("status"));
		assertEquals(0.0, ((JSONObject) await(l -> service.getBonusMoney(101, l)).getEntity()).getDouble("bonusMoney"), 0);
		assertEquals(0, ((JSONArray) await(l -> service.queryChargeRecordsV2(0, 1, 10, l)).getEntity()).length());
	}
}
