/*
 * Exercises LocalDbHandler on the Robolectric application context. Each test writes value objects,
 * built from JSON or passed to the store methods, then reads them back through the query methods
 * and checks counts, order, paging and read flags. setUp opens a new handler before every test and
 * tearDown closes it, so no handler instance is shared between tests. The last test covers the
 * cookie cache that MyCookieManager keeps through CatchUtils under the key "cookie".
 */
package com.galleren.meeting.app.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.galleren.meeting.app.util.CatchUtils;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.LuckyDrawVo;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.PrivateChat;
import com.galleren.meeting.app.vo.PrivateChatListVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDbHandlerTest {

	/**
	 * Application context, also used by the cookie test to reach the CatchUtils cache directly.
	 */
	private Context context;
	private LocalDbHandler db;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Built before each test and closed in tearDown, so every test gets its own handler
		// instance.
		db = new LocalDbHandler(context);
	}

	@After
	public void tearDown() {
		db.close();
	}

	/**
	 * Goes through MeetingVo.parseJson rather than setters, so the tests also cover that mapping.
	 * id and webId always carry the same number, which lets queryMeetingById(2) be checked against
	 * getWebId() == 2. anticipate is always the opposite of belong.
	 */
	private static MeetingVo meeting(int id, String name, boolean belong, boolean visible) throws Exception {
		JSONObject o = new JSONObject()
				.put("id", id).put("webId", id).put("address", "南京").put("belong", belong)
				.put("startTime", "2026-08-01 09:00:00").put("endTime", "2026-08-01 17:00:00")
				.put("lat", 32.05).put("lng", 118.78).put("logoFileName", "").put("logoStoreFileName", "")
				.put("meetingName", name).put("memberCount", 3).put("meetingType", 0)
				.put("accessCode", "").put("status", 1).put("anticipate", !belong)
				.put("createTime", "2026-07-01 10:00:00").put("updateTime", "2026-07-01 10:00:00")
				.put("visible", visible).put("signFlag", 0).put("realStatus", 1).put("statusDesc", "未开始");
		return new MeetingVo().parseJson(o);
	}

	@Test
	public void meetingsAreFoundByIdPageAndVisibility() throws Exception {
		// Meetings 1 and 2 belong and are visible, 3 is visible but does not belong, and 4 belongs
		// but is hidden; the later counts follow from this split.
		db.saveOrUpdate(meeting(1, "年会", true, true));
		db.saveOrUpdate(meeting(2, "发布会", true, true));
		db.saveOrUpdate(meeting(3, "培训", false, true));
		db.saveOrUpdate(meeting(4, "旧会", true, false));

		MeetingVo vo = db.queryMeetingById(2);
		assertEquals("发布会", vo.getMeetingName());
		assertEquals(2, vo.getWebId());
		// An id that was never stored gives null rather than an exception.
		assertNull(db.queryMeetingById(9));

		vo.setStatus(2);
		// Saving an already stored id updates that row. The paging below still counts three
		// visible meetings, so no duplicate row was added.
		db.saveOrUpdate(vo);
		assertEquals(2, db.queryMeetingById(2).getStatus());

		// The offset is 0 and the limit 2, over the three visible meetings 1, 2 and 3. Hidden
		// meeting 4 is left out, and the highest visible id, 3, is expected first.
		List<MeetingVo> page = db.queryMeetingList(0, 2);
		assertEquals(2, page.size());
		assertEquals(3, page.get(0).getId());
		// Offset 2 with limit 2 leaves the single remaining visible row, because 3 - 2 = 1.
		assertEquals(1, db.queryMeetingList(2, 2).size());

		// With belong = true, meetings 1 and 2 match, because 4 is hidden. With belong = false,
		// only meeting 3 matches.
		List<MeetingVo> created = db.queryMeetingList(0, 10, true);
		assertEquals(2, created.size());
		assertEquals(1, db.queryMeetingList(0, 10, false).size());
		// The keyword is matched against meeting names; among visible meetings that belong, only
		// meeting 1's name contains it.
		assertEquals(1, db.queryMeetingList("年", true).size());

		// The invisible list is the complement: only the hidden meeting 4.
		List<MeetingVo> hidden = db.queryInvisibleMeetingList(0, 10);
		assertEquals(1, hidden.size());
		assertEquals(4, hidden.get(0).getId());
	}

	@Test
	public void privateChatsAreCountedThenMarkedRead() {
		String me = "13800000001";
		String partner = "13900000002";
		// The third argument is the sender's phone and the fifth the receiver's, as the unread
		// counts below show. The returned int is kept and later used as the row id.
		db.storePrivateChat(0, "你好", partner, "李四", me, "2026-08-01 09:00:00");
		int last = db.storePrivateChat(0, "在吗", partner, "李四", me, "2026-08-01 09:01:00");
		db.storePrivateChat(0, "在", me, "张三", partner, "2026-08-01 09:02:00");

		// Unread is counted from one sender to one receiver. That gives the two partner-to-me
		// messages, while my own reply is not counted.
		assertEquals(2, db.queryPrivateChatUnread(partner, me));
		// queryUnreadCount totals unread messages addressed to the phone over all senders, which
		// is 2 here.
		assertEquals(2, db.queryUnreadCount(me));
		assertEquals("在吗", db.getPrivateChat(last).getContent());

		// The conversation holds both directions (3 rows), oldest first.
		List<PrivateChat.TableRowVo> rows = db.queryPrivateChat(me, partner, 0, 10);
		assertEquals(3, rows.size());
		assertEquals("你好", rows.get(0).getContent());

		// The statistics view groups by conversation partner: one entry, carrying the partner
		// phone and that partner's unread count.
		List<PrivateChatListVo> list = db.queryPrivateChatByStatistics(me, 0, 10);
		assertEquals(1, list.size());
		assertEquals(partner, list.get(0).getTargetPhone());
		assertEquals(2, list.get(0).getUnreadCount());

		// Marking the partner's messages as read clears both the per-partner count and the total.
		db.setPrivateChatReaded(partner, me);
		assertEquals(0, db.queryPrivateChatUnread(partner, me));
		assertEquals(0, db.queryUnreadCount(me));

		// A message stored after the read mark becomes the content shown for the conversation
		// entry.
		db.storePrivateChat(0, "好的", partner, "李四", me, "2026-08-01 09:03:00");
		assertEquals("好的", db.queryPrivateChatByStatistics(me, 0, 10).get(0).getContent());
	}

	@Test
	public void friendsAreFoundByNameOrPhone() throws Exception {
		// Each row is id, friend phone and name, and all rows belong to the same owner phone.
		String[][] friends = {{"1", "13900000001", "张三"}, {"2", "13900000002", "李四"}, {"3", "13700000003", "张伟"}};
		for (String[] f : friends) {
			db.saveOrUpdate(new FriendListVo().parseJson(new JSONObject()
					.put("id", Integer.parseInt(f[0])).put("phone", "13800000001")
					.put("friendPhone", f[1]).put("realname", f[2])));
		}

		// Pages are numbered from 1 here, unlike the 0-based meeting offsets. The name filter
		// matches two of the three friends.
		List<FriendListVo> found = db.queryFriendList("张", 1, 10);
		assertEquals(2, found.size());
		// The single-argument overload finds a friend by phone number.
		assertEquals(1, db.queryFriendList("13900000002").size());
		assertEquals("李四", db.queryFriendList("13900000002").get(0).getRealname());
		// An empty keyword applies no filter, so all three rows come back.
		assertEquals(3, db.queryFriendList("", 1, 100).size());
		// A null keyword also applies no filter. Page 2 with size 2 over 3 rows leaves 1 row.
		assertEquals(1, db.queryFriendList(null, 2, 2).size());
	}

	@Test
	public void luckyDrawsKeepTheirItemsAndRecords() throws Exception {
		// One draw for meeting 5, with two prize items and one winning record nested in the same
		// JSON.
		JSONObject o = new JSONObject("{\"id\":7,\"meetingId\":5,\"startTime\":\"2026-08-01 12:00:00\","
				+ "\"endTime\":\"2026-08-01 13:00:00\",\"description\":\"午宴抽奖\",\"isRepeat\":0,"
				+ "\"items\":[{\"id\":71,\"luckyDrawId\":7,\"name\":\"一等奖\",\"description\":\"手机\",\"level\":\"1\",\"number\":1,\"status\":0},"
				+ "{\"id\":72,\"luckyDrawId\":7,\"name\":\"二等奖\",\"description\":\"耳机\",\"level\":\"2\",\"number\":3,\"status\":0}],"
				+ "\"records\":[{\"id\":701,\"meetingId\":5,\"luckyDrawId\":7,\"itemId\":72,\"phone\":\"13800000001\",\"winner\":1}]}");
		// A single saveOrUpdate has to store the draw together with its items and records.
		db.saveOrUpdate(new LuckyDrawVo().parseJson(o));

		// Reading by meeting id rebuilds the draw with both nested lists attached.
		List<LuckyDrawVo> draws = db.queryLuckyDraws(5);
		assertEquals(1, draws.size());
		LuckyDrawVo draw = draws.get(0);
		assertEquals("午宴抽奖", draw.getDescription());
		assertEquals(2, draw.getItems().size());
		assertEquals(1, draw.getRecords().size());
		assertEquals(72, draw.getRecords().get(0).getItemId());
		assertEquals("13800000001", draw.getRecords().get(0).getPhone());

		// cleanLuckyTables empties the lucky draw data, so the same query comes back empty.
		db.cleanLuckyTables();
		assertTrue(db.queryLuckyDraws(5).isEmpty());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void cookiesAreKeptInTheCacheWithSessionFirst() {
		// Empties MyCookieManager's in-memory state, so the string below can only come from the
		// cache.
		MyCookieManager.clearCookie();
		HashMap<String, String> saved = new HashMap<String, String>();
		saved.put("identity", "member");
		saved.put("JSESSIONID", "abc123");
		// Written straight into the cache, without going through MyCookieManager.
		CatchUtils.saveObject(context, saved, "cookie");

		// HashMap order is not fixed, so JSESSIONID coming first and the "; " joining are both
		// done by MyCookieManager.
		assertEquals("JSESSIONID=abc123; identity=member", MyCookieManager.getCookieStr());

		// addCookie writes through to the cache: JSESSIONID is replaced and identity is kept.
		MyCookieManager.addCookie("JSESSIONID", "def456");
		Map<String, String> cached = (Map<String, String>) CatchUtils.readObject(context, "cookie");
		assertEquals("def456", cached.get("JSESSIONID"));
		assertEquals("member", cached.get("identity"));
		assertTrue(MyCookieManager.getCookieStr().startsWith("JSESSIONID=def456"));

		// a new process: the cache is not loaded yet when the first Set-Cookie arrives
		MyCookieManager.getCookieMap().clear();
		// With the in-memory map empty, addCookie still has to merge with the stored map.
		// Overwriting it would lose identity.
		MyCookieManager.addCookie("JSESSIONID", "ghi789");
		cached = (Map<String, String>) CatchUtils.readObject(context, "cookie");
		assertEquals("member", cached.get("identity"));
		assertEquals("ghi789", cached.get("JSESSIONID"));
	}
}
