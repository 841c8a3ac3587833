package com.galleren.meeting.server;

import com.galleren.meeting.server.MeetingServer.Failure;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement server (see MeetingServer): uploads (uploadFile?fileName=..., the body is the file;
 * the entity is the store name) kept in memory, and download?downloadFileName=&lt;store name&gt; serving
 * them or the placeholders in stubs/server/files.
 */
public class FileHandlers implements MeetingServer.Area {

	private final Map<String, byte[]> uploads = new HashMap<String, byte[]>();

	@Override
	public void install(final MeetingServer s) {
		s.register("uploadFile", true, c -> {
			String name = c.need("fileName");
			if (c.body == null || c.body.length == 0) {
				throw new Failure("文件为空");
			}
			int dot = name.lastIndexOf('.');
			String storeName = String.format("upload_%d%s", uploads.size() + 1, dot < 0 ? "" : name.substring(dot));
			uploads.put(storeName, c.body);
			return storeName;
		});
		s.page("download", (c, ex) -> {
			String name = c.str("downloadFileName");
			byte[] data = name == null ? null : uploads.get(name);
			if (data == null && name != null && !name.contains("/") && !name.contains("\\") && !name.startsWith(".")) {
				File f = new File(s.filesDir(), name);
				if (f.isFile()) {
					data = Files.readAllBytes(f.toPath());
				}
			}
			if (data == null) {
				MeetingServer.send(ex, 404, "text/plain; charset=UTF-8", ("no such file: " + name).getBytes("UTF-8"));
			} else {
				MeetingServer.send(ex, 200, "application/octet-stream", data);
			}
		});
	}
}
