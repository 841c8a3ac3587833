package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Call;
import com.galleren.meeting.server.MeetingServer.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Replacement server (see MeetingServer): the user's meetings (lists, search, hide, unhide,
 * cancel, fetch, modules), notices and the chat sync.
 * A meeting is visible to its creator and, once published (status &gt; 0), to its members; hiding is
 * per user (hiddenBy). status: 0 unpublished, 1 published, 2 started, 3 ended, 4 cancelled.
 * Form fields: meetingId, moduleId, belong, keyword, pageNo + pageSize (search), lastId + pageSize
 * (cursor lists: rows with a smaller id, newest first; syncChat and queryNotices: larger ids), content.
 */
public class MeetingHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
		s.register("queryMeetingAtPast", true, c -> meetings(s, c.phone(), cursor(c, userMeetings(s, c.phone(), belong(c), false))));
		s.register("queryInvisibleMeeting", true, c -> meetings(s, c.phone(), cursor(c, userMeetings(s, c.phone(), null, true))));
		s.register("searchMeeting", true, c -> {
			String keyword = c.str("keyword");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject m : userMeetings(s, c.phone(), belong(c), false)) {
				if (keyword == null || m.optString("meetingName").contains(keyword.trim())) {
					found.add(m);
				}
			}
			int pageNo = Math.max(1, c.integer("pageNo", 1));
			int size = c.integer("pageSize", 20);
			int from = Math.min(found.size(), (pageNo - 1) * size);
			return meetings(s, c.phone(), found.subList(from, Math.min(found.size(), from + size)));
		});
		s.register("fetchMeeting", true, c -> meetingJson(s, s.relatedMeeting(c.needInt("meetingId"), c.phone()), c.phone()));
		s.register("syncMeeting", true, c -> meetingJson(s, s.relatedMeeting(c.needInt("meetingId"), c.phone()), c.phone()));
		s.register("hideMeeting", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			JSONArray hidden = hiddenBy(m);
			if (MeetingServer.contains(hidden, c.phone())) {
				throw new Failure("会议已隐藏");
			}
			hidden.put(c.phone());
			return null;
		});
		s.register("unhideMeeting", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			JSONArray hidden = hiddenBy(m);
			for (int i = 0; i < hidden.length(); i++) {
				if (c.phone().equals(hidden.optString(i))) {
					hidden.remove(i);
					return null;
				}
			}
			throw new Failure("会议未隐藏");
		});
		s.register("cancelMeeting", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			if (!s.isCreator(m, c.phone())) {
				throw new Failure("只有会议创建者可以取消会议");
			}
			if (m.optInt("status") == 4) {
				throw new Failure("会议已取消");
			}
			if (realStatus(m) == 3) {
				throw new Failure("会议已结束");
			}
			m.put("status", 4);
			m.put("updateTime", MeetingServer.now());
			return null;
		});
		s.register("getMeetingModules", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			return modules(m);
		});
		s.register("visiteModule", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			JSONArray a = m.optJSONArray("modules");
			for (int i = 0; a != null && i < a.length(); i++) {
				JSONObject mod = a.optJSONObject(i);
				if (mod.optInt("id") == c.needInt("moduleId")) {
					mod.put("visits", mod.optInt("visits") + 1);
					return null;
				}
			}
			throw new Failure("模块不存在");
		});

		s.register("postNotice", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			if (!s.isCreator(m, c.phone())) {
				throw new Failure("只有会议创建者可以发布通知");
			}
			if (m.optInt("status") == 4) {
				throw new Failure("会议已取消");
			}
			JSONObject n = new JSONObject();
			n.put("id", s.nextId("notices"));
			n.put("meetingId", m.optInt("id"));
			n.put("content", c.need("content"));
			n.put("createTime", MeetingServer.now());
			n.put("createUserId", c.user.optInt("id"));
			s.table("notices").put(n);
			return n;
		});
		s.register("queryNotices", true, c -> {
			JSONArray a = new JSONArray();
			int lastId = c.integer("lastId", 0);
			for (JSONObject n : receivedNotices(s, c.user, c.integer("meetingId", 0))) {
				if (n.optInt("id") > lastId) {
					a.put(n);
				}
			}
			return a;
		});
		s.register("getLargestNoticeIdReceived", true, c -> {
			int max = 0;
			for (JSONObject n : receivedNotices(s, c.user, 0)) {
				max = Math.max(max, n.optInt("id"));
			}
			return max;
		});

		s.register("syncChat", true, c -> {
			int lastId = c.integer("lastId", 0);
			int size = c.integer("pageSize", 50);
			JSONArray pvos = new JSONArray();
			JSONArray gvos = new JSONArray();
			for (JSONObject chat : s.rows("chats")) {
				if (chat.optInt("id") <= lastId || c.phone().equals(chat.optString("phone")) || pvos.length() + gvos.length() >= size) {
					continue;
				}
				if ("private".equals(chat.optString("kind"))) {
					if (c.phone().equals(chat.optString("targetPhone"))) {
						pvos.put(chatJson(chat));
					}
				} else if (receivesGroupChat(s, chat, c.phone())) {
					gvos.put(chatJson(chat));
				}
			}
			return new JSONObject().put("pvos", pvos).put("gvos", gvos);
		});
	}

	private static Boolean belong(Call c) {
		String b = c.str("belong");
		return b == null || b.length() == 0 ? null : Boolean.valueOf(b);
	}

	/** the meetings phone sees, newest first: belong true = created, false = joined, null = both */
	public static List<JSONObject> userMeetings(MeetingServer s, String phone, Boolean belong, boolean hidden) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : s.rows("meetings")) {
			boolean creator = s.isCreator(m, phone);
			if (!s.isRelated(m, phone) || (belong != null && belong != creator) || m.optInt("status") == 4) {
				continue;
			}
			if (MeetingServer.contains(m.optJSONArray("hiddenBy"), phone) == hidden) {
				l.add(m);
			}
		}
		Collections.sort(l, (a, b) -> b.optInt("id") - a.optInt("id"));
		return l;
	}

	/** rows with an id below lastId (0: from the newest), at most pageSize */
	private static List<JSONObject> cursor(Call c, List<JSONObject> newestFirst) throws Failure {
		int lastId = c.integer("lastId", 0);
		int size = c.integer("pageSize", 20);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : newestFirst) {
			if ((lastId <= 0 || m.optInt("id") < lastId) && l.size() < size) {
				l.add(m);
			}
		}
		return l;
	}

	private static JSONArray meetings(MeetingServer s, String phone, List<JSONObject> l) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject m : l) {
			a.put(meetingJson(s, m, phone));
		}
		return a;
	}

	private static JSONArray hiddenBy(JSONObject m) throws JSONException {
		JSONArray a = m.optJSONArray("hiddenBy");
		if (a == null) {
			a = new JSONArray();
			m.put("hiddenBy", a);
		}
		return a;
	}

	/** 0 未发布, 1 未开始, 2 进行中, 3 已结束, 4 已取消 */
	public static int realStatus(JSONObject m) {
		int status = m.optInt("status");
		if (status != 1) {
			return status;
		}
		String now = MeetingServer.now();
		if (now.compareTo(m.optString("startTime")) < 0) {
			return 1;
		}
		return now.compareTo(m.optString("endTime")) <= 0 ? 2 : 3;
	}

	private static final String[] STATUS_DESC = { "未发布", "未开始", "进行中", "已结束", "已取消" };

	/** a meeting as the app's MeetingVo reads it, seen by phone */
	public static JSONObject meetingJson(MeetingServer s, JSONObject m, String phone) throws JSONException {
		int id = m.optInt("id");
		int members = 0;
		for (JSONObject o : s.rows("members")) {
			if (o.optInt("meetingId") == id) {
				members++;
			}
		}
		int signFlag = m.optInt("signType");
		for (JSONObject o : s.rows("signs")) {
			if (o.optInt("meetingId") == id && phone.equals(o.optString("phone"))) {
				signFlag = 16 + o.optInt("type", signFlag);
			}
		}
		int realStatus = realStatus(m);
		JSONObject o = new JSONObject();
		o.put("id", id);
		o.put("webId", id);
		for (String k : new String[] { "meetingName", "address", "startTime", "endTime", "logoFileName", "logoStoreFileName", "accessCode",
				"createTime", "updateTime" }) {
			o.put(k, m.optString(k));
		}
		o.put("lat", m.optDouble("lat", 0));
		o.put("lng", m.optDouble("lng", 0));
		o.put("belong", s.isCreator(m, phone));
		o.put("memberCount", members);
		o.put("meetingType", m.optInt("meetingType"));
		o.put("status", m.optInt("status"));
		o.put("anticipate", s.member(id, phone) != null);
		o.put("visible", !MeetingServer.contains(m.optJSONArray("hiddenBy"), phone));
		o.put("signFlag", signFlag);
		o.put("realStatus", realStatus);
		o.put("statusDesc", STATUS_DESC[realStatus]);
		o.put("modules", modules(m));
		return o;
	}

	private static JSONArray modules(JSONObject m) throws JSONException {
		JSONArray a = new JSONArray();
		JSONArray src = m.optJSONArray("modules");
		for (int i = 0; src != null && i < src.length(); i++) {
			JSONObject mod = new JSONObject(src.optJSONObject(i).toString());
			mod.remove("visits");
			mod.put("meetingId", m.optInt("id"));
			a.put(mod);
		}
		return a;
	}

	/** notices of the meetings user sees, posted by others, oldest first */
	private static List<JSONObject> receivedNotices(MeetingServer s, JSONObject user, int meetingId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject n : s.rows("notices")) {
			JSONObject m = s.meeting(n.optInt("meetingId"));
			if (m != null && s.isRelated(m, user.optString("phone")) && n.optInt("createUserId") != user.optInt("id")
					&& (meetingId <= 0 || meetingId == m.optInt("id"))) {
				l.add(n);
			}
		}
		Collections.sort(l, (a, b) -> a.optInt("id") - b.optInt("id"));
		return l;
	}

	/** group 0 is the whole meeting; the creator reads every group */
	public static boolean receivesGroupChat(MeetingServer s, JSONObject chat, String phone) {
		JSONObject m = s.meeting(chat.optInt("meetingId"));
		if (m == null || !s.isRelated(m, phone)) {
			return false;
		}
		if (chat.optInt("groupId") == 0 || s.isCreator(m, phone)) {
			return true;
		}
		JSONObject member = s.member(m.optInt("id"), phone);
		return member != null && member.optInt("groupId") == chat.optInt("groupId");
	}

	/** a chats row as the app receives it */
	public static JSONObject chatJson(JSONObject chat) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("id", chat.optInt("id"));
		o.put("type", chat.optInt("type"));
		for (String k : new String[] { "content", "phone", "realname", "sendTime" }) {
			o.put(k, chat.optString(k));
		}
		if ("private".equals(chat.optString("kind"))) {
			o.put("targetPhone", chat.optString("targetPhone"));
		} else {
			o.put("meetingId", chat.optInt("meetingId"));
			o.put("groupId", chat.optInt("groupId"));
		}
		return o;
	}
}
