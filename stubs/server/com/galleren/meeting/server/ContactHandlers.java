package com.galleren.meeting.server;

/**
 * Replacement server (see MeetingServer): members, friends, invitations, phone meetings.
 */
public class ContactHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
	}
}
