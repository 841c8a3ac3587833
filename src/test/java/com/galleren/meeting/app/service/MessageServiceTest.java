/*
 * Drives MessageService against the MeetingServer from TestHost through its listener-based
 * methods. TestHost.await turns each callback call into a returned GeneralResult. The service is
 * bound before every test and destroyed after it. A receiver registered in setUp records the
 * repeat-logon, notice and chat broadcasts and any "pids" extras, and the sync tests poll these
 * with TestHost.waitFor. TestHost.Device acts as a second client on the same server, for takeover
 * and for posting notices.
 */
package com.galleren.meeting.app.service;

import static com.galleren.meeting.app.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.NoticeVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.vo.VoipSubAccountVo;
import com.galleren.meeting.server.MeetingServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

	private MeetingServer server;
	private ServiceController<MessageService> controller;
	private MessageService service;
	/**
	 * Filled by the receiver registered in setUp. Tests poll these lists, because the service
	 * broadcasts after work done off the test thread.
	 */
	private final List<String> broadcasts = new ArrayList<String>();
	/**
	 * Collects the "pids" integer list extras from any recorded broadcast.
	 */
	private final List<Integer> pids = new ArrayList<Integer>();

	@Before
	public void setUp() {
		server = TestHost.server();
		// Drops cookies left by an earlier test, so every test starts without a session.
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		service = controller.get();
		IntentFilter filter = new IntentFilter();
		filter.addAction(MessageService.ACTION_REPEAT_LOGON);
		filter.addAction(MessageService.ACTION_NOTICE_MESSAGE);
		filter.addAction(MessageService.ACTION_CHAT_MESSAGE);
		// With RECEIVER_NOT_EXPORTED, only broadcasts sent from inside the app reach this
		// receiver.
		RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent.getAction());
				// Only some broadcasts carry "pids", so a missing extra is skipped.
				if (intent.getIntegerArrayListExtra("pids") != null) {
					pids.addAll(intent.getIntegerArrayListExtra("pids"));
				}
			}
		}, filter, Context.RECEIVER_NOT_EXPORTED);
	}

	@After
	public void tearDown() {
		// Destroying the service here makes the next test's bind start a new one.
		controller.destroy();
	}

	/** as LoginActivity: forceLogon when the account is online elsewhere */
	private void login(String phone, String password) {
		// Result 2 means the account is online elsewhere, and forceLogon then takes the session
		// over. The reason is passed as the assertion message, so a failed login reports the
		// server's text.
		GeneralResult gr = await(l -> service.authenticateUser(phone, password, l));
		if (gr.getResult() == 2) {
			gr = await(l -> service.forceLogon(phone, password, l));
		}
		assertEquals(gr.getReason(), 0, gr.getResult());
	}

	@SuppressWarnings("unchecked")
	private List<MeetingVo> meetings(GeneralResult gr) {
		// Fails with the server's reason unless the result is 0, then casts the entity to the
		// meeting list.
		assertEquals(gr.getReason(), 0, gr.getResult());
		return (List<MeetingVo>) gr.getEntity();
	}

	/**
	 * Keeps list order, so assertions on the returned list also check the order the server sent.
	 */
	private static List<Integer> webIds(List<MeetingVo> l) {
		List<Integer> ids = new ArrayList<Integer>();
		for (MeetingVo vo : l) {
			ids.add(vo.getWebId());
		}
		return ids;
	}

	@Test
	public void bindServiceReachesTheService() {
		Application app = RuntimeEnvironment.getApplication();
		// A one-element array lets the anonymous connection hand back the binder's service.
		final MessageService[] bound = new MessageService[1];
		// The intent is limited to this package. The connection arrives asynchronously, so the
		// check waits up to 2000 ms and then expects the very instance that the controller
		// created.
		app.bindService(new Intent(TestHost.SERVICE_ACTION).setPackage(app.getPackageName()), new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder) {
				bound[0] = ((MessageService.MessageBinder) binder).getService();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		}, Context.BIND_AUTO_CREATE);
		assertTrue(TestHost.waitFor(() -> bound[0] != null, 2000));
		assertSame(service, bound[0]);
	}

	@Test
	public void registerWithTheSentCodeThenLogIn() {
		String phone = "13900000009";
		// The code the server sent is read back through server.lastCode; adding "1" to it gives a
		// code that cannot match.
		assertEquals(0, await(l -> service.sendRegisterValidateCode(phone, l)).getResult());
		String code = server.lastCode(phone);
		assertNotNull(code);
		GeneralResult wrong = await(l -> service.register(phone, "abc123", code + "1", "new@example.com", l));
		assertEquals("验证码错误", wrong.getReason());
		assertEquals(0, await(l -> service.register(phone, "abc123", code, "new@example.com", l)).getResult());

		// A successful login returns the VoIP sub-account as the entity, and the service keeps the
		// phone and password it used.
		GeneralResult gr = await(l -> service.authenticateUser(phone, "abc123", l));
		assertEquals(0, gr.getResult());
		assertFalse(((VoipSubAccountVo) gr.getEntity()).getVoipAccount().isEmpty());
		assertEquals(phone, service.getPhone());
		assertEquals("abc123", service.getPasswd());
		assertTrue(service.isUserAuthenticated());
	}

	@Test
	public void wrongPasswordFailsWithTheServersReason() {
		// A wrong password gives result 1 with the server's reason, and the service stays
		// unauthenticated.
		GeneralResult gr = await(l -> service.authenticateUser("13800000002", "wrong", l));
		assertEquals(1, gr.getResult());
		assertEquals("用户名或密码错误", gr.getReason());
		assertFalse(service.isUserAuthenticated());
	}

	@Test
	public void secondLoginGetsTwoAndForceLogonTakesOver() throws Exception {
		// This service logs in first, so the second device's plain login answers 2 and its
		// forceLogon takes the account over.
		login("13800000003", "123456");
		TestHost.Device other = new TestHost.Device();
		JSONObject r = other.call("authenticateUser", "phone", "13800000003", "password", "123456");
		assertEquals(2, r.getInt("result"));
		assertEquals(0, other.call("forceLogon", "phone", "13800000003", "password", "123456").getInt("result"));

		// After the takeover, the next call from this service answers 5. The service then
		// broadcasts ACTION_REPEAT_LOGON and drops its authenticated state, while the other device
		// keeps working.
		GeneralResult gr = await(l -> service.queryMeetingAtPast(false, 0, 20, l));
		assertEquals(5, gr.getResult());
		assertTrue(TestHost.waitFor(() -> broadcasts.contains(MessageService.ACTION_REPEAT_LOGON), 2000));
		assertFalse(service.isUserAuthenticated());
		assertEquals(0, other.call("queryMeetingAtPast", "belong", "false").getInt("result"));
	}

	@Test
	public void queryMeetingAtPastPagesByTheLastWebIdAndStoresTheMeetings() {
		login("13800000001", "123456");
		// The second argument is the last webId already seen, not an offset. Starting at 0 with
		// page size 2 gives 105 and 102, passing 102 gives 101, and passing 101 gives nothing.
		List<MeetingVo> first = meetings(await(l -> service.queryMeetingAtPast(true, 0, 2, l)));
		assertEquals(List.of(105, 102), webIds(first));
		List<MeetingVo> second = meetings(await(l -> service.queryMeetingAtPast(true, 102, 2, l)));
		assertEquals(List.of(101), webIds(second));
		assertTrue(meetings(await(l -> service.queryMeetingAtPast(true, 101, 2, l))).isEmpty());
		// With belong = false, this account's list holds only meeting 104.
		assertEquals(List.of(104), webIds(meetings(await(l -> service.queryMeetingAtPast(false, 0, 20, l)))));

		// Meetings fetched from the server are also saved locally, so the returned row's id finds
		// the stored copy.
		MeetingVo stored = service.getDB().queryMeetingById(second.get(0).getId());
		assertEquals("年度工作会议", stored.getMeetingName());
		assertEquals(101, stored.getWebId());
		assertEquals(2, second.get(0).getRealStatus());
		assertTrue(second.get(0).isMemberModuleEnabled());
	}

	@Test
	public void hiddenMeetingIsListedAsInvisibleUntilUnhidden() {
		// Hiding moves meeting 101 from the normal list to the invisible list, and unhiding moves
		// it back. A second unhide is refused with a reason.
		login("13800000002", "123456");
		assertTrue(webIds(meetings(await(l -> service.queryMeetingAtPast(false, 0, 20, l)))).contains(101));
		assertEquals(0, await(l -> service.hideMeeting(101, l)).getResult());
		assertTrue(webIds(meetings(await(l -> service.queryInvisibleMeeting(0, 20, l)))).contains(101));
		assertFalse(webIds(meetings(await(l -> service.queryMeetingAtPast(false, 0, 20, l)))).contains(101));

		assertEquals(0, await(l -> service.unhideMeeting(101, l)).getResult());
		assertFalse(webIds(meetings(await(l -> service.queryInvisibleMeeting(0, 20, l)))).contains(101));
		assertTrue(webIds(meetings(await(l -> service.queryMeetingAtPast(false, 0, 20, l)))).contains(101));
		assertEquals("会议未隐藏", await(l -> service.unhideMeeting(101, l)).getReason());
	}

	@Test
	public void noticeOfTheOwnerReachesTheAttendeeThroughTheSync() throws Exception {
		// The owner posts through a separate device, and the notice id comes from the reply entity
		// so the synced row can be matched exactly.
		TestHost.Device owner = new TestHost.Device();
		assertEquals(0, owner.login("13800000001", "123456").getInt("result"));
		JSONObject posted = owner.call("postNotice", "meetingId", "101", "content", "明天上午9点开会");
		assertEquals(0, posted.getInt("result"));
		int noticeId = posted.getJSONObject("entity").getInt("id");

		login("13800000002", "123456");
		// The notice reaches the attendee only through the service's background sync, hence the
		// 15000 ms wait. It is then checked in the local database, in the notice broadcast and in
		// the NEW_NOTICE preference counter.
		assertTrue(TestHost.waitFor(() -> {
			for (NoticeVo n : service.getDB().queryNotices(1, 20)) {
				if (n.getId() == noticeId && "明天上午9点开会".equals(n.getContent()) && n.getMeetingId() == 101) {
					return true;
				}
			}
			return false;
		}, 15000));
		assertTrue(TestHost.waitFor(() -> broadcasts.contains(MessageService.ACTION_NOTICE_MESSAGE), 2000));
		assertTrue(PrefHelper.getIntValue(service, Constants.NEW_NOTICE) > 0);
		// Only the meeting's creator can post, so the attendee's post is refused with that reason.
		assertEquals("只有会议创建者可以发布通知", await(l -> service.postNotice(101, "x", l)).getReason());
	}

	@Test
	public void privateChatIsSyncedStoredBroadcastAndNotified() throws Exception {
		// The server's table is locked while the message is written into it directly, before the
		// receiving account logs in.
		synchronized (server) {
			server.table("chats").put(new JSONObject().put("id", server.nextId("chats")).put("kind", "private").put("type", 0)
					.put("content", "你好").put("phone", "13800000001").put("realname", "张三").put("targetPhone", "13800000003")
					.put("sendTime", MeetingServer.now()));
		}
		login("13800000003", "123456");
		NotificationManager nm = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// All three must hold together: one unread row in the database, one notification shown,
		// and the chat broadcast seen.
		assertTrue(TestHost.waitFor(() -> service.getDB().queryPrivateChatUnread("13800000001", "13800000003") == 1
				&& shadowOf(nm).size() == 1 && broadcasts.contains(MessageService.ACTION_CHAT_MESSAGE), 15000));
		assertFalse(pids.isEmpty());
		assertEquals("你好", service.getDB().queryPrivateChatByStatistics("13800000003", 0, 10).get(0).getContent());
		// "android.text" is the notification's text extra, which has to include the message
		// content.
		assertTrue(shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence("android.text").toString().contains("你好"));
		// Cancelling the chat notification leaves the notification manager empty.
		service.deletePrivateChatNotification();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void repliesLackingKeysParse() throws Exception {
		// A non-JSON body, or JSON without a result, parses to a failed result instead of
		// throwing. UserVo reads its fields even though keys are missing.
		assertFalse(new GeneralResult().parseJson("<html>502 Bad Gateway</html>").isSuccess());
		assertFalse(new GeneralResult().parseJson("{\"reason\":\"x\"}").isSuccess());
		UserVo user = UserVo.parseJson("{\"phone\":\"13800000001\",\"realname\":\"张三\",\"email\":\"\",\"voipAccount\":\"80000001\"}");
		assertEquals("80000001", user.getVoipAccount());
	}

	@Test
	public void unreachableServerReachesTheListenerAsAFailure() throws Exception {
		// The configured server URL is kept so that the finally block can restore it for later
		// tests.
		String url = System.getProperty("meeting.server");
		// Port 0 asks the system for a free port. Closing the socket right away leaves that port
		// with nothing listening.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		System.setProperty("meeting.server", "http://127.0.0.1:" + port + "/meeting");
		try {
			// The failed connection still reaches the listener, as a non-zero result with a
			// reason.
			GeneralResult gr = await(l -> service.queryMeetingAtPast(true, 0, 20, l));
			assertNotEquals(0, gr.getResult());
			assertNotNull(gr.getReason());
		} finally {
			System.setProperty("meeting.server", url);
		}
	}
}
