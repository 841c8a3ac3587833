/*
 * Stores individual vote submissions in the vote_result table and reads them back per vote.
 * saveOrUpdate writes one row keyed by its _id. queryByVoteId returns every row whose vote_id
 * matches, and VoteTableMetaData uses it to attach results to each vote.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.VoteResultVo;

import java.util.ArrayList;
import java.util.List;

public class VoteResultTableMetaData implements BaseColumns {
	public static final String TABLE_NAME = "vote_result";
	public static final String MEETING_ID = "meeting_id";
	/**
	 * 投票ID
	 */
	public static final String VOTE_ID = "vote_id";
	/**
	 * 手机号码
	 */
	public static final String PHONE = "phone";
	/**
	 * 标注内容
	 */
	public static final String MARKING_CONTENT = "marking_content";
	/**
	 * 投票类型
	 */
	public static final String TYPE = "type_";
	/**
	 * 提交时间
	 */
	public static final String SUBMIT_TIME = "submit_time";

	/**
	 * The empty-string defaults apply only when an insert leaves a column out. saveOrUpdate always
	 * puts every column, so a null field on the object is stored as NULL rather than ''.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY" + "," + MEETING_ID + " INTEGER DEFAULT 0" + "," + VOTE_ID + " INTEGER DEFAULT 0" + "," + PHONE + " VARCHAR(20) DEFAULT ''" + "," + MARKING_CONTENT + " VARCHAR(200) DEFAULT ''" + "," + TYPE + " INTEGER DEFAULT 0" + "," + SUBMIT_TIME + " VARCHAR(20) DEFAULT ''" + ")";
	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

	private VoteResultTableMetaData() {
	}

	public static void saveOrUpdate(SQLiteDatabase db, VoteResultVo vo) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(_ID, vo.getId());
		initialValues.put(MEETING_ID, vo.getMeetingId());
		initialValues.put(VOTE_ID, vo.getVoteId());
		initialValues.put(PHONE, vo.getPhone());

		initialValues.put(MARKING_CONTENT, vo.getMarkingContent());
		initialValues.put(TYPE, vo.getType());
		initialValues.put(SUBMIT_TIME, vo.getSubmitTime());

		// Update first, then insert when no row has this _id. An object with id 12 that was never
		// saved gets a new row with _id 12, and a second call rewrites that same row.
		int i = db.update(TABLE_NAME, initialValues, _ID + "=?", new String[] { String.valueOf(vo.getId()) });
		if (i < 1) {
			db.insert(TABLE_NAME, null, initialValues);
		}
	}

	/**
	 * No orderBy is passed, so rows come back in no specified order. An unknown voteId gives an
	 * empty list.
	 */
	public static List<VoteResultVo> queryByVoteId(SQLiteDatabase db, int voteId) {
		List<VoteResultVo> result = new ArrayList<VoteResultVo>();
		VoteResultVo vo;
		Cursor c = db.query(TABLE_NAME, null, VOTE_ID + "=?", new String[] { String.valueOf(voteId) }, null, null, null);
		while (c.moveToNext()) {
			vo = new VoteResultVo();
			vo.setId(c.getInt(c.getColumnIndex(_ID)));
			vo.setMarkingContent(c.getString(c.getColumnIndex(MARKING_CONTENT)));
			vo.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
			vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
			vo.setSubmitTime(c.getString(c.getColumnIndex(SUBMIT_TIME)));
			vo.setType(c.getInt(c.getColumnIndex(TYPE)));
			vo.setVoteId(c.getInt(c.getColumnIndex(VOTE_ID)));

			result.add(vo);
		}

		c.close();
		return result;
	}
}
