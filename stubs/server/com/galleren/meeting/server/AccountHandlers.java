/*
 * Installs the account commands on a MeetingServer: SMS codes for registration, password reset and
 * one-time login, registration itself, login limited to one live session per phone, logout,
 * sub-account lookup, and profile and identity reads and updates. Users are JSON objects in the
 * server's users table, found by phone through s.user. Codes are held in memory per phone and
 * dropped once used successfully. Login binds the calling session to the phone; the handlers
 * registered with true work on c.user.
 */
package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Call;
import com.galleren.meeting.server.MeetingServer.Failure;
import com.galleren.meeting.server.MeetingServer.Session;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Replacement server (see MeetingServer): accounts, SMS codes, login sessions and the profile.
 * Form fields: phone, password, code, email; queryUserSubAccount takes phones ("p1|p2|");
 * updateUserProfile takes realname, portraitFileName, portraitFileStoreName, email, password.
 */
public class AccountHandlers implements MeetingServer.Area {

	/**
	 * Pending codes by phone; each new send overwrites the last, so only the latest code is
	 * accepted.
	 */
	private final Map<String, String> registerCodes = new HashMap<String, String>();
	private final Map<String, String> resetCodes = new HashMap<String, String>();
	private final Map<String, String> dynamicPasswords = new HashMap<String, String>();
	private final Random random = new Random();

	@Override
	public void install(final MeetingServer s) {
		s.register("sendRegisterValidateCode", false, c -> {
			String phone = c.need("phone");
			if (s.user(phone) != null) {
				throw new Failure("该手机号已注册");
			}
			registerCodes.put(phone, sendCode(s, phone, "注册验证码"));
			return null;
		});
		s.register("register", false, c -> {
			String phone = c.need("phone");
			String password = c.need("password");
			String code = c.need("code");
			if (s.user(phone) != null) {
				throw new Failure("该手机号已注册");
			}
			// A code never sent or already used gives null here, so equals fails and the request
			// is rejected.
			if (!code.equals(registerCodes.get(phone))) {
				throw new Failure("验证码错误");
			}
			// Removed only after the check, so a wrong guess leaves the sent code usable for
			// another try.
			registerCodes.remove(phone);
			int id = s.nextId("users");
			JSONObject u = new JSONObject();
			u.put("id", id);
			u.put("phone", phone);
			u.put("password", password);
			u.put("realname", "");
			u.put("email", c.str("email") == null ? "" : c.str("email"));
			u.put("portraitFileName", "");
			u.put("portraitFileStoreName", "");
			u.put("updateTime", MeetingServer.now());
			// Credentials derive from the new id: id 7 gives sub0007, tok0007, VoIP account
			// 80000007, vp0007 and identity 1007.
			u.put("subAccountSid", String.format("sub%04d", id));
			u.put("subToken", String.format("tok%04d", id));
			u.put("voipAccount", String.valueOf(80000000 + id));
			u.put("voipPwd", String.format("vp%04d", id));
			u.put("identities", new JSONArray().put(new JSONObject().put("id", 1000 + id).put("name", "个人用户")));
			s.table("users").put(u);
			return null;
		});
		s.register("sendValidateCode", false, c -> {
			String phone = c.need("phone");
			if (s.user(phone) == null) {
				throw new Failure("该手机号未注册");
			}
			resetCodes.put(phone, sendCode(s, phone, "找回密码验证码"));
			return null;
		});
		s.register("resetPassword", false, c -> {
			String phone = c.need("phone");
			String password = c.need("password");
			String code = c.need("code");
			JSONObject u = s.user(phone);
			if (u == null) {
				throw new Failure("该手机号未注册");
			}
			if (!code.equals(resetCodes.get(phone))) {
				throw new Failure("验证码错误");
			}
			resetCodes.remove(phone);
			u.put("password", password);
			return null;
		});
		s.register("getDynamicPassword", false, c -> {
			String phone = c.need("phone");
			if (s.user(phone) == null) {
				throw new Failure("该手机号未注册");
			}
			dynamicPasswords.put(phone, sendCode(s, phone, "动态密码"));
			return null;
		});
		s.register("authenticateUser", false, c -> login(s, c, false));
		s.register("forceLogon", false, c -> login(s, c, true));
		s.register("logout", false, c -> {
			c.session.phone = null;
			return null;
		});
		s.register("queryUserSubAccount", true, c -> {
			JSONArray a = new JSONArray();
			// String.split drops trailing empty strings, so "p1|p2|" looks up p1 and p2 only;
			// unknown phones are skipped.
			for (String phone : c.need("phones").split("\\|")) {
				JSONObject u = s.user(phone.trim());
				if (u != null) {
					a.put(userJson(u));
				}
			}
			return a;
		});
		s.register("updateUserProfile", true, c -> {
			JSONObject u = c.user;
			// Only fields for which c.str gives a value overwrite; an empty string clears the
			// field, an absent one keeps it.
			for (String k : new String[] { "realname", "portraitFileName", "portraitFileStoreName", "email" }) {
				if (c.str(k) != null) {
					u.put(k, c.str(k));
				}
			}
			String password = c.str("password");
			// An empty or absent password keeps the stored one; one to five characters is
			// rejected.
			if (password != null && password.length() > 0) {
				if (password.length() < 6) {
					throw new Failure("密码长度至少6位");
				}
				u.put("password", password);
			}
			u.put("updateTime", MeetingServer.now());
			return userJson(u);
		});
		s.register("getCurrentIdentity", true, c -> {
			JSONObject identity = identity(c);
			JSONObject o = new JSONObject();
			o.put("phone", c.phone());
			// realname here is the chosen identity's name, not the user's realname field.
			o.put("realname", identity.optString("name"));
			o.put("email", c.user.optString("email"));
			o.put("identityId", identity.optInt("id"));
			return o;
		});
	}

