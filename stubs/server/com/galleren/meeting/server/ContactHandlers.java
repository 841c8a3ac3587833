package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Call;
import com.galleren.meeting.server.MeetingServer.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Replacement server (see MeetingServer): members, friends, invitations, phone meetings.
 * Members are the "members" rows of a meeting the caller sees, ordered by orderIndex; groupId -1
 * is every group; pages by startIndex (offset) + pageSize (10), or pageNo (from 1) + pageSize.
 * Friends ("friends": id, phone = owner, friendPhone, createTime) are registered users only.
 * Invitations are SMS, only logged and kept in "invites".
 * Phone meetings take meetingName, startTime / endTime ("yyyy-MM-dd HH:mm"; the fast ones start now
 * and last an hour), memberIds (member rows of meetings the caller sees) and participants (phone ->
 * name); at least two people, else result 3. Billing stand-in: "telTrials" holds each user's free
 * trial end (freeUntil); within it a phone meeting is created and the answer is the days left; past it
 * the checked forms (_v2, isTelMeetingCanCreate) answer 7 (the app asks to go on) and the others
 * answer unpaid, always (7 from createTelMeeting_v3, 1 from createTelMeeting and createTelMeetingFast).
 */
public class ContactHandlers implements MeetingServer.Area {

	static final int CONFIRM = 7;
	/** a form the app must correct (code 1 would offer a recharge) */
	static final int INVALID = 3;
	static final String TRIAL_OVER = "您的免费试用期已结束，电话会议将按通话时长计费";
	static final String UNPAID = "余额不足，请先充值";

