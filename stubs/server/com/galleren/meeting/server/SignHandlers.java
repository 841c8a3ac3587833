package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Call;
import com.galleren.meeting.server.MeetingServer.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Replacement server (see MeetingServer): sign-in, meeting creation, phone-meeting start.
 * A member of a meeting in progress signs in once ("signs": meetingId, phone, type 1 GPS / 2 QR): by
 * location (sign: lng, lat) within SIGN_DISTANCE metres of the meeting's lat/lng when its signType
 * is 1, or by the meeting's qrCode (signByQrcode: qrCode) when it is 2.
 * createMeeting takes meetingName, description, startTime / endTime ("yyyy-MM-dd HH:mm"), lng, lat,
 * address, memberIds (member rows of meetings the caller sees) and config (phone -> name): a
 * published scene meeting with location sign-in.
 * Starting a phone meeting (the IVR bridge is a stand-in: it marks the meeting started, no call is
 * placed) is billed as ContactHandlers bills creating one: free within the trial (answers the days
 * left); past it _v2 answers 7 (to be confirmed), _v3 starts on a balance (one that a test set: billing is a
 * stand-in, nothing is ever paid) and the others answer unpaid.
 */
public class SignHandlers implements MeetingServer.Area {

	static final int SIGN_DISTANCE = 500;

	@Override
	public void install(final MeetingServer s) {
		s.register("sign", true, c -> {
			JSONObject m = attend(s, c, s.relatedMeeting(c.needInt("meetingId"), c.phone()), 1, "该会议不支持定位签到");
			double lat = Double.parseDouble(c.need("lat"));
			double lng = Double.parseDouble(c.need("lng"));
			long d = Math.round(distance(lat, lng, m.optDouble("lat"), m.optDouble("lng")));
			if (d > SIGN_DISTANCE) {
				throw new Failure("你距离会议地点约" + d + "米,不在签到范围内");
			}
			return signIn(s, m, c.phone(), 1).put("lat", lat).put("lng", lng);
		});
		s.register("signByQrcode", true, c -> {
			String code = c.need("qrCode");
			JSONObject m = s.find("meetings", "qrCode", code);
			if (m == null || !s.isRelated(m, c.phone())) {
				throw new Failure("无效的签到二维码");
			}
			return signIn(s, attend(s, c, m, 2, "该会议不支持扫码签到"), c.phone(), 2);
		});
		s.register("isAlreadySign", true, c -> signOf(s, s.relatedMeeting(c.needInt("meetingId"), c.phone()).optInt("id"), c.phone()) != null);
		s.register("queryMeetingSignSetting", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			return new JSONObject().put("meetingId", m.optInt("id")).put("signType", m.optInt("signType")).put("lat", m.optDouble("lat", 0))
					.put("lng", m.optDouble("lng", 0)).put("distance", SIGN_DISTANCE);
		});

		s.register("createMeeting", true, c -> {
			String name = c.need("meetingName");
			String start = minutes(c.need("startTime"));
			String end = minutes(c.need("endTime"));
			if (end.compareTo(start) < 0) {
				throw new Failure("会议结束时间不能小于开始时间");
			}
			if (end.compareTo(MeetingServer.now()) < 0) {
				throw new Failure("会议结束时间不能小于当前时间");
			}
			Map<String, String> people = people(s, c);
			int id = s.nextId("meetings");
			JSONObject m = new JSONObject();
			m.put("id", id);
			m.put("creator", c.phone());
			m.put("meetingName", name);
			m.put("description", c.str("description") == null ? "" : c.str("description"));
			m.put("address", c.need("address"));
			m.put("lat", Double.parseDouble(c.need("lat")));
			m.put("lng", Double.parseDouble(c.need("lng")));
			m.put("startTime", start);
			m.put("endTime", end);
			m.put("meetingType", 0);
			m.put("accessCode", String.valueOf(1000 + id));
			m.put("status", 1);
			m.put("signType", 1);
			m.put("qrCode", "MEETING-" + id + "-" + UUID.randomUUID().toString().substring(0, 6));
			m.put("logoFileName", "");
			m.put("logoStoreFileName", "");
			m.put("createTime", MeetingServer.now());
			m.put("updateTime", MeetingServer.now());
			m.put("hiddenBy", new JSONArray());
			JSONArray modules = new JSONArray();
			String[][] types = { { "SHARED_BASE_INFO", "会议信息", "clock" }, { "SHARED_MEMBER", "参会人员", "count" }, { "SHARED_MAP", "地图", "location" } };
			int moduleId = nextModuleId(s);
			for (int i = 0; i < types.length; i++) {
				modules.put(new JSONObject().put("id", moduleId + i).put("moduleId", i + 1).put("moduleType", types[i][0])
						.put("moduleName", types[i][1]).put("isEnabled", 1).put("icon", types[i][2]));
			}
			m.put("modules", modules);
			s.table("meetings").put(m);
			int order = 1;
			for (Map.Entry<String, String> e : people.entrySet()) {
				s.table("members").put(new JSONObject().put("id", s.nextId("members")).put("meetingId", id).put("phone", e.getKey())
						.put("realname", e.getValue()).put("gender", "").put("position", "").put("orgName", "")
						.put("orderIndex", String.valueOf(order++)).put("groupId", 0).put("isShowName", 1).put("isShowPhone", 1));
			}
			return MeetingHandlers.meetingJson(s, m, c.phone());
		});

