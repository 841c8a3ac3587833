/*
 * Robolectric tests drive the app's contacts, meeting-member, friend, calling and phone-meeting
 * screens against a local MeetingServer, logged in as ME. Once per class, chat() has SUN send ME a
 * private message from a separate TestHost device, so unread badges can be checked later. Before
 * each test, setUp takes the server, binds MessageService, installs a fake phone-contacts provider
 * and logs in, saving credentials to PrefHelper. The static helpers read rows through the
 * unwrapped adapter, find rows by member name, read the showing dialog's message and pop the next
 * started intent. Each test starts the next screen itself from that intent and passes results back
 * with receiveResult.
 */
package com.galleren.meeting.app.contacts;

import static com.galleren.meeting.app.TestHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.ComContactActivity;
import com.galleren.meeting.app.activity.ComMeetingMemberListSearchActivity;
import com.galleren.meeting.app.activity.ComMemberSelectListActivity;
import com.galleren.meeting.app.activity.CreateCallFirstActivity;
import com.galleren.meeting.app.activity.CreateCallMeetingActiviy;
import com.galleren.meeting.app.activity.ComSearchActivity;
import com.galleren.meeting.app.activity.ContactMeetingListSearchActivity;
import com.galleren.meeting.app.activity.MeetingMemberInfoActivity;
import com.galleren.meeting.app.activity.MeetingMemberListSearchActivity;
import com.galleren.meeting.app.activity.MeetingPrivateChartActivity;
import com.galleren.meeting.app.activity.MemberListActivity;
import com.galleren.meeting.app.activity.MemberSearchActivity;
import com.galleren.meeting.app.activity.MemberSelectListActivity;
import com.galleren.meeting.app.activity.MobileContactListSearchActivity;
import com.galleren.meeting.app.activity.MobileMemberListSearchActivity;
import com.galleren.meeting.app.activity.SelectContactMeetingListSearchActivity;
import com.galleren.meeting.app.activity.SelectMemberActivity;
import com.galleren.meeting.app.adapter.MobileContactListAdapter;
import com.galleren.meeting.app.fragment.ContactListFragment;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.view.MyListView;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MobileContactVo;
import com.galleren.meeting.app.vo.SelectAllMemberVo;
import com.galleren.meeting.app.vo.VoipSubAccountVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;
import com.galleren.meeting.server.ContactHandlers;
import com.galleren.meeting.server.MeetingHandlers;
import com.galleren.meeting.server.MeetingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** Contacts, meeting members, friends, calls and phone meetings (gaps/contacts.md), as user 刘六. */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	/**
	 * ME is the logged-in user. SUN and ZHOU are other seeded users. SUN's number is also a row in
	 * the fake phone contacts, and SUN sends the chat in chat().
	 */
	static final String ME = "13800000011";
	static final String SUN = "13800000012";
	static final String ZHOU = "13800000013";
	/**
	 * Set in setUp from TestHost.server(). Tests use it to stop and reopen the listener, to look
	 * up stored rows, and to read back the meetings and members a screen created.
	 */
	private MeetingServer server;
	/**
	 * Bound fresh in setUp and destroyed in tearDown. Login, meeting fetches and local-DB checks
	 * all go through controller.get().
	 */
	private ServiceController<MessageService> controller;

	/** The phone's contacts: _id, name, number. */
	public static class Contacts extends ContentProvider {
		/**
		 * An in-memory database built in onCreate. Each setupContentProvider call makes a new
		 * provider instance, so every test starts from the same five rows.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			// A null path gives an in-memory SQLite database. The column names display_name and
			// data1 match the ContactsContract names the app reads phone rows by.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table phones(_id integer primary key, display_name text, data1 text)");
			// Five rows, so the phone-tab tests wait for a count of 5. SUN's number is a
			// registered user. The first row's number contains spaces, yet the invite test expects
			// it stored on the server without them. The name starting with a digit must land in
			// the "#" group at the end of the index.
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
			// The uri is ignored and everything else is passed straight to the table. Any contacts
			// URI the app queries therefore reads these rows, filtered and sorted as the caller
			// asks.
			return db.query("phones", projection, selection, args, null, null, sort);
		}

		/**
		 * getType and the three write methods report nothing done, because the tests only ever
		 * read contacts.
		 */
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

	/** The phone's contacts when reading them is not permitted. */
	public static class Refused extends Contacts {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			throw new SecurityException("Permission Denial: reading contacts requires android.permission.READ_CONTACTS");
		}
	}

	/** 孙七 has written to 刘六 before */
	@BeforeClass
	public static void chat() throws Exception {
		// The device is a separate client with its own session. The message it leaves makes
		// queryPrivateChatUnread(SUN, ME) positive once ME's service syncs, and meetingMembers and
		// friends both wait on that before checking badges.
		TestHost.Device sun = new TestHost.Device();
		sun.login(SUN, "123456");
		sun.call("chatPrivate", "targetPhone", ME, "type", "0", "content", "明天见");
	}

	@Before
	public void setUp() {
		// Order matters. Cookies are cleared so an earlier test's session is not reused, and the
		// service must be bound before login can call it.
		server = TestHost.server();
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		// Registering under ContactsContract.AUTHORITY routes every contacts query the app makes
		// to the fake table.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		login(ME);
	}

	@After
	public void tearDown() {
		controller.destroy();
	}

	/** logs in through the service and keeps what LoginActivity keeps */
	void login(String phone) {
		// A one-element array lets the callback lambda hand its result back. waitFor then polls
		// for up to five seconds until the callback has run.
		final GeneralResult[] r = new GeneralResult[1];
		controller.get().authenticateUser(phone, "123456", gr -> r[0] = gr);
		assertTrue(waitFor(() -> r[0] != null, 5000));
		// When the server reports the account logged in elsewhere, for example by the chat()
		// device or an earlier test, forceLogon is called and its result replaces the first one.
		if (r[0].getResult() == MeetingServer.ONLINE_ELSEWHERE) {
			r[0] = null;
			controller.get().forceLogon(phone, "123456", gr -> r[0] = gr);
			assertTrue(waitFor(() -> r[0] != null, 5000));
		}
		// A successful login's entity is taken to be a VoipSubAccountVo. Its sub-account and VoIP
		// fields go under the Constants keys the app reads, and callOrTextAFriend later blanks
		// VoIP_PWD to reach the no-permission path.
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
		// fetchMeeting stores the meeting in the service's local DB. The wait succeeds only on
		// result 0, so a failed fetch fails the test here rather than in the screen.
		final GeneralResult[] r = new GeneralResult[1];
		controller.get().fetchMeeting(meetingId, gr -> r[0] = gr);
		assertTrue(waitFor(() -> r[0] != null && r[0].getResult() == 0, 5000));
	}

	/** the row showing name (member_name), or -1 */
	static int indexOf(ListView lv, String name) {
		// A linear scan that builds each row fresh and compares its trimmed member_name text. With
		// no adapter yet, count is -1, the loop never runs and -1 comes back.
		for (int i = 0; i < count(lv); i++) {
			if (text(row(lv, i), R.id.member_name).equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A depth-first search returning the first BadgeView in the tree, the row itself included, or
	 * null when there is none.
	 */
	static View badge(View v) {
		if (v instanceof BadgeView) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View b = badge(((ViewGroup) v).getChildAt(i));
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	static void idle() {
		// Runs every task queued on the paused main looper, so UI updates posted by a click or
		// check land before the next assertion.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Adapter rows(ListView lv) {
		// A list with header or footer views wraps its adapter in HeaderViewListAdapter.
		// Unwrapping it makes count and row indexes refer to data rows only.
		Adapter a = lv.getAdapter();
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	static int count(ListView lv) {
		// Returns -1 while no adapter is set, so conditions like count(lv) == 8 stay false instead
		// of throwing while a screen is still loading.
		return rows(lv) == null ? -1 : rows(lv).getCount();
	}

	static View row(ListView lv, int i) {
		// Each call asks the adapter for a new, unattached view with no convertView. It shows the
		// data at the moment of the call, and its buttons still run the adapter's listeners.
		return rows(lv).getView(i, null, lv);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString().trim();
	}

	/** the rows drawn since ShadowLog.clear() read their portraits from the DB without error */
	static boolean portraitsRead() {
		// Only log lines since the last ShadowLog.clear() count, so callers clear the log, draw a
		// row and then call this.
		return ShadowLog.getLogsForTag("Meeting").stream().noneMatch(l -> l.msg.startsWith("syn member error"));
	}

	static AlertDialog dialog() {
		// The most recent AlertDialog Robolectric saw. It can be null or already dismissed, which
		// shown() checks.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/** the message of the app's alert or confirm dialog on screen, else "" */
	static String shown() {
		// Looks for text_msg first, then text_content, inside the showing dialog. The result is ""
		// when no dialog is up or neither view exists, so waits on a given message stay false
		// until that dialog appears.
		View v = dialog() == null || !dialog().isShowing() ? null : dialog().getWindow().getDecorView();
		TextView m = v == null ? null : (TextView) (v.findViewById(R.id.text_msg) != null ? v.findViewById(R.id.text_msg) : v.findViewById(R.id.text_content));
		return m == null ? "" : m.getText().toString();
	}

	static Intent next(Activity a) {
		// getNextStartedActivity removes the intent it returns. A second call gives the following
		// one or null, which is how tests assert that nothing was started.
		return shadowOf(a).getNextStartedActivity();
	}

	/** the row's check box, checked as a user would */
	static void check(ListView lv, String name) {
		((CheckBox) row(lv, indexOf(lv, name)).findViewById(R.id.select_member_check)).setChecked(true);
		idle();
	}

	static void type(Activity a, String text) {
		((TextView) a.findViewById(R.id.searchEditText)).setText(text);
	}

	static <T extends Activity> T start(Class<T> c, Intent in) {
		// setup() takes the activity through create, start, resume and visible. The intent may be
		// null for screens that need no extras.
		return Robolectric.buildActivity(c, in).setup().get();
	}

	/** the form's members: a phone contact picked in SelectMemberActivity's phone tab, and the user */
	static void pickMembers(CreateCallMeetingActiviy a, String contact) {
		// Starts the picker from the form, then the test opens SelectMemberActivity itself from
		// the returned intent. It switches to the phone tab and waits for all five provider rows
		// before checking the named contact.
		a.selectMember(null);
		Intent pick = next(a);
		SelectMemberActivity select = start(SelectMemberActivity.class, pick);
		select.findViewById(R.id.phone_member_bar).performClick();
		idle();
		ListView phones = (ListView) select.findViewById(R.id.mobile_contact_list);
		assertTrue(waitFor(() -> count(phones) == 5, 5000));
		check(phones, contact);
		select.sureBtn(null);
		// The same pick intent is passed back so onActivityResult sees the request code the form
		// started with, along with the picker's result code and data.
		shadowOf(a).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals(contact, text(a.getWindow().getDecorView(), R.id.meeting_man));
		((CheckBox) a.findViewById(R.id.checkbox)).setChecked(true);
	}

	@Test
	public void contactsTabsSearchesAndInvite() throws Exception {
		// First page of the meetings list. The fragment is found in main_content_frame after the
		// contacts menu is tapped, and its list shows 8 rows.
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.left_menu_contact).performClick();
		ContactListFragment f = (ContactListFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
		MyListView meetings = (MyListView) f.getView().findViewById(R.id.contact_list);
		assertTrue(waitFor(() -> count(meetings) == 8, 5000));
		assertEquals("年终总结会", text(row(meetings, 0), R.id.contact_name));
		// the next page fails once (no network), then comes when scrolled again
		int port = new URL(server.url()).getPort();
		server.stop();
		// onScroll with first row 0, 10 visible and 10 in total reports the end of the list as
		// visible. The following idle scroll state is what asks for the next page.
		meetings.onScroll(meetings, 0, 10, 10);
		meetings.onScrollStateChanged(meetings, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The predicate is never true, so this only lets the failed request finish.
		waitFor(() -> false, 1000);
		server.listen(port);
		meetings.onScrollStateChanged(meetings, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> count(meetings) == 9, 5000));
		// The ninth meeting opens MemberListActivity for meeting 201, the id the other tests sync
		// and search.
		meetings.performItemClick(null, 9, 0);
		Intent members = next(main);
		assertEquals(MemberListActivity.class.getName(), members.getComponent().getClassName());
		assertEquals(201, members.getIntExtra("id", 0));

		f.getView().findViewById(R.id.phone_member_bar).performClick();
		ListView phones = (ListView) f.getView().findViewById(R.id.mobile_contact_list);
		String order = "";
		for (int i = 0; i < count(phones); i++) {
			View r = row(phones, i);
			// The catalog letter is recorded only where it is visible, which is on the first row
			// of each group. The expected string shows non-Latin names filed under Latin letters
			// and the digit-led name last under "#".
			order += (r.findViewById(R.id.catalog).getVisibility() == View.VISIBLE ? text(r, R.id.catalog) : "") + text(r, R.id.member_name) + ",";
		}
		assertEquals("AAlice,S孙七,W吴九,Z张伟,#123客服,", order);

		f.getView().findViewById(R.id.meeting_list_search_layout).performClick();
		assertEquals("com.galleren.meeting.app.activity.MobileContactListSearchActivity", next(main).getAction());
		// The search screen is started directly, since only the intent's action was checked.
		MobileContactListSearchActivity phoneSearch = start(MobileContactListSearchActivity.class, null);
		List<Runnable> held = new ArrayList<>();
		// Held AsyncTasks let both keystrokes' searches be pending at once. They then run in order
		// after the default executor is restored, and the list must still hold only the single
		// match for the last text.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		type(phoneSearch, "吴");
		type(phoneSearch, "吴九");
		ShadowPausedAsyncTask.overrideExecutor(null);
		held.forEach(Runnable::run);
		idle();
		ListView found = (ListView) phoneSearch.findViewById(R.id.meeting_search_list);
		assertEquals(1, count(found));
		assertEquals("吴九", text(row(found, 0), R.id.member_name));
		row(found, 0).findViewById(R.id.message_btn).performClick();
		phoneSearch.findViewById(R.id.real_msg_telephone).performClick();
		// This contact is not a registered user, so the message action offers an invite instead of
		// opening a chat.
		assertTrue(waitFor(() -> shown().equals("TA还不是会议云用户，是否邀请TA加入？"), 5000));
		dialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> "邀请好友短信已发送".equals(ShadowToast.getTextOfLatestToast()), 5000));
		// The invite is stored under the number without the spaces the provider row has.
		assertNotNull(server.find("invites", "phone", "13900000001"));

		f.getView().findViewById(R.id.meeting_group_bar).performClick();
		f.getView().findViewById(R.id.meeting_list_search_layout).performClick();
		assertEquals("com.galleren.meeting.app.activity.ContactMeetingListSearchActivity", next(main).getAction());
		// The meeting-group tab's search filters meetings. Its only hit is meeting 201.
		ContactMeetingListSearchActivity meetingSearch = start(ContactMeetingListSearchActivity.class, null);
		type(meetingSearch, "例会");
		ListView hits = (ListView) meetingSearch.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(hits) == 1, 3000));
		hits.performItemClick(null, 0, 0);
		assertEquals(201, next(meetingSearch).getIntExtra("id", 0));

		// the contacts row again, and away again
		main.findViewById(R.id.left_menu_meeting).performClick();
		// No assertion follows. The test passes if re-showing and leaving the contacts fragment
		// after the searches does not throw.
		main.findViewById(R.id.left_menu_contact).performClick();
		main.findViewById(R.id.left_menu_meeting).performClick();
	}

	@Test
	public void refusedContactsEndTheWait() {
		// MainActivity.listAll is static and outlives earlier tests. It is emptied so nothing left
		// in it can stand in for the provider's rows.
		MainActivity.listAll.clear();
		Robolectric.setupContentProvider(Refused.class, ContactsContract.AUTHORITY);
		SelectMemberActivity select = start(SelectMemberActivity.class, new Intent().putExtra("irdc.ex03_9.seralizableKey", new SelectAllMemberVo()));
		select.findViewById(R.id.phone_member_bar).performClick();
		// A half-second pause for the refused query. Afterwards the progress layout must be gone
		// and the empty-phone image shown, rather than an endless spinner.
		waitFor(() -> false, 500);
		assertEquals(View.GONE, select.findViewById(R.id.progress_layout).getVisibility());
		assertEquals(View.VISIBLE, select.findViewById(R.id.no_mobile_member_img).getVisibility());
	}

	@Test
	public void meetingMembers() throws Exception {
		// The local DB must hold meeting 201 before MemberListActivity opens, as the meeting lists
		// leave it.
		synced(201);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), MemberListActivity.class).putExtra("id", 201).putExtra("groupId", 12);
		MemberListActivity a = start(MemberListActivity.class, in);
		MyListView list = (MyListView) a.findViewById(R.id.member_list);
		assertTrue(waitFor(() -> count(list) == 10, 5000));
		// Reports the last row as visible. The idle state then fetches the second page, which
		// holds the 2 members that serverRules also expects for startIndex 10.
		list.onScroll(list, 0, 12, 12);
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(waitFor(() -> count(list) == 12, 5000));
		assertEquals("周八", text(row(list, 0), R.id.member_name));
		assertTrue(waitFor(() -> ((ImageView) a.findViewById(R.id.me_member_img)).getDrawable() != null, 5000));
		// The member's portrait is downloaded to this folder under external storage, and the wait
		// requires the file to appear.
		File downloads = new File(Environment.getExternalStorageDirectory(), "jshb/meeting_download");
		assertTrue(waitFor(() -> new File(downloads, "portrait_zhengyi.png").exists(), 5000));

		// Row 0's member has a hidden number. Both phone actions then answer with a dialog and
		// start nothing.
		row(list, 0).findViewById(R.id.call_btn).performClick();
		a.callByMobile(null);
		assertEquals("此与会人员的号码已隐藏，无法拨打", shown());
		a.msgByMobile(null);
		assertEquals("此与会人员的号码已隐藏，无法发送短信", shown());
		assertEquals(null, next(a));

		list.performItemClick(null, 3, 0);
		Intent card = next(a);
		assertEquals("郑一", card.getStringExtra("name"));
		MeetingMemberInfoActivity info = start(MeetingMemberInfoActivity.class, card);
		// Waits until no dialog is showing, meaning the card has finished loading, before tapping
		// add-friend.
		assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing(), 5000));
		info.findViewById(R.id.add_friend_layout).performClick();
		assertTrue(waitFor(() -> info.findViewById(R.id.add_friend_layout).getVisibility() == View.GONE, 5000));
		assertEquals("添加成功...", ShadowToast.getTextOfLatestToast());
		// The server's friends table must pair ME with the card member's number.
		assertTrue(server.rows("friends").stream().anyMatch(o -> ME.equals(o.optString("phone")) && "13800000014".equals(o.optString("friendPhone"))));

		a.findViewById(R.id.meeting_list_search_layout).performClick();
		MemberSearchActivity search = start(MemberSearchActivity.class, next(a));
		type(search, "郑");
		ListView found = (ListView) search.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(found) == 1, 5000));
		assertEquals("郑一", text(row(found, 0), R.id.member_name));
		// only the box's last text is answered: no copy of an earlier keystroke's rows, none once it is cleared
		assertTrue(waitFor(() -> controller.get().getDB().queryPrivateChatUnread(SUN, ME) > 0, 5000));
		type(search, "孙");
		type(search, "孙七");
		assertTrue(waitFor(() -> count(found) == 1, 5000));
		// Within a second after the single match, no second copy may arrive from the earlier
		// keystroke's answer.
		assertFalse(waitFor(() -> count(found) > 1, 1000));
		ShadowLog.clear();
		// badge(row(...)) builds the row, so drawing it reads the portrait and the unread count.
		// The log is cleared first so portraitsRead judges this row alone.
		assertEquals(View.VISIBLE, badge(row(found, 0)).getVisibility());
		assertTrue(portraitsRead());
		type(search, "孙");
		type(search, "");
		// Once the box is emptied, the list must stay empty for a second, even if a late answer to
		// the keystroke before arrives.
		assertFalse(waitFor(() -> count(found) > 0, 1000));
	}

	@Test
	public void friends() throws Exception {
		MessageService service = controller.get();
		// Waits for the unread chat first, so the friends list's badge for SUN can be asserted
		// right away.
		assertTrue(waitFor(() -> service.getDB().queryPrivateChatUnread(SUN, ME) > 0, 5000));
		MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.left_menu_more).performClick();
		main.findViewById(R.id.layout_right_contact).performClick();
		ComContactActivity com = start(ComContactActivity.class, next(main));
		MyListView list = (MyListView) com.findViewById(R.id.member_list);
		assertTrue(waitFor(() -> count(list) > 0, 5000));
		View sun = row(list, indexOf(list, "孙七"));
		assertEquals(View.VISIBLE, badge(sun).getVisibility());

		com.findViewById(R.id.add_people).performClick();
		Intent pick = next(com);
		// The picker is flagged isComContact, which is how it knows its choice becomes friends.
		assertTrue(pick.getBooleanExtra("isComContact", false));
		SelectMemberActivity select = start(SelectMemberActivity.class, pick);
		ListView meetings = (ListView) select.findViewById(R.id.contact_list);
		assertTrue(waitFor(() -> count(meetings) == 8, 5000));
		select.findViewById(R.id.meeting_list_search_layout).performClick();
		SelectContactMeetingListSearchActivity search = start(SelectContactMeetingListSearchActivity.class, next(select));
		type(search, "例会");
		ListView hits = (ListView) search.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(hits) == 1, 5000));
		hits.performItemClick(null, 0, 0);
		// The meeting hit opens its member picker. One member is checked and confirmed there.
		MemberSelectListActivity members = start(MemberSelectListActivity.class, next(search));
		ListView ml = (ListView) members.findViewById(R.id.member_list);
		assertTrue(waitFor(() -> count(ml) == 10, 5000));
		((CheckBox) row(ml, indexOf(ml, "周八")).findViewById(R.id.select_member_check)).setChecked(true);
		members.sure(null);
		// Confirming in the member picker makes the SelectMemberActivity beneath it finish with a
		// result, which the test hands back to the friends screen.
		assertTrue(waitFor(select::isFinishing, 3000));
		shadowOf(com).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		// The success toast and the new row must both appear. The row is found through the list
		// already on screen, so it has to be refreshed.
		assertTrue(waitFor(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()) && indexOf(list, "周八") >= 0, 5000));

		com.findViewById(R.id.meeting_list_search_layout).performClick();
		Intent searchFriends = next(com);
		assertEquals("com.galleren.meeting.app.activity.ComSearchActivity", searchFriends.getAction());
		ComSearchActivity friendSearch = start(ComSearchActivity.class, searchFriends);
		type(friendSearch, "周");
		ListView found = (ListView) friendSearch.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(found) == 1, 5000));
		assertEquals("周八", text(row(found, 0), R.id.member_name));
		found.performItemClick(row(found, 0), 0, 0);
		// Tapping a hit in the friend search starts no activity.
		assertEquals(null, next(friendSearch));

		login("13800000014");
		ComContactActivity none = start(ComContactActivity.class, null);
		// A user with no friends on the server gets the empty-list text.
		assertTrue(waitFor(() -> none.findViewById(R.id.no_member_list_text).getVisibility() == View.VISIBLE, 5000));
	}

	@Test
	public void callOrTextAFriend() throws Exception {
		start(MainActivity.class, null);
		// MainActivity is started so CCPHelper logs into VoIP. callByNet later needs it online.
		assertTrue(waitFor(CCPHelper.getInstance()::isOnline, 5000));
		ComContactActivity com = start(ComContactActivity.class, null);
		MyListView list = (MyListView) com.findViewById(R.id.member_list);
		assertTrue(waitFor(() -> indexOf(list, "孙七") >= 0, 5000));
		row(list, indexOf(list, "孙七")).findViewById(R.id.call_btn).performClick();
		// The call button only opens a chooser layout. callByMobile or callByNet then decide the
		// kind of call.
		assertEquals(View.VISIBLE, com.findViewById(R.id.call_select_layout).getVisibility());
		com.callByMobile(null);
		Intent call = next(com);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:" + SUN, call.getDataString());
		row(list, indexOf(list, "孙七")).findViewById(R.id.message_btn).performClick();
		com.msgByMobile(null);
		Intent sms = next(com);
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:" + SUN, sms.getDataString());
		row(list, indexOf(list, "孙七")).findViewById(R.id.call_btn).performClick();
		com.callByNet(null);
		// callByNet starts CallOutActivity asynchronously. peekNextStartedActivity waits without
		// consuming the intent, which next() then takes.
		assertTrue(waitFor(() -> shadowOf(com).peekNextStartedActivity() != null, 5000));
		Intent voip = next(com);
		assertEquals(CallOutActivity.class.getName(), voip.getComponent().getClassName());
		assertEquals("80000012", voip.getStringExtra("VoIPInput"));
		CallOutActivity out = start(CallOutActivity.class, voip);
		assertEquals("孙七", text(out.getWindow().getDecorView(), R.id.call_out_name));
		// Placing the call writes one record to the service's local DB, read back as the first
		// page of 10.
		assertTrue(waitFor(() -> controller.get().getDB().query(1, 10).size() == 1, 3000));

		// With the VoIP password blanked in prefs, a new screen refuses a net call with a toast
		// and starts nothing.
		PrefHelper.setStringValue(RuntimeEnvironment.getApplication(), Constants.VoIP_PWD, "");
		ComContactActivity unregistered = start(ComContactActivity.class, null);
		unregistered.callByNet(null);
		assertEquals("您无通话权限!!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, next(unregistered));
	}

	@Test
	public void phoneContactRowOpensTheChatWithThatContact() {
		// The adapter is tested alone in a plain Activity, with the bound service as its app
		// manager.
		Activity a = start(Activity.class, null);
		MobileContactVo sun = new MobileContactVo();
		sun.setName("孙七");
		sun.setPhone(SUN);
		sun.setPhotoId(0L);
		MobileContactListAdapter adapter = new MobileContactListAdapter(a, List.of(sun));
		adapter.setAppManager(controller.get());
		adapter.getView(0, null, new ListView(a)).findViewById(R.id.call_btn).performClick();
		// SUN is a registered user, so the message action opens the private chat with the
		// contact's number and name, not the invite dialog the search test reaches.
		adapter.sendRealMessage();
		assertTrue(waitFor(() -> shadowOf(a).peekNextStartedActivity() != null, 5000));
		Intent chat = next(a);
		assertEquals(MeetingPrivateChartActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(SUN, chat.getStringExtra("userPhone"));
		assertEquals("孙七", chat.getStringExtra("userName"));
	}

	@Test
	public void instantMultiPartyCall() throws Exception {
		// ZHOU creates the meetings, and the server's meeting list for ZHOU is read back at the
		// end.
		login(ZHOU);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), CreateCallFirstActivity.class);
		CreateCallFirstActivity a = start(CreateCallFirstActivity.class, in.putExtra("irdc.ex03_9.seralizableKey", new SelectAllMemberVo()));
		ListView meetings = (ListView) a.findViewById(R.id.contact_list);
		assertTrue(waitFor(() -> count(meetings) > 0, 5000));
		// Confirming with nobody selected is refused with a toast and leaves the screen in place.
		a.sureBtn(null);
		assertEquals("参会人员最少2人..", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.meeting_list_search_layout).performClick();
		SelectContactMeetingListSearchActivity s = start(SelectContactMeetingListSearchActivity.class, next(a));
		type(s, "例会");
		ListView hits = (ListView) s.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(hits) == 1, 5000));
		hits.performItemClick(null, 0, 0);
		// The controller is kept, not just the activity, so the screen can later be paused and
		// resumed.
		ActivityController<MemberSelectListActivity> mc = Robolectric.buildActivity(MemberSelectListActivity.class, next(s)).setup();
		ListView ml = (ListView) mc.get().findViewById(R.id.member_list);
		assertTrue(waitFor(() -> count(ml) == 10, 5000));
		((CheckBox) mc.get().findViewById(R.id.select_member_check_all)).setChecked(true);
		// Check-all shows a select-all label instead of a number.
		assertEquals("开始(全选)", text(mc.get().getWindow().getDecorView(), R.id.sure_text));
		mc.get().findViewById(R.id.meeting_list_search_layout).performClick();
		MeetingMemberListSearchActivity ms = start(MeetingMemberListSearchActivity.class, next(mc.get()));
		type(ms, "吴");
		ListView found = (ListView) ms.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(found) == 1, 5000));
		((CheckBox) row(found, 0).findViewById(R.id.select_member_check)).setChecked(false);
		// Unchecking one search hit and tapping it opens that member's card, whose name extra is
		// checked.
		found.performItemClick(null, 0, 0);
		assertEquals("吴九", next(ms).getStringExtra("name"));
		// Pausing and resuming makes the member list re-read the selection the search screen
		// changed, so that member's box is now clear.
		mc.pause().resume();
		assertFalse(((CheckBox) row(ml, indexOf(ml, "吴九")).findViewById(R.id.select_member_check)).isChecked());
		mc.get().topBak(null);
		// topBak returns to the first screen, and idle lets its count refresh. Each phone contact
		// checked afterwards adds one to the count shown.
		idle();
		assertEquals("开始(12)", text(a.getWindow().getDecorView(), R.id.sure_text));

		a.findViewById(R.id.phone_member_bar).performClick();
		idle();
		ListView phones = (ListView) a.findViewById(R.id.mobile_contact_list);
		assertTrue(waitFor(() -> count(phones) == 5, 5000));
		check(phones, "Alice");
		assertEquals("开始(13)", text(a.getWindow().getDecorView(), R.id.sure_text));
		a.findViewById(R.id.meeting_list_search_layout).performClick();
		MobileMemberListSearchActivity ps = start(MobileMemberListSearchActivity.class, next(a));
		type(ps, "张");
		ListView contacts = (ListView) ps.findViewById(R.id.meeting_search_list);
		assertTrue(waitFor(() -> count(contacts) == 1, 5000));
		check(contacts, "张伟");
		ps.sureBtn(null);
		assertTrue(waitFor(() -> shown().startsWith("发布成功,您的免费创建电话会议还剩"), 5000));
		// A successful create broadcasts CREATE_MEETING to the application.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(i -> "com.galleren.meeting.app.action.CREATE_MEETING".equals(i.getAction())));
		// The newest meeting is taken as the one just made. Its 14 members exclude the member
		// unchecked in the search.
		JSONObject created = MeetingHandlers.userMeetings(server, ZHOU, true, false).get(0);
		assertTrue(created.optString("meetingName").startsWith("周八的即时多方会议"));
		List<JSONObject> people = ContactHandlers.members(server, created.optInt("id"), -1, null);
		assertEquals(14, people.size());
		assertTrue(people.stream().noneMatch(o -> "吴九".equals(o.optString("realname"))));

		Intent friends = new Intent(RuntimeEnvironment.getApplication(), ComMemberSelectListActivity.class).putExtra("moduleName", "常用联系人").putExtra("CallFirst", true);
		ComMemberSelectListActivity f = start(ComMemberSelectListActivity.class, friends);
		assertTrue(waitFor(() -> count((ListView) f.findViewById(R.id.member_list)) > 0, 5000));
		f.findViewById(R.id.meeting_list_search_layout).performClick();
		ComMeetingMemberListSearchActivity fs = start(ComMeetingMemberListSearchActivity.class, next(f));
		type(fs, "孙");
		assertTrue(waitFor(() -> count((ListView) fs.findViewById(R.id.meeting_search_list)) == 1, 5000));
		ShadowLog.clear();
		// Drawing the row reads its portrait from the DB, and portraitsRead checks that this
		// raised no error.
		row((ListView) fs.findViewById(R.id.meeting_search_list), 0);
		assertTrue(portraitsRead());
		((CheckBox) f.findViewById(R.id.select_member_check_all)).setChecked(true);
		f.sure(null);
		// Confirming all friends creates another meeting, detected because the first entry now has
		// a larger id than the earlier one.
		assertTrue(waitFor(() -> MeetingHandlers.userMeetings(server, ZHOU, true, false).get(0).optInt("id") > created.optInt("id"), 5000));

		// An earlier selection passed in the extra is shown back as count 1 and its name.
		SelectAllMemberVo before = new SelectAllMemberVo();
		before.setCount(1);
		before.setText("Alice");
		CreateCallFirstActivity again = start(CreateCallFirstActivity.class, new Intent(in).putExtra("irdc.ex03_9.seralizableKey", before));
		assertEquals("开始(1)", text(again.getWindow().getDecorView(), R.id.sure_text));
		assertEquals("Alice", text(again.getWindow().getDecorView(), R.id.select_name));
	}

	@Test
	public void scheduledPhoneMeeting() throws Exception {
		login(ZHOU);
		CreateCallMeetingActiviy a = start(CreateCallMeetingActiviy.class, null);
		((TextView) a.findViewById(R.id.meeting_name)).setText("季度电话会");
		// The end-time field opens its picker on a touch-down event, not a click.
		a.findViewById(R.id.meeting_time_end).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog times = dialog();
		DatePicker date = (DatePicker) times.findViewById(R.id.date_picker);
		// Going a year ahead keeps the end time in the future whatever day the test runs. Month 0
		// is January, which gives "-01-".
		date.updateDate(date.getYear() + 1, 0, 15);
		((TimePicker) times.findViewById(R.id.time_picker)).setHour(10);
		((TimePicker) times.findViewById(R.id.time_picker)).setMinute(30);
		times.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The year is read back from the picker after the update, so it is the year that was
		// chosen.
		String end = date.getYear() + "-01-15 10:30";
		assertEquals(end, text(a.getWindow().getDecorView(), R.id.meeting_time_end));
		pickMembers(a, "Alice");
		a.createMeeting(null);
		// Publishing asks for confirmation first, and only btn_confirm sends the request.
		assertEquals("一旦发布，将不能修改，\n\n　　　是否发布?", shown());
		dialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> shown().startsWith("发布成功,您的免费创建电话会议还剩"), 5000));
		JSONObject m = MeetingHandlers.userMeetings(server, ZHOU, true, false).stream().filter(o -> "季度电话会".equals(o.optString("meetingName"))).findFirst().get();
		// The server stores the chosen end time with seconds appended.
		assertEquals(end + ":00", m.optString("endTime"));
		// The two members are the picked contact and the creator added by the form's checkbox.
		assertEquals(2, ContactHandlers.members(server, m.optInt("id"), -1, null).size());
	}

	@Test
	public void pastTheTrialPhoneMeetingsAreUnpaid() throws Exception {
		// SUN has no free trial left, so creating a phone meeting raises the paid-use prompts.
		login(SUN);
		CreateCallMeetingActiviy a = start(CreateCallMeetingActiviy.class, null);
		((TextView) a.findViewById(R.id.meeting_name)).setText("试用期后的会");
		pickMembers(a, "张伟");
		a.createMeeting(null);
		dialog().findViewById(R.id.btn_confirm).performClick();
		String trialOver = "　您的免费试用期已结束，电话会议将按通话时长计费\n　是否继续创建？";
		assertTrue(waitFor(() -> shown().equals(trialOver), 5000));
		dialog().findViewById(R.id.btn_confirm).performClick();
		// Confirming the paid use then reports a balance too low to create the meeting.
		assertTrue(waitFor(() -> shown().equals("　您的余额不足，是否马上充值"), 5000));
		dialog().findViewById(R.id.btn_confirm).performClick();
		// Confirming the top-up opens a page whose url extra ends with SUN's business address.
		assertTrue(next(a).getStringExtra("url").endsWith("/business?phone=" + SUN));

		ComMemberSelectListActivity f = start(ComMemberSelectListActivity.class, new Intent().putExtra("CallFirst", true));
		ListView friends = (ListView) f.findViewById(R.id.member_list);
		assertTrue(waitFor(() -> count(friends) == 1, 5000));
		check(friends, "周八");
		f.sure(null);
		// The friends path raises the same trial prompt, then its own balance message.
		assertTrue(waitFor(() -> shown().equals(trialOver), 5000));
		dialog().findViewById(R.id.btn_confirm).performClick();
		assertTrue(waitFor(() -> shown().equals("余额不足，请先充值"), 5000));
		// No progress dialog may still be showing after the failure.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
		// Neither path created a meeting for SUN.
		assertTrue(MeetingHandlers.userMeetings(server, SUN, true, false).isEmpty());
	}

	@Test
	public void serverRules() throws Exception {
		// Server rules are checked directly through a TestHost device, with no screens involved.
		TestHost.Device d = new TestHost.Device();
		d.login(ME, "123456");
		// Meeting 101 does not exist on the server, so the members call fails with that reason.
		assertEquals("会议不存在", d.call("getMembersByMeeting", "meetingId", "101", "groupId", "-1", "startIndex", "0").getString("reason"));
		// Meeting 201's group 12 holds 12 members, so the page from index 10 returns the last 2.
		assertEquals(2, d.call("getMembersByGroup", "meetingId", "201", "groupId", "12", "startIndex", "10", "pageSize", "10").getJSONArray("entity").length());
		assertEquals(true, d.call("isFriendExits", "phone", SUN).get("entity"));
		// Adding an existing friend, or meeting members who are not registered users, is refused
		// with a reason.
		assertEquals("已经是常用联系人", d.call("addFriends", "phones", "[\"" + SUN + "\"]").getString("reason"));
		assertEquals("所选人员还不是会议云用户", d.call("addFriends", "memberIds", "[203]").getString("reason"));
		assertEquals("TA已经是会议云用户", d.call("inviteFriend", "phone", SUN).getString("reason"));
		// A fast meeting whose only participant is the caller fails with result 3 and the
		// two-member minimum as its reason.
		JSONObject alone = d.call("createTelMeetingFast_v2", "meetingName", "一个人", "participants", "{\"" + ME + "\":\"刘六\"}");
		assertEquals(3, alone.getInt("result"));
		assertEquals("参会人员最少2人", alone.getString("reason"));
		// A scheduled meeting whose end is before its start is also refused with result 3.
		assertEquals(3, d.call("createTelMeeting_v2", "meetingName", "倒序", "startTime", "2035-01-02 10:00", "endTime", "2035-01-01 10:00",
				"memberIds", "[201,203]").getInt("result"));
		assertEquals(7, d.call("isTelMeetingCanCreate").getInt("result"));
	}
}
