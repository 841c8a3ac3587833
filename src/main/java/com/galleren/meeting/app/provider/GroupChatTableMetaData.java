/*
 * Stores chat messages for a group within a meeting in the chat_group table and reads them back as
 * GroupChat.TableRowVo. save inserts a message and returns its local row id, which get can later
 * use to reload it. query pages through one conversation's messages. queryUnread and setReaded
 * work as a pair on the is_read flag. Every method except get filters by both groupId and
 * meetingId, so the same group id under another meeting is a separate conversation.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.GroupChat;

import java.util.LinkedList;
import java.util.List;

/**
 * 讨论组聊天室数据
 * 
 */
public class GroupChatTableMetaData implements BaseColumns {

	private GroupChatTableMetaData() {
	}

	public static final String TABLE_NAME = "chat_group";

	public static final String TYPE = "type_";
	public static final String PHONE = "phone";
	public static final String REALNAME = "realname";
	public static final String SEND_TIME = "send_time";
	public static final String CONTENT = "content";
	public static final String GROUP_ID = "group_id";
	public static final String MEETING_ID = "meeting_id";
	public static final String IS_READ = "is_read";
	public static final String WEB_ID = "web_id";
	public static final String SUCCESS = "success";

	/**
	 * web_id is a separate column from the local autoincrement _ID. is_read starts at its default
	 * of 0 because save never sets it.
	 */
	public static final String CREATE_SQL = "create table "
			+ TABLE_NAME
			+ "("
			+ _ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT"
			+ ","
			+ WEB_ID
			+ " INTEGER DEFAULT 0 "
			+ ","
			+ PHONE
			+ " VARCHAR(20) DEFAULT '' "
			+ ","
			+ REALNAME
			+ " VARCHAR(30) DEFAULT '' "
			+ ","
			+ TYPE
			+ " INTEGER DEFAULT 0"
			+ ","
			+ SUCCESS
			+ " INTEGER DEFAULT 0"
			+ ","
			+ IS_READ
			+ " INTEGER DEFAULT 0"
			+ ","
			+ CONTENT
			+ " TEXT "
			+ ","
			// 讨论组ID
			+ GROUP_ID
			+ " INTEGER DEFAULT 0"
			+ ","
			// 会议ID
			+ MEETING_ID
			+ " INTEGER DEFAULT 0"
			+ ","
			+ SEND_TIME
			+ " VARCHAR(20) "
			+ ");";

	/**
	 * firstIndex is a row offset, not a page number: firstIndex 40 with size 20 becomes limit
	 * "40,20", the 41st to 60th newest messages. send_time is a VARCHAR, so the descending sort
	 * compares text and follows time order only when every stored value uses the same sortable
	 * format.
	 */
	public static List<GroupChat.TableRowVo> query(SQLiteDatabase db,
			int groupId, int meetingId, int firstIndex, int size) {
		List<GroupChat.TableRowVo> result = new LinkedList<GroupChat.TableRowVo>();
		Cursor cursor = db.query(TABLE_NAME, null, GROUP_ID + "=? AND "
				+ MEETING_ID + "=?",
				new String[] { String.valueOf(groupId),
						String.valueOf(meetingId) }, null, null,
				SEND_TIME + " desc",
				String.format("%d,%d", firstIndex, size));
		while (cursor.moveToNext()) {
			GroupChat.TableRowVo vo = new GroupChat.TableRowVo();
			vo.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			vo.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
			vo.setWebId(cursor.getInt(cursor.getColumnIndex(WEB_ID)));
			vo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
			vo.setRealname(cursor.getString(cursor.getColumnIndex(REALNAME)));
			vo.setSendTime(cursor.getString(cursor.getColumnIndex(SEND_TIME)));
			vo.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
			vo.setGroupId(cursor.getInt(cursor.getColumnIndex(GROUP_ID)));
			vo.setMeetingId(cursor.getInt(cursor.getColumnIndex(MEETING_ID)));
			vo.setSuccess(cursor.getInt(cursor.getColumnIndex(SUCCESS)));
			result.add(vo);
		}
		cursor.close();
		return result;
	}

	/**
	 * 查询未读消息数量
	 */
	public static int queryUnread(SQLiteDatabase db, int groupId, int meetingId) {
		Cursor cursor = db.query(TABLE_NAME, new String[] { _ID }, IS_READ
				+ " <> 1 AND " + GROUP_ID + "=? AND " + MEETING_ID + "=?",
				new String[] { String.valueOf(groupId),
						String.valueOf(meetingId) }, null, null, null, null);
		// The count is the number of rows the cursor holds. A row whose is_read is NULL would not
		// satisfy "<> 1" in SQL and would not be counted.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	public static void setReaded(SQLiteDatabase db, int groupId, int meetingId) {
		ContentValues values = new ContentValues();
		values.put(IS_READ, 1);
		// Only rows not already marked 1 in this group and meeting are changed, so a repeated call
		// updates nothing further and other conversations keep their flags.
		db.update(TABLE_NAME, values, IS_READ + " <> 1 AND " + GROUP_ID
				+ "=? AND " + MEETING_ID + "=?",
				new String[] { String.valueOf(groupId),
						String.valueOf(meetingId) });
	}

	public static GroupChat.TableRowVo get(SQLiteDatabase db, int id) {
		// vo stays null when no row has this id, so callers receive null rather than an empty
		// object.
		GroupChat.TableRowVo vo = null;
		Cursor cursor = db.query(TABLE_NAME, null, _ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null);
		if (cursor.moveToNext()) {
			vo = new GroupChat.TableRowVo();
			vo.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
			vo.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
			vo.setWebId(cursor.getInt(cursor.getColumnIndex(WEB_ID)));
			vo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
			vo.setRealname(cursor.getString(cursor.getColumnIndex(REALNAME)));
			vo.setSendTime(cursor.getString(cursor.getColumnIndex(SEND_TIME)));
			vo.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
			vo.setGroupId(cursor.getInt(cursor.getColumnIndex(GROUP_ID)));
			vo.setMeetingId(cursor.getInt(cursor.getColumnIndex(MEETING_ID)));
			vo.setSuccess(cursor.getInt(cursor.getColumnIndex(SUCCESS)));
		}
		cursor.close();
		return vo;
	}

	/**
	 * 保存群组消息
	 */
	public static int save(SQLiteDatabase db, int type, String content,
			String phone, String realname, int groupId, int meetingId,
			String sendTime, int webId) {
		ContentValues values = new ContentValues();
		values.put(TYPE, type);
		values.put(CONTENT, content);
		values.put(PHONE, phone);
		values.put(REALNAME, realname);
		values.put(GROUP_ID, groupId);
		values.put(MEETING_ID, meetingId);
		values.put(SEND_TIME, sendTime);
		values.put(WEB_ID, webId);
		// success is set to 2 on every insert, replacing the column default of 0. is_read is left
		// at its default of 0, so a newly saved message is counted by queryUnread.
		values.put(SUCCESS, 2);
		// insert returns -1 on failure, and intValue passes that -1 back to the caller in place of
		// a row id.
		Long id = db.insert(TABLE_NAME, null, values);
		return id.intValue();
	}

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

}