		s.register("startIvrMeeting_v2", true, c -> startIvr(s, c, ContactHandlers.CONFIRM, ContactHandlers.TRIAL_OVER, false));
		s.register("startIvrMeeting_v3", true, c -> startIvr(s, c, MeetingServer.FAILED, ContactHandlers.UNPAID, true));
		s.register("startIvrMeeting", true, c -> startIvr(s, c, MeetingServer.FAILED, ContactHandlers.UNPAID, false));

		s.register("queryMeetingNewer", true, c -> {
			String b = c.str("belong");
			int lastId = c.integer("lastId", 0);
			JSONArray a = new JSONArray();
			for (JSONObject m : MeetingHandlers.userMeetings(s, c.phone(), b == null || b.length() == 0 ? null : Boolean.valueOf(b), false)) {
				if (m.optInt("id") > lastId && a.length() < c.integer("pageSize", 20)) {
					a.put(MeetingHandlers.meetingJson(s, m, c.phone()));
				}
			}
			return a;
		});
	}

	/** the meeting, if the caller may sign in to it now in the way signType */
	private static JSONObject attend(MeetingServer s, Call c, JSONObject m, int signType, String wrongType) throws Failure {
		if (s.member(m.optInt("id"), c.phone()) == null) {
			throw new Failure("你不是该会议的参会人员");
		}
		if (m.optInt("signType") != signType) {
			throw new Failure(wrongType);
		}
		if (MeetingHandlers.realStatus(m) != 2) {
			throw new Failure("会议不在进行中,不能签到");
		}
		if (signOf(s, m.optInt("id"), c.phone()) != null) {
			throw new Failure("你已签过到");
		}
		return m;
	}

	private static JSONObject signIn(MeetingServer s, JSONObject m, String phone, int type) throws JSONException {
		JSONObject o = new JSONObject().put("id", s.nextId("signs")).put("meetingId", m.optInt("id")).put("phone", phone).put("type", type)
				.put("signTime", MeetingServer.now());
		s.table("signs").put(o);
		return o;
	}

	private static JSONObject signOf(MeetingServer s, int meetingId, String phone) {
		for (JSONObject o : s.rows("signs")) {
			if (o.optInt("meetingId") == meetingId && phone.equals(o.optString("phone"))) {
				return o;
			}
		}
		return null;
	}

	/** metres between two points (haversine) */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** "yyyy-MM-dd HH:mm" as the server keeps times */
	private static String minutes(String time) throws Failure {
		if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}(:\\d{2})?")) {
			throw new Failure("时间格式错误");
		}
		return time.length() == 16 ? time + ":00" : time;
	}

	/** phone -> name: the members named by memberIds (in meetings the caller sees), then the config map */
	private static Map<String, String> people(MeetingServer s, Call c) throws Failure {
		Map<String, String> p = new LinkedHashMap<String, String>();
		try {
			JSONArray ids = new JSONArray(c.str("memberIds") == null ? "[]" : c.str("memberIds"));
			for (JSONObject o : s.rows("members")) {
				JSONObject meeting = s.meeting(o.optInt("meetingId"));
				if (MeetingServer.contains(ids, o.optInt("id")) && meeting != null && s.isRelated(meeting, c.phone())
						&& !c.phone().equals(o.optString("phone"))) {
					p.put(o.optString("phone"), o.optString("realname"));
				}
			}
			JSONObject others = new JSONObject(c.str("config") == null ? "{}" : c.str("config"));
			for (Iterator<String> it = others.keys(); it.hasNext();) {
				String phone = it.next();
				if (!p.containsKey(phone) && !c.phone().equals(phone)) {
					p.put(phone, others.optString(phone));
				}
			}
		} catch (JSONException e) {
			throw new Failure("参数错误");
		}
		return p;
	}

	private static int nextModuleId(MeetingServer s) {
		int max = 0;
		for (JSONObject m : s.rows("meetings")) {
			JSONArray a = m.optJSONArray("modules");
			for (int i = 0; a != null && i < a.length(); i++) {
				max = Math.max(max, a.optJSONObject(i).optInt("id"));
			}
		}
		return max + 1;
	}

	/** the IVR bridge stand-in: marks the owner's phone meeting started, within the free trial or, fromBalance, on a balance */
	private static Object startIvr(MeetingServer s, Call c, int unpaidResult, String unpaidReason, boolean fromBalance) throws Exception {
		JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
		if (!s.isCreator(m, c.phone())) {
			throw new Failure("只有会议创建者可以开始会议");
		}
		int type = m.optInt("meetingType");
		if (type == 0 || type == 2 || type == 11 || type == 12) {
			throw new Failure("现场会议不能开始电话会议");
		}
		int status = m.optInt("status");
		if (status != 1 || MeetingHandlers.realStatus(m) == 3) {
			throw new Failure(status == 0 ? "会议未发布" : status == 2 ? "会议已开始" : status == 4 ? "会议已取消" : "会议已结束");
		}
		int left = ContactHandlers.trialDaysLeft(s, c.phone());
		if (left <= 0 && !(fromBalance && c.user.optDouble("balance", 0) > 0)) {
			throw new Failure(unpaidResult, unpaidReason);
		}
		m.put("status", 2);
		m.put("updateTime", MeetingServer.now());
		MeetingServer.log("IVR bridge (stand-in): meeting " + m.optInt("id") + " started, no call placed");
		return left;
	}
}
