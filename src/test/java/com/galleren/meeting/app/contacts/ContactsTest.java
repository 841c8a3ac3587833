package com.galleren.meeting.app.contacts;

import static com.galleren.meeting.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.ContactMeetingListSearchActivity;
import com.galleren.meeting.app.activity.MeetingMemberInfoActivity;
import com.galleren.meeting.app.activity.MemberListActivity;
import com.galleren.meeting.app.activity.MemberSearchActivity;
import com.galleren.meeting.app.activity.MobileContactListSearchActivity;
import com.galleren.meeting.app.fragment.ContactListFragment;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.VoipSubAccountVo;
import com.galleren.meeting.server.MeetingServer;

import java.io.File;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Contacts, meeting members, friends, calls and phone meetings (gaps/contacts.md), as user 刘六. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ContactsTest {

	static final String ME = "13800000011";
	private MeetingServer server;
	private ServiceController<MessageService> controller;

	/** The phone's contacts: _id, name, number. */
	public static class Contacts extends ContentProvider {
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("create table phones(_id integer primary key, display_name text, data1 text)");
			String[][] rows = { { "吴九", "139 0000 0001" }, { "孙七", "13800000012" }, { "Alice", "13700000001" }, { "张伟", "13700000002" },
					{ "123客服", "10086" } };
			for (String[] r : rows) {
				ContentValues v = new ContentValues();
				v.put("display_name", r[0]);
				v.put("data1", r[1]);
				db.insert("phones", null, v);
			}
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			return db.query("phones", projection, selection, args, null, null, sort);
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() {
		server = TestHost.server();
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login(ME);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** logs in through the service and keeps what LoginActivity keeps */
	void login(String phone) {
		final GeneralResult[] r = new GeneralResult[1];
		controller.get().authenticateUser(phone, "123456", gr -> r[0] = gr);
		assertTrue(waitFor(() -> r[0] != null, 5000));
		if (r[0].getResult() == MeetingServer.ONLINE_ELSEWHERE) {
			r[0] = null;
			controller.get().forceLogon(phone, "123456", gr -> r[0] = gr);
			assertTrue(waitFor(() -> r[0] != null, 5000));
		}
		VoipSubAccountVo v = (VoipSubAccountVo) r[0].getEntity();
		Context app = RuntimeEnvironment.getApplication();
		PrefHelper.setStringValue(app, "phone", phone);
		PrefHelper.setStringValue(app, "password", "123456");
		PrefHelper.setStringValue(app, Constants.Sub_Account, v.getSubAccountSid());
		PrefHelper.setStringValue(app, Constants.Sub_Token, v.getSubToken());
		PrefHelper.setStringValue(app, Constants.VoIP_ID, v.getVoipAccount());
		PrefHelper.setStringValue(app, Constants.VoIP_PWD, v.getVoipPwd());
		PrefHelper.setBooleanValue(app, "isFirstInit", true);
	}

	/** the meeting in the local DB, as the meeting lists leave it */
	void synced(int meetingId) {
		final GeneralResult[] r = new GeneralResult[1];
		controller.get().fetchMeeting(meetingId, gr -> r[0] = gr);
		assertTrue(waitFor(() -> r[0] != null && r[0].getResult() == 0, 5000));
	}

	static Adapter rows(ListView lv) {
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView lv) {
		return rows(lv) == null ? -1 : rows(lv).getCount();
	}

	static View row(ListView lv, int i) {
		return rows(lv).getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void contactsTabsSearchesAndInvite() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.left_menu_contact).performClick();
		ContactListFragment f = (ContactListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
		MyListView meetings = (MyListView) f.getView().findViewById(R.id.contact_list);
		assertTrue(waitFor(() -> count(meetings) == 8, 5000));
		assertEquals("年终总结会", text(row(meetings, 0), R.id.contact_name));
		meetings.onScroll(meetings, 0, 10, 10);
		meetings.onScrollStateChanged(meetings, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> count(meetings) == 9, 5000));
		meetings.performItemClick(null, 9, 0);
		Intent members = next(main);
		assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(201, members.getIntExtra("id", 0));

		f.getView().findViewById(R.id.phone_member_bar).performClick();
		ListView phones = (ListView) f.getView().findViewById(R.id.mobile_contact_list);
		String order = "";
		for (int i = 0; i < count(phones); i++) {
			View r = row(phones, i);
			order += (r.findViewById(R.id.catalog).getVisibility() == View.VISIBLE ? text(r, R.id.catalog) : "") + text(r, R.id.member_name) + ",";
		}
		assertEquals("AAlice,S孙七,W吴九,Z张伟,#123客服,", order);

		f.getView().findViewById(R.id.meeting_list_search_layout).performClick();
		assertEquals("com.galleren.meeting.app.activity.MobileContactListSearchActivity", next(main).getAction());
		MobileContactListSearchActivity phoneSearch = Robolectric.buildActivity(MobileContactListSearchActivity.class).setup().get();
		waitFor(() -> false, 300);
		((TextView) phoneSearch.findViewById(R.id.searchEditText)).setText("吴");
		ListView found = (ListView) phoneSearch.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(found) == 1, 3000));
		assertEquals("吴九", text(row(found, 0), R.id.member_name));
		row(found, 0).findViewById(R.id.message_btn).performClick();
		phoneSearch.findViewById(R.id.real_msg_telephone).performClick();
		assertTrue(waitFor(() -> dialog() != null && dialog().isShowing(), 5000));
		dialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> "邀请好友短信已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertNotNull(server.find("invites", "phone", "13900000001"));

		f.getView().findViewById(R.id.meeting_group_bar).performClick();
		f.getView().findViewById(R.id.meeting_list_search_layout).performClick();
		assertEquals("com.galleren.meeting.app.activity.ContactMeetingListSearchActivity", next(main).getAction());
		ContactMeetingListSearchActivity meetingSearch = Robolectric.buildActivity(ContactMeetingListSearchActivity.class).setup().get();
		waitFor(() -> false, 300);
		((TextView) meetingSearch.findViewById(R.id.searchEditText)).setText("例会");
		ListView hits = (ListView) meetingSearch.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(hits) == 1, 3000));
		hits.performItemClick(null, 0, 0);
		assertEquals(201, next(meetingSearch).getIntExtra("id", 0));
	}

	@Test
	public void meetingMembers() throws Exception {
		synced(201);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class).putExtra("id", 201).putExtra("groupId", 12);
		MemberListActivity a = Robolectric.buildActivity(MemberListActivity.class, in).setup().get();
		MyListView list = (MyListView) a.findViewById(R.id.member_list);
		assertTrue(waitFor(() -> count(list) == 10, 5000));
		list.onScroll(list, 0, 12, 12);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> count(list) == 12, 5000));
		assertEquals("周八", text(row(list, 0), R.id.member_name));
		assertTrue(waitFor(() -> ((ImageView) a.findViewById(R.id.me_member_img)).getDrawable() != null, 5000));
		File downloads = new File(Environment.getExternalStorageDirectory(), "jshb/meeting_download");
		assertTrue(waitFor(() -> new File(downloads, "portrait_zhengyi.png").exists(), 5000));

		row(list, 0).findViewById(R.id.call_btn).performClick();
		a.callByMobile(null);
		assertEquals("此与会人员的号码已隐藏，无法拨打", text(dialog().getWindow().getDecorView(), R.id.text_msg));
		a.msgByMobile(null);
		assertEquals("此与会人员的号码已隐藏，无法发送短信", text(dialog().getWindow().getDecorView(), R.id.text_msg));
		assertEquals(null, next(a));

		list.performItemClick(null, 3, 0);
		Intent card = next(a);
		assertEquals("郑一", card.getStringExtra("name"));
		MeetingMemberInfoActivity info = Robolectric.buildActivity(MeetingMemberInfoActivity.class, card).setup().get();
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 5000));
		info.findViewById(R.id.add_friend_layout).performClick();
		assertTrue(waitFor(() -> info.findViewById(R.id.add_friend_layout).getVisibility() == View.GONE, 5000));
		assertEquals("添加成功...", ShadowToast.getTextOfLatestToast());
		assertTrue(server.rows("friends").stream().anyMatch(o -> ME.equals(o.optString("phone")) && "13800000014".equals(o.optString("friendPhone"))));

		a.findViewById(R.id.meeting_list_search_layout).performClick();
		MemberSearchActivity search = Robolectric.buildActivity(MemberSearchActivity.class, next(a)).setup().get();
		((TextView) search.findViewById(R.id.searchEditText)).setText("郑");
		ListView found = (ListView) search.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(found) == 1, 5000));
		assertEquals("郑一", text(row(found, 0), R.id.member_name));
	}
}
