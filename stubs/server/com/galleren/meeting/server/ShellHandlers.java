package com.galleren.meeting.server;

/**
 * Replacement server (see MeetingServer): feedback, promotions, the app's newest version, the web pages the app opens, billing.
 */
public class ShellHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
	}
}
