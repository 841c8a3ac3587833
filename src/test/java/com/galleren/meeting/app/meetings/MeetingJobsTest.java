/*
 * Drives the app's meeting screens under Robolectric against the MeetingServer handed out by
 * TestHost, then checks both what the UI shows and what the server's tables hold. Every test first
 * logs in through the bound MessageService and then builds the activities it needs, clicks their
 * views and follows their started intents. Asynchronous results are polled with TestHost.waitFor,
 * nearly always for up to five seconds. The server, the service controller and the service are set
 * in setUp for each test. The device.location system property is set only by location tests and is
 * cleared in tearDown.
 */
package com.galleren.meeting.app.meetings;

import static com.galleren.meeting.app.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.MapActivity;
import com.galleren.meeting.app.activity.MeetingAllInfoActivity;
import com.galleren.meeting.app.activity.MeetingListSearchActivity;
import com.galleren.meeting.app.activity.ContactMeetingListSearchActivity;
import com.galleren.meeting.app.activity.MeetingRecoverActivity;
import com.galleren.meeting.app.activity.MemberListActivity;
import com.galleren.meeting.app.activity.MyBrowerActivity;
import com.galleren.meeting.app.activity.NoticeInfoActivity;
import com.galleren.meeting.app.activity.NoticeListActivity;
import com.galleren.meeting.app.activity.PromotionDetailsActivity;
import com.galleren.meeting.app.activity.PromotionListActivity;
import com.galleren.meeting.app.activity.ReleaseMeetingActivity;
import com.galleren.meeting.app.activity.SelectMemberActivity;
import com.galleren.meeting.app.activity.SendNoticeActivity;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.util.UIHelper;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.NoticeVo;
import com.galleren.meeting.app.vo.SelectMemberVo;
import com.galleren.meeting.app.zxing.MipcaActivityCapture;
import com.galleren.meeting.server.MeetingServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.function.Predicate;

