package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Call;
import com.galleren.meeting.server.MeetingServer.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Replacement server (see MeetingServer): meeting modules: agenda, files, hotels, meals, seats, weather, lucky draws, groups.
 * Tables, rows by meetingId: agendas, shareFiles, hotels (rooms with their occupants' phones), meals (tables with phones),
 * seatArrangements (items: phone, row, seat), luckyDraws (items) with luckyDrawRecords, sceneries (html); groups and
 * members are the meeting area's; cities carry their weather (now, des, weather[] from today on). Names come from the
 * members table. The creator sees every room, table and seat; others only their own. sendEmail sends nothing: it logs
 * and keeps the mail in sentEmails. Form fields: meetingId, phone, isBackground, emails and fileIds (JSON arrays),
 * luckyDrawId, keyword, lat, lng. Pages: previewHtml?fileStoreName=&fileType= and telematics/v3/weather?location=
 * (the weather.server look-up, answered as that service's JSON).
 */
public class ModuleHandlers implements MeetingServer.Area {

	private static final Pattern EMAIL = Pattern.compile("^[\\w.-]+@[\\w-]+(\\.[\\w-]+)+$");
	private static final String[] WEEK = { "周一", "周二", "周三", "周四", "周五", "周六", "周日" };
	private final Random random = new Random();

	@Override
	public void install(final MeetingServer s) {
		s.register("getAgendas", true, c -> {
			List<JSONObject> l = of(s, "agendas", meeting(s, c));
			Collections.sort(l, (a, b) -> (a.optString("agendaDate") + a.optString("agendaTime"))
					.compareTo(b.optString("agendaDate") + b.optString("agendaTime")));
			return copy(l, "id", "agendaDate", "agendaTime", "agendaProject", "agendaPlace");
		});
		s.register("getShareFiles", true, c -> copy(of(s, "shareFiles", meeting(s, c)), "id", "meetingId", "fileName",
				"fileStoreName", "fileSize", "createTime"));
		s.register("sendEmail", true, c -> {
			JSONObject m = meeting(s, c);
			JSONArray emails = new JSONArray(c.need("emails"));
			JSONArray fileIds = new JSONArray(c.need("fileIds"));
			if (emails.length() == 0 || fileIds.length() == 0) {
				throw new Failure(emails.length() == 0 ? "请输入邮箱地址" : "请选择发送文件");
			}
			for (int i = 0; i < emails.length(); i++) {
				if (!EMAIL.matcher(emails.optString(i)).matches()) {
					throw new Failure("邮箱地址错误: " + emails.optString(i));
				}
			}
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < fileIds.length(); i++) {
				JSONObject f = s.find("shareFiles", "id", fileIds.opt(i));
				if (f == null || f.optInt("meetingId") != m.optInt("id")) {
					throw new Failure("文件不存在");
				}
				names.add(f.optString("fileName"));
			}
			MeetingServer.log("MAIL to " + emails + ": " + names);
			s.table("sentEmails").put(new JSONObject().put("meetingId", m.optInt("id")).put("phone", c.phone())
					.put("emails", emails).put("fileIds", fileIds).put("time", MeetingServer.now()));
			return null;
		});
		s.page("previewHtml", (c, ex) -> {
			String store = String.valueOf(c.str("fileStoreName"));
			String name = null;
			for (String[] t : new String[][] { { "shareFiles", "fileStoreName", "fileName" },
					{ "seatArrangements", "seatImgStoreFileName", "seatImgFileName" }, { "meals", "seatImgFileStoreName", "seatImgFileName" } }) {
				JSONObject o = s.find(t[0], t[1], store);
				name = o == null || name != null || store.isEmpty() ? name : o.optString(t[2]);
			}
			if (name == null) {
				MeetingServer.send(ex, 404, "text/html; charset=UTF-8", "<html><body>文件不存在</body></html>".getBytes(StandardCharsets.UTF_8));
				return;
			}
			boolean picture = "8".equals(c.str("fileType")) || store.endsWith(".png") || store.endsWith(".jpg");
			String html = "<html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body><h3>" + name + "</h3>"
					+ (picture ? "<img src=\"download?downloadFileName=" + store + "\"/>" : "<p>文档预览</p>")
					+ "<a href=\"download?downloadFileName=" + store + "\">下载</a></body></html>";
			MeetingServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		});

		s.register("getHotels", true, c -> {
			JSONObject m = meeting(s, c);
			String only = s.isCreator(m, c.phone()) ? c.str("phone") : c.phone();
			JSONArray a = new JSONArray();
			for (JSONObject h : of(s, "hotels", m)) {
				JSONArray rooms = h.optJSONArray("rooms");
				for (int i = 0; rooms != null && i < rooms.length(); i++) {
					JSONObject r = rooms.optJSONObject(i);
					if (only == null || MeetingServer.contains(r.optJSONArray("phones"), only)) {
						a.put(copy(h, "id", "hotel", "address").put("roomNumber", r.optString("roomNumber"))
								.put("members", members(s, m, r.optJSONArray("phones"))));
					}
				}
			}
			return a;
		});
		s.register("getMeals", true, c -> {
			JSONObject m = meeting(s, c);
			String only = s.isCreator(m, c.phone()) ? c.str("phone") : c.phone();
			JSONArray a = new JSONArray();
			for (JSONObject meal : of(s, "meals", m)) {
				JSONArray tables = meal.optJSONArray("tables");
				for (int i = 0; tables != null && i < tables.length(); i++) {
					JSONObject t = tables.optJSONObject(i);
					if (only == null || MeetingServer.contains(t.optJSONArray("phones"), only)) {
						a.put(copy(meal, "id", "address", "mealMenu", "mealRemark", "mealTime", "mealType", "seatImgFileName",
								"seatImgFileStoreName").put("tableId", t.optInt("tableId")).put("tableNumber", t.optString("tableNumber"))
								.put("members", members(s, m, t.optJSONArray("phones"))));
					}
				}
			}
			return a;
		});
		s.register("querySeatArrangement", true, c -> {
			JSONObject m = meeting(s, c);
			boolean all = s.isCreator(m, c.phone()) && Boolean.parseBoolean(c.str("isBackground"));
			JSONArray a = new JSONArray();
			for (JSONObject seat : of(s, "seatArrangements", m)) {
				JSONObject o = copy(seat, "conferenceRoom", "address", "description", "topics", "seatImgFileName", "seatImgStoreFileName")
						.put("rowNumber", "").put("seatNumber", "");
				JSONArray items = new JSONArray();
				JSONArray src = seat.optJSONArray("items");
				for (int i = 0; src != null && i < src.length(); i++) {
					JSONObject it = src.optJSONObject(i);
					if (all || it.optString("phone").equals(c.phone())) {
						JSONObject member = members(s, m, new JSONArray().put(it.optString("phone"))).getJSONObject(0);
						items.put(member.put("rowNumber", it.optString("rowNumber")).put("seatNumber", it.optString("seatNumber")));
						if (!all) {
							o.put("rowNumber", it.optString("rowNumber")).put("seatNumber", it.optString("seatNumber"));
						}
					}
				}
				if (all || items.length() > 0) {
					a.put(o.put("items", items));
				}
			}
			return a;
		});
		s.register("queryScenery", true, c -> {
			List<JSONObject> l = of(s, "sceneries", meeting(s, c));
			return l.isEmpty() ? "" : l.get(0).optString("html");
		});

		s.register("queryCityByKeyword", false, c -> {
			String keyword = c.need("keyword");
			JSONArray a = new JSONArray();
			for (JSONObject city : s.rows("cities")) {
				String name = city.optString("cityName");
				if (keyword.contains(shortName(name)) || name.contains(keyword)) {
					a.put(copy(city, "cityName"));
				}
			}
			return a;
		});
		s.register("queryCityByLatLng", false, c -> {
			double lat = Double.parseDouble(c.need("lat"));
			double lng = Double.parseDouble(c.need("lng"));
			JSONObject near = null;
			for (JSONObject city : s.rows("cities")) {
				if (near == null || dist(city, lat, lng) < dist(near, lat, lng)) {
					near = city;
				}
			}
			return near == null ? new JSONArray() : new JSONArray().put(copy(near, "cityName"));
		});
		s.page("telematics/v3/weather", (c, ex) -> {
			String location = String.valueOf(c.str("location")).trim();
			LocalDate today = LocalDate.now();
			JSONObject o = new JSONObject().put("date", today.toString());
			JSONObject city = null;
			for (JSONObject row : s.rows("cities")) {
				if (location.length() > 0 && (location.equals(row.optString("cityName")) || location.equals(shortName(row.optString("cityName"))))) {
					city = row;
				}
			}
			if (city == null) {
				o.put("error", -3).put("status", "No result available");
			} else {
				JSONArray days = new JSONArray();
				JSONArray src = city.optJSONArray("weather");
				for (int i = 0; src != null && i < src.length(); i++) {
					LocalDate d = today.plusDays(i);
					String date = WEEK[d.getDayOfWeek().getValue() - 1]
							+ (i == 0 ? String.format(" %02d月%02d日 (实时：%s℃)", d.getMonthValue(), d.getDayOfMonth(), city.optString("now")) : "");
					days.put(copy(src.optJSONObject(i), "weather", "temperature", "wind").put("date", date));
				}
				JSONObject index = new JSONObject().put("title", "穿衣").put("tipt", "穿衣指数").put("des", city.optString("des"));
				o.put("error", 0).put("status", "success").put("results", new JSONArray().put(new JSONObject()
						.put("currentCity", city.optString("cityName")).put("index", new JSONArray().put(index)).put("weather_data", days)));
			}
			MeetingServer.send(ex, 200, "application/json; charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
		});

		s.register("queryLuckyDraws", true, c -> {
			JSONObject m = meeting(s, c);
			JSONArray a = new JSONArray();
			for (JSONObject d : of(s, "luckyDraws", m)) {
				List<JSONObject> records = records(s, d.optInt("id"));
				JSONArray items = new JSONArray();
				JSONArray src = d.optJSONArray("items");
				for (int i = 0; src != null && i < src.length(); i++) {
					JSONObject it = src.optJSONObject(i);
					items.put(copy(it, "id", "name", "description", "level", "number").put("luckyDrawId", d.optInt("id"))
							.put("status", left(it, records) > 0 ? 1 : 0));
				}
				a.put(copy(d, "id", "meetingId", "startTime", "endTime", "description", "isRepeat").put("items", items)
						.put("records", copy(records, "id", "meetingId", "luckyDrawId", "itemId", "phone", "winner")));
			}
			return a;
		});
		s.register("pickPrize", true, c -> {
			JSONObject m = meeting(s, c);
			JSONObject d = s.find("luckyDraws", "id", c.needInt("luckyDrawId"));
			if (d == null || d.optInt("meetingId") != m.optInt("id")) {
				throw new Failure("抽奖不存在");
			}
			if (s.member(m.optInt("id"), c.phone()) == null) {
				throw new Failure("只有参会人员可以抽奖");
			}
			String now = MeetingServer.now();
			if (now.compareTo(d.optString("startTime")) < 0 || now.compareTo(d.optString("endTime")) > 0) {
				throw new Failure(now.compareTo(d.optString("startTime")) < 0 ? "抽奖尚未开始" : "抽奖已结束");
			}
			List<JSONObject> records = records(s, d.optInt("id"));
			for (JSONObject r : records) {
				if (c.phone().equals(r.optString("phone"))) {
					throw new Failure("您已参与过抽奖");
				}
			}
			List<JSONObject> prizes = new ArrayList<JSONObject>();
			JSONArray items = d.optJSONArray("items");
			for (int i = 0; items != null && i < items.length(); i++) {
				for (int n = left(items.optJSONObject(i), records); n > 0; n--) {
					prizes.add(items.optJSONObject(i));
				}
			}
			if (prizes.isEmpty()) {
				throw new Failure("奖品已抽完");
			}
			JSONObject r = new JSONObject().put("id", s.nextId("luckyDrawRecords")).put("meetingId", m.optInt("id"))
					.put("luckyDrawId", d.optInt("id")).put("itemId", prizes.get(random.nextInt(prizes.size())).optInt("id"))
					.put("phone", c.phone()).put("winner", 1);
			s.table("luckyDrawRecords").put(r);
			return r;
		});

		s.register("getMeetingGroups", true, c -> copy(groups(s, meeting(s, c), null), "groupId", "groupName"));
		s.register("getSelfMeetingGroup", true, c -> {
			JSONObject m = meeting(s, c);
			JSONObject member = s.member(m.optInt("id"), c.phone());
			return copy(member == null ? new ArrayList<JSONObject>() : groups(s, m, member.optInt("groupId")), "groupId", "groupName");
		});
	}

	private static JSONObject meeting(MeetingServer s, Call c) throws Failure {
		return s.relatedMeeting(c.needInt("meetingId"), c.phone());
	}

	/** the rows of table that belong to the meeting */
	private static List<JSONObject> of(MeetingServer s, String table, JSONObject m) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : s.rows(table)) {
			if (o.optInt("meetingId") == m.optInt("id")) {
				l.add(o);
			}
		}
		return l;
	}

	private static List<JSONObject> groups(MeetingServer s, JSONObject m, Integer groupId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject g : of(s, "groups", m)) {
			if (groupId == null || groupId == g.optInt("groupId")) {
				l.add(g);
			}
		}
		return l;
	}

	private static List<JSONObject> records(MeetingServer s, int luckyDrawId) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : s.rows("luckyDrawRecords")) {
			if (r.optInt("luckyDrawId") == luckyDrawId) {
				l.add(r);
			}
		}
		return l;
	}

	/** how many of the prize item are not yet won */
	private static int left(JSONObject item, List<JSONObject> records) {
		int n = item.optInt("number");
		for (JSONObject r : records) {
			if (r.optInt("itemId") == item.optInt("id") && r.optInt("winner") == 1) {
				n--;
			}
		}
		return n;
	}

	/** phones as the app's MealMemberVo reads them: memberId, phone, realname */
	private static JSONArray members(MeetingServer s, JSONObject m, JSONArray phones) throws JSONException {
		JSONArray a = new JSONArray();
		for (int i = 0; phones != null && i < phones.length(); i++) {
			String phone = phones.optString(i);
			JSONObject member = s.member(m.optInt("id"), phone);
			JSONObject user = s.user(phone);
			a.put(new JSONObject().put("memberId", member == null ? 0 : member.optInt("id")).put("phone", phone)
					.put("realname", member != null ? member.optString("realname") : user == null ? "" : user.optString("realname")));
		}
		return a;
	}

	private static JSONObject copy(JSONObject o, String... keys) throws JSONException {
		JSONObject r = new JSONObject();
		for (String k : keys) {
			r.put(k, o.opt(k) == null ? "" : o.opt(k));
		}
		return r;
	}

	private static JSONArray copy(List<JSONObject> l, String... keys) throws JSONException {
		JSONArray a = new JSONArray();
		for (JSONObject o : l) {
			a.put(copy(o, keys));
		}
		return a;
	}

	/** 北京市 → 北京 */
	private static String shortName(String name) {
		return name.length() > 2 && (name.endsWith("市") || name.endsWith("省")) ? name.substring(0, name.length() - 1) : name;
	}

	private static double dist(JSONObject city, double lat, double lng) {
		double dLat = city.optDouble("lat") - lat;
		double dLng = city.optDouble("lng") - lng;
		return dLat * dLat + dLng * dLng;
	}
}
