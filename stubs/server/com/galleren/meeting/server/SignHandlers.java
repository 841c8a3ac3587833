package com.galleren.meeting.server;

/**
 * Replacement server (see MeetingServer): sign-in, meeting creation, phone-meeting start.
 */
public class SignHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
	}
}
