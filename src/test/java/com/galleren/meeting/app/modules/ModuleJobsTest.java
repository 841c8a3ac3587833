/*
 * Robolectric tests that drive the app's meeting-module screens against the local MeetingServer
 * from TestHost. Each test first logs in through the bound MessageService with login(), which also
 * lists the meetings. It then starts an activity with the extras the module launcher supplies and
 * polls with waitFor until the asynchronous load lands. Results are read by walking rendered rows
 * for their TextView texts and by popping the intents the activity started. Tests that change
 * server rows or handlers restore them in finally, so later tests see the original data.
 */
package com.galleren.meeting.app.modules;

import static com.galleren.meeting.app.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Polyline;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.BaseInfoActivity;
import com.galleren.meeting.app.activity.CreateMeetingGroupMemberActivity;
import com.galleren.meeting.app.activity.CreateMeetingSetActivity;
import com.galleren.meeting.app.activity.CustomInfoActivity;
import com.galleren.meeting.app.activity.HotelInfoListActivity;
import com.galleren.meeting.app.activity.HotelItemListActivity;
import com.galleren.meeting.app.activity.LuckyDrawItemActivity;
import com.galleren.meeting.app.activity.MapActivity;
import com.galleren.meeting.app.activity.MealInfoListActivity;
import com.galleren.meeting.app.activity.MealItemListActivity;
import com.galleren.meeting.app.activity.MeetingCheckInActivity;
import com.galleren.meeting.app.activity.MeetingGroupMemberActivity;
import com.galleren.meeting.app.activity.MeetingMealActivity;
import com.galleren.meeting.app.activity.MeetingSetActivity;
import com.galleren.meeting.app.activity.MemberListActivity;
import com.galleren.meeting.app.activity.MyBrowerActivity;
import com.galleren.meeting.app.activity.ShareFileListActivity;
import com.galleren.meeting.app.activity.ShareFileShowActivity;
import com.galleren.meeting.app.activity.WeatherActivity;
import com.galleren.meeting.app.activity.luckyDrawActivity;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.server.MeetingServer;
import com.galleren.meeting.server.ModuleHandlers;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The meeting module jobs on meeting 301 (owner 秦一, attendees 许二 and 何三 of data.json). */
@RunWith(RobolectricTestRunner.class)
public class ModuleJobsTest {

	/**
	 * The two accounts the tests log in as; login() passes whether the phone equals OWNER as the
	 * first argument of queryMeetingAtPast.
	 */
	private static final String OWNER = "13900000071";
	private static final String GUEST = "13900000072";
	/**
	 * Serves as the expected address text, as the "city" extra given to WeatherActivity, and as
	 * the tail of the navigation geo URI.
	 */
	private static final String ADDRESS = "北京市海淀区中关村大街1号";

	/**
	 * Re-created in every setUp; find, rows, register and url are used to read or change what the
	 * screens load.
	 */
	private MeetingServer server;
	private ServiceController<MessageService> controller;
	private MessageService service;

	@Before
	public void setUp() {
		// The server is fetched before cookies are cleared and the service bound, so each test
		// starts with no session.
		server = TestHost.server();
		// Without this, a session cookie left by the previous test would carry into this one.
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		// The bound service instance that login() and the direct pickPrize calls go through.
		service = controller.get();
	}

	@After
	public void tearDown() {
		// Destroying the controller means the next setUp binds a fresh MessageService.
		controller.destroy();
	}

	/** logs in as the app does, then lists the meetings as MeetingListFragment does, which stores them */
	private void login(String phone) {
		// Every account uses the same password; await turns the callback into a returned
		// GeneralResult.
		GeneralResult gr = await(l -> service.authenticateUser(phone, "123456", l));
		// A result of 2 triggers one retry with forceLogon; any other nonzero result fails the
		// next assertion, with the server's reason as its message.
		if (gr.getResult() == 2) {
			gr = await(l -> service.forceLogon(phone, "123456", l));
		}
		assertEquals(gr.getReason(), 0, gr.getResult());
		assertEquals(0, await(l -> service.queryMeetingAtPast(OWNER.equals(phone), 0, 20, l)).getResult());
	}

