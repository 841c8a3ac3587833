/*
 * Stores questionnaires in the SQLite question table and rebuilds them together with their
 * subjects and answers. saveOrUpdate writes the questionnaire row first and then passes each child
 * to the subject and answer helpers. query reads the rows for one meeting and fills each one with
 * children looked up by the questionnaire's _id. Each call closes only its own cursor and leaves
 * the database open for the caller.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.QuestionnaireVo;
import com.galleren.meeting.app.vo.ResultAnswerVo;
import com.galleren.meeting.app.vo.SubjectVo;

import java.util.ArrayList;
import java.util.List;

public final class QuestionTableMetaData implements BaseColumns {
	public static final String TABLE_NAME = "question";
	public static final String MEETING_ID = "meeting_id";
	public static final String SUBJECT = "subject";
	public static final String DESCRIPTION = "description";
	public static final String CREATE_TIME = "create_time";
	public static final String CLOSE_TIME = "CLOSE_TIME";

	public static final String STATUS = "status";

	/**
	 * _id is INTEGER PRIMARY KEY, so SQLite uses it as the rowid, and inserts below pass the id
	 * from the object instead of letting SQLite pick one.
	 */
	public static final String CREATE_SQL = "create table " + TABLE_NAME + "(" + _ID + " INTEGER PRIMARY KEY" + "," + MEETING_ID + " INTEGER DEFAULT 0" + "," + SUBJECT + " VARCHAR(100)" + "," + DESCRIPTION + " VARCHAR(200)" + "," + CREATE_TIME + " VARCHAR(20)" + "," + CLOSE_TIME + " VARCHAR(20)" + "," + STATUS + " INTEGER DEFAULT 0" + ");";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	/**
	 * CLEAN_SQL empties the table but keeps its schema, while DROP_SQL removes the table itself.
	 */
	public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

	private QuestionTableMetaData() {
	}

	public static void saveOrUpdate(SQLiteDatabase db, QuestionnaireVo vo) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(_ID, vo.getId());
		initialValues.put(MEETING_ID, vo.getMeetingId());
		initialValues.put(SUBJECT, vo.getSubject());
		initialValues.put(DESCRIPTION, vo.getDescription());
		initialValues.put(CREATE_TIME, vo.getCreateTime());
		initialValues.put(CLOSE_TIME, vo.getCloseTime());
		initialValues.put(STATUS, vo.getStatus());

		// update returns the number of rows it changed. A result of 0 means no row has this _id
		// (for example id 7 on an empty table), so the same values, _id included, are inserted
		// instead.
		int i = db.update(TABLE_NAME, initialValues, _ID + "=?", new String[] { String.valueOf(vo.getId()) });
		if (i < 1) {
			db.insert(TABLE_NAME, null, initialValues);
		}

		// Child rows keep whatever parent ids their own objects hold, since nothing here sets
		// them. Both lists must be non-null for these loops to run.
		for (SubjectVo s : vo.getQuestions()) {
			SubjectTableMetaData.saveOrUpdate(db, s);
		}

		for (ResultAnswerVo r : vo.getAnswers()) {
			AnswerTableMetaData.saveOrUpdate(db, r);
		}
	}

	public static List<QuestionnaireVo> query(SQLiteDatabase db, int meetingId) {
		List<QuestionnaireVo> rsList = new ArrayList<QuestionnaireVo>();
		QuestionnaireVo vo;
		Cursor c = db.query(TABLE_NAME, null, MEETING_ID + "=?", new String[] { String.valueOf(meetingId) }, null, null, null);
		while (c.moveToNext()) {
			vo = new QuestionnaireVo();
			vo.setCloseTime(c.getString(c.getColumnIndex(CLOSE_TIME)));
			vo.setCreateTime(c.getString(c.getColumnIndex(CREATE_TIME)));
			vo.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
			vo.setId(c.getInt(c.getColumnIndex(_ID)));
			vo.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
			vo.setStatus(c.getInt(c.getColumnIndex(STATUS)));
			vo.setSubject(c.getString(c.getColumnIndex(SUBJECT)));

			// Children are matched on this row's _id, so setId above must run before these two
			// lookups.
			vo.setAnswers(AnswerTableMetaData.query(db, vo.getId()));

			vo.setQuestions(SubjectTableMetaData.query(db, vo.getId()));

			rsList.add(vo);
		}

		c.close();

		return rsList;
	}
}
