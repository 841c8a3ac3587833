/*
 * Saves and loads one Serializable object per file name in the app's private files directory,
 * using Java serialization. readObject and isExistDataCache must be given the same name that
 * saveObject wrote. Failures are logged and returned as false or null rather than thrown.
 */
package com.galleren.meeting.app.util;

import android.content.Context;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 对象缓存：Serializable 对象按名字存于应用的 files 目录
 */
public class CatchUtils {

	public static boolean saveObject(Context context, Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file, so each save keeps only the
			// newest object.
			oos = new ObjectOutputStream(context.openFileOutput(file, Context.MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			LogUtils.e("save cache " + file + " error", e);
			return false;
		} finally {
			try {
				if (oos != null) {
					oos.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static Serializable readObject(Context context, String file) {
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(context.openFileInput(file));
			// The caller must cast the result back to the type it saved. A missing or unreadable
			// file lands in the catch and gives null.
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			LogUtils.e("read cache " + file + " error", e);
			return null;
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public static boolean isExistDataCache(Context context, String cachefile) {
		// This checks only that the file exists, not that it holds a readable object.
		File data = context.getFileStreamPath(cachefile);
		return data.exists();
	}
}