/** The meeting jobs, each from its screen, against the replacement server (own rows: users 51-53, meetings 501-506). */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

	/**
	 * Phone numbers of the three fixed users, all logged in with the password "123456". OWNER
	 * creates and manages meetings, ATTENDEE signs in and reads notices, and PAGER owns only the
	 * rows that generated builds.
	 */
	static final String OWNER = "13900000051", ATTENDEE = "13900000052", PAGER = "13900000053";
	private MeetingServer server;
	private ServiceController<MessageService> controller;
	private MessageService service;

	/**
	 * Cookies are cleared before the service is bound, so no session cookie from an earlier test
	 * is sent with this test's first request.
	 */
	@Before
	public void setUp() {
		server = TestHost.server();
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		service = controller.get();
	}

	/**
	 * The property is cleared here because the location tests set it, and a leftover value would
	 * reach any later test that signs or publishes.
	 */
	@After
	public void tearDown() {
		controller.destroy();
		System.clearProperty("device.location");
	}

	/**
	 * The result is held in a one-element array because the callback lambda cannot assign a local
	 * variable. If the server answers ONLINE_ELSEWHERE, the login is retried with forceLogon,
	 * which covers a session still held from an earlier test or by a TestHost.Device. Any other
	 * nonzero result fails the assertion.
	 */
	private void login(String phone) {
		final GeneralResult[] r = new GeneralResult[1];
		service.authenticateUser(phone, "123456", gr -> r[0] = gr);
		assertTrue(TestHost.waitFor(() -> r[0] != null, 5000));
		if (r[0].getResult() == MeetingServer.ONLINE_ELSEWHERE) {
			r[0] = null;
			service.forceLogon(phone, "123456", gr -> r[0] = gr);
			assertTrue(TestHost.waitFor(() -> r[0] != null, 5000));
		}
		assertEquals(0, r[0].getResult());
	}

	/** the main screen with both meeting lists loaded; the created tab shown when created */
	private MainActivity main(boolean created) {
		// The wait needs the list to have at least one row and the loading dialog to be gone, so
		// callers must log in first. After the click on create_meeting_list, tests still read
		// R.id.meeting_list, which then shows the created meetings.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(TestHost.waitFor(() -> adapter(main, R.id.meeting_list) != null && adapter(main, R.id.meeting_list).getCount() > 0
				&& !UIHelper.isLoadingDialogShowing(), 5000));
		if (created) {
			main.findViewById(R.id.create_meeting_list).performClick();
		}
		return main;
	}

	/**
	 * Unwrapping HeaderViewListAdapter makes getCount and getItem see only the data rows, not any
	 * header or footer views the list adds.
	 */
	private static Adapter adapter(Activity a, int list) {
		Adapter ad = ((ListView) a.findViewById(list)).getAdapter();
		return ad instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) ad).getWrappedAdapter() : ad;
	}

	/** the shown row of the meeting named name, after a layout */
	private static View row(ListView list, String name) {
		// populateItems must run first, or the list has no child views to search. Only laid-out
		// children are checked, so a row that is off screen or has been removed both give null,
		// and the hiding test waits on exactly that null.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView t = (TextView) list.getChildAt(i).findViewById(R.id.meeting_list_row_name);
			if (t != null && name.contentEquals(t.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Searches depth first, parent before children, and returns the first match, which can be v
	 * itself. It returns null when nothing matches.
	 */
	private static View find(View v, Predicate<View> p) {
		if (p.test(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	/**
	 * contentEquals compares the text as a CharSequence, so styled text matches as long as its
	 * characters are the same.
	 */
	private static View byText(View v, String text) {
		return find(v, x -> x instanceof TextView && text.contentEquals(((TextView) x).getText()));
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** taps a button of the dialog shown last */
	private static void dialog(int button) {
		// Only the most recently shown alert dialog is reachable here. The button id is looked up
		// in that dialog's own window.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(button).performClick();
	}

	private static boolean toast(String text) {
		// Only the latest toast is compared, so a toast shown after the expected one makes this
		// wait fail.
		return TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 5000);
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * kind is i % 3. With kind 1 the meeting starts in 2035 and has meetingType 1. With kind 2 it
	 * has status 0. With kind 0 it starts in 2025 with type 0 and status 1. For example, 5321
	 * gives 21 % 3 = 0, a running meeting, and 5322 gives 22 % 3 = 1, a type-1 meeting that has
	 * not started yet.
	 */
	private static JSONObject generated(int id, int kind) throws Exception {
		return new JSONObject().put("id", id).put("creator", PAGER).put("meetingName", "分页会议" + id).put("address", "")
				.put("startTime", kind == 1 ? "2035-01-01 09:00:00" : "2025-01-01 09:00:00").put("endTime", "2035-12-31 18:00:00")
				.put("meetingType", kind == 1 ? 1 : 0).put("status", kind == 2 ? 0 : 1).put("signType", 0);
	}

	@Test
	public void meetingListTabsPagingAndReloads() throws Exception {
		// Adds 22 PAGER rows with ids 5301 to 5322, two more than one page of 20.
		for (int i = 1; i <= 22; i++) {
			server.table("meetings").put(generated(5300 + i, i % 3));
		}
		login(PAGER);
		MainActivity main = main(false);
		assertEquals(View.VISIBLE, main.findViewById(R.id.no_meeting_show_layout).getVisibility());
		main.findViewById(R.id.create_meeting_list).performClick();
		MyListView created = (MyListView) main.findViewById(R.id.meeting_list);
		// Only the first page of 20 is loaded until the list is scrolled to its end.
		assertEquals(20, adapter(main, R.id.meeting_list).getCount());
		View scene = row(created, "分页会议5321");
		assertEquals("时间: 2025-01-01 09:00 - 2035-12-31 18:00", text(scene, R.id.meeting_list_row_create_date));
		assertEquals("进行中", text(scene, R.id.txt_status));
		// 5320 has 20 % 3 = 2, so its status is 0, and that status is the case in which the
		// release button is shown.
		assertEquals(View.VISIBLE, row(created, "分页会议5320").findViewById(R.id.meeting_release_btn).getVisibility());
		View tel = row(created, "分页会议5322");
		assertEquals("未开始", text(tel, R.id.txt_status));
		// The start button appears on 5322, the type-1 row that has not yet started.
		assertEquals(View.VISIBLE, tel.findViewById(R.id.call_meeting_start).getVisibility());
		scene.findViewById(R.id.meeting_notice_btn).performClick();
		assertEquals(5321, next(main).getIntExtra("meetingId", 0));

		// Reports the last of 22 items as visible and then an idle scroll state, which loads the
		// second page. Item 21 then being 5301 shows that the rows run from the highest id down.
		created.onScroll(created, 0, 22, 22);
		created.onScrollStateChanged(created, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(TestHost.waitFor(() -> adapter(main, R.id.meeting_list).getCount() == 22, 5000));
		assertEquals(5301, ((MeetingVo) adapter(main, R.id.meeting_list).getItem(21)).getWebId());

		// Pulls down from the top with a 600-pixel drag and then releases, which reloads the list
		// from its first page of 20.
		created.setSelection(0);
		shadowOf(created).populateItems();
		for (int[] ev : new int[][] { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 600 }, { MotionEvent.ACTION_UP, 600 } }) {
			created.dispatchTouchEvent(MotionEvent.obtain(0, 0, ev[0], 10, ev[1], 0));
		}
		assertTrue(TestHost.waitFor(() -> adapter(main, R.id.meeting_list).getCount() == 20, 5000));

		// The identity-changed broadcast reloads the list, and the new row 5323 arrives first
		// because it has the highest id.
		server.table("meetings").put(generated(5323, 0));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galleren.meeting.app.action.IDENTITY_CHANGED"));
		assertTrue(TestHost.waitFor(() -> ((MeetingVo) adapter(main, R.id.meeting_list).getItem(0)).getWebId() == 5323, 5000));

		// logged in on another phone, and gone to the contacts before the reload's refusal arrives
		new TestHost.Device().login(PAGER, "123456");
		// The broadcast, the main-looper drain and the tab switch all run while this thread holds
		// the server object's monitor.
		synchronized (server) {
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.galleren.meeting.app.action.IDENTITY_CHANGED"));
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.left_menu_contact).performClick();
		}
		// The predicate is never true, so this simply waits one second for the late reply to be
		// handled. The test passes as long as nothing throws meanwhile.
		TestHost.waitFor(() -> false, 1000);
	}

	@Test
	public void longPressHidesOrCancelsAndRecoverUnhides() throws Exception {
		// The same popup button acts on both meetings. Afterwards 505 lists OWNER in hiddenBy and
		// 506 has status 4. Each row must be gone from the list before the next long press.
		login(OWNER);
		MainActivity main = main(true);
		ListView created = (ListView) main.findViewById(R.id.meeting_list);
		for (String name : new String[] { "往期研讨会", "预备电话会" }) {
			View row = row(created, name);
			int position = created.getPositionForView(row);
			created.getOnItemLongClickListener().onItemLongClick(created, row, position, position);
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.meeting_btn).performClick();
			dialog(R.id.greet_btn);
			assertTrue(TestHost.waitFor(() -> row(created, name) == null, 5000));
		}
		assertTrue(MeetingServer.contains(server.meeting(505).optJSONArray("hiddenBy"), OWNER));
		assertEquals(4, server.meeting(506).optInt("status"));

		// The recover screen lists only the meetings this user has hidden, so after the loop it
		// holds exactly one.
		MeetingRecoverActivity recover = Robolectric.buildActivity(MeetingRecoverActivity.class).setup().get();
		ListView hidden = (ListView) recover.findViewById(R.id.meeting_list);
		assertTrue(TestHost.waitFor(() -> adapter(recover, R.id.meeting_list).getCount() == 1, 5000));
		shadowOf(hidden).populateItems();
		// The recover button is found through the parent of the name's text view, because the text
		// view itself does not contain it.
		View row = byText(hidden, "往期研讨会");
		((View) row.getParent()).findViewById(R.id.meeting_recover_btn).performClick();
		dialog(R.id.greet_btn);
		assertTrue(toast("成功恢复..."));
		assertFalse(MeetingServer.contains(server.meeting(505).optJSONArray("hiddenBy"), OWNER));
		// A recovered meeting also leaves the recover screen's list.
		assertEquals(0, adapter(recover, R.id.meeting_list).getCount());
	}

	@Test
	public void searchMeetingsByName() throws Exception {
		login(OWNER);
		MainActivity main = main(true);
		main.findViewById(R.id.meeting_list_search_layout).performClick();
		Intent intent = next(main);
		assertEquals(MeetingListSearchActivity.ACTION, intent.getAction());
		MeetingListSearchActivity search = Robolectric.buildActivity(MeetingListSearchActivity.class, intent).setup().get();
		assertTrue(TestHost.waitFor(() -> adapter(search, R.id.meeting_search_list) != null, 5000));
		((EditText) search.findViewById(R.id.searchEditText)).setText("签到");
		assertTrue(TestHost.waitFor(() -> adapter(search, R.id.meeting_search_list).getCount() == 2, 5000));
		ListView results = (ListView) search.findViewById(R.id.meeting_search_list);
		// Clicking position 1 with a null view opens meeting 501, and isBelong is true because
		// OWNER created it.
		results.performItemClick(null, 1, 1);
		Intent detail = next(search);
		assertEquals(MeetingAllInfoActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(501, detail.getIntExtra("meetingId", 0));
		assertTrue(detail.getBooleanExtra("isBelong", false));

		// The contact search refuses the meeting at position 0 with a toast. For the one at
		// position 1 it opens the member list, which takes the meeting id under "id" rather than
		// "meetingId".
		ContactMeetingListSearchActivity contacts = Robolectric.buildActivity(ContactMeetingListSearchActivity.class).setup().get();
		((EditText) contacts.findViewById(R.id.searchEditText)).setText("签到会");
		assertTrue(TestHost.waitFor(() -> adapter(contacts, R.id.meeting_search_list).getCount() == 2, 5000));
		ListView found = (ListView) contacts.findViewById(R.id.meeting_search_list);
		found.performItemClick(null, 0, 0);
		assertTrue(toast("您无权限查看该会议联系人..."));
		found.performItemClick(null, 1, 1);
		Intent members = next(contacts);
		assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(501, members.getIntExtra("id", 0));
	}

	@Test
	public void createSceneMeetingWithMembers() throws Exception {
		// The location must be set before publishing, because the server stores it as the new
		// meeting's lat.
		System.setProperty("device.location", "39.9100,116.4000");
		login(OWNER);
		MainActivity main = main(true);
		main.findViewById(R.id.meeting_list_other_bar).performClick();
		main.findViewById(R.id.create_meeting_btn).performClick();
		ReleaseMeetingActivity release = Robolectric.buildActivity(ReleaseMeetingActivity.class, next(main)).setup().get();
		View root = release.getWindow().getDecorView();
		// Publishing with an empty name is refused by a toast before any request is made.
		byText(root, "发布").performClick();
		assertTrue(toast("会议名称不能为空"));
		((EditText) release.findViewById(R.id.meeting_name)).setText("新品推介会");
		((EditText) release.findViewById(R.id.meeting_describe)).setText("介绍新品");
		((EditText) release.findViewById(R.id.meeting_address)).setText("北京市东城区王府井大街9号");
		((EditText) release.findViewById(R.id.meeting_time_end)).setText("2035-08-01 18:00");

		((View) release.findViewById(R.id.meeting_man).getParent()).performClick();
		// Clicking the member row's parent starts the picker for a result. Robolectric does not
		// return that result between separately built activities, so it is handed back by hand
		// through receiveResult once the picker finishes.
		Intent pick = shadowOf(release).getNextStartedActivityForResult().intent;
		SelectMemberActivity select = Robolectric.buildActivity(SelectMemberActivity.class, pick).setup().get();
		MeetingMemberVo member = new MeetingMemberVo();
		member.setId(501);
		member.setRealname("钱七");
		member.setPhone(ATTENDEE);
		SelectMemberVo chosen = new SelectMemberVo();
		chosen.setMeetingId(501);
		chosen.setSelectMemberMap(new HashMap<String, MeetingMemberVo>());
		chosen.getSelectMemberMap().put(ATTENDEE, member);
		// The picker takes its selection from this broadcast. The SelectMemberVo maps each chosen
		// phone to its member, and receiving it makes the picker finish.
		select.sendBroadcast(new Intent(SelectMemberActivity.SELECT_MEMBER_BAK).putExtra(SelectMemberActivity.seralizableKey, chosen));
		assertTrue(TestHost.waitFor(select::isFinishing, 5000));
		shadowOf(release).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		assertEquals("钱七", text(release, R.id.meeting_man));

		byText(root, "发布").performClick();
		dialog(R.id.btn_confirm);
		assertTrue(toast("发布成功.."));
		// The end time typed as "2035-08-01 18:00" is stored with seconds appended, and the chosen
		// attendee gets a member row in the new meeting.
		JSONObject m = server.find("meetings", "meetingName", "新品推介会");
		assertEquals(OWNER, m.optString("creator"));
		assertEquals("2035-08-01 18:00:00", m.optString("endTime"));
		assertEquals(39.91, m.optDouble("lat"), 0.001);
		assertNotNull(server.member(m.optInt("id"), ATTENDEE));
		ListView created = (ListView) main.findViewById(R.id.meeting_list);
		// The main screen is still alive and must reload its created list to show the new meeting.
		assertTrue(TestHost.waitFor(() -> row(created, "新品推介会") != null, 5000));
	}

	@Test
	public void meetingDetailModules() throws Exception {
		login(OWNER);
		MainActivity main = main(true);
		ListView created = (ListView) main.findViewById(R.id.meeting_list);
		View row = row(created, "定位签到会");
		// A click on a meeting OWNER created passes isBelong true to the detail screen, which
		// shows four module cells.
		created.performItemClick(row, created.getPositionForView(row), 0);
		Intent intent = next(main);
		assertTrue(intent.getBooleanExtra("isBelong", false));
		MeetingAllInfoActivity detail = Robolectric.buildActivity(MeetingAllInfoActivity.class, intent).setup().get();
		assertTrue(TestHost.waitFor(() -> {
			GridView g = (GridView) detail.findViewById(R.id.meeting_all_info_list);
			return g.getAdapter() != null && g.getAdapter().getCount() == 4;
		}, 5000));
		assertEquals("定位签到会", text(detail, R.id.meeting_all_info_name));
		assertEquals("时间:2025-01-01 09:00--2035-12-31 18:00", text(detail, R.id.meeting_all_info_create_date));
		assertEquals("地点:北京市东城区东长安街1号", text(detail, R.id.meeting_all_info_address));
		GridView grid = (GridView) detail.findViewById(R.id.meeting_all_info_list);
		// Grid cell 2 opens the map at the meeting's latitude, and cell 3 opens the web module in
		// the in-app browser.
		grid.performItemClick(grid.getAdapter().getView(2, null, grid), 2, 2);
		Intent map = next(detail);
		assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
		assertEquals(39.9087, map.getDoubleExtra("mLat", 0), 0.0001);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 3);
		Intent web = next(detail);
		assertEquals(MyBrowerActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("?module=scenery&meetingId=501"));
		// The module page is fetched with the session cookie. The fetch must also bump the visits
		// count of the fourth module stored on meeting 501.
		URLConnection page = new URL(web.getStringExtra("url")).openConnection();
		page.setRequestProperty("Cookie", MyCookieManager.getCookieStr());
		assertTrue(new String(page.getInputStream().readAllBytes(), "UTF-8").contains("<h3>天安门广场</h3>"));
		assertTrue(TestHost.waitFor(() -> server.meeting(501).optJSONArray("modules").optJSONObject(3).optInt("visits") > 0, 5000));
	}

	@Test
	public void signInByLocation() throws Exception {
		// The location is read at click time. A distant point is refused with a message that gives
		// the distance, a nearby point succeeds, and a repeat is refused, so exactly one sign row
		// is kept.
		login(ATTENDEE);
		MainActivity main = main(false);
		View sign = row((ListView) main.findViewById(R.id.join_meeting_list), "定位签到会").findViewById(R.id.meeting_register_btn);
		assertEquals(View.VISIBLE, sign.getVisibility());
		System.setProperty("device.location", "31.2304,121.4737");
		sign.performClick();
		assertTrue(TestHost.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("签到失败...你距离会议地点约"), 5000));
		System.setProperty("device.location", "39.9090,116.3980");
		sign.performClick();
		assertTrue(toast("签到成功..."));
		sign.performClick();
		assertTrue(toast("签到失败...你已签过到"));
		assertEquals(1, signs(501));
	}

	/**
	 * Counts ATTENDEE's sign rows for the meeting, so a duplicate sign-in would show as a count
	 * above 1.
	 */
	private int signs(int meetingId) {
		int n = 0;
		for (JSONObject o : server.rows("signs")) {
			n += o.optInt("meetingId") == meetingId && ATTENDEE.equals(o.optString("phone")) ? 1 : 0;
		}
		return n;
	}

	/** opens the scanner from the row and shows the camera a frame holding code */
	private void scan(MainActivity main, String code) throws Exception {
		row((ListView) main.findViewById(R.id.join_meeting_list), "扫码签到会").findViewById(R.id.meeting_register_btn).performClick();
		Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(502, intent.getIntExtra("webId", 0));
		MipcaActivityCapture capture = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		BitMatrix qr = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, size.width, size.height);
		// A YUV 4:2:0 frame holds width*height luma bytes plus half as many chroma bytes, so
		// 640x480 gives 460800 bytes. Only the luma plane is drawn, with 0 for dark modules and
		// 255 for light ones, and the chroma bytes stay zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		// The scanner finishes once it has read a code. The sign-in result then arrives as a toast
		// on the main screen.
		assertTrue(TestHost.waitFor(capture::isFinishing, 5000));
	}

	@Test
	public void signInByQrCode() throws Exception {
		login(ATTENDEE);
		MainActivity main = main(false);
		scan(main, "MEETING-502-000000");
		assertTrue(toast("签到失败...无效的签到二维码"));
		scan(main, "MEETING-502-7c1e9a");
		assertTrue(toast("签到成功..."));
		assertEquals(1, signs(502));
	}

	@Test
	public void noticeSentAndReadByAttendee() throws Exception {
		login(OWNER);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SendNoticeActivity.class).putExtra("meetingId", 501);
		SendNoticeActivity send = Robolectric.buildActivity(SendNoticeActivity.class, intent).setup().get();
		byText(send.getWindow().getDecorView(), "发送").performClick();
		assertTrue(toast("请输入通知内容！！"));
		((EditText) send.findViewById(R.id.noticeText)).setText("下午两点改在三楼开会");
		byText(send.getWindow().getDecorView(), "发送").performClick();
		assertTrue(toast("发送成功！！"));
		assertTrue(send.isFinishing());

		// Logging in as ATTENDEE on the same service syncs the new notice into the local database
		// as one unread row.
		login(ATTENDEE);
		assertTrue(TestHost.waitFor(() -> service.getDB().queryNoticeUnread() == 1, 5000));
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = screen.get();
		main.findViewById(R.id.left_menu_myinfo).performClick();
		assertTrue(TestHost.waitFor(() -> main.findViewById(R.id.layout_notice) != null && badge(main) != null, 5000));
		assertEquals("1", badge(main).getText().toString());
		// Switching away and back rebuilds the my-info tab, and the badge must still be found
		// there afterwards.
		main.findViewById(R.id.left_menu_meeting).performClick();
		main.findViewById(R.id.left_menu_myinfo).performClick();
		assertTrue(TestHost.waitFor(() -> main.findViewById(R.id.layout_notice) != null && badge(main) != null, 5000));
		main.findViewById(R.id.layout_notice).performClick();
		ActivityController<NoticeListActivity> opening = Robolectric.buildActivity(NoticeListActivity.class, next(main)).create();
		// a new-notice broadcast delivered before the service has connected
		opening.get().receiver.onReceive(opening.get(), new Intent("com.galleren.meeting.app.receiver.NOICE_MESSAGE_CUSTOM"));
		// The screen is started only after the broadcast, and the notices still load once the
		// service is available.
		NoticeListActivity list = opening.start().resume().visible().get();
		ListView notices = (ListView) list.findViewById(R.id.notice_list);
		assertTrue(TestHost.waitFor(() -> notices.getAdapter() != null && notices.getAdapter().getCount() > 0, 5000));
		assertEquals("下午两点改在三楼开会", NoticeListActivity.list.get(0).getContent());
		notices.performItemClick(null, 0, 0);
		NoticeInfoActivity info = Robolectric.buildActivity(NoticeInfoActivity.class, next(list)).setup().get();
		assertTrue(TestHost.waitFor(() -> "下午两点改在三楼开会".equals(text(info, R.id.notice_info_text)), 5000));
		// Opening the notice marks it read, and after pause and resume the badge is no longer
		// shown.
		assertEquals(0, service.getDB().queryNoticeUnread());
		screen.pause().resume();
		assertNull(find(main.findViewById(R.id.layout_notice), v -> v instanceof BadgeView && v.isShown()));
		// a later notice, as the sync stores it
		NoticeVo later = new NoticeVo();
		later.setId(9001);
		later.setContent("明早九点集合");
		// The notice is saved straight into the local database, and the resume alone brings the
		// badge back with a count of 1.
		service.getDB().saveOrUpdate(later);
		screen.pause().resume();
		assertTrue(badge(main).isShown());
		assertEquals("1", badge(main).getText().toString());
	}

	/**
	 * Returns the first BadgeView under the notice layout even when it is hidden, so callers check
	 * isShown themselves.
	 */
	private static BadgeView badge(Activity a) {
		return (BadgeView) find(a.findViewById(R.id.layout_notice), BadgeView.class::isInstance);
	}

	@Test
	public void ownerStartsPhoneMeeting() throws Exception {
		login(OWNER);
		MainActivity main = main(true);
		ListView created = (ListView) main.findViewById(R.id.meeting_list);
		row(created, "电话例会").findViewById(R.id.call_meeting_start).performClick();
		dialog(R.id.btn_confirm);
		assertTrue(toast("成功开始..."));
		assertEquals(2, server.meeting(503).optInt("status"));
		View row = row(created, "电话例会");
		assertEquals("进行中", text(row, R.id.txt_status));
		assertEquals(View.GONE, row.findViewById(R.id.call_meeting_start).getVisibility());
	}

	@Test
	public void phoneMeetingPastTrialAsksThenStartsOnlyOnABalance() throws Exception {
		login(ATTENDEE);
		MainActivity main = main(true);
		ListView created = (ListView) main.findViewById(R.id.meeting_list);
		for (int balance = 0; balance <= 50; balance += 50) {
			server.user(ATTENDEE).put("balance", balance);
			row(created, "电话周会").findViewById(R.id.call_meeting_start).performClick();
			dialog(R.id.btn_confirm);
			assertTrue(TestHost.waitFor(() -> {
				View t = ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.text_content);
				return t != null && ((TextView) t).getText().toString().contains("免费试用期已结束");
			}, 5000));
			dialog(R.id.btn_confirm);
			assertTrue(toast(balance == 0 ? "未成功开始..." : "成功开始..."));
			assertEquals(balance == 0 ? 1 : 2, server.meeting(504).optInt("status"));
		}
		// Removes the balance field so the user row no longer has the value this test set.
		server.user(ATTENDEE).remove("balance");
	}

	@Test
	public void signAndStartRefusals() {
		login(ATTENDEE);
		assertEquals("会议不在进行中,不能签到", await(l -> service.sign(505, 116.35f, 39.99f, 100, l)).getReason());
		assertEquals("该会议不支持定位签到", await(l -> service.sign(502, 116.389f, 39.9075f, 100, l)).getReason());
		assertEquals("只有会议创建者可以开始会议", await(l -> service.startIvrMeeting_v2(503, l)).getReason());
	}

	@Test
	public void promotionsListedAndRead() throws Exception {
		login(OWNER);
		ActivityController<PromotionListActivity> screen = Robolectric.buildActivity(PromotionListActivity.class).setup();
		PromotionListActivity promotions = screen.get();
		ListView list = (ListView) promotions.findViewById(R.id.promotion_list);
		assertTrue(TestHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 5000));
		int unread = service.getDB().queryPromotionUnread();
		shadowOf(list).populateItems();
		String title = text(list.getChildAt(0), R.id.promotion_title);
		list.performItemClick(list.getChildAt(0), 0, 0);
		PromotionDetailsActivity details = Robolectric.buildActivity(PromotionDetailsActivity.class, next(promotions)).setup().get();
		assertFalse(text(details, R.id.promotion_detail).isEmpty());
		assertEquals(unread - 1, service.getDB().queryPromotionUnread());
		screen.pause().resume();
		shadowOf(list).populateItems();
		assertEquals(title, text(list.getChildAt(0), R.id.promotion_title));
		assertTrue(list.getChildAt(0).findViewById(R.id.promotion_info_location).isSelected());
	}
}
