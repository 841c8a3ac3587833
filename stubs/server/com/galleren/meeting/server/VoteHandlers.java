package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Call;
import com.galleren.meeting.server.MeetingServer.Failure;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement server (see MeetingServer): votes, questionnaires, cost records.
 * votes {id, meetingId, title, type 0 single / 1 multiple / 2 text, markingContent "A|B|C"} and voteResults {id,
 * meetingId, voteId, phone, markingContent "0|1|0", type, submitTime}: one result per user and vote, one flag per
 * option (a text vote sends none). questionnaires {id, meetingId, subject, description, createTime, closeTime,
 * status}, subjects {id, questionId, title, type, marking, markingContent, blankContent} and answers {id, questionId,
 * subjectId, phone, markingContent, blankContent}: one answer set per user and questionnaire, one answer per subject,
 * none after closeTime. consumeRecords {id, meetingId, phone, startTime, endTime, fee}: the lines of a meeting, seen by
 * its creator, grouped by the month they started in.
 * Form fields as MessageService sends them: meetingId, voteId + optionId, voteIds + optionIds (JSON arrays),
 * questionnaireId, subjectId + optionId + optionValue, subjectIds + optionIds + optionValues (JSON arrays), year +
 * month (1..12) + flag (0: that month, else the months before it). queryQuestions answers with the logged-in user's
 * answers only.
 */
