/*
 * Runs as a bound service that turns each API method into a form-encoded request on a four-thread
 * pool and hands the GeneralResult back on the main thread. call builds the query from name/value
 * pairs and sends it through the socket operator. It ends the session on the logged-in-elsewhere
 * code, and on result 0 runs a Convert that parses the JSON entity into value objects, often
 * storing them in LocalDbHandler. A successful login starts a fixed-delay sync on a separate
 * single thread, which pulls new chats and notices, stores them, updates preference counters,
 * broadcasts and posts notifications. logout and the repeat-logon code stop that sync, and
 * onDestroy sets destroyed so late results are dropped.
 */
package com.galleren.meeting.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.interfaces.IAppManager;
import com.galleren.meeting.app.interfaces.IDownloadProgressListener;
import com.galleren.meeting.app.interfaces.IDownloadedListener;
import com.galleren.meeting.app.interfaces.IResponseListener;
import com.galleren.meeting.app.interfaces.ISocketOperator;
import com.galleren.meeting.app.interfaces.IUploadProgressListener;
import com.galleren.meeting.app.interfaces.IUploadedListener;
import com.galleren.meeting.app.interfaces.impl.SocketOperator;
import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.util.Constants;
import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.AgendaVo;
import com.galleren.meeting.app.vo.ChatResponseVo;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.GroupChat;
import com.galleren.meeting.app.vo.HotelVo;
import com.galleren.meeting.app.vo.LuckyDrawRecordVo;
import com.galleren.meeting.app.vo.LuckyDrawVo;
import com.galleren.meeting.app.vo.MealVo;
import com.galleren.meeting.app.vo.MeetingGroupVo;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MeetingModuleVo;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.NoticeVo;
import com.galleren.meeting.app.vo.PrivateChat;
import com.galleren.meeting.app.vo.PromotionVo;
import com.galleren.meeting.app.vo.QuestionnaireVo;
import com.galleren.meeting.app.vo.ResultAnswerVo;
import com.galleren.meeting.app.vo.SeatArrangementVo;
import com.galleren.meeting.app.vo.ShareFileVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.vo.VoipSubAccountVo;
import com.galleren.meeting.app.vo.VoteResultVo;
import com.galleren.meeting.app.vo.VoteVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 后台服务：与服务器通讯（IAppManager），登录后定时同步聊天和通知
 */
public class MessageService extends Service implements IAppManager {

	/** 服务器返回：账号已在其他手机登录 */
	public static final int RESULT_LOGGED_IN_ELSEWHERE = 5;
	/**
	 * Sent only within this package, after the session has been marked unauthenticated and sync
	 * stopped, whenever any call returns RESULT_LOGGED_IN_ELSEWHERE, including a background sync
	 * call.
	 */
	public static final String ACTION_REPEAT_LOGON = "com.galleren.meeting.app.repeatLogon";
	/**
	 * Broadcast after a sync batch stores at least one chat; it carries only the stored
	 * private-chat row ids, under "pids".
	 */
	public static final String ACTION_CHAT_MESSAGE = "com.galleren.meeting.app.receiver.CHAT_MESSAGE_CUSTOM";
	/**
	 * Broadcast after stored notices have raised the NEW_NOTICE preference counter, so receivers
	 * read the new count.
	 */
	public static final String ACTION_NOTICE_MESSAGE = "com.galleren.meeting.app.receiver.NOICE_MESSAGE_CUSTOM";

	/**
	 * Also used as notification ids and as PendingIntent request codes, so each chat kind replaces
	 * its own earlier notification and launch intent.
	 */
	private static final int PRIVATE_CHAT_NOTIFICATION = 1;
	private static final int GROUP_CHAT_NOTIFICATION = 2;
	/**
	 * Delay in seconds between sync runs; a set system property meeting.sync.seconds overrides it
	 * through Long.getLong.
	 */
	private static final long SYNC_SECONDS = 10;

	private final IBinder binder = new MessageBinder();
	/**
	 * One socket operator shared by all pool threads and the sync thread.
	 */
	private final ISocketOperator socket = new SocketOperator();
	/**
	 * Created in onCreate and written from pool threads, the sync thread and callers' threads;
	 * getDB hands the same instance out.
	 */
	private LocalDbHandler db;
	private Handler uiHandler;
	/**
	 * Runs every request; at most four run at once, and the rest wait in the queue.
	 */
	private ExecutorService executor;
	/**
	 * A single thread, so sync runs never overlap each other.
	 */
	private ScheduledExecutorService syncExecutor;
	/**
	 * Non-null only while a session's sync is scheduled; sync rereads it between steps so a
	 * stopSync takes effect midway through a run.
	 */
	private volatile ScheduledFuture<?> syncTask;
	/**
	 * Set by loggedIn and cleared by logout; getPhone and getPasswd fall back to preferences while
	 * these are null.
	 */
	private volatile String phone;
	private volatile String passwd;
	/**
	 * Volatile because it is written on pool threads during login and read on the sync thread and
	 * by callers.
	 */
	private volatile boolean authenticated;
	/**
	 * Set first in onDestroy; call and deliver check it so results arriving later cause no side
	 * effects and reach no listener.
	 */
	private volatile boolean destroyed;

	/**
	 * Returned from onBind, so a bound client in the same process gets the service object itself.
	 */
	public class MessageBinder extends Binder {
		public MessageService getService() {
			return MessageService.this;
		}
	}

	/** 把服务器返回的 entity 转成调用者需要的对象（在后台线程，先写数据库） */
	private interface Convert {
		/**
		 * A thrown exception makes call replace the whole result with code -2.
		 */
		Object apply(Object entity) throws Exception;
	}

	/**
	 * Parses one JSON object into one value; list and one wrap a Parser into a Convert for array
	 * and single-object entities.
	 */
	private interface Parser {
		Object parse(JSONObject o) throws Exception;
	}

	/**
	 * Everything the request methods use is built here, so no request can run before onCreate;
	 * uiHandler uses the main looper whatever thread posts to it.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		db = new LocalDbHandler(this);
		uiHandler = new Handler(Looper.getMainLooper());
		executor = Executors.newFixedThreadPool(4);
		syncExecutor = Executors.newSingleThreadScheduledExecutor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * The sync thread is interrupted by shutdownNow, while shutdown lets queued and running
	 * requests finish but accepts no new ones.
	 */
	@Override
	public void onDestroy() {
		destroyed = true;
		stopSync();
		syncExecutor.shutdownNow();
		executor.shutdown();
		super.onDestroy();
	}

