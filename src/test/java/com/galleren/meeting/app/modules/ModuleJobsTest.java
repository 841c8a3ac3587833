package com.galleren.meeting.app.modules;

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
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Polyline;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.BaseInfoActivity;
import com.galleren.meeting.app.activity.CreateMeetingGroupMemberActivity;
import com.galleren.meeting.app.activity.CreateMeetingSetActivity;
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
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.server.MeetingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** The meeting module jobs on meeting 301 (owner 秦一, attendees 许二 and 何三 of data.json). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModuleJobsTest {

	private static final String OWNER = "13900000071";
	private static final String GUEST = "13900000072";
	private static final String ADDRESS = "北京市海淀区中关村大街1号";

	private MeetingServer server;
	private ServiceController<MessageService> controller;
	private MessageService service;

	@Before
	public void setUp() {
		server = TestHost.server();
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		service = controller.get();
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	private GeneralResult await(Consumer<IResponseListener> call) {
		final GeneralResult[] box = new GeneralResult[1];
		call.accept(gr -> box[0] = gr);
		assertTrue("no answer", TestHost.waitFor(() -> box[0] != null, 10000));
		return box[0];
	}

	/** logs in as the app does, then lists the meetings as MeetingListFragment does, which stores them */
	private void login(String phone) {
		GeneralResult gr = await(l -> service.authenticateUser(phone, "123456", l));
		if (gr.getResult() == 2) {
			gr = await(l -> service.forceLogon(phone, "123456", l));
		}
		assertEquals(gr.getReason(), 0, gr.getResult());
		assertEquals(0, await(l -> service.queryMeetingAtPast(OWNER.equals(phone), 0, 20, l)).getResult());
	}

	private static Intent intent(Class<?> c, int meetingId) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra("meetingId", meetingId).putExtra("id", meetingId)
				.putExtra("moduleName", "模块");
	}

	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void waitFor(BooleanSupplier cond) {
		assertTrue("timed out", TestHost.waitFor(cond, 10000));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** the texts an adapter view's rows show, a line a row */
	private static String rows(AdapterView<?> list) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			texts(list.getAdapter().getView(i, null, list), sb);
			sb.append('\n');
		}
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			sb.append(((TextView) v).getText()).append(' ');
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			texts(((ViewGroup) v).getChildAt(i), sb);
		}
	}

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
		assertTrue(byText(a.getWindow().getDecorView(), label).performClick());
	}

	private static void clickRow(ListView list, String contains) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			StringBuilder sb = new StringBuilder();
			texts(list.getAdapter().getView(i, null, list), sb);
			if (sb.toString().contains(contains)) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + contains + " in " + rows(list));
	}

	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertNotNull(i);
		if (c != null) {
			assertEquals(c.getName(), i.getComponent().getClassName());
		}
		return i;
	}

	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void baseInfoShowsTheMeetingLogoAndAgendaByDayWithLinks() {
		login(OWNER);
		BaseInfoActivity a = start(BaseInfoActivity.class, intent(BaseInfoActivity.class, 301).putExtra("isShowMember", true));
		ExpandableListView list = a.getExpandableListView();
		waitFor(() -> list.getExpandableListAdapter() != null && ((ImageView) a.findViewById(R.id.base_info_logo)).getDrawable() != null);
		assertEquals("产品研讨会", text(a, R.id.meeting_all_info_name));
		assertEquals(ADDRESS, text(a, R.id.meeting_info_address));
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals("2025-06-02", list.getExpandableListAdapter().getGroup(0));
		assertEquals("2025-06-02     开幕致辞", list.getExpandableListAdapter().getChild(0, 0));
		assertEquals("2025-06-02     产品演示", list.getExpandableListAdapter().getChild(0, 1));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));

		((View) a.findViewById(R.id.meeting_info_address).getParent()).performClick();
		assertEquals(39.98, next(a, MapActivity.class).getDoubleExtra("mLat", 0), 1e-4);
		a.findViewById(R.id.toMemberListLayout).performClick();
		assertEquals(301, next(a, MemberListActivity.class).getIntExtra("id", 0));

		BaseInfoActivity html = start(BaseInfoActivity.class, intent(BaseInfoActivity.class, 302));
		WebView page = html.findViewById(R.id.agnda_list_text);
		waitFor(() -> shadowOf(page).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("发布会流程"));
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, html.findViewById(R.id.toMemberListLayout).getVisibility());
	}

	@Test
	public void sharedFilesPreviewDownloadOpenAndMail() throws Exception {
		login(GUEST);
		ShareFileListActivity a = start(ShareFileListActivity.class, intent(ShareFileListActivity.class, 301));
		ListView list = a.findViewById(R.id.share_file_list);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		assertTrue(rows(list), rows(list).contains("研讨会议程.docx"));

		clickRow(list, "研讨会议程.docx");
		String url = next(a, MyBrowerActivity.class).getStringExtra("url");
		assertEquals(server.url() + "/previewHtml?fileStoreName=share_report.docx&fileType=9", url);
		assertTrue(get(url).contains("研讨会议程.docx"));

		File photo = new File(Environment.getExternalStorageDirectory(), "jshb/meeting_download/301_2会场照片.png");
		clickRow(list, "会场照片.png");
		waitFor(photo::exists);
		clickRow(list, "会场照片.png");
		Intent open = next(a, null);
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("image/png", open.getType());

		list.getAdapter().getView(0, null, list).findViewById(R.id.share_file_thumbnail).performClick();
		click(a, "发送邮件");
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.greet_btn).performClick();
		waitFor(() -> "请输入邮箱地址!!".equals(ShadowToast.getTextOfLatestToast()));
		((TextView) d.findViewById(R.id.edtInput)).setText("a@example.com;b@example.com");
		d.findViewById(R.id.greet_btn).performClick();
		waitFor(() -> "发送成功!".equals(ShadowToast.getTextOfLatestToast()));
		List<JSONObject> sent = server.rows("sentEmails");
		JSONObject mail = sent.get(sent.size() - 1);
		assertEquals("[\"a@example.com\",\"b@example.com\"]", mail.getJSONArray("emails").toString());
		assertEquals(GUEST, mail.getString("phone"));
	}
}
