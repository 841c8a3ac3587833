/*
 * Holds only a nested callback that receives a found version's number, two file names and a
 * description, all as strings.
 */
package com.galleren.meeting.app.receiver;

/**
 * A newer app version found by UpdateManager.
 */
public class UpdateFoundIntent {

	/**
	 * The screen that checked for the update is told what was found.
	 */
	public interface Handler {
		void onUpdateFound(String versionNumber, String fileName, String fileStoreName, String versionDescription);
	}
}