	// ------------------------------------------------------------ request helper

	private static Object[] fields(Object... nameValues) {
		// Returns the varargs array as is; call reads it as name, value, name, value, and an
		// unpaired trailing name is ignored.
		return nameValues;
	}

	private static String encode(Object value) {
		String s;
		// Lists, arrays and maps become JSON text before URL encoding, so a List of 1 and 2 is
		// sent as %5B1%2C2%5D. Anything else uses String.valueOf, so true gives "true", 1.5f gives
		// "1.5" and null gives "null".
		if (value instanceof List) {
			s = new JSONArray((List<?>) value).toString();
		} else if (value instanceof Object[]) {
			s = new JSONArray(Arrays.asList((Object[]) value)).toString();
		} else if (value instanceof Map) {
			s = new JSONObject((Map<?, ?>) value).toString();
		} else {
			s = String.valueOf(value);
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this branch does not run in practice.
			return "";
		}
	}

	/** 同步请求：方法名 + 表单参数（名, 值, ...；值为 null 的不发送） */
	private GeneralResult call(String method, Object[] fields, Convert convert) {
		// Blocks the calling thread on the network and must run off the main thread; request, the
		// sync task and the chat senders all call it from background threads.
		StringBuilder form = new StringBuilder();
		// Pairs with a null value are skipped; for example, fields("a", 1, "b", null, "c", "x y")
		// gives a=1&c=x+y.
		for (int i = 0; fields != null && i + 1 < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				form.append(form.length() > 0 ? "&" : "").append(fields[i]).append('=').append(encode(fields[i + 1]));
			}
		}
		// The method name is the path and the form is the query; with no fields the request ends
		// in a bare "?".
		GeneralResult gr = socket.sendHttpRequest(method + "?" + form);
		// After onDestroy, the raw result goes back without logout handling or conversion, so
		// nothing is stored or broadcast.
		if (destroyed) {
			return gr;
		}
		if (gr.getResult() == RESULT_LOGGED_IN_ELSEWHERE) {
			authenticated = false;
			stopSync();
			sendBroadcast(new Intent(ACTION_REPEAT_LOGON).setPackage(getPackageName()));
		}
		// Only result 0 is converted; any other code keeps the server's entity untouched.
		// Conversion runs on this worker thread, so the parsers' database writes stay off the main
		// thread.
		if (gr.getResult() == 0 && convert != null) {
			try {
				gr.setEntity(convert.apply(gr.getEntity()));
			} catch (Exception e) {
				LogUtils.e(method + " parse error", e);
				// A success whose entity cannot be parsed becomes code -2, so no listener sees a
				// half-converted entity; rows a parser saved before the failure stay in the
				// database.
				gr = new GeneralResult(-2, "数据解析失败");
			}
		}
		return gr;
	}

	/** 在后台线程请求，结果在主线程交给 l（可为 null） */
	private void request(final String method, final Object[] fields, final Convert convert, final IResponseListener l) {
		// The listener runs on the main thread, and not at all when it is null or when the service
		// was destroyed before the call returned.
		background(new Runnable() {
			@Override
			public void run() {
				deliver(l, call(method, fields, convert));
			}
		});
	}

	private void background(Runnable r) {
		// After onDestroy's shutdown the pool rejects new work; the exception is only logged and
		// the work is dropped, so its listener is never called.
		try {
			executor.execute(r);
		} catch (Exception e) {
			LogUtils.e("service stopped", e);
		}
	}

	private void deliver(final IResponseListener l, final GeneralResult gr) {
		// destroyed is checked when the result is posted, not when the posted Runnable later runs.
		if (l != null && !destroyed) {
			postToUiThread(new Runnable() {
				@Override
				public void run() {
					l.onResponse(gr);
				}
			});
		}
	}

	/**
	 * Expects a JSONArray entity; any other type fails the cast and becomes -2 in call. Items are
	 * parsed in array order, and an empty array gives an empty list.
	 */
	private static Convert list(final Parser p) {
		return new Convert() {
			@Override
			public Object apply(Object entity) throws Exception {
				JSONArray array = (JSONArray) entity;
				List<Object> list = new ArrayList<Object>();
				for (int i = 0; i < array.length(); i++) {
					list.add(p.parse(array.getJSONObject(i)));
				}
				return list;
			}
		};
	}

	/**
	 * Expects a JSONObject entity; an entity of another type fails the cast and becomes -2.
	 */
	private static Convert one(final Parser p) {
		return new Convert() {
			@Override
			public Object apply(Object entity) throws Exception {
				return p.parse((JSONObject) entity);
			}
		};
	}

	/**
	 * Saves each meeting as it is parsed, so fetching, searching and paging all refresh the local
	 * copy.
	 */
	private final Parser meeting = new Parser() {
		@Override
		public Object parse(JSONObject o) throws Exception {
			MeetingVo vo = new MeetingVo().parseJson(o);
			db.saveOrUpdate(vo);
			return vo;
		}
	};

	private final Parser member = new Parser() {
		@Override
		public Object parse(JSONObject o) throws Exception {
			MeetingMemberVo vo = new MeetingMemberVo().parseJson(o);
			db.saveOrUpdate(vo);
			return vo;
		}
	};

	/**
	 * Groups are only parsed, never stored.
	 */
	private final Parser group = new Parser() {
		@Override
		public Object parse(JSONObject o) throws Exception {
			return new MeetingGroupVo().parseJson(o);
		}
	};

	/**
	 * Serves both login calls; an entity that is not a JSON object gives null instead of a parse
	 * error.
	 */
	private final Convert voipAccount = new Convert() {
		@Override
		public Object apply(Object entity) throws Exception {
			return entity instanceof JSONObject ? new VoipSubAccountVo().parseJson((JSONObject) entity) : null;
		}
	};

	/**
	 * Each notice is saved as it is parsed, before the list is returned.
	 */
	private final Convert notices = list(new Parser() {
		@Override
		public Object parse(JSONObject o) throws Exception {
			NoticeVo vo = new NoticeVo().parseJson(o);
			db.saveOrUpdate(vo);
			return vo;
		}
	});

	/** 新通知写入数据库后计数并广播 */
	private final Convert receivedNotices = new Convert() {
		@Override
		public Object apply(Object entity) throws Exception {
			// With the counter at 2 and three notices received, the counter becomes 5; an empty
			// list changes nothing and broadcasts nothing.
			List<?> list = (List<?>) notices.apply(entity);
			if (!list.isEmpty()) {
				PrefHelper.setIntValue(MessageService.this, Constants.NEW_NOTICE,
						PrefHelper.getIntValue(MessageService.this, Constants.NEW_NOTICE) + list.size());
				sendBroadcast(new Intent(ACTION_NOTICE_MESSAGE).setPackage(getPackageName()));
			}
			return list;
		}
	};

	/** 同步到的聊天写入数据库，广播并提醒 */
	private final Convert chats = new Convert() {
		@Override
		public Object apply(Object entity) throws Exception {
			// maxId starts from the stored CHAT_MAX_ID and rises with every private and group
			// server id. For example, a stored 40 with private ids 41 and 43 and group id 42 saves
			// 43, and the next sync asks from 43.
			ChatResponseVo vo = new ChatResponseVo().parseJson((JSONObject) entity);
			ChatResponseVo.StoreIds ids = new ChatResponseVo.StoreIds();
			int maxId = PrefHelper.getIntValue(MessageService.this, Constants.CHAT_MAX_ID);
			for (PrivateChat.ReceiveVo r : vo.getPvos()) {
				ids.getPids().add(db.storePrivateChat(r.getType(), r.getContent(), r.getPhone(), r.getRealname(), r.getTargetPhone(),
						r.getSendTime()));
				maxId = Math.max(maxId, r.getId());
			}
			for (GroupChat.ReceiveVo r : vo.getGvos()) {
				ids.getGids().add(db.storeGroupChat(r.getType(), r.getContent(), r.getPhone(), r.getRealname(), r.getGroupId(),
						r.getMeetingId(), r.getSendTime(), r.getId()));
				maxId = Math.max(maxId, r.getId());
			}
			// Saved even for an empty batch, in which case the value is unchanged.
			PrefHelper.setIntValue(MessageService.this, Constants.CHAT_MAX_ID, maxId);
			// A notification is skipped while MainActivity.ispChat (for groups, isgChat) is true;
			// otherwise it shows the batch's last message and the batch size.
			if (!vo.getPvos().isEmpty() && !MainActivity.ispChat) {
				PrivateChat.ReceiveVo last = vo.getPvos().get(vo.getPvos().size() - 1);
				notifyChat(PRIVATE_CHAT_NOTIFICATION, last.getRealname(), last.getContent(), vo.getPvos().size());
			}
			if (!vo.getGvos().isEmpty() && !MainActivity.isgChat) {
				GroupChat.ReceiveVo last = vo.getGvos().get(vo.getGvos().size() - 1);
				notifyChat(GROUP_CHAT_NOTIFICATION, last.getRealname(), last.getContent(), vo.getGvos().size());
			}
			// Only private row ids go into the broadcast; group row ids are returned in ids but
			// not broadcast.
			if (!vo.getPvos().isEmpty() || !vo.getGvos().isEmpty()) {
				Intent intent = new Intent(ACTION_CHAT_MESSAGE).setPackage(getPackageName());
				intent.putIntegerArrayListExtra("pids", ids.getPids());
				sendBroadcast(intent);
			}
			return ids;
		}
	};

	/**
	 * Text for a batch of three reads "name: text 等3条消息", and a single message reads "name: text".
	 * Auto-cancel removes the notification once it is tapped.
	 */
	private void notifyChat(int id, String title, String text, int count) {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating the "chat" channel again on every call leaves an existing channel as it is,
			// so this is repeated safely from Android O on.
			nm.createNotificationChannel(new NotificationChannel("chat", "聊天消息", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, "chat");
		} else {
			builder = new Notification.Builder(this);
		}
		builder.setSmallIcon(android.R.drawable.stat_notify_chat)
				.setContentTitle(id == PRIVATE_CHAT_NOTIFICATION ? "新私信" : "新群聊消息")
				.setContentText(count > 1 ? String.format("%s: %s 等%d条消息", title, text, count) : title + ": " + text)
				.setAutoCancel(true);
		// A tap opens the app's launch activity, with no intent when none exists; FLAG_IMMUTABLE
		// is added only from Android M, where it exists.
		Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
		if (launch != null) {
			builder.setContentIntent(PendingIntent.getActivity(this, id, launch,
					PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0)));
		}
		nm.notify(id, builder.build());
	}

	// ------------------------------------------------------------ session and sync

	private synchronized void loggedIn(String userName, String password) {
		// Synchronized with stopSync so logins and logouts on different threads cannot leave two
		// schedules; any earlier schedule is cancelled before the new one starts. The first run
		// comes after 1 second, and each delay counts from the end of the previous run.
		phone = userName;
		passwd = password;
		authenticated = true;
		stopSync();
		syncTask = syncExecutor.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				// Exceptions are caught because one escaping a scheduled task would cancel all its
				// later runs.
				try {
					sync();
				} catch (Exception e) {
					LogUtils.e("sync error", e);
				}
			}
		}, 1, Long.getLong("meeting.sync.seconds", SYNC_SECONDS), TimeUnit.SECONDS);
	}

	private synchronized void stopSync() {
		if (syncTask != null) {
			// cancel(false) lets a running sync finish; nulling the field makes that run's own
			// checks return early.
			syncTask.cancel(false);
			syncTask = null;
		}
	}

	/** 同步新聊天和新通知 */
	private void sync() {
		// Returns when the session has ended or the schedule has been cancelled.
		if (!authenticated || syncTask == null) {
			return;
		}
		// Chats come first, in pages of 50 starting after the highest chat id stored so far.
		call("syncChat", fields("lastId", PrefHelper.getIntValue(this, Constants.CHAT_MAX_ID), "pageSize", 50), chats);
		// Checked again because the chat call may have returned the logged-in-elsewhere code, or
		// logout may have run meanwhile.
		if (!authenticated || syncTask == null) {
			return;
		}
		List<NoticeVo> stored = db.queryNotices(1, 1);
		// The id of the first notice from queryNotices(1, 1) is taken as the local newest, 0 when
		// none is stored.
		int lastId = stored.isEmpty() ? 0 : stored.get(0).getId();
		GeneralResult gr = call("getLargestNoticeIdReceived", null, null);
		// Notices are fetched only when the server's largest id is above the local one. For
		// example, local 12 and server 15 fetch with lastId 12, while server 12 or a non-number
		// entity fetches nothing; meetingId 0 covers all meetings.
		if (gr.getResult() == 0 && gr.getEntity() instanceof Number && ((Number) gr.getEntity()).intValue() > lastId
				&& syncTask != null) {
			call("queryNotices", fields("meetingId", 0, "lastId", lastId), receivedNotices);
		}
	}

	// ------------------------------------------------------------ IAppManager

	@Override
	public void exit() {
		// The logout request is queued before stopSelf, and the pool's shutdown still runs queued
		// work, so it is still sent.
		logout();
		stopSelf();
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void postToUiThread(Runnable runnable) {
		// Runnables run on the main thread in the order they were posted.
		uiHandler.post(runnable);
	}

	@Override
	public boolean isNetworkConnected() {
		// False when the manager is unavailable, when no network is active, or when the active one
		// is not yet connected.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void queryCityByKeyword(final String keyword, final IResponseListener ssl) {
		// Uses the socket's own callback method instead of call, so these lookups skip the
		// logged-in-elsewhere check and conversion; the result is still passed to the main thread
		// by deliver.
		background(new Runnable() {
			@Override
			public void run() {
				socket.queryCityByKeyword(keyword, new IResponseListener() {
					@Override
					public void onResponse(GeneralResult result) {
						deliver(ssl, result);
					}
				});
			}
		});
	}

	@Override
	public void queryCityByLatLng(final String lat, final String lon, final IResponseListener ssl) {
		background(new Runnable() {
			@Override
			public void run() {
				socket.queryCityByLatLng(lat, lon, new IResponseListener() {
					@Override
					public void onResponse(GeneralResult result) {
						deliver(ssl, result);
					}
				});
			}
		});
	}

	@Override
	public void authenticateUser(final String userName, final String passwd, IResponseListener rl) {
		// loggedIn runs inside the conversion, so only a 0 result starts the session and sync, and
		// it does so before the listener is told.
		request("authenticateUser", fields("phone", userName, "password", passwd), new Convert() {
			@Override
			public Object apply(Object entity) throws Exception {
				loggedIn(userName, passwd);
				return voipAccount.apply(entity);
			}
		}, rl);
	}

	@Override
	public void forceLogon(final String userName, final String passwd, IResponseListener esl) {
		// Same flow as authenticateUser against a different server method, so success also
		// restarts sync with these credentials.
		request("forceLogon", fields("phone", userName, "password", passwd), new Convert() {
			@Override
			public Object apply(Object entity) throws Exception {
				loggedIn(userName, passwd);
				return voipAccount.apply(entity);
			}
		}, esl);
	}

	@Override
	public void fetchMeeting(int meetingId, IResponseListener listener) {
		// The listener gets one MeetingVo, which is also saved locally.
		request("fetchMeeting", fields("meetingId", meetingId), one(meeting), listener);
	}

	@Override
	public void logout() {
		// Local state is cleared at once, while the server request runs later with no listener;
		// afterwards getPhone and getPasswd fall back to preferences.
		authenticated = false;
		stopSync();
		request("logout", null, null, null);
		phone = null;
		passwd = null;
	}

	@Override
	public boolean isUserAuthenticated() {
		return authenticated;
	}

	@Override
	public void searchMeeting(boolean belong, String keyword, int pageNo, int took, IResponseListener listener) {
		// belong is sent as "true" or "false".
		request("searchMeeting", fields("belong", belong, "keyword", keyword, "pageNo", pageNo, "pageSize", took), list(meeting),
				listener);
	}

	@Override
	public void searchMeeting(String keyword, int pageNo, int took, IResponseListener listener) {
		// This overload sends no belong field at all.
		request("searchMeeting", fields("keyword", keyword, "pageNo", pageNo, "pageSize", took), list(meeting), listener);
	}

	@Override
	public void queryMeetingAtPast(boolean belong, int lastId, int took, IResponseListener listener) {
		request("queryMeetingAtPast", fields("belong", belong, "lastId", lastId, "pageSize", took), list(meeting),
				listener);
	}

	@Override
	public void queryMeetingNewer(boolean belong, int lastId, int took, IResponseListener listener) {
		request("queryMeetingNewer", fields("belong", belong, "lastId", lastId, "pageSize", took), list(meeting),
				listener);
	}

	@Override
	public void getMembersByGroup(int meetingId, int groupId, int startIndex, IResponseListener listener) {
		// This overload sends no pageSize field.
		request("getMembersByGroup", fields("meetingId", meetingId, "groupId", groupId, "startIndex", startIndex), list(member),
				listener);
	}

	@Override
	public void getMembersByGroup(int meetingId, int groupId, int startIndex, int took, IResponseListener listener) {
		request("getMembersByGroup", fields("meetingId", meetingId, "groupId", groupId, "startIndex", startIndex, "pageSize", took),
				list(member), listener);
	}

	@Override
	public void getMembersByMeeting(int meetingId, int groupId, int startIndex, IResponseListener l) {
		request("getMembersByMeeting", fields("meetingId", meetingId, "groupId", groupId, "startIndex", startIndex), list(member), l);
	}

	@Override
	public void sign(int meetingId, float longitude, float latitude, int type, IResponseListener l) {
		// Coordinates are sent as their float text via String.valueOf.
		request("sign", fields("meetingId", meetingId, "lng", longitude, "lat", latitude, "type", type), null, l);
	}

	@Override
	public void isAlreadySign(int meetingId, IResponseListener l) {
		request("isAlreadySign", fields("meetingId", meetingId), null, l);
	}

	@Override
	public void queryMemberIds(int meetingId, IResponseListener l) {
		// The entity must be a JSON array whose items can be read as ints; any other item throws,
		// and the result becomes -2.
		request("queryMemberIds", fields("meetingId", meetingId), new Convert() {
			@Override
			public Object apply(Object entity) throws Exception {
				JSONArray array = (JSONArray) entity;
				List<Integer> ids = new ArrayList<Integer>();
				for (int i = 0; i < array.length(); i++) {
					ids.add(array.getInt(i));
				}
				return ids;
			}
		}, l);
	}

	/** param: 非成员参会人 电话→姓名 */
	@Override
	public void createTelMeeting(String meetingTitle, String beginTime, String endTime, List<Integer> memberIds,
			Map<String, String> param, IResponseListener l) {
		// memberIds is sent as a JSON array and param as a JSON object, so one phone-to-name entry
		// becomes a one-key object.
		request("createTelMeeting", fields("meetingName", meetingTitle, "startTime", beginTime, "endTime", endTime, "memberIds",
				memberIds, "participants", param), null, l);
	}

	@Override
	public void startIvrMeeting(int meetingId, IResponseListener l) {
		request("startIvrMeeting", fields("meetingId", meetingId), null, l);
	}

	@Override
	public void getMeetingGroups(int meetingId, IResponseListener l) {
		request("getMeetingGroups", fields("meetingId", meetingId), list(group), l);
	}

	@Override
	public void isTelMeetingCanCreate(IResponseListener l) {
		request("isTelMeetingCanCreate", null, null, l);
	}

	@Override
	public void syncMeeting(int meetingId, IResponseListener l) {
		request("syncMeeting", fields("meetingId", meetingId), one(meeting), l);
	}

	@Override
	public void syncChat(int greatestId, int number, IResponseListener l) {
		request("syncChat", fields("lastId", greatestId, "pageSize", number), chats, l);
	}

	/** key: 文件名；ul 收到的 entity 为存储名 */
	@Override
	public void uploadFile(final InputStream data, final IUploadProgressListener pl, final IUploadedListener ul, final String key) {
		// Bypasses call, so an upload result is never checked for the logged-in-elsewhere code and
		// still reaches ul after onDestroy; each progress step is posted to the main thread
		// separately.
		background(new Runnable() {
			@Override
			public void run() {
				final GeneralResult gr = socket.uploadFile(data, pl == null ? null : new IUploadProgressListener() {
					@Override
					public void onProgress(final int bytesUploaded) {
						postToUiThread(new Runnable() {
							@Override
							public void run() {
								pl.onProgress(bytesUploaded);
							}
						});
					}
				}, "uploadFile?fileName=" + encode(key));
				// ul gets the raw GeneralResult, whether or not it succeeded.
				if (ul != null) {
					postToUiThread(new Runnable() {
						@Override
						public void run() {
							ul.onReady(gr);
						}
					});
				}
			}
		});
	}

	@Override
	public void sendValidateCode(String phone, IResponseListener l) {
		request("sendValidateCode", fields("phone", phone), null, l);
	}

	@Override
	public void register(String phone, String passwd, String code, String email, IResponseListener l) {
		request("register", fields("phone", phone, "password", passwd, "code", code, "email", email), null, l);
	}

	@Override
	public void sendRegisterValidateCode(String username, IResponseListener l) {
		request("sendRegisterValidateCode", fields("phone", username), null, l);
	}

	@Override
	public void resetPassword(String phone, String newPasswd, String validateCode, IResponseListener l) {
		request("resetPassword", fields("phone", phone, "password", newPasswd, "code", validateCode), null, l);
	}

	@Override
	public void updateUserProfile(String realname, String portraitFileName, String portraitFileStoreName, String email,
			final String password, IResponseListener l) {
		// The in-memory password changes only after a 0 result and only for a non-empty new one,
		// so getPasswd keeps the old value when the call fails or the password is left out.
		request("updateUserProfile", fields("realname", realname, "portraitFileName", portraitFileName, "portraitFileStoreName",
				portraitFileStoreName, "email", email, "password", password), new Convert() {
			@Override
			public Object apply(Object entity) throws Exception {
				if (password != null && password.length() > 0) {
					passwd = password;
				}
				return entity;
			}
		}, l);
	}

	@Override
	public void getDynamicPassword(String phone, IResponseListener l) {
		request("getDynamicPassword", fields("phone", phone), null, l);
	}

	/** questionIds、optionIds、optionValues 为 JSON 数组文本 */
	@Override
	public void answerQuestions(int questionnaireId, String questionIds, String optionIds, String optionValues, IResponseListener l) {
		// The three strings are URL-encoded as given, while the list overload turns its lists into
		// JSON arrays first; both send the same field names.
		request("answerQuestions", fields("questionnaireId", questionnaireId, "subjectIds", questionIds, "optionIds", optionIds,
				"optionValues", optionValues), list(answer), l);
	}

	private final Parser answer = new Parser() {
		@Override
		public Object parse(JSONObject o) throws Exception {
			return new ResultAnswerVo().parseJson(o);
		}
	};

	@Override
	public void queryQuestions(int meetingId, String phone, IResponseListener l) {
		// Each questionnaire is saved as it is parsed.
		request("queryQuestions", fields("meetingId", meetingId, "phone", phone), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				QuestionnaireVo vo = new QuestionnaireVo().parseJson(o);
				db.saveOrUpdate(vo);
				return vo;
			}
		}), l);
	}

	@Override
	public void getAgendas(int meetingId, IResponseListener l) {
		// Agendas are only parsed, never stored.
		request("getAgendas", fields("meetingId", meetingId), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return new AgendaVo().parseJson(o);
			}
		}), l);
	}

	@Override
	public void queryMeetingSignSetting(int meetingId, IResponseListener l) {
		request("queryMeetingSignSetting", fields("meetingId", meetingId), null, l);
	}

	@Override
	public void getMeetingModules(int meetingId, IResponseListener l) {
		request("getMeetingModules", fields("meetingId", meetingId), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return new MeetingModuleVo().parseJson(o);
			}
		}), l);
	}

	@Override
	public void signByQrcode(String qrCode, IResponseListener l) {
		request("signByQrcode", fields("qrCode", qrCode), null, l);
	}

	@Override
	public void sendEmail(int meetingId, String[] emails, Integer[] fileIds, IResponseListener l) {
		// Both arrays are sent as JSON arrays.
		request("sendEmail", fields("meetingId", meetingId, "emails", emails, "fileIds", fileIds), null, l);
	}

	@Override
	public void visiteModule(int meetingId, int moduleId, IResponseListener l) {
		request("visiteModule", fields("meetingId", meetingId, "moduleId", moduleId), null, l);
	}

	@Override
	public void getShareFiles(int meetingId, IResponseListener l) {
		request("getShareFiles", fields("meetingId", meetingId), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return new ShareFileVo().parseJson(o);
			}
		}), l);
	}

	/** phone: 只查此人，或 null */
	@Override
	public void getHotels(int meetingId, String phone, IResponseListener l) {
		// A null phone is left out of the form, because call skips null values.
		request("getHotels", fields("meetingId", meetingId, "phone", phone), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return new HotelVo().parseJson(o);
			}
		}), l);
	}

	/** phone: 只查此人，或 null */
	@Override
	public void getMeals(final int meetingId, String phone, IResponseListener l) {
		// meetingId is captured so every MealVo is built with it.
		request("getMeals", fields("meetingId", meetingId, "phone", phone), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return new MealVo(meetingId).parseJson(o);
			}
		}), l);
	}

	@Override
	public void querySeatArrangement(int meetingId, boolean isBackground, IResponseListener l) {
		// isBackground is sent as "true" or "false"; SeatArrangementVo.parse builds each item
		// statically.
		request("querySeatArrangement", fields("meetingId", meetingId, "isBackground", isBackground), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return SeatArrangementVo.parse(o);
			}
		}), l);
	}

	/** entity: 当前身份的 JSON（phone, realname, email） */
	@Override
	public void getCurrentIdentity(IResponseListener sl) {
		request("getCurrentIdentity", null, null, sl);
	}

	@Override
	public void getBonusMoney(int meetingId, IResponseListener responseListener) {
		request("getBonusMoney", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void queryLuckyDraws(int meetingId, IResponseListener sl) {
		// Each lucky draw is saved as it is parsed.
		request("queryLuckyDraws", fields("meetingId", meetingId), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				LuckyDrawVo vo = new LuckyDrawVo().parseJson(o);
				db.saveOrUpdate(vo);
				return vo;
			}
		}), sl);
	}

	@Override
	public void pickPrize(int meetingId, int luckyDrawId, int ticket, IResponseListener responseListener) {
		// The listener gets one LuckyDrawRecordVo, which is not stored.
		request("pickPrize", fields("meetingId", meetingId, "luckyDrawId", luckyDrawId, "ticket", ticket), one(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return new LuckyDrawRecordVo().parseJson(o);
			}
		}), responseListener);
	}

	@Override
	public void queryActivityInfo(IResponseListener sl) {
		request("queryActivityInfo", null, null, sl);
	}

	@Override
	public void getSelfMeetingGroup(int meetingId, IResponseListener sl) {
		request("getSelfMeetingGroup", fields("meetingId", meetingId), list(group), sl);
	}

	/** url: 文件存储名，下载到下载目录；dl 在主线程收到文件（失败为 null） */
	@Override
	public void downloadFile(final String url, final IDownloadProgressListener pl, final IDownloadedListener dl, final String fileName) {
		background(new Runnable() {
			@Override
			public void run() {
				// Bypasses call; progress and the final file are each posted to the main thread,
				// with no destroyed check.
				socket.downloadFile(url, pl == null ? null : new IDownloadProgressListener() {
					@Override
					public void onProgress(final int progress, final int length) {
						postToUiThread(new Runnable() {
							@Override
							public void run() {
								pl.onProgress(progress, length);
							}
						});
					}
				}, new IDownloadedListener() {
					@Override
					public void onReady(final File result) {
						if (dl != null) {
							postToUiThread(new Runnable() {
								@Override
								public void run() {
									dl.onReady(result);
								}
							});
						}
					}
				}, fileName);
			}
		});
	}

	@Override
	public LocalDbHandler getDB() {
		// The same handler that worker threads write to, so callers share its state.
		return db;
	}

	@Override
	public void cleanDb() {
		// Runs on the caller's thread.
		db.cleanTables();
	}

	@Override
	public void getLargestNoticeIdReceived(IResponseListener l) {
		request("getLargestNoticeIdReceived", null, null, l);
	}

	@Override
	public void getLargestGroupChatIdReceived(int meetingId, int groupId, IResponseListener l) {
		request("getLargestGroupChatIdReceived", fields("meetingId", meetingId, "groupId", groupId), null, l);
	}

	@Override
	public void fetchFriends(IResponseListener fetchListener) {
		// Each friend entry is saved as it is parsed.
		request("fetchFriends", null, list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				FriendListVo vo = new FriendListVo().parseJson(o);
				db.saveOrUpdate(vo);
				return vo;
			}
		}), fetchListener);
	}

	@Override
	public void addFriends(List<String> phones, List<Integer> ids, IResponseListener l) {
		// Both lists are sent as JSON arrays.
		request("addFriends", fields("phones", phones, "memberIds", ids), null, l);
	}

	/**
	 * 发送私聊：先存本地（发送中），发送后更新状态
	 *
	 * @param targetPhone 对方手机号
	 * @param type 消息类别
	 * @param userId 发送者（当前登录用户）
	 */
	@Override
	public PrivateChat.TableRowVo chatPrivate(String targetPhone, int type, String userId, String time, String content,
			final IResponseListener listener) {
		// The local row is written on the caller's thread and returned at once, before sending;
		// realname is "" when no sub-account is stored for the current phone.
		UserVo me = db.queryUserSubAccount(getPhone());
		final int rowId = db.storePrivateChat(type, content, getPhone(), me == null ? "" : me.getRealname(), targetPhone, time);
		final PrivateChat.TableRowVo row = db.getPrivateChat(rowId);
		final Object[] form = fields("targetPhone", targetPhone, "type", type, "content", content, "sendTime", time);
		background(new Runnable() {
			@Override
			public void run() {
				final GeneralResult gr = call("chatPrivate", form, null);
				// Any result other than 0, including -2 and the logged-in-elsewhere code, marks
				// the row as failed.
				final int success = gr.getResult() == 0 ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("success", success);
				// Updated by the local _id returned from storePrivateChat.
				db.getWritableDatabase().update("chat_private", cv, "_id=?", new String[] { String.valueOf(rowId) });
				postToUiThread(new Runnable() {
					@Override
					public void run() {
						// The returned row object is changed on the main thread after the database
						// row, then the listener gets the raw result.
						row.setSuccess(success);
						if (listener != null) {
							listener.onResponse(gr);
						}
					}
				});
			}
		});
		return row;
	}

	/**
	 * 发送群聊：先存本地（发送中），发送后更新状态和服务器id
	 *
	 * @param meetingId 会议 webId
	 * @param type 消息类别
	 */
	@Override
	public GroupChat.TableRowVo chatGroup(int meetingId, int type, int groupId, String content, String time, final IResponseListener listener) {
		UserVo me = db.queryUserSubAccount(getPhone());
		// Stored with server id 0, to be replaced from the response.
		final int rowId = db.storeGroupChat(type, content, getPhone(), me == null ? "" : me.getRealname(), groupId, meetingId, time, 0);
		final GroupChat.TableRowVo row = db.getGroupChat(rowId);
		final Object[] form = fields("meetingId", meetingId, "groupId", groupId, "type", type, "content", content, "sendTime", time);
		background(new Runnable() {
			@Override
			public void run() {
				final GeneralResult gr = call("chatGroup", form, null);
				final int success = gr.getResult() == 0 ? 1 : 0;
				ContentValues cv = new ContentValues();
				cv.put("success", success);
				// web_id is set only when the entity is a JSON object; optInt gives 0 when it has
				// no id.
				if (gr.getEntity() instanceof JSONObject) {
					cv.put("web_id", ((JSONObject) gr.getEntity()).optInt("id"));
				}
				db.getWritableDatabase().update("chat_group", cv, "_id=?", new String[] { String.valueOf(rowId) });
				postToUiThread(new Runnable() {
					@Override
					public void run() {
						row.setSuccess(success);
						if (listener != null) {
							listener.onResponse(gr);
						}
					}
				});
			}
		});
		return row;
	}

	@Override
	public void savePromotion(IResponseListener responseListener) {
		// Each promotion is saved as it is parsed.
		request("savePromotion", null, list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				PromotionVo vo = new PromotionVo().parseJson(o);
				db.saveOrUpdate(vo);
				return vo;
			}
		}), responseListener);
	}

	@Override
	public void queryConsumeItemRecords(int meetingId, IResponseListener responseListener) {
		request("queryConsumeItemRecords", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void queryConsumeRecordsV2(int year, int month, int flag, IResponseListener responseListener) {
		request("queryConsumeRecordsV2", fields("year", year, "month", month, "flag", flag), null, responseListener);
	}

	@Override
	public void queryChargeRecordsV2(int userName, int pageNo, int pageSize, IResponseListener responseListener) {
		// userName is sent as its int text.
		request("queryChargeRecordsV2", fields("userName", userName, "pageNo", pageNo, "pageSize", pageSize), null, responseListener);
	}

	@Override
	public void createOrder(int meetingId, int itemId, String subItemId, IResponseListener responseListener) {
		request("createOrder", fields("meetingId", meetingId, "itemId", itemId, "subItemId", subItemId), null, responseListener);
	}

	@Override
	public void getAccountFee(IResponseListener responseListener) {
		request("getAccountFee", null, null, responseListener);
	}

	@Override
	public void hideMeeting(int meetingId, IResponseListener responseListener) {
		request("hideMeeting", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void unhideMeeting(int meetingId, IResponseListener responseListener) {
		request("unhideMeeting", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void queryInvisibleMeeting(int lastId, int took, IResponseListener responseListener) {
		request("queryInvisibleMeeting", fields("lastId", lastId, "pageSize", took), list(meeting), responseListener);
	}

	@Override
	public void getMemberDetail(int meetingId, String memberId, IResponseListener responseListener) {
		request("getMemberDetail", fields("meetingId", meetingId, "memberId", memberId), null, responseListener);
	}

	@Override
	public void queryVotes(int meetingId, IResponseListener responseListener) {
		// Each vote is saved as it is parsed.
		request("queryVotes", fields("meetingId", meetingId), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				VoteVo vo = new VoteVo().parseJson(o);
				db.saveOrUpdate(vo);
				return vo;
			}
		}), responseListener);
	}

	@Override
	public void postVote(int meetingId, int voteId, String optionId, IResponseListener responseListener) {
		// The listener gets one VoteResultVo, which is not stored.
		request("postVote", fields("meetingId", meetingId, "voteId", voteId, "optionId", optionId), one(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				return new VoteResultVo().parseJson(o);
			}
		}), responseListener);
	}

	@Override
	public void queryVoteStatistics(int meetingId, IResponseListener responseListener) {
		request("queryVoteStatistics", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void postVotes(int meetingId, String voteIdArrayJsonString, String optionIdArrayJsonString,
			IResponseListener responseListener) {
		// The strings are sent as given, while the list overload below JSON-encodes its lists
		// under the same field names.
		request("postVotes", fields("meetingId", meetingId, "voteIds", voteIdArrayJsonString, "optionIds", optionIdArrayJsonString),
				null, responseListener);
	}

	@Override
	public void postVotes(int meetingId, List voteIds, List optionIds, IResponseListener responseListener) {
		request("postVotes", fields("meetingId", meetingId, "voteIds", voteIds, "optionIds", optionIds), null, responseListener);
	}

	@Override
	public void postNotice(int meetingId, String content, IResponseListener responseListener) {
		request("postNotice", fields("meetingId", meetingId, "content", content), null, responseListener);
	}

	/** meetingId 0: 所有会议；lastId: 已收到的最大通知id */
	@Override
	public void queryNotices(int meetingId, int lastId, IResponseListener responseListener) {
		// Goes through receivedNotices, so a manual fetch also raises NEW_NOTICE and broadcasts,
		// just as sync does.
		request("queryNotices", fields("meetingId", meetingId, "lastId", lastId), receivedNotices, responseListener);
	}

	@Override
	public String getPhone() {
		// Read once into a local so a logout on another thread between the check and the return
		// cannot produce null.
		String p = phone;
		return p != null ? p : PrefHelper.getStringValue(this, "phone");
	}

	@Override
	public String getPasswd() {
		// Same single read as getPhone, for the same reason.
		String p = passwd;
		return p != null ? p : PrefHelper.getStringValue(this, "password");
	}

	@Override
	public void queryScenery(int meetingId, IResponseListener responseListener) {
		request("queryScenery", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void postAdvice(String advice, IResponseListener responseListener) {
		request("postAdvice", fields("advice", advice), null, responseListener);
	}

	@Override
	public void postFeedback(String comment, IResponseListener responseListener) {
		request("postFeedback", fields("comment", comment), null, responseListener);
	}

	@Override
	public void createMeeting(String title, String description, String beginTime, String endTime, float longitude, float latitude,
			String address, List<Integer> memberIds, Map<String, String> config, IResponseListener responseListener) {
		request("createMeeting", fields("meetingName", title, "description", description, "startTime", beginTime, "endTime", endTime,
				"lng", longitude, "lat", latitude, "address", address, "memberIds", memberIds, "config", config), null,
				responseListener);
	}

	@Override
	public void inviteFriend(String phone, IResponseListener responseListener) {
		request("inviteFriend", fields("phone", phone), null, responseListener);
	}

	@Override
	public void isFriendExits(String phone, IResponseListener responseListener) {
		request("isFriendExits", fields("phone", phone), null, responseListener);
	}

	@Override
	public void removeFriends(List<FriendListVo> friends, IResponseListener responseListener) {
		// Ids are collected up front; the local friend rows are deleted only after a 0 result.
		final List<Integer> ids = new ArrayList<Integer>();
		for (FriendListVo vo : friends) {
			ids.add(vo.getId());
		}
		request("removeFriends", fields("ids", ids), new Convert() {
			@Override
			public Object apply(Object entity) throws Exception {
				for (Integer id : ids) {
					db.deleteFriend(id);
				}
				return entity;
			}
		}, responseListener);
	}

	@Override
	public void queryQuestionPaperStatistics(int questionnaireId, IResponseListener responseListener) {
		request("queryQuestionPaperStatistics", fields("questionnaireId", questionnaireId), null, responseListener);
	}

	@Override
	public void createTelMeeting_v2(String title, String beginTime, String endTime, List<Integer> memberIds, Map<String, String> param,
			IResponseListener l) {
		request("createTelMeeting_v2", fields("meetingName", title, "startTime", beginTime, "endTime", endTime, "memberIds",
				memberIds, "participants", param), null, l);
	}

	@Override
	public void createTelMeetingFast(String title, List<Integer> memberIds, Map<String, String> param,
			IResponseListener responseListener) {
		request("createTelMeetingFast", fields("meetingName", title, "memberIds", memberIds, "participants", param), null,
				responseListener);
	}

	@Override
	public void createTelMeetingFast_v2(String title, List<Integer> memberIds, Map<String, String> param,
			IResponseListener responseListener) {
		request("createTelMeetingFast_v2", fields("meetingName", title, "memberIds", memberIds, "participants", param), null,
				responseListener);
	}

	@Override
	public void startIvrMeeting_v2(int meetingId, IResponseListener responseListener) {
		request("startIvrMeeting_v2", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void createTelMeeting_v3(String title, String beginTime, String endTime, List<Integer> memberIds, Map<String, String> param,
			IResponseListener l) {
		request("createTelMeeting_v3", fields("meetingName", title, "startTime", beginTime, "endTime", endTime, "memberIds",
				memberIds, "participants", param), null, l);
	}

	@Override
	public void startIvrMeeting_v3(int meetingId, IResponseListener responseListener) {
		request("startIvrMeeting_v3", fields("meetingId", meetingId), null, responseListener);
	}

	@Override
	public void cancelMeeting(int meetingId, IResponseListener responseListener) {
		request("cancelMeeting", fields("meetingId", meetingId), null, responseListener);
	}

	/** phones: 一个手机号或 "p1|p2|"；保存到本地 */
	@Override
	public void queryUserSubAccount(String phones, String password, IResponseListener sl) {
		// Saved through saveOrUpdateUserSubAccount, which is where chatPrivate and chatGroup look
		// up the sender's realname.
		request("queryUserSubAccount", fields("phones", phones, "password", password), list(new Parser() {
			@Override
			public Object parse(JSONObject o) throws Exception {
				UserVo vo = new UserVo().parseJson(o);
				db.saveOrUpdateUserSubAccount(vo);
				return vo;
			}
		}), sl);
	}

	@Override
	public void answerQuestion(int questionnaireId, int questionId, String optionId, String optionValue, IResponseListener sl) {
		// The listener gets one ResultAnswerVo, while both answerQuestions overloads return a
		// list.
		request("answerQuestion", fields("questionnaireId", questionnaireId, "subjectId", questionId, "optionId", optionId, "optionValue",
				optionValue), one(answer), sl);
	}

	@Override
	public void answerQuestions(int questionnaireId, List<Integer> questionIds, List<String> optionIds, List<String> optionValues,
			IResponseListener responseListener) {
		// Lists are sent as JSON arrays under the same names the string overload uses.
		request("answerQuestions", fields("questionnaireId", questionnaireId, "subjectIds", questionIds, "optionIds", optionIds,
				"optionValues", optionValues), list(answer), responseListener);
	}

	/**
	 * Uses the same id that notifyChat posted under, so only the private-chat notification is
	 * removed.
	 */
	@Override
	public void deletePrivateChatNotification() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(PRIVATE_CHAT_NOTIFICATION);
	}

	@Override
	public void deleteGroupChatNotification() {
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(GROUP_CHAT_NOTIFICATION);
	}

	/** 调用者传 (会议id, -1, 关键字, 页码(从1开始), 每页数) */
	@Override
	public void searchMembers(int currentMeetingId, int memberGroupId, String keyword, int pageNo, int took,
			IResponseListener fetchListener) {
		// Each matching member is saved locally as it is parsed.
		request("searchMembers", fields("meetingId", currentMeetingId, "groupId", memberGroupId, "keyword", keyword, "pageNo",
				pageNo, "pageSize", took), list(member), fetchListener);
	}
}
