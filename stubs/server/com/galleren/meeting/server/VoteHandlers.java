package com.galleren.meeting.server;

/**
 * Replacement server (see MeetingServer): votes, questionnaires, cost records.
 */
public class VoteHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
	}
}