	/** as MeetingAllInfoActivity starts a module: the meeting under key, and the module's name */
	private static Intent intent(Class<?> c, String key, int meetingId) {
		// The key differs per activity ("id" or "meetingId"), so each test passes the one its
		// screen reads.
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, meetingId).putExtra("moduleName", "模块");
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		// setup() runs create, start and resume, so views exist and the screen's first load has
		// begun before the test starts polling.
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void waitFor(BooleanSupplier cond) {
		// Each wait gives up after 10000 ms and fails with "timed out".
		assertTrue("timed out", TestHost.waitFor(cond, 10000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the texts an adapter view's rows show, a line a row */
	private static String rows(AdapterView<?> list) {
		// The adapter is re-checked on every pass, so an unset adapter yields an empty string
		// rather than throwing. getView with a null convertView builds a fresh row.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		// Only VISIBLE text is collected, each item followed by a space, depth first. A row
		// holding "房间号: 801" and "许二" yields "房间号: 801 许二 " before the newline. Buttons extend
		// TextView, so their labels count too.
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

	/**
	 * Returns the first view, depth first, whose text equals the label exactly, regardless of
	 * visibility; null when nothing matches.
	 */
	private static View byText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = byText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static void click(Activity a, String label) {
		// performClick returns true only when a click listener is attached, so this also checks
		// that the label is clickable.
		assertTrue(byText(a.getWindow().getDecorView(), label).performClick());
	}

	private static void clickRow(ListView list, String contains) {
		// Picks the first row whose collected text contains the substring. The row is built once
		// for matching and again for the click, with the position doubling as the id.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), sb);
			if (sb.toString().contains(contains)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		// The message lists every row's text so a failed match shows what was rendered.
		throw new AssertionError("no row " + contains + " in " + rows(list));
	}

	private static Intent next(Activity a, Class<?> c) {
		// getNextStartedActivity removes the intent from the shadow's queue, so successive calls
		// check successive launches. A null class skips the component check for implicit intents.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		if (c != null) {
			assertEquals(c.getName(), i.getComponent().getClassName());
		}
		return i;
	}

	private static String get(String url) throws Exception {
		// A plain GET against the test server, with the body decoded as UTF-8.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void baseInfoShowsTheMeetingLogoAndAgendaByDayWithLinks() throws Exception {
		login(OWNER);
		// isShowMember is passed only here; the later start for meeting 302 without it expects the
		// member link to be GONE.
		BaseInfoActivity a = start(BaseInfoActivity.class, intent(BaseInfoActivity.class, "id", 301).putExtra("isShowMember", true));
		ExpandableListView list = a.getExpandableListView();
		// Both the adapter and the logo drawable arrive asynchronously, and both must be in place
		// before the assertions.
		waitFor(() -> list.getExpandableListAdapter() != null && ((ImageView) a.findViewById(R.id.base_info_logo)).getDrawable() != null);
		assertEquals("产品研讨会", text(a, R.id.meeting_all_info_name));
		assertEquals(ADDRESS, text(a, R.id.meeting_info_address));
		// The agenda is grouped by date: group 0 is the first day with two children, each shown as
		// the date, five spaces and the title.
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("2025-06-02", list.getExpandableListAdapter().getGroup(0));
		assertEquals("2025-06-02     开幕致辞", list.getExpandableListAdapter().getChild(0, 0));
		assertEquals("2025-06-02     产品演示", list.getExpandableListAdapter().getChild(0, 1));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		// find returns the live row, so editing it changes what the server serves to the next
		// screen; the finally block puts the place back.
		JSONObject opening = server.find("agendas", "id", 1);
		opening.put("agendaPlace", "");
		try {
			BaseInfoActivity noPlace = start(BaseInfoActivity.class, intent(BaseInfoActivity.class, "id", 301));
			ExpandableListView rows = noPlace.getExpandableListView();
			waitFor(() -> rows.getExpandableListAdapter() != null);
			// The second getChildView passes the first row in as convertView. The empty text then
			// shows that the adapter resets the address field on reuse instead of keeping
			// "(一号会议厅)".
			View row = rows.getExpandableListAdapter().getChildView(0, 0, false, null, rows);
			assertEquals("(一号会议厅)", ((TextView) row.findViewById(R.id.meeting_agenda_row_address)).getText().toString());
			row = rows.getExpandableListAdapter().getChildView(0, 1, false, row, rows);
			assertEquals("", ((TextView) row.findViewById(R.id.meeting_agenda_row_address)).getText().toString());
		} finally {
			opening.put("agendaPlace", "一号会议厅");
		}

		((View) a.findViewById(R.id.meeting_info_address).getParent()).performClick();
		assertEquals(39.98, next(a, MapActivity.class).getDoubleExtra("mLat", 0), 1e-4);
		a.findViewById(R.id.toMemberListLayout).performClick();
		assertEquals(301, next(a, MemberListActivity.class).getIntExtra("id", 0));

		// Meeting 302's agenda comes as HTML, loaded into the WebView instead of the expandable
		// list.
		BaseInfoActivity html = start(BaseInfoActivity.class, intent(BaseInfoActivity.class, "id", 302));
		WebView page = html.findViewById(R.id.agnda_list_text);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("发布会流程"));
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, html.findViewById(R.id.toMemberListLayout).getVisibility());

		// CustomInfoActivity takes HTML in its "url" extra. The assertions check that every style
		// block is dropped while the paragraph and heading remain.
		CustomInfoActivity custom = start(CustomInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(), CustomInfoActivity.class)
				.putExtra("url", "<style>p{color:red}</style><p>会务说明</p><style>h1{margin:0}</style><h1>报到</h1>"));
		String shown = shadowOf((WebView) custom.findViewById(R.id.local_info_text)).getLastLoadDataWithBaseURL().data;
		assertTrue(shown, shown.contains("<p>会务说明</p>") && shown.contains("<h1>报到</h1>") && !shown.contains("<style"));
	}

	@Test
	public void sharedFilesPreviewDownloadOpenAndMail() throws Exception {
		login(GUEST);
		ShareFileListActivity a = start(ShareFileListActivity.class, intent(ShareFileListActivity.class, "id", 301));
		ListView list = a.findViewById(R.id.share_file_list);
		// The list has two shared files, and the assertions below pick rows by file name.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(rows(list), rows(list).contains("研讨会议程.docx"));

		clickRow(list, "研讨会议程.docx");
		// A document row opens MyBrowerActivity on the server's preview URL, built from the stored
		// file name and a fileType.
		String url = next(a, MyBrowerActivity.class).getStringExtra("url");
		assertEquals(server.url() + "/previewHtml?fileStoreName=share_report.docx&fileType=9", url);
		assertTrue(get(url).contains("研讨会议程.docx"));

		// The file a successful download writes under external storage, its name prefixed with the
		// meeting id.
		File photo = new File(Environment.getExternalStorageDirectory(), "jshb/meeting_download/301_2会场照片.png");
		// Pointing meeting.server at port 1 on loopback makes the download fail. The screen must
		// then show the failure toast, close its progress dialog and write no file.
		System.setProperty("meeting.server", "http://127.0.0.1:1/meeting");
		clickRow(list, "会场照片.png");
		waitFor(() -> "下载文件失败！！！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing() || photo.exists());
		// Calling TestHost.server() again before the second click is what lets that download reach
		// the server and write the file.
		TestHost.server();
		clickRow(list, "会场照片.png");
		waitFor(photo::exists);
		// Waits until no thread's stack mentions ShareFileListActivity, so the download worker has
		// finished before the third click.
		waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(t -> Arrays.toString(t).contains("ShareFileListActivity")));
		clickRow(list, "会场照片.png");
		// With the file present, the third click opens it with an implicit ACTION_VIEW intent
		// instead of downloading it again, hence no class check.
		Intent open = next(a, null);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("image/png", open.getType());

		// The thumbnail of row 0 is clicked, then that same view is rebound for position 1; the
		// selection must not carry over to the recycled row.
		View row = list.getAdapter().getView(0, null, list);
		row.findViewById(R.id.share_file_thumbnail).performClick();
		list.getAdapter().getView(1, row, list);
		assertFalse(((ViewGroup) row.findViewById(R.id.share_file_thumbnail)).getChildAt(0).isSelected());
		click(a, "发送邮件");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.greet_btn).performClick();
		// Sending with an empty address field only raises a toast.
		waitFor(() -> "请输入邮箱地址!!".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) d.findViewById(R.id.edtInput)).setText("a@example.com;b@example.com");
		d.findViewById(R.id.greet_btn).performClick();
		waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> sent = server.rows("sentEmails");
		// The last sentEmails row is the one this send produced, and it records the sender's
		// phone.
		JSONObject mail = sent.get(sent.size() - 1);
		assertEquals("[\"a@example.com\",\"b@example.com\"]", mail.getJSONArray("emails").toString());
		assertEquals(GUEST, mail.getString("phone"));
	}

	@Test
	public void hotelsByHotelAndRoomForTheOwnerAndTheAttendeesOwnRoom() {
		login(OWNER);
		HotelInfoListActivity a = start(HotelInfoListActivity.class, intent(HotelInfoListActivity.class, "meetingId", 301));
		ListView list = a.findViewById(R.id.hotel_list);
		waitFor(() -> list.getAdapter() != null);
		// The owner sees both hotels; a hotel's row opens HotelItemListActivity with each room and
		// its occupants.
		assertEquals(2, list.getAdapter().getCount());
		clickRow(list, "中关村大酒店");
		HotelItemListActivity rooms = start(HotelItemListActivity.class, next(a, HotelItemListActivity.class));
		String shown = rows((ListView) rooms.findViewById(R.id.hotel_item_list));
		assertTrue(shown, shown.contains("房间号: 801 许二") && shown.contains("房间号: 802 何三"));
		// The header shortens the address to its first six characters plus "...", e.g. ADDRESS
		// becomes "北京市海淀区...".
		assertEquals("北京市海淀区...", text(rooms, R.id.top_content_text));

		// A second login within the same test switches to the attendee, whose check-in screen
		// shows only their own room.
		login(GUEST);
		MeetingCheckInActivity own = start(MeetingCheckInActivity.class, intent(MeetingCheckInActivity.class, "meetingId", 301));
		waitFor(() -> text(own, R.id.hotel_name).startsWith("酒店名称"));
		assertEquals("酒店名称: 中关村大酒店", text(own, R.id.hotel_name));
		assertEquals("房间号: 801", text(own, R.id.hotel_num));
		assertEquals("许二", text(own, R.id.hotel_members));
	}

	@Test
	public void mealsByTableWithTheSeatPictureForTheOwnerAndTheAttendeesOwnTables() {
		login(OWNER);
		MealInfoListActivity a = start(MealInfoListActivity.class, intent(MealInfoListActivity.class, "meetingId", 301));
		ListView list = a.findViewById(R.id.meal_list);
		waitFor(() -> list.getAdapter() != null);
		String meals = rows(list);
		// Meals are listed latest first: the 18:00 dinner comes before the 12:00 lunch of the same
		// day.
		assertTrue(meals, meals.indexOf("2025-06-02 18:00 晚餐") < meals.indexOf("2025-06-02 12:00 午餐"));
		clickRow(list, "午餐");
		MealItemListActivity tables = start(MealItemListActivity.class, next(a, MealItemListActivity.class));
		ListView items = tables.findViewById(R.id.meal_item_list);
		waitFor(() -> items.getAdapter() != null);
		assertEquals("北京烤鸭、清炒时蔬", text(tables, R.id.meal_book));
		assertTrue(rows(items), rows(items).contains("桌号: 1号桌 许二、何三"));
		click(tables, "桌位分布图");
		// The seat-picture link is relative, without the server prefix, on both the owner's and
		// the attendee's screens.
		String picture = "previewHtml?fileStoreName=meal_seat_1.png&fileType=8";
		assertEquals(picture, next(tables, ShareFileShowActivity.class).getStringExtra("url"));

		login(GUEST);
		MeetingMealActivity own = start(MeetingMealActivity.class, intent(MeetingMealActivity.class, "meetingId", 301));
		ListView mine = own.findViewById(R.id.meal_list);
		waitFor(() -> mine.getAdapter() != null);
		// The attendee sees only their own two tables. Row 0 is the lunch, with the user under
		// meeting_meal_own and table-mates under meeting_meal_other.
		assertEquals(2, mine.getAdapter().getCount());
		View lunch = mine.getAdapter().getView(0, null, mine);
		assertEquals("许二", ((TextView) lunch.findViewById(R.id.meeting_meal_own)).getText().toString());
		assertEquals("何三", ((TextView) lunch.findViewById(R.id.meeting_meal_other)).getText().toString());
		lunch.findViewById(R.id.meeting_set_whicth_one).performClick();
		assertEquals(picture, next(own, ShareFileShowActivity.class).getStringExtra("url"));
	}

	@Test
	public void seatPlanForTheOwnerAndTheAttendeesSeatEachWithItsPicturePage() throws Exception {
		login(OWNER);
		CreateMeetingSetActivity a = start(CreateMeetingSetActivity.class, intent(CreateMeetingSetActivity.class, "meetingId", 301));
		ListView list = a.findViewById(R.id.meal_item_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("一号会议厅", text(a, R.id.meeting_meal_date));
		// The rows join seat and name with a fixed run of spaces, so the substrings include that
		// padding.
		assertTrue(rows(list), rows(list).contains("1排5号             许二") && rows(list).contains("3排12号             何三"));
		click(a, "座次分布图");
		ShareFileShowActivity show = start(ShareFileShowActivity.class, next(a, ShareFileShowActivity.class));
		// ShareFileShowActivity prefixes the relative link, so "previewHtml?…" loads as
		// server.url() + "/previewHtml?…".
		String url = shadowOf((WebView) show.findViewById(R.id.share_file_show_web)).getLastLoadedUrl();
		assertEquals(server.url() + "/previewHtml?fileStoreName=seat_1.png&fileType=8", url);
		// The preview page embeds the picture through the server's download endpoint.
		assertTrue(get(url).contains("座次图.png</h3><img src=\"download?downloadFileName=seat_1.png\""));

		login(GUEST);
		MeetingSetActivity own = start(MeetingSetActivity.class, intent(MeetingSetActivity.class, "meetingId", 301));
		ListView mine = own.findViewById(R.id.meal_list);
		waitFor(() -> mine.getAdapter() != null);
		assertEquals(1, mine.getAdapter().getCount());
		View row = mine.getAdapter().getView(0, null, mine);
		assertEquals("1排5号", ((TextView) row.findViewById(R.id.meeting_meal_whicth_one)).getText().toString());
		row.findViewById(R.id.meeting_set_whicth_one).performClick();
		assertEquals("previewHtml?fileStoreName=seat_1.png&fileType=8", next(own, ShareFileShowActivity.class).getStringExtra("url"));
	}

	@Test
	public void weatherOfTheMeetingsCityRefreshedAndCached() throws Exception {
		login(GUEST);
		// The full address is passed as the city; the screen resolves it to the city shown below.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), WeatherActivity.class).putExtra("city", ADDRESS).putExtra("moduleName", "天气");
		WeatherActivity a = start(WeatherActivity.class, i);
		waitFor(() -> "晴".equals(text(a, R.id.weather_today)));
		assertEquals("北京市", text(a, R.id.weather_ctiy));
		assertEquals("天气较冷，建议穿棉衣。", text(a, R.id.weather_all_quality));
		assertEquals(View.VISIBLE, a.findViewById(R.id.weather_all_quality).getVisibility());
		assertEquals(3, ((ListView) a.findViewById(R.id.weather_list)).getAdapter().getCount());
		// With the served readings, imageView4 starts GONE; the edits below switch it and
		// imageView6 on and off.
		assertEquals(View.GONE, a.findViewById(R.id.imageView4).getVisibility());

		// The city row is edited live and restored in finally to its served values.
		JSONObject city = server.find("cities", "cityName", "北京市");
		JSONObject today = city.getJSONArray("weather").getJSONObject(0);
		today.put("weather", "阴");
		city.put("now", "-12");
		try {
			click(a, "刷新");
			waitFor(() -> "阴".equals(text(a, R.id.weather_today)));
			assertEquals(View.VISIBLE, a.findViewById(R.id.imageView6).getVisibility());
			assertEquals(View.VISIBLE, a.findViewById(R.id.imageView4).getVisibility());
			today.put("weather", "小雪");
			city.put("now", "12");
			click(a, "刷新");
			waitFor(() -> "小雪".equals(text(a, R.id.weather_today)));
			assertEquals(View.GONE, a.findViewById(R.id.imageView6).getVisibility());
		} finally {
			today.put("weather", "晴");
			city.put("now", "5");
		}

		// A new screen for an unknown city first shows the last refreshed weather, then toasts the
		// failed city lookup and keeps the old city name.
		WeatherActivity cached = start(WeatherActivity.class, new Intent(i).putExtra("city", "无此城市"));
		assertEquals("小雪", text(cached, R.id.weather_today));
		waitFor(() -> "获取 城市信息失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("北京市", text(cached, R.id.weather_ctiy));
		click(cached, "刷新");
		// The server's response for the unknown city is fed straight into doingData after a
		// refresh. It must hide the progress layout and toast the update failure.
		cached.doingData(get(server.url() + "/telematics/v3/weather?output=json&location=" + URLEncoder.encode("无此城市", "UTF-8")));
		assertEquals(View.GONE, cached.findViewById(R.id.progress_layout).getVisibility());
		assertEquals("更新天气失败...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void mapMarksThePlaceMyLocationAndTheDrivingRouteAndOpensTheMapApp() {
		// The device location comes from this system property and is cleared in finally so other
		// tests do not see it.
		System.setProperty("device.location", "39.90,116.40");
		try {
			MapActivity a = start(MapActivity.class, new Intent(RuntimeEnvironment.getApplication(), MapActivity.class)
					.putExtra("mLat", 39.98).putExtra("mLon", 116.31).putExtra("address", ADDRESS).putExtra("moduleName", "交通地图"));
			BaiduMap map = ((MapView) a.findViewById(R.id.bmapView)).getMap();
			// Waits for the driving route. Overlay 0 is the meeting marker, the first route point
			// is the device location and the second is the destination.
			waitFor(() -> map.getOverlays().stream().anyMatch(o -> o instanceof Polyline));
			assertEquals(39.98, ((Marker) map.getOverlays().get(0)).getPosition().latitude, 1e-6);
			assertEquals(39.90, map.getLocationData().latitude, 1e-6);
			Polyline route = (Polyline) map.getOverlays().stream().filter(o -> o instanceof Polyline).findFirst().get();
			assertEquals(116.40, route.getPoints().get(0).longitude, 1e-6);
			assertEquals(116.31, route.getPoints().get(1).longitude, 1e-6);

			click(a, "导航");
			Intent geo = next(a, null);
			// Navigation launches the map app with a geo URI of latitude, longitude and address.
			assertEquals("geo:39.98,116.31," + ADDRESS, geo.getDataString());
			assertEquals("com.baidu.BaiduMap", geo.getPackage());
		} finally {
			System.clearProperty("device.location");
		}
	}

	@Test
	public void luckyDrawsShowPrizesAndWinnersAndAUserPicksOnce() throws Exception {
		login(GUEST);
		Intent tile = TestHost.tapModule(301, false, "抽奖");
		assertEquals(luckyDrawActivity.class.getName(), tile.getComponent().getClassName());
		luckyDrawActivity a = start(luckyDrawActivity.class, tile);
		ListView list = a.findViewById(R.id.lucky_draw_list);
		// The meeting has three draws; the list is polled until all three rows are present.
		waitFor(() -> list.getAdapter().getCount() == 3);
		clickRow(list, "研讨会抽奖");
		LuckyDrawItemActivity draw = start(LuckyDrawItemActivity.class, next(a, LuckyDrawItemActivity.class));
		String prizes = rows((ListView) draw.findViewById(R.id.lucky_item_list));
		// Each prize row shows its level, name, description, count and winners.
		assertTrue(prizes, prizes.contains("二等奖: 蓝牙耳机 无线耳机一副 数量: 2 中奖者: 13900000073"));
		draw.findViewById(R.id.btnLucky).performClick();
		waitFor(() -> text(draw, R.id.is_lucky).startsWith("恭喜您抽到了"));
		// After a successful pick the button is hidden, and the server stores one record for this
		// phone and draw 1.
		assertEquals(View.GONE, draw.findViewById(R.id.btnLucky).getVisibility());
		JSONObject record = server.rows("luckyDrawRecords").stream().filter(r -> GUEST.equals(r.optString("phone"))).findFirst().get();
		assertEquals(1, record.getInt("luckyDrawId"));
		// A second pick on the same draw is refused with the reason "already taken part".
		assertEquals("您已参与过抽奖", await(l -> service.pickPrize(301, 1, 0, l)).getReason());

		clickRow(list, "签到抽奖");
		LuckyDrawItemActivity none = start(LuckyDrawItemActivity.class, next(a, LuckyDrawItemActivity.class));
		none.findViewById(R.id.btnLucky).performClick();
		// A draw with no prizes left answers the pick with a toast.
		waitFor(() -> "抽奖失败奖品已抽完".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void luckyDrawNotOpenOffersNoPickAndTheServerRefusesWithItsReason() {
		login(GUEST);
		// With isBelong false the draw list still loads all three draws.
		luckyDrawActivity a = start(luckyDrawActivity.class, intent(luckyDrawActivity.class, "meetingId", 301).putExtra("isBelong", false));
		ListView list = a.findViewById(R.id.lucky_draw_list);
		waitFor(() -> list.getAdapter().getCount() == 3);
		clickRow(list, "闭幕抽奖");
		LuckyDrawItemActivity closed = start(LuckyDrawItemActivity.class, next(a, LuckyDrawItemActivity.class));
		// A draw that has not opened shows no pick button, and the server refuses a direct pick
		// with "draw not started".
		assertEquals(View.GONE, closed.findViewById(R.id.btnLucky).getVisibility());
		assertEquals("抽奖尚未开始", await(l -> service.pickPrize(301, 3, 0, l)).getReason());
		login(OWNER);
		// The owner is refused because only attendees may draw.
		assertEquals("只有参会人员可以抽奖", await(l -> service.pickPrize(301, 1, 0, l)).getReason());
	}

	@Test
	public void meetingGroupsForTheOwnerAndTheAttendeesOwnOpenTheirMembers() {
		login(OWNER);
		CreateMeetingGroupMemberActivity a = start(CreateMeetingGroupMemberActivity.class, intent(CreateMeetingGroupMemberActivity.class, "id", 301));
		ListView list = a.findViewById(R.id.group_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rows(list), rows(list).contains("嘉宾") && rows(list).contains("工作人员"));
		// the own-group lookup fails: the groups fetched are listed all the same
		server.register("getSelfMeetingGroup", true, c -> {
			throw new MeetingServer.Failure("服务器繁忙");
		});
		try {
			ListView failed = start(CreateMeetingGroupMemberActivity.class, intent(CreateMeetingGroupMemberActivity.class, "id", 301)).findViewById(R.id.group_list);
			waitFor(() -> failed.getAdapter() != null);
			assertEquals(2, failed.getAdapter().getCount());
		} finally {
			// Reinstalling ModuleHandlers puts the normal handlers back even if the assertions
			// above fail.
			new ModuleHandlers().install(server);
		}

		login(GUEST);
		MeetingGroupMemberActivity own = start(MeetingGroupMemberActivity.class, intent(MeetingGroupMemberActivity.class, "id", 301));
		ListView mine = own.findViewById(R.id.group_list);
		waitFor(() -> mine.getAdapter() != null);
		assertEquals(1, mine.getAdapter().getCount());
		// The attendee's only group row opens MemberListActivity with that group's id and the
		// meeting id.
		mine.getAdapter().getView(0, null, mine).performClick();
		Intent members = next(own, MemberListActivity.class);
		assertEquals(31, members.getIntExtra("groupId", 0));
		assertEquals(301, members.getIntExtra("id", 0));
	}

	@Test
	public void moduleRowsAreOnlyForTheMeetingsPeopleAndMailNeedsValidAddresses() throws Exception {
		// Raw devices call the server directly, bypassing the app, to check what it returns per
		// account.
		TestHost.Device stranger = new TestHost.Device();
		stranger.login("13800000001", "123456");
		// An account outside the meeting is told the meeting does not exist rather than given its
		// rows.
		assertEquals("会议不存在", stranger.call("getHotels", "meetingId", "301").getString("reason"));
		TestHost.Device guest = new TestHost.Device();
		guest.login("13900000073", "123456");
		JSONObject hotels = guest.call("getHotels", "meetingId", "301");
		// An attendee receives only their own room among the hotel rows.
		assertEquals(1, hotels.getJSONArray("entity").length());
		assertEquals("802", hotels.getJSONArray("entity").getJSONObject(0).getString("roomNumber"));
		// Each address is validated, and the refusal names the first bad one; an unknown file id
		// is refused after the addresses pass.
		assertEquals("邮箱地址错误: x@", guest.call("sendEmail", "meetingId", "301", "emails", "[\"x@\"]", "fileIds", "[1]").getString("reason"));
		assertEquals("文件不存在", guest.call("sendEmail", "meetingId", "301", "emails", "[\"a@example.com\"]", "fileIds", "[9]").getString("reason"));
		assertEquals("上海市", guest.call("queryCityByLatLng", "lat", "31.2", "lng", "121.5").getJSONArray("entity").getJSONObject(0).getString("cityName"));
	}
}