public class VoteHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
		s.register("queryVotes", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			JSONArray a = new JSONArray();
			for (JSONObject v : children(s, "votes", "meetingId", m.optInt("id"))) {
				JSONObject o = new JSONObject(v.toString());
				o.put("results", new JSONArray(children(s, "voteResults", "voteId", v.optInt("id"))));
				a.put(o);
			}
			return a;
		});
		s.register("postVote", true, c -> {
			JSONObject v = vote(s, c, c.needInt("voteId"), c.str("optionId"));
			return voted(s, c, v, c.str("optionId"));
		});
		s.register("postVotes", true, c -> {
			JSONArray ids = array(c, "voteIds");
			JSONArray flags = array(c, "optionIds");
			if (ids.length() == 0 || ids.length() != flags.length()) {
				throw new Failure("参数错误 optionIds");
			}
			List<JSONObject> votes = new ArrayList<JSONObject>();
			for (int i = 0; i < ids.length(); i++) {
				votes.add(vote(s, c, ids.optInt(i), flags.optString(i)));
			}
			JSONArray a = new JSONArray();
			for (int i = 0; i < votes.size(); i++) {
				a.put(voted(s, c, votes.get(i), flags.optString(i)));
			}
			return a;
		});
		s.register("queryVoteStatistics", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			JSONArray a = new JSONArray();
			for (JSONObject v : children(s, "votes", "meetingId", m.optInt("id"))) {
				a.put(statistics(v, children(s, "voteResults", "voteId", v.optInt("id"))));
			}
			return a;
		});

		s.register("queryQuestions", true, c -> {
			JSONObject m = s.relatedMeeting(c.needInt("meetingId"), c.phone());
			JSONArray a = new JSONArray();
			for (JSONObject q : children(s, "questionnaires", "meetingId", m.optInt("id"))) {
				JSONObject o = new JSONObject(q.toString());
				o.put("questions", new JSONArray(children(s, "subjects", "questionId", q.optInt("id"))));
				o.put("answers", new JSONArray(answers(s, q, c.phone())));
				a.put(o);
			}
			return a;
		});
		s.register("answerQuestion", true, c -> {
			JSONObject q = questionnaire(s, c, true);
			JSONObject sub = subject(q, s, c.needInt("subjectId"), c.str("optionId"));
			for (JSONObject r : answers(s, q, c.phone())) {
				if (r.optInt("subjectId") == sub.optInt("id")) {
					throw new Failure("您已经回答过该题");
				}
			}
			return answered(s, c, sub, c.str("optionId"), c.str("optionValue"));
		});
		s.register("answerQuestions", true, c -> {
			JSONObject q = questionnaire(s, c, true);
			if (!answers(s, q, c.phone()).isEmpty()) {
				throw new Failure("您已经提交过该问卷");
			}
			JSONArray ids = array(c, "subjectIds");
			JSONArray flags = array(c, "optionIds");
			JSONArray values = array(c, "optionValues");
			if (ids.length() == 0 || ids.length() != flags.length() || ids.length() != values.length()) {
				throw new Failure("参数错误 optionIds");
			}
			List<JSONObject> subs = new ArrayList<JSONObject>();
			for (int i = 0; i < ids.length(); i++) {
				subs.add(subject(q, s, ids.optInt(i), flags.optString(i)));
			}
			JSONArray a = new JSONArray();
			for (int i = 0; i < subs.size(); i++) {
				a.put(answered(s, c, subs.get(i), flags.optString(i), values.optString(i)));
			}
			return a;
		});
		s.register("queryQuestionPaperStatistics", true, c -> {
			JSONObject q = questionnaire(s, c, false);
			JSONArray items = new JSONArray();
			for (JSONObject sub : children(s, "subjects", "questionId", q.optInt("id"))) {
				items.put(statistics(sub, children(s, "answers", "subjectId", sub.optInt("id"))));
			}
			return new JSONObject().put("title", q.optString("subject")).put("items", items);
		});

		s.register("queryConsumeRecordsV2", true, c -> {
			int month = c.needInt("month");
			if (month < 1 || month > 12) {
				throw new Failure("参数错误 month");
			}
			String target = String.format("%04d-%02d", c.needInt("year"), month);
			boolean thisMonth = c.integer("flag", 0) == 0;
			// month "yyyy-MM" -> meeting id -> its lines that started in that month
			TreeMap<String, Map<Integer, List<JSONObject>>> months = new TreeMap<String, Map<Integer, List<JSONObject>>>();
			for (JSONObject r : s.rows("consumeRecords")) {
				JSONObject m = s.meeting(r.optInt("meetingId"));
				String ym = r.optString("startTime").substring(0, 7);
				if (m == null || !s.isCreator(m, c.phone()) || (thisMonth ? !ym.equals(target) : ym.compareTo(target) >= 0)) {
					continue;
				}
				Map<Integer, List<JSONObject>> byMeeting = months.get(ym);
				if (byMeeting == null) {
					months.put(ym, byMeeting = new LinkedHashMap<Integer, List<JSONObject>>());
				}
				if (!byMeeting.containsKey(m.optInt("id"))) {
					byMeeting.put(m.optInt("id"), new ArrayList<JSONObject>());
				}
				byMeeting.get(m.optInt("id")).add(r);
			}
			JSONArray a = new JSONArray();
			for (Map.Entry<String, Map<Integer, List<JSONObject>>> e : months.descendingMap().entrySet()) {
				JSONArray items = new JSONArray();
				for (Map.Entry<Integer, List<JSONObject>> lines : e.getValue().entrySet()) {
					String start = null;
					String end = null;
					BigDecimal fee = BigDecimal.ZERO;
					for (JSONObject r : lines.getValue()) {
						start = start == null || r.optString("startTime").compareTo(start) < 0 ? r.optString("startTime") : start;
						end = end == null || r.optString("endTime").compareTo(end) > 0 ? r.optString("endTime") : end;
						fee = fee.add(new BigDecimal(r.optString("fee")));
					}
					items.put(new JSONObject().put("meetingId", lines.getKey())
							.put("meetingName", s.meeting(lines.getKey()).optString("meetingName"))
							.put("startTime", start).put("endTime", end).put("fee", money(fee)));
				}
				a.put(new JSONObject().put("month", Integer.parseInt(e.getKey().substring(5))).put("items", items));
			}
			return a;
		});
		s.register("queryConsumeItemRecords", true, c -> {
			JSONObject m = s.meeting(c.needInt("meetingId"));
			if (m == null || !s.isCreator(m, c.phone())) {
				throw new Failure("会议不存在");
			}
			JSONArray a = new JSONArray();
			for (JSONObject r : children(s, "consumeRecords", "meetingId", m.optInt("id"))) {
				a.put(new JSONObject().put("phone", r.optString("phone")).put("fee", money(new BigDecimal(r.optString("fee"))))
						.put("startTime", r.optString("startTime")).put("endTime", r.optString("endTime")));
			}
			return a;
		});
	}

	static List<JSONObject> children(MeetingServer s, String table, String key, int id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : s.rows(table)) {
			if (o.optInt(key) == id) {
				l.add(o);
			}
		}
		return l;
	}

	static JSONArray array(Call c, String name) throws Failure {
		try {
			return new JSONArray(c.need(name));
		} catch (JSONException e) {
			throw new Failure("参数错误 " + name);
		}
	}

	/** the vote of the meeting sent, with flags fit for it; refused once the user voted */
	static JSONObject vote(MeetingServer s, Call c, int voteId, String flags) throws Failure {
		JSONObject v = s.find("votes", "id", voteId);
		s.relatedMeeting(c.needInt("meetingId"), c.phone());
		if (v == null || v.optInt("meetingId") != c.needInt("meetingId")) {
			throw new Failure("投票不存在");
		}
		for (JSONObject r : children(s, "voteResults", "voteId", voteId)) {
			if (c.phone().equals(r.optString("phone"))) {
				throw new Failure("您已经投过票了");
			}
		}
		checkFlags(v, flags);
		return v;
	}

	static JSONObject voted(MeetingServer s, Call c, JSONObject v, String flags) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("id", s.nextId("voteResults"));
		r.put("meetingId", v.optInt("meetingId"));
		r.put("voteId", v.optInt("id"));
		r.put("phone", c.phone());
		r.put("markingContent", flags == null ? "" : flags);
		r.put("type", v.optInt("type"));
		r.put("submitTime", MeetingServer.now());
		s.table("voteResults").put(r);
		return r;
	}

	/** single choice: exactly one "1" among one flag per option; multiple: at least one; text: no flags */
	static void checkFlags(JSONObject item, String flags) throws Failure {
		if (item.optInt("type") == 2) {
			return;
		}
		String[] options = item.optString("markingContent").split("\\|");
		String[] f = flags == null ? new String[0] : flags.split("\\|", -1);
		int ones = 0;
		for (String x : f) {
			if (!x.equals("0") && !x.equals("1")) {
				throw new Failure("请选择选项");
			}
			ones += x.equals("1") ? 1 : 0;
		}
		if (f.length != options.length || ones == 0 || (item.optInt("type") == 0 && ones != 1)) {
			throw new Failure("请选择选项");
		}
	}

	/** the questionnaire sent, in a meeting of the user; open: refused after its closeTime */
	static JSONObject questionnaire(MeetingServer s, Call c, boolean open) throws Failure {
		JSONObject q = s.find("questionnaires", "id", c.needInt("questionnaireId"));
		if (q == null || !s.isRelated(s.meeting(q.optInt("meetingId")), c.phone())) {
			throw new Failure("问卷不存在");
		}
		if (open && q.optString("closeTime").length() > 0 && MeetingServer.now().compareTo(q.optString("closeTime")) > 0) {
			throw new Failure("问卷已截止");
		}
		return q;
	}

	static JSONObject subject(JSONObject q, MeetingServer s, int subjectId, String flags) throws Failure {
		JSONObject sub = s.find("subjects", "id", subjectId);
		if (sub == null || sub.optInt("questionId") != q.optInt("id")) {
			throw new Failure("题目不存在");
		}
		checkFlags(sub, flags);
		return sub;
	}

	static List<JSONObject> answers(MeetingServer s, JSONObject q, String phone) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject r : children(s, "answers", "questionId", q.optInt("id"))) {
			if (phone.equals(r.optString("phone"))) {
				l.add(r);
			}
		}
		return l;
	}

	static JSONObject answered(MeetingServer s, Call c, JSONObject sub, String flags, String text) throws JSONException {
		JSONObject r = new JSONObject();
		r.put("id", s.nextId("answers"));
		r.put("questionId", sub.optInt("questionId"));
		r.put("subjectId", sub.optInt("id"));
		r.put("phone", c.phone());
		r.put("markingContent", flags == null ? "" : flags);
		r.put("blankContent", text == null ? "" : text);
		s.table("answers").put(r);
		return r;
	}

	/**
	 * {title, type, items: [{content, chooseCount, total, percentage}]}: per option the results that chose it; for a
	 * text subject per answered text. total: the results given, percentage: chooseCount of total, 0..100.
	 */
	static JSONObject statistics(JSONObject item, List<JSONObject> results) throws JSONException {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		if (item.optInt("type") != 2) {
			String[] options = item.optString("markingContent").split("\\|");
			for (String o : options) {
				counts.put(o, 0);
			}
			for (JSONObject r : results) {
				String[] f = r.optString("markingContent").split("\\|");
				for (int i = 0; i < options.length && i < f.length; i++) {
					counts.put(options[i], counts.get(options[i]) + (f[i].equals("1") ? 1 : 0));
				}
			}
		} else {
			for (JSONObject r : results) {
				String text = r.optString("blankContent");
				if (text.length() > 0) {
					counts.put(text, counts.containsKey(text) ? counts.get(text) + 1 : 1);
				}
			}
		}
		JSONArray items = new JSONArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			double percentage = results.isEmpty() ? 0 : Math.round(e.getValue() * 1000.0 / results.size()) / 10.0;
			items.put(new JSONObject().put("content", e.getKey()).put("chooseCount", e.getValue())
					.put("total", results.size()).put("percentage", percentage));
		}
		return new JSONObject().put("title", item.optString("title")).put("type", item.optInt("type")).put("items", items);
	}

	static String money(BigDecimal fee) {
		return fee.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}
}
