/*
 * Maps a file's extension to a MIME type and wraps the file in a view intent of that type.
 * openFile first checks that the file exists, then takes the text after the last dot and
 * lowercases it. It scans MIME_TYPES in order, and the first matching entry builds the intent.
 * When no entry matches, the result is null.
 */
package com.galleren.meeting.app.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.Locale;

/**
 * Builds the intent that opens a downloaded file in an app of its type.
 */
public class AndroidFileUtil {

	/**
	 * Each entry pairs an extension with its MIME type. Extensions must be lowercase and have no
	 * dot, because openFile compares them exactly against the lowercased file extension.
	 */
	private static final String[][] MIME_TYPES = {
			{ "apk", "application/vnd.android.package-archive" },
			{ "txt", "text/plain" }, { "htm", "text/html" }, { "html", "text/html" },
			{ "pdf", "application/pdf" },
			{ "doc", "application/msword" },
			{ "docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document" },
			{ "xls", "application/vnd.ms-excel" },
			{ "xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" },
			{ "ppt", "application/vnd.ms-powerpoint" },
			{ "pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation" },
			{ "chm", "application/x-chm" },
			{ "jpg", "image/jpeg" }, { "jpeg", "image/jpeg" }, { "png", "image/png" },
			{ "gif", "image/gif" }, { "bmp", "image/bmp" },
			{ "mp3", "audio/mpeg" }, { "wav", "audio/x-wav" }, { "amr", "audio/amr" },
			{ "mp4", "video/mp4" }, { "3gp", "video/3gpp" },
			{ "zip", "application/zip" }, { "rar", "application/x-rar-compressed" } };

	/**
	 * Returns null when the file is missing or of a type no app here opens.
	 */
	public static Intent openFile(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			return null;
		}
		String name = file.getName();
		// Only the part after the last dot counts, so "archive.tar.gz" looks up "gz", which is not
		// in the table.
		int dot = name.lastIndexOf('.');
		if (dot < 0) {
			return null;
		}
		// Locale.ENGLISH keeps the lowercasing independent of the device language, so "Report.PDF"
		// gives "pdf". A name ending in a dot gives an empty extension, which matches no entry.
		String end = name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
		for (String[] type : MIME_TYPES) {
			if (type[0].equals(end)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				// NEW_TASK lets the intent be started from a context that is not an activity.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), type[1]);
				return intent;
			}
		}
		return null;
	}
}
