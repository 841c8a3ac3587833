/*
 * Runs the chat and records features end to end. The app's MessageService, bound through TestHost,
 * signs in as one account, while TestHost.Device instances sign in as others on the same server.
 * Each test waits on the main looper for syncs, notifications and list rows, which is why setUp
 * shortens the service's sync interval and tearDown restores it. The meetings and groups named in
 * the assertions come from the replacement server's data.
 */
package com.galleren.meeting.app.chats;

import static com.galleren.meeting.app.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.LoginActivity;
import com.galleren.meeting.app.activity.MeetingAllInfoActivity;
import com.galleren.meeting.app.activity.MeetingGroupChartActivity;
import com.galleren.meeting.app.activity.MeetingPrivateChartActivity;
import com.galleren.meeting.app.adapter.RealMsgRecordsListAdapter;
import com.galleren.meeting.app.fragment.MessageRecordsFragment;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.view.BadgeView;
import com.galleren.meeting.app.vo.CallRecordVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.GroupChat;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.PrivateChatListVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.voip.CCPHelper;
import com.galleren.meeting.app.voip.CallOutActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** Private chat, group chat and the records, with a second phone (TestHost.Device) on the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ChatsTest {

	/**
	 * Phones of three server accounts, all with password 123456. The app signs in as one of them,
	 * and Device instances sign in as the others.
	 */
	private static final String YAN = "13900000081", HUA = "13900000082", JIN = "13900000083";

	private ServiceController<MessageService> controller;
	private MessageService service;
	private NotificationManager nm;

	@Before
	public void setUp() {
		// the service's sync every second instead of ten
		System.setProperty("meeting.sync.seconds", "1");
		TestHost.server();
		// Clears the cookies and the two static MainActivity flags so that state from an earlier
		// test does not carry over.
		MyCookieManager.clearCookie();
		MainActivity.ispChat = MainActivity.isgChat = false;
		controller = TestHost.bindMessageService();
		service = controller.get();
		nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@After
	public void tearDown() {
		// Destroyed here so that each test binds a fresh service.
		controller.destroy();
		System.clearProperty("meeting.sync.seconds");
	}

	private void login(String phone) {
		GeneralResult gr = await(l -> service.authenticateUser(phone, "123456", l));
		// Treats result 2 as the account being online elsewhere and takes over the session with
		// forceLogon. Any result other than 0 then fails, with the server's reason as the message.
		if (gr.getResult() == 2) {
			gr = await(l -> service.forceLogon(phone, "123456", l));
		}
		assertEquals(gr.getReason(), 0, gr.getResult());
	}

	private static TestHost.Device device(String phone) throws Exception {
		TestHost.Device d = new TestHost.Device();
		assertEquals(0, d.login(phone, "123456").getInt("result"));
		return d;
	}

	/** the content of the chats the device receives by syncChat (kind "pvos" or "gvos") */
	private static String received(TestHost.Device d, String kind) throws Exception {
		// lastId 0 with pageSize 1000 asks for every chat from the start. Each chat is written as
		// phone:content;, for example "13900000082:hello;".
		JSONArray a = d.call("syncChat", "lastId", "0", "pageSize", "1000").getJSONObject("entity").getJSONArray(kind);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < a.length(); i++) {
			b.append(a.getJSONObject(i).getString("phone")).append(':').append(a.getJSONObject(i).getString("content")).append(';');
		}
		return b.toString();
	}

	private boolean notified(String title) {
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// Matches on the notification's title extra only.
			if (title.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
				return true;
			}
		}
		return false;
	}

	private static Intent intent(Class<?> c) {
		return new Intent().setClassName("com.galleren.meeting.app", c.getName());
	}

	private static String text(ListView lv, int position, int id) {
		return ((TextView) lv.getAdapter().getView(position, null, lv).findViewById(id)).getText().toString();
	}

	/** the chat rows the list holds, oldest first */
	private static String rows(ListView lv) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			// Both chat screens' adapters hold GroupChat.TableRowVo items, so the same reader
			// serves private and group chats.
			b.append(((GroupChat.TableRowVo) lv.getAdapter().getItem(i)).getContent()).append(';');
		}
		return b.toString();
	}

	/** the sender name shown on the row of content */
	private static String sender(ListView lv, String content) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (content.equals(((GroupChat.TableRowVo) lv.getAdapter().getItem(i)).getContent())) {
				return text(lv, i, R.id.tv_username);
			}
		}
		return null;
	}

	/** types content and taps 发送 */
	private static void send(android.app.Activity a, String content) {
		// Relies on the send button being the second child of the text field's parent.
		EditText edit = (EditText) a.findViewById(R.id.chart_content);
		edit.setText(content);
		((ViewGroup) edit.getParent()).getChildAt(1).performClick();
	}

	private static BadgeView badge(View v) {
		// Searches only below v, depth-first, so v itself is never returned.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View child = ((ViewGroup) v).getChildAt(i);
			BadgeView b = child instanceof BadgeView ? (BadgeView) child : badge(child);
			if (b != null) {
				return b;
			}
		}
		return null;
	}

	/** the grid cell showing text */
	private static int cell(GridView grid, String text) {
		// Looks only at the grid's laid-out children, so the result is a child index, and a tile
		// not yet drawn gives -1.
		for (int i = 0; i < grid.getChildCount(); i++) {
			if (text.equals(((TextView) grid.getChildAt(i).findViewById(R.id.ItemText)).getText().toString())) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void privateChatIsSentSyncedShownAndRead() throws Exception {
		TestHost.Device yan = device(YAN);
		login(HUA);
		assertEquals(0, yan.call("chatPrivate", "targetPhone", HUA, "type", "0", "content", "华二你好").getInt("result"));
		// YAN's message must be stored as exactly one unread chat and must raise the 新私信
		// notification before the screen opens.
		assertTrue(TestHost.waitFor(() -> service.getDB().queryPrivateChatUnread(YAN, HUA) == 1 && notified("新私信"), 5000));

		ActivityController<MeetingPrivateChartActivity> c = Robolectric.buildActivity(MeetingPrivateChartActivity.class,
				intent(MeetingPrivateChartActivity.class).putExtra("userPhone", YAN).putExtra("userName", "严一")).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.chart_list);
		// Opening the conversation must show the message, clear the unread count and remove the
		// notification.
		assertTrue(TestHost.waitFor(() -> rows(lv).equals("华二你好;"), 3000));
		assertEquals("华二你好", text(lv, 0, R.id.tv_chatcontent));
		assertEquals("严一", ((TextView) c.get().findViewById(R.id.top_name)).getText().toString());
		assertEquals(0, service.getDB().queryPrivateChatUnread(YAN, HUA));
		assertFalse(notified("新私信"));

		send(c.get(), "严一你好");
		// The sent row appears at once, before the server confirms it; success 1 on the stored row
		// marks the confirmation that comes later.
		assertEquals("华二你好;严一你好;", rows(lv));
		assertTrue(TestHost.waitFor(() -> service.getDB().queryPrivateChat(HUA, YAN, 0, 1).get(0).getSuccess() == 1, 5000));
		assertTrue(received(yan, "pvos").contains(HUA + ":严一你好;"));

		yan.call("chatPrivate", "targetPhone", HUA, "type", "0", "content", "晚上见");
		// A message that arrives while the conversation is open is appended without a notification
		// and stays read.
		assertTrue(TestHost.waitFor(() -> rows(lv).equals("华二你好;严一你好;晚上见;"), 5000));
		assertFalse(notified("新私信"));
		assertEquals(0, service.getDB().queryPrivateChatUnread(YAN, HUA));
		c.pause().stop().destroy();
	}

	@Test
	public void groupChatFromTheMeetingsChatModule() throws Exception {
		TestHost.Device yan = device(YAN);
		login(HUA);
		GeneralResult gr = await(l -> service.queryMeetingAtPast(false, 0, 20, l));
		int localId = -1;
		// Finds the app's local id for server meeting 801, which MeetingAllInfoActivity takes as
		// meetingId; it stays -1 if that meeting is missing.
		for (MeetingVo vo : (List<MeetingVo>) gr.getEntity()) {
			localId = vo.getWebId() == 801 ? vo.getId() : localId;
		}
		assertEquals(0, yan.call("chatGroup", "meetingId", "801", "groupId", "0", "type", "0", "content", "各位好").getInt("result"));
		// groupId 0 is accepted for a member of meeting 801. The unread count must be positive,
		// with the 新群聊消息 notification raised.
		assertTrue(TestHost.waitFor(() -> service.getDB().queryGroupChatUnread(0, 801) > 0 && notified("新群聊消息"), 5000));

		ActivityController<MeetingAllInfoActivity> info = Robolectric.buildActivity(MeetingAllInfoActivity.class,
				intent(MeetingAllInfoActivity.class).putExtra("meetingId", localId).putExtra("isBelong", false)).setup();
		GridView grid = (GridView) info.get().findViewById(R.id.meeting_all_info_list);
		assertTrue(TestHost.waitFor(() -> cell(grid, "会议交流") >= 0, 5000));
		int pos = cell(grid, "会议交流");
		View cell = grid.getChildAt(pos);
		// The tile's badge must show exactly the stored unread count as its text.
		assertEquals(String.valueOf(service.getDB().queryGroupChatUnread(0, 801)), badge(cell).getText().toString());
		assertEquals(View.VISIBLE, badge(cell).getVisibility());

		grid.performItemClick(cell, pos, pos);
		Intent started = shadowOf(info.get()).getNextStartedActivity();
		assertEquals(localId, started.getIntExtra("meetingId", -1));
		// The chat tile opens the group chat screen with the same local id and with isShowMember
		// true.
		assertTrue(started.getBooleanExtra("isShowMember", false));
		ActivityController<MeetingGroupChartActivity> c = Robolectric.buildActivity(MeetingGroupChartActivity.class, started).setup();
		ListView lv = (ListView) c.get().findViewById(R.id.chart_list);
		assertTrue(TestHost.waitFor(() -> rows(lv).equals("各位好;"), 3000));
		assertEquals("会议交流", ((TextView) c.get().findViewById(R.id.top_name)).getText().toString());
		assertFalse(notified("新群聊消息"));

		send(c.get(), "收到");
		assertTrue(TestHost.waitFor(() -> service.getDB().queryGroupChat(0, 801, 0, 1).get(0).getSuccess() == 1, 5000));
		assertTrue(received(yan, "gvos").contains(HUA + ":收到;"));
		device(JIN).call("chatGroup", "meetingId", "801", "groupId", "0", "type", "0", "content", "散会");
		assertTrue(TestHost.waitFor(() -> rows(lv).contains("散会;"), 5000));
		assertFalse(notified("新群聊消息"));
		// A third account's row carries its server name, while the user's own rows read 我.
		assertEquals("金三", sender(lv, "散会"));
		assertEquals("我", sender(lv, "收到"));
		send(c.get(), "好的");
		c.pause().stop().destroy();

		// After the chat closes, pausing and resuming the detail screen must leave the badge
		// hidden and no unread group chats.
		info.pause().resume();
		assertTrue(TestHost.waitFor(() -> badge(grid.getChildAt(pos)).getVisibility() != View.VISIBLE, 2000));
		assertEquals(0, service.getDB().queryGroupChatUnread(0, 801));
	}

	@Test
	public void recordsShowCallsAndChatsRefreshedByTheSync() throws Exception {
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
		// Runs the looper once so that the login screen finishes starting before its fields are
		// filled.
		TestHost.waitFor(() -> true, 0);
		((EditText) login.get().findViewById(R.id.username)).setText(YAN);
		((EditText) login.get().findViewById(R.id.password)).setText("123456");
		login.get().findViewById(R.id.btnLogin).performClick();
		assertTrue(TestHost.waitFor(() -> login.get().isFinishing(), 10000));
		Intent main = shadowOf(login.get()).getNextStartedActivity();
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class, main).setup();
		// Waits until the CCP SDK reports online, so that the call below can be placed.
		assertTrue(TestHost.waitFor(() -> CCPHelper.getInstance().isOnline(), 3000));
		for (int i = 0; i < 11; i++) {
			// Stores eleven older chats from eleven other phones, 13900000110 to 13900000120: one
			// more than the first page of ten that the records list loads.
			service.getDB().storePrivateChat(0, "旧消息" + i, "139000001" + (10 + i), "用户" + i, YAN, "2020-01-01 10:00:" + (10 + i));
		}

		// a call placed as the contact screens do: the callee's VoIP account first, then CallOutActivity
		await(l -> service.queryUserSubAccount(JIN, null, l));
		Intent call = intent(CallOutActivity.class)
				.putExtra("VoIPInput", "80000083").putExtra("mode", "voip_talk").putExtra("callName", "金三").putExtra("callPhone", JIN);
		ActivityController<CallOutActivity> out = Robolectric.buildActivity(CallOutActivity.class, call).setup();
		// The call record is saved as soon as the call screen gets the service, before any
		// hang-up.
		assertTrue(TestHost.waitFor(() -> service.getDB().query(1, 10).size() == 1, 2000));
		out.get().findViewById(R.id.call_out_hangup).performClick();
		assertTrue(TestHost.waitFor(() -> out.get().isFinishing(), 2000));

		mc.get().findViewById(R.id.left_menu_records).performClick();
		assertTrue(TestHost.waitFor(() -> mc.get().getSupportFragmentManager().findFragmentById(R.id.main_content_frame) instanceof MessageRecordsFragment, 2000));
		View root = mc.get().getSupportFragmentManager().findFragmentById(R.id.main_content_frame).getView();
		ListView calls = (ListView) root.findViewById(R.id.call_records_list);
		assertTrue(TestHost.waitFor(() -> calls.getAdapter() != null && calls.getAdapter().getCount() == 1, 3000));
		assertEquals("金三", text(calls, 0, R.id.call_name));
		assertEquals(JIN, text(calls, 0, R.id.call_phone));
		calls.performItemClick(calls.getAdapter().getView(0, null, calls), 0, 0);
		Intent again = shadowOf(mc.get()).getNextStartedActivity();
		// The click may start other activities first, so only the CallOutActivity intent is
		// checked.
		while (again != null && !CallOutActivity.class.getName().equals(again.getComponent().getClassName())) {
			again = shadowOf(mc.get()).getNextStartedActivity();
		}
		assertEquals("80000083", again.getStringExtra("VoIPInput"));

		root.findViewById(R.id.phone_member_bar).performClick();
		ListView chats = (ListView) root.findViewById(R.id.message_records_list);
		assertEquals(View.VISIBLE, chats.getVisibility());
		// Only the first page of ten conversations is loaded.
		assertEquals(10, chats.getAdapter().getCount());
		device(JIN).call("chatPrivate", "targetPhone", YAN, "type", "0", "content", "晚上聚餐");
		// The sync must put the new conversation at the top, with its content and an unread badge
		// of one.
		assertTrue(TestHost.waitFor(() -> chats.getAdapter().getCount() > 0 && "晚上聚餐".equals(((PrivateChatListVo) chats.getAdapter().getItem(0)).getContent()), 5000));
		View row = chats.getAdapter().getView(0, null, chats);
		assertEquals("晚上聚餐", ((TextView) row.findViewById(R.id.call_phone)).getText().toString());
		assertEquals("金三", ((TextView) row.findViewById(R.id.call_name)).getText().toString());
		assertEquals("1", badge(row).getText().toString());

		// Scrolling to the last row and reporting an idle scroll state loads the next page, which
		// must bring the list up to every conversation the database counts.
		chats.setSelection(chats.getAdapter().getCount() - 1);
		TestHost.waitFor(() -> chats.getLastVisiblePosition() == chats.getAdapter().getCount() - 1, 2000);
		((AbsListView.OnScrollListener) mc.get().getSupportFragmentManager().findFragmentById(R.id.main_content_frame))
				.onScrollStateChanged(chats, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(service.getDB().queryPrivateChatByStatistics(YAN, 0, 100).size(), chats.getAdapter().getCount());
		assertTrue(chats.getAdapter().getCount() > 10);

		chats.performItemClick(row, 0, 0);
		Intent open = shadowOf(mc.get()).getNextStartedActivity();
		assertEquals(JIN, open.getStringExtra("userPhone"));
		assertEquals("金三", open.getStringExtra("userName"));
		// Tapping the row must open the private chat with JIN and leave no unread chats from JIN.
		assertEquals(0, service.getDB().queryPrivateChatUnread(JIN, YAN));

		// the chats at their end, then a new chat; the calls at their end, then more calls and the records row again
		MessageRecordsFragment records = (MessageRecordsFragment) mc.get().getSupportFragmentManager().findFragmentById(R.id.main_content_frame);
		// A chat that arrives after the list has been paged through reloads the list from the
		// first page of ten, and paging still works afterwards.
		toEnd(records, chats);
		device(JIN).call("chatPrivate", "targetPhone", YAN, "type", "0", "content", "明天见");
		assertTrue(TestHost.waitFor(() -> chats.getAdapter().getCount() == 10, 5000));
		toEnd(records, chats);
		assertTrue(chats.getAdapter().getCount() > 10);
		root.findViewById(R.id.meeting_group_bar).performClick();
		toEnd(records, calls);
		// Eleven more calls make twelve with the first. Reopening the records shows ten, and
		// paging to the end shows all twelve.
		for (int i = 0; i < 11; i++) {
			CallRecordVo r = new CallRecordVo();
			r.setPhone(JIN);
			r.setTime("2020-01-01 10:00:00");
			service.getDB().saveOrUpdate(r);
		}
		mc.get().findViewById(R.id.left_menu_meeting).performClick();
		mc.get().findViewById(R.id.left_menu_records).performClick();
		ListView callsAgain = (ListView) records.getView().findViewById(R.id.call_records_list);
		assertEquals(10, callsAgain.getAdapter().getCount());
		toEnd(records, callsAgain);
		assertEquals(12, callsAgain.getAdapter().getCount());
	}

	/** scrolls lv to its last row and lets it come to rest */
	private static void toEnd(MessageRecordsFragment records, ListView lv) {
		// Repeats setSelection on every looper pass until the last row is laid out. It then
		// reports an idle scroll state to the fragment, as the list would.
		int last = lv.getAdapter().getCount() - 1;
		assertTrue(TestHost.waitFor(() -> {
			lv.setSelection(last);
			return lv.getLastVisiblePosition() == last;
		}, 2000));
		records.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	@Test
	public void recordRowKeepsNoPortraitOfAnEarlierChat() {
		// A bare Activity is enough here, because only the adapter's rows are built.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		PrivateChatListVo[] vos = new PrivateChatListVo[2];
		String[] portraits = { "portrait_lisi.png", "" };
		for (int i = 0; i < 2; i++) {
			UserVo user = new UserVo();
			user.setRealname("用户" + i);
			user.setPortraitFileStoreName(portraits[i]);
			vos[i] = new PrivateChatListVo();
			vos[i].setContent("你好");
			vos[i].setUser(user);
		}
		RealMsgRecordsListAdapter adapter = new RealMsgRecordsListAdapter(a, List.of(vos));
		adapter.setAppManager(service);
		ListView lv = new ListView(a);
		// the row of the first chat, its portrait still downloading, is scrolled onto the second
		View row = adapter.getView(0, null, lv);
		// Passing row back as the convert view makes the adapter rebind that same view for
		// position 1.
		adapter.getView(1, row, lv);
		ImageView img = (ImageView) row.findViewById(R.id.group_member_img);
		Drawable shown = img.getDrawable();
		// For two seconds the reused row's image must not change, so a late result for the first
		// portrait never lands on the second chat.
		assertFalse(TestHost.waitFor(() -> img.getDrawable() != shown, 2000));
	}

	@Test
	public void chatRulesOnTheServer() throws Exception {
		TestHost.Device jin = device(JIN);
		// A private chat to a phone with no account is refused with the server's reason.
		assertEquals("对方不是注册用户", jin.call("chatPrivate", "targetPhone", "13999999999", "content", "x").getString("reason"));
		// 金三 is in group 82 of meeting 801 (甲组 81 is closed to him) and in no group of meeting 101
		assertEquals("您不在该会议或分组中", jin.call("chatGroup", "meetingId", "801", "groupId", "81", "content", "x").getString("reason"));
		assertEquals("您不在该会议或分组中", jin.call("chatGroup", "meetingId", "101", "groupId", "0", "content", "x").getString("reason"));
		// A message in JIN's own group 82 succeeds, and the largest group chat id the server
		// reports for that group equals the new message's id.
		int id = jin.call("chatGroup", "meetingId", "801", "groupId", "82", "content", "乙组消息").getJSONObject("entity").getInt("id");
		assertEquals(id, jin.call("getLargestGroupChatIdReceived", "meetingId", "801", "groupId", "82").getInt("entity"));

		TestHost.Device yan = device(YAN), hua = device(HUA);
		// YAN receives the group 82 message, while HUA and the sender himself do not.
		assertTrue(received(yan, "gvos").contains(JIN + ":乙组消息;"));
		assertFalse(received(hua, "gvos").contains("乙组消息"));
		assertFalse(received(jin, "gvos").contains("乙组消息"));
		// Syncing after that id returns nothing new for HUA.
		JSONObject later = hua.call("syncChat", "lastId", String.valueOf(id), "pageSize", "50").getJSONObject("entity");
		assertEquals(0, later.getJSONArray("pvos").length() + later.getJSONArray("gvos").length());
		// A Device that never logged in gets result 4.
		assertEquals(4, new TestHost.Device().call("chatPrivate", "targetPhone", JIN, "content", "x").getInt("result"));
	}
}