	@Override
	public void install(final MeetingServer s) {
		MeetingServer.Handler members = c -> {
			List<JSONObject> l = members(s, s.relatedMeeting(c.needInt("meetingId"), c.phone()).optInt("id"), c.integer("groupId", -1), null);
			return page(l, c.integer("startIndex", 0), c.integer("pageSize", 10));
		};
		s.register("getMembersByMeeting", true, members);
		s.register("getMembersByGroup", true, members);
		s.register("searchMembers", true, c -> {
			int id = s.relatedMeeting(c.needInt("meetingId"), c.phone()).optInt("id");
			int size = c.integer("pageSize", 20);
			return page(members(s, id, c.integer("groupId", -1), c.need("keyword")), (Math.max(1, c.integer("pageNo", 1)) - 1) * size, size);
		});
		s.register("queryMemberIds", true, c -> {
			JSONArray a = new JSONArray();
			for (JSONObject m : members(s, s.relatedMeeting(c.needInt("meetingId"), c.phone()).optInt("id"), -1, null)) {
				a.put(m.optInt("id"));
			}
			return a;
		});
		s.register("getMemberDetail", true, c -> {
			String memberId = c.need("memberId");
			for (JSONObject m : members(s, s.relatedMeeting(c.needInt("meetingId"), c.phone()).optInt("id"), -1, null)) {
				if (memberId.equals(m.optString("id")) || memberId.equals(m.optString("phone"))) {
					return m;
				}
			}
			throw new Failure("参会人员不存在");
		});

		s.register("fetchFriends", true, c -> {
			JSONArray a = new JSONArray();
			for (JSONObject f : s.rows("friends")) {
				JSONObject u = s.user(f.optString("friendPhone"));
				if (c.phone().equals(f.optString("phone")) && u != null) {
					JSONObject o = new JSONObject();
					o.put("id", f.optInt("id"));
					o.put("phone", c.phone());
					o.put("friendPhone", u.optString("phone"));
					o.put("realname", u.optString("realname"));
					o.put("gender", u.optString("gender"));
					o.put("email", u.optString("email"));
					o.put("createTime", f.optString("createTime"));
					o.put("headimgStoreFileName", u.optString("portraitFileStoreName"));
					a.put(o);
				}
			}
			return a;
		});
		s.register("addFriends", true, c -> {
			List<String> phones = new ArrayList<String>();
			JSONArray a = array(c.str("phones"));
			for (int i = 0; i < a.length(); i++) {
				phones.add(a.optString(i));
			}
			phones.addAll(participants(s, c, new JSONObject()).keySet());
			String reason = "所选人员还不是会议云用户";
			int added = 0;
			for (String phone : phones) {
				if (phone.equals(c.phone()) || s.user(phone) == null) {
					continue;
				}
				if (friend(s, c.phone(), phone) != null) {
					reason = "已经是常用联系人";
					continue;
				}
				s.table("friends").put(new JSONObject().put("id", s.nextId("friends")).put("phone", c.phone()).put("friendPhone", phone)
						.put("createTime", MeetingServer.now()));
				added++;
			}
			if (added == 0) {
				throw new Failure(reason);
			}
			return added;
		});
		s.register("removeFriends", true, c -> {
			JSONArray ids = array(c.str("ids"));
			for (JSONObject f : s.rows("friends")) {
				if (c.phone().equals(f.optString("phone")) && MeetingServer.contains(ids, f.optInt("id"))) {
					s.remove("friends", f);
				}
			}
			return null;
		});
		s.register("isFriendExits", true, c -> friend(s, c.phone(), c.need("phone")) != null);
		s.register("inviteFriend", true, c -> {
			String phone = c.need("phone");
			if (s.user(phone) != null) {
				throw new Failure("TA已经是会议云用户");
			}
			s.table("invites").put(new JSONObject().put("phone", phone).put("inviter", c.phone()).put("createTime", MeetingServer.now()));
			MeetingServer.log("SMS to " + phone + ": " + c.user.optString("realname") + "邀请您加入会议云");
			return null;
		});

		s.register("isTelMeetingCanCreate", true, c -> {
			int left = trialDaysLeft(s, c.phone());
			if (left <= 0) {
				throw new Failure(CONFIRM, TRIAL_OVER);
			}
			return left;
		});
		s.register("createTelMeeting_v2", true, c -> telMeeting(s, c, false, CONFIRM, TRIAL_OVER));
		s.register("createTelMeetingFast_v2", true, c -> telMeeting(s, c, true, CONFIRM, TRIAL_OVER));
		s.register("createTelMeeting_v3", true, c -> telMeeting(s, c, false, CONFIRM, UNPAID));
		s.register("createTelMeeting", true, c -> telMeeting(s, c, false, MeetingServer.FAILED, UNPAID));
		s.register("createTelMeetingFast", true, c -> telMeeting(s, c, true, MeetingServer.FAILED, UNPAID));
	}

