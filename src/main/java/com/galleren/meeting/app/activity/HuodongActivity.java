/*
 * An activity with no layout that, once the service connects, requests the download of a fixed
 * file id and does nothing with the result. It also holds a helper that writes a stream to a file.
 */
package com.galleren.meeting.app.activity;

import android.os.Bundle;

import com.galleren.meeting.app.interfaces.IDownloadedListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class HuodongActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	/**
	 * Copies the stream into the named file in 4 KB chunks until read returns -1. Errors are only
	 * printed, so the returned File may be partial or missing. The input stream is left open for
	 * the caller.
	 */
	public File file_put_contents(String file_name, InputStream in) {
		File file = new File(file_name);
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			byte[] buf = new byte[4 * 1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	@Override
	protected void onServiceConnected() {		
		super.onServiceConnected();
		mService.downloadFile("d8dac8cc-87ec-42ee-bb3a-738178a06297", null, new IDownloadedListener() {
			
			@Override
			public void onReady(File file) {
				
			}
		}, null);
	}
	
}