	private String sendCode(MeetingServer s, String phone, String what) {
		// nextInt gives 0 to 999999 and %06d pads it, so 4217 becomes "004217".
		String code = String.format("%06d", random.nextInt(1000000));
		s.sms(phone, code, what + ": " + code);
		return code;
	}

	private Object login(MeetingServer s, Call c, boolean force) throws Exception {
		String phone = c.need("phone");
		String password = c.need("password");
		JSONObject u = s.user(phone);
		if (u == null) {
			throw new Failure("用户名或密码错误");
		}
		// Either the pending dynamic password or the stored password is accepted.
		boolean dynamic = password.equals(dynamicPasswords.get(phone));
		if (!dynamic && !password.equals(u.optString("password"))) {
			throw new Failure("用户名或密码错误");
		}
		Session live = s.liveSessionOf(phone);
		// Logging in again from the same session is let through; only another session holding the
		// phone counts.
		if (live != null && live != c.session) {
			if (!force) {
				throw new Failure(MeetingServer.ONLINE_ELSEWHERE, "该账号已在其他手机登录");
			}
			// forceLogon unbinds the other session and marks it kicked.
			live.phone = null;
			live.kicked = true;
		}
		// Spent only after the online-elsewhere check, so a refused authenticateUser leaves it
		// valid for a following forceLogon.
		if (dynamic) {
			dynamicPasswords.remove(phone);
		}
		s.bind(c.session, phone);
		JSONArray ids = u.optJSONArray("identities");
		if (ids != null && ids.length() > 0) {
			c.setCookie("identity", String.valueOf(ids.optJSONObject(0).optInt("id")));
		}
		JSONObject voip = new JSONObject();
		// Keys missing from the user record come back as empty strings.
		for (String k : new String[] { "subAccountSid", "subToken", "voipAccount", "voipPwd" }) {
			voip.put(k, u.optString(k));
		}
		return voip;
	}

	/** the identity the "identity" cookie names, else the user's first */
	private JSONObject identity(Call c) throws JSONException {
		// Falls back to the list's first entry, or to a synthetic id 0 named after the user's
		// realname when the list is absent or empty.
		JSONArray ids = c.user.optJSONArray("identities");
		JSONObject first = new JSONObject().put("id", 0).put("name", c.user.optString("realname"));
		for (int i = 0; ids != null && i < ids.length(); i++) {
			JSONObject o = ids.optJSONObject(i);
			if (i == 0) {
				first = o;
			}
			if (String.valueOf(o.optInt("id")).equals(c.cookies.get("identity"))) {
				return o;
			}
		}
		return first;
	}

	/** a user as the app's UserVo reads it */
	public static JSONObject userJson(JSONObject u) throws JSONException {
		JSONObject o = new JSONObject();
		for (String k : new String[] { "phone", "realname", "portraitFileName", "portraitFileStoreName", "email", "updateTime", "voipAccount" }) {
			o.put(k, u.optString(k));
		}
		// The sid is sent under subAccountId; the password, subToken and voipPwd are left out.
		o.put("subAccountId", u.optString("subAccountSid"));
		return o;
	}
}