	/** members of the meeting in group (-1 all) whose name or phone holds keyword (null any), in order */
	public static List<JSONObject> members(MeetingServer s, int meetingId, int groupId, String keyword) throws JSONException {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject m : s.rows("members")) {
			if (m.optInt("meetingId") == meetingId && (groupId < 0 || m.optInt("groupId") == groupId)
					&& (keyword == null || m.optString("realname").contains(keyword) || m.optString("phone").contains(keyword))) {
				l.add(m);
			}
		}
		Collections.sort(l, (a, b) -> a.optInt("orderIndex", 99999) != b.optInt("orderIndex", 99999)
				? a.optInt("orderIndex", 99999) - b.optInt("orderIndex", 99999) : a.optInt("id") - b.optInt("id"));
		return l;
	}

	private static JSONArray page(List<JSONObject> l, int from, int size) {
		JSONArray a = new JSONArray();
		for (int i = Math.max(0, from); i < l.size() && a.length() < size; i++) {
			a.put(l.get(i));
		}
		return a;
	}

	private static JSONArray array(String json) throws Failure {
		try {
			return json == null || json.length() == 0 ? new JSONArray() : new JSONArray(json);
		} catch (JSONException e) {
			throw new Failure("参数错误");
		}
	}

	private static JSONObject friend(MeetingServer s, String owner, String phone) {
		for (JSONObject f : s.rows("friends")) {
			if (owner.equals(f.optString("phone")) && phone.equals(f.optString("friendPhone"))) {
				return f;
			}
		}
		return null;
	}

	/** phone -> name: the members named by memberIds (in meetings the caller sees), then the participants map */
	private static Map<String, String> participants(MeetingServer s, Call c, JSONObject others) throws Failure {
		Map<String, String> p = new LinkedHashMap<String, String>();
		JSONArray ids = array(c.str("memberIds"));
		for (JSONObject m : s.rows("members")) {
			JSONObject meeting = s.meeting(m.optInt("meetingId"));
			if (MeetingServer.contains(ids, m.optInt("id")) && meeting != null && s.isRelated(meeting, c.phone())) {
				p.put(m.optString("phone"), m.optString("realname"));
			}
		}
		for (Iterator<String> it = others.keys(); it.hasNext();) {
			String phone = it.next();
			if (!p.containsKey(phone)) {
				p.put(phone, others.optString(phone));
			}
		}
		return p;
	}

	/** free trial days left from today (0: none or over) */
	static int trialDaysLeft(MeetingServer s, String phone) {
		JSONObject t = s.find("telTrials", "phone", phone);
		if (t == null) {
			return 0;
		}
		long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(t.optString("freeUntil"))) + 1;
		return (int) Math.max(0, days);
	}

	/** creates the phone meeting within the free trial (answers the days left), else fails with unpaid */
	private static Object telMeeting(MeetingServer s, Call c, boolean fast, int unpaidResult, String unpaidReason) throws Exception {
		String name = c.str("meetingName");
		String start = fast ? MeetingServer.now() : c.str("startTime") + ":00";
		String end = fast ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 3600000L)) : c.str("endTime") + ":00";
		if (name == null || name.trim().length() == 0) {
			throw new Failure(INVALID, "会议名称不能为空");
		}
		if (!start.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}") || !end.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
			throw new Failure(INVALID, "会议时间格式错误");
		}
		if (end.compareTo(start) < 0) {
			throw new Failure(INVALID, "会议结束时间不能小于开始时间");
		}
		JSONObject others = c.str("participants") == null ? new JSONObject() : new JSONObject(c.str("participants"));
		Map<String, String> people = participants(s, c, others);
		if (people.size() < 2) {
			throw new Failure(INVALID, "参会人员最少2人");
		}
		int left = trialDaysLeft(s, c.phone());
		if (left <= 0) {
			throw new Failure(unpaidResult, unpaidReason);
		}
		int id = s.nextId("meetings");
		JSONObject m = new JSONObject();
		m.put("id", id);
		m.put("creator", c.phone());
		m.put("meetingName", name.trim());
		m.put("address", "");
		m.put("lat", 0);
		m.put("lng", 0);
		m.put("startTime", start);
		m.put("endTime", end);
		m.put("meetingType", 1);
		m.put("accessCode", String.valueOf(1000 + id));
		m.put("status", 1);
		m.put("signType", 0);
		m.put("logoFileName", "");
		m.put("logoStoreFileName", "");
		m.put("createTime", MeetingServer.now());
		m.put("updateTime", MeetingServer.now());
		m.put("hiddenBy", new JSONArray());
		m.put("modules", new JSONArray());
		s.table("meetings").put(m);
		int order = 1;
		for (Map.Entry<String, String> e : people.entrySet()) {
			s.table("members").put(new JSONObject().put("id", s.nextId("members")).put("meetingId", id).put("phone", e.getKey())
					.put("realname", e.getValue()).put("gender", "").put("position", "").put("orgName", "")
					.put("orderIndex", String.valueOf(order++)).put("groupId", 0).put("isShowName", 1).put("isShowPhone", 1));
		}
		return left;
	}
}
