/*
 * Persists the votes of a meeting in the vote table together with their submitted results. Saving
 * writes the vote row and then hands each result to VoteResultTableMetaData. Loading reads the
 * votes for one meeting and attaches the results whose vote_id equals each vote's _id.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.VoteResultVo;
import com.galleren.meeting.app.vo.VoteVo;

import java.util.ArrayList;
import java.util.List;

public class VoteTableMetaData implements BaseColumns {
	public static final String TABLE_NAME = "vote";
	public static final String MEETING_ID = "meeting_id";
	/**
	 * 投票主题
	 */
	public static final String TITLE = "title";
	/**
	 * 标注内容
	 */
	public static final String MARKING_CONTENT = "marking_content";
	/**
	 * 投票类型
	 */
	public static final String TYPE = "type_";
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY" + "," + MEETING_ID + " INTEGER DEFAULT 0" + "," + TITLE + " VARCHAR(50) DEFAULT ''" + "," + TYPE + " INTEGER DEFAULT 0" + "," + MARKING_CONTENT + " VARCHAR(200) DEFAULT ''" + ")";
	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

	private VoteTableMetaData() {
	}

	public static void saveOrUpdate(SQLiteDatabase db, VoteVo vo) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(_ID, vo.getId());
		initialValues.put(MEETING_ID, vo.getMeetingId());
		initialValues.put(TITLE, vo.getTitle());
		initialValues.put(TYPE, vo.getType());
		initialValues.put(MARKING_CONTENT, vo.getMarkingContent());

		// This follows the same update-then-insert pattern as the other tables: zero changed rows
		// means the _id is new, so the row is inserted with that _id.
		int i = db.update(TABLE_NAME, initialValues, _ID + "=?", new String[] { String.valueOf(vo.getId()) });
		if (i < 1) {
			db.insert(TABLE_NAME, null, initialValues);
		}

		// Each result keeps the vote_id its own object already holds. getResults must not return
		// null for this loop to run.
		for (VoteResultVo v : vo.getResults()) {
			VoteResultTableMetaData.saveOrUpdate(db, v);
		}
	}

	public static List<VoteVo> queryByMeetingId(SQLiteDatabase db, int meetingId) {
		List<VoteVo> result = new ArrayList<VoteVo>();
		VoteVo vo;
		Cursor c = db.query(TABLE_NAME, null, MEETING_ID + "=?", new String[] { String.valueOf(meetingId) }, null, null, null);
		while (c.moveToNext()) {
			vo = new VoteVo();
			vo.setId(c.getInt(c.getColumnIndex(_ID)));
			vo.setMarkingContent(c.getString(c.getColumnIndex(MARKING_CONTENT)));
			vo.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
			vo.setTitle(c.getString(c.getColumnIndex(TITLE)));
			vo.setType(c.getInt(c.getColumnIndex(TYPE)));

			// Runs one extra query per vote, keyed on the id set above, so setId must come before
			// this line.
			vo.setResults(VoteResultTableMetaData.queryByVoteId(db, vo.getId()));

			result.add(vo);
		}
		// The cursor is closed after the loop, and the nested result queries open and close their
		// own cursors.
		c.close();
		return result;
	}
}
