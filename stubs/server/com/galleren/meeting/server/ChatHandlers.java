package com.galleren.meeting.server;

/**
 * Replacement server (see MeetingServer): private and group chats.
 */
public class ChatHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
	}
}
