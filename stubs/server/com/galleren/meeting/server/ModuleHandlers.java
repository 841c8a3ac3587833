package com.galleren.meeting.server;

/**
 * Replacement server (see MeetingServer): meeting modules: agenda, files, hotels, meals, seats, weather, lucky draws, groups.
 */
public class ModuleHandlers implements MeetingServer.Area {

	@Override
	public void install(final MeetingServer s) {
	}
}
