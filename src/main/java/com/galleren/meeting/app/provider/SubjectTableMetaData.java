/*
 * Maps questionnaire items to the SQLite subject table, where question_id ties each row to its
 * questionnaire. saveOrUpdate writes one item keyed by its _id. query returns every item for one
 * questionnaire, and QuestionTableMetaData.query uses it to attach a questionnaire's children.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.galleren.meeting.app.vo.SubjectVo;

import java.util.ArrayList;
import java.util.List;

public final class SubjectTableMetaData implements BaseColumns {
	public static final String TABLE_NAME = "subject";
	/**
	 * 题的ID
	 */
	public static final String QUESTION_ID = "question_id";
	/**
	 * 题干
	 */
	public static final String TITLE = "title";
	/**
	 * 题的类型
	 */
	public static final String TYPE = "type_";
	/**
	 * 标注
	 */
	@Deprecated
	public static final String MARKING = "marking";
	/**
	 * 标注内容
	 */
	public static final String MARKING_CONTENT = "marking_content";
	/**
	 * 填空内容
	 */
	public static final String BLANK_CONTENT = "blankContent";

	/**
	 * The column order here differs from the order of the constants. MARKING is still created,
	 * written and read even though it is marked deprecated.
	 */
	public static final String CREATE_SQL = "create table " + TABLE_NAME + " (" + _ID + " INTEGER PRIMARY KEY" + " ," + QUESTION_ID + " INTEGER DEFAULT 0" + " ," + TITLE + " VARCHAR(100)" + " ," + TYPE + " INTEGER DEFAULT 0" + " ," + MARKING_CONTENT + " VARCHAR(200)" + " ," + MARKING + " VARCHAR(20)" + " ," + BLANK_CONTENT + " VARCHAR(200)" + ");";
	public static final String DROP_SQL = "DROP TABLE IF EXISTS" + " " + TABLE_NAME;
	public static final String CLEAN_SQL = "DELETE FROM" + " " + TABLE_NAME;

	private SubjectTableMetaData() {
	}

	public static void saveOrUpdate(SQLiteDatabase db, SubjectVo vo) {
		ContentValues initialValues = new ContentValues();

		initialValues.put(_ID, vo.getId());
		initialValues.put(QUESTION_ID, vo.getQuestionId());
		initialValues.put(TITLE, vo.getTitle());
		initialValues.put(TYPE, vo.getType());
		initialValues.put(MARKING, vo.getMarking());
		initialValues.put(MARKING_CONTENT, vo.getMarkingContent());
		initialValues.put(BLANK_CONTENT, vo.getBlankContent());

		// This is an upsert by _id. When update changes no row, the same values, including the
		// caller's _id, are inserted, so saving one object twice leaves a single row.
		int i = db.update(TABLE_NAME, initialValues, _ID + "=?", new String[] { String.valueOf(vo.getId()) });
		if (i < 1) {
			db.insert(TABLE_NAME, null, initialValues);
		}
	}

	/**
	 * Returns an empty list, not null, when no row has this question_id.
	 */
	public static List<SubjectVo> query(SQLiteDatabase db, int questionId) {
		List<SubjectVo> rsList = new ArrayList<SubjectVo>();
		SubjectVo vo;
		Cursor c = db.query(TABLE_NAME, null, QUESTION_ID + "=?", new String[] { String.valueOf(questionId) }, null, null, null);
		while (c.moveToNext()) {
			vo = new SubjectVo();
			vo.setBlankContent(c.getString(c.getColumnIndex(BLANK_CONTENT)));
			vo.setId(c.getInt(c.getColumnIndex(_ID)));
			vo.setMarking(c.getString(c.getColumnIndex(MARKING)));
			vo.setMarkingContent(c.getString(c.getColumnIndex(MARKING_CONTENT)));
			vo.setQuestionId(c.getInt(c.getColumnIndex(QUESTION_ID)));
			vo.setTitle(c.getString(c.getColumnIndex(TITLE)));
			vo.setType(c.getInt(c.getColumnIndex(TYPE)));

			rsList.add(vo);
		}

		// Logs the row count at verbose level under the tag Meeting. For 3 rows of questionnaire
		// 5, the message reads SubjectVo3questionId5.
		Log.v("Meeting", "SubjectVo" + rsList.size() + "questionId" + questionId);

		c.close();
		return rsList;
	}
}
