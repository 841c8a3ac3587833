package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Call;
import com.galleren.meeting.server.MeetingServer.Failure;
import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Replacement server (see MeetingServer): feedback, promotions, the app's newest version, the web pages the app opens, billing.
 * advices {id, phone, kind advice|feedback, content, createTime}; promotions {promotionId, promotionTitle, promotionContent,
 * isDelete}; appVersions {versionNumber, fileName, fileStoreName, versionDescription}: queryAppVersion answers the highest
 * versionNumber, its file is served by download. Pages (plain HTML, the user of the session cookie): account, business,
 * switchIdentity (?identityId= sets the identity cookie), meetingModule?module=scenery|custom&amp;meetingId=[&amp;moduleId=]
 * (scenery lists the meeting's sceneries). Billing is a stand-in that answers unpaid: nothing is ever paid, so the balance is the user's
 * "balance" (0 unless a test set it), chargeRecords stay as they are and createOrder makes an unpaid order.
 */
public class ShellHandlers implements MeetingServer.Area {

	private static final String[][] MODULES = { { "scenery", "SHARED_SCENERY" }, { "custom", "CUSTOM" } };

	@Override
	public void install(final MeetingServer s) {
		s.register("postAdvice", true, c -> advice(s, c, "advice", c.str("advice")));
		s.register("postFeedback", true, c -> advice(s, c, "feedback", c.str("comment")));
		s.register("savePromotion", true, c -> new JSONArray(s.rows("promotions")));
		s.register("queryActivityInfo", true, c -> {
			JSONArray a = new JSONArray();
			for (JSONObject p : s.rows("promotions")) {
				if (p.optInt("isDelete") == 0) {
					a.put(p);
				}
			}
			return a;
		});
		s.register("queryAppVersion", false, c -> {
			JSONObject newest = null;
			for (JSONObject v : s.rows("appVersions")) {
				if (newest == null || compareVersion(v.optString("versionNumber"), newest.optString("versionNumber")) > 0) {
					newest = v;
				}
			}
			if (newest == null) {
				throw new Failure("没有版本信息");
			}
			return newest;
		});

		s.register("getAccountFee", true, c -> new JSONObject().put("phone", c.phone()).put("balance", c.user.optDouble("balance", 0)));
		s.register("queryChargeRecordsV2", true, c -> {
			int pageNo = Math.max(1, c.integer("pageNo", 1));
			int pageSize = Math.max(1, c.integer("pageSize", 20));
			JSONArray a = new JSONArray();
			int n = 0;
			for (JSONObject r : s.rows("chargeRecords")) {
				if (c.phone().equals(r.optString("rechargePhone")) && n++ >= (pageNo - 1) * pageSize && a.length() < pageSize) {
					a.put(r);
				}
			}
			return a;
		});
		s.register("createOrder", true, c -> {
			int meetingId = c.integer("meetingId", 0);
			if (meetingId > 0) {
				s.relatedMeeting(meetingId, c.phone());
			}
			JSONObject o = new JSONObject();
			int id = s.nextId("orders");
			o.put("id", id);
			o.put("orderNum", String.format("%s%06d", c.phone(), id));
			o.put("phone", c.phone());
			o.put("meetingId", meetingId);
			o.put("itemId", c.needInt("itemId"));
			o.put("subItemId", c.str("subItemId") == null ? "" : c.str("subItemId"));
			o.put("status", "未支付");
			o.put("createTime", MeetingServer.now());
			s.table("orders").put(o);
			return o;
		});
		s.register("getBonusMoney", true, c -> {
			double bonus = 0;
			for (JSONObject r : s.rows("chargeRecords")) {
				if (c.phone().equals(r.optString("rechargePhone")) && "已支付".equals(r.optString("rechargeStatus"))) {
					bonus += r.optDouble("bonusFee", 0);
				}
			}
			return new JSONObject().put("meetingId", c.integer("meetingId", 0)).put("bonusMoney", bonus);
		});

		s.page("account", page((c, ex, b) -> {
			b.append(row("手机号", c.phone())).append(row("姓名", c.user.optString("realname")))
					.append(row("邮箱", c.user.optString("email"))).append(row("当前身份", identity(c).optString("name")))
					.append(row("账户余额", String.format("%.2f元", c.user.optDouble("balance", 0)))).append("<h2>充值记录</h2><ul>");
			for (JSONObject r : s.rows("chargeRecords")) {
				if (c.phone().equals(r.optString("rechargePhone"))) {
					b.append("<li>").append(esc(r.optString("rechargeDate") + " " + r.optString("rechargeMoney") + "元 "
							+ r.optString("rechargeStatus"))).append("</li>");
				}
			}
			b.append("</ul><p><a href=\"business?phone=").append(esc(c.phone())).append("\">充值</a></p>");
			return "我的账户";
		}));
		s.page("business", page((c, ex, b) -> {
			b.append(row("账户余额", String.format("%.2f元", c.user.optDouble("balance", 0)))).append("<h2>优惠活动</h2><ul>");
			for (JSONObject p : s.rows("promotions")) {
				if (p.optInt("isDelete") == 0) {
					b.append("<li>").append(esc(p.optString("promotionTitle") + ": " + p.optString("promotionContent"))).append("</li>");
				}
			}
			b.append("</ul><h2>我的订单</h2><ul>");
			for (JSONObject o : s.rows("orders")) {
				if (c.phone().equals(o.optString("phone"))) {
					b.append("<li>").append(esc(o.optString("orderNum") + " " + o.optString("status"))).append("</li>");
				}
			}
			b.append("</ul><p>在线支付暂未开通</p>");
			return "业务办理";
		}));
		s.page("switchIdentity", page((c, ex, b) -> {
			JSONObject current = identity(c);
			JSONArray ids = c.user.optJSONArray("identities");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (String.valueOf(ids.optJSONObject(i).optInt("id")).equals(c.str("identityId"))) {
					current = ids.optJSONObject(i);
					ex.getResponseHeaders().add("Set-Cookie", "identity=" + current.optInt("id") + "; Path=/meeting");
				}
			}
			b.append("<ul>");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				JSONObject o = ids.optJSONObject(i);
				b.append("<li>").append(o == current ? esc(o.optString("name")) + "(当前身份)"
						: "<a href=\"switchIdentity?identityId=" + o.optInt("id") + "\">" + esc(o.optString("name")) + "</a>")
						.append("</li>");
			}
			b.append("</ul>");
			return "切换身份";
		}));
		s.page("meetingModule", page((c, ex, b) -> {
			JSONObject m = s.meeting(c.integer("meetingId", 0));
			String module = String.valueOf(c.str("module"));
			String type = null;
			for (String[] t : MODULES) {
				type = t[0].equals(module) ? t[1] : type;
			}
			JSONObject mod = null;
			JSONArray mods = m == null ? null : m.optJSONArray("modules");
			for (int i = 0; mods != null && i < mods.length(); i++) {
				JSONObject o = mods.optJSONObject(i);
				if (o.optString("moduleType").equals(type) && (!"CUSTOM".equals(type) || o.optInt("moduleId") == c.integer("moduleId", 0))) {
					mod = o;
				}
			}
			if (m == null || !s.isRelated(m, c.phone())) {
				return "会议不存在";
			}
			if (type == null || (mod == null && "CUSTOM".equals(type))) {
				return "模块不存在";
			}
			b.append("<h2>").append(esc(m.optString("meetingName"))).append("</h2>");
			if (mod != null && mod.has("content")) {
				b.append("<div>").append(esc(mod.optString("content"))).append("</div>");
			}
			b.append("<ul>");
			if ("scenery".equals(module)) {
				for (JSONObject v : children(s, "sceneries", "meetingId", m.optInt("id"))) {
					b.append("<li>").append(v.optString("html").replaceAll("(?is).*<body>|</body>.*", "")).append("</li>");
				}
			}
			b.append("</ul>");
			return mod == null ? module : mod.optString("moduleName");
		}));
	}

	private Object advice(MeetingServer s, Call c, String kind, String content) throws Exception {
		if (content == null || content.trim().length() == 0) {
			throw new Failure("意见不能为空");
		}
		JSONObject o = new JSONObject();
		o.put("id", s.nextId("advices"));
		o.put("phone", c.phone());
		o.put("kind", kind);
		o.put("content", content);
		o.put("createTime", MeetingServer.now());
		s.table("advices").put(o);
		return null;
	}

	/** the identity the "identity" cookie names, else the user's first */
	private static JSONObject identity(Call c) {
		JSONArray ids = c.user.optJSONArray("identities");
		JSONObject found = ids == null || ids.length() == 0 ? new JSONObject() : ids.optJSONObject(0);
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (String.valueOf(ids.optJSONObject(i).optInt("id")).equals(c.cookies.get("identity"))) {
				found = ids.optJSONObject(i);
			}
		}
		return found;
	}

	private static List<JSONObject> children(MeetingServer s, String table, String key, int id) {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : s.rows(table)) {
			if (o.optInt(key) == id) {
				l.add(o);
			}
		}
		return l;
	}

	private static String row(String name, String value) {
		return "<p>" + name + ": " + esc(value) + "</p>";
	}

	private interface Body {
		/** appends the page's body to b and answers its title */
		String fill(Call c, HttpExchange ex, StringBuilder b) throws Exception;
	}

	/** a plain HTML page for the session's user; nobody logged in gets the login prompt */
	private static MeetingServer.Page page(final Body body) {
		return (c, ex) -> {
			StringBuilder b = new StringBuilder();
			String title = c.user == null ? "请先登录" : body.fill(c, ex, b);
			String html = "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>" + esc(title) + "</title></head><body><h1>"
					+ esc(title) + "</h1>" + b + "</body></html>";
			MeetingServer.send(ex, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
		};
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static int compareVersion(String v1, String v2) {
		String[] a = v1.trim().split("\\.");
		String[] b = v2.trim().split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y ? 1 : -1;
			}
		}
		return 0;
	}
}
