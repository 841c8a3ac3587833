package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Failure;

import org.json.JSONObject;

/**
 * Replacement server (see MeetingServer): private and group chats. Both are rows of the table
 * "chats" (kind "private" with targetPhone, kind "group" with meetingId and groupId, 0 = the whole
 * meeting) that MeetingHandlers' syncChat hands out by the greatest id received.
 * Form fields: targetPhone | meetingId + groupId, type, content, sendTime.
 */
public class ChatHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
		s.register("chatPrivate", true, c -> {
			String target = c.need("targetPhone");
			if (s.user(target) == null) {
				throw new Failure("对方不是注册用户");
			}
			JSONObject chat = chat(s, c, "private").put("targetPhone", target);
			s.table("chats").put(chat);
			return MeetingHandlers.chatJson(chat);
		});
		s.register("chatGroup", true, c -> {
			JSONObject chat = chat(s, c, "group").put("meetingId", c.needInt("meetingId")).put("groupId", c.integer("groupId", 0));
			if (!MeetingHandlers.receivesGroupChat(s, chat, c.phone())) {
				throw new Failure("您不在该会议或分组中");
			}
			s.table("chats").put(chat);
			return MeetingHandlers.chatJson(chat);
		});
		s.register("getLargestGroupChatIdReceived", true, c -> {
			int meetingId = c.needInt("meetingId");
			int groupId = c.integer("groupId", 0);
			s.relatedMeeting(meetingId, c.phone());
			int max = 0;
			for (JSONObject chat : s.rows("chats")) {
				if ("group".equals(chat.optString("kind")) && chat.optInt("meetingId") == meetingId && chat.optInt("groupId") == groupId
						&& MeetingHandlers.receivesGroupChat(s, chat, c.phone())) {
					max = Math.max(max, chat.optInt("id"));
				}
			}
			return max;
		});
	}

	private static JSONObject chat(MeetingServer s, MeetingServer.Call c, String kind) throws Exception {
		String time = c.str("sendTime");
		return new JSONObject().put("id", s.nextId("chats")).put("kind", kind).put("type", c.integer("type", 0))
				.put("content", c.need("content")).put("phone", c.phone()).put("realname", c.user.optString("realname"))
				.put("sendTime", time == null || time.length() == 0 ? MeetingServer.now() : time);
	}
}
