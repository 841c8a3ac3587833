/*
 * Defines the SQLite schema for the answer table and maps its rows to and from ResultAnswerVo.
 * Callers run CREATE_SQL, DROP_SQL and CLEAN_SQL against a database they open themselves.
 * saveOrUpdate writes one answer under the id that the value object already carries. query reads
 * back every answer stored for one question.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.galleren.meeting.app.vo.ResultAnswerVo;

import java.util.ArrayList;
import java.util.List;

/**
 * answer table
 */
public final class AnswerTableMetaData implements BaseColumns {

	private AnswerTableMetaData() {}

	public static final String TABLE_NAME = "answer";

	public static final String QUESTION_ID="question_id";

	public static final String SUBJECT_ID="subject_id";

	public static final String PHONE="phone";

	public static final String MARKING_CONTENT="marking_content";

	public static final String BLANK_CONTENT="blank_content";

	/**
	 * _ID is a plain INTEGER PRIMARY KEY without AUTOINCREMENT, and saveOrUpdate always supplies
	 * it from the value object.
	 */
	public static final String CREATE_SQL="create table "+TABLE_NAME+" ("
	+_ID+" INTEGER PRIMARY KEY" +
	" ,"+QUESTION_ID+" INTEGER DEFAULT 0" +
	" ,"+SUBJECT_ID+" INTEGER DEFAULT 0" +
	" ,"+PHONE+" VARCHAR(20)" +
	" ,"+MARKING_CONTENT+" VARCHAR(200)" +
	" ,"+BLANK_CONTENT+" VARCHAR(200)" +
	");";

	public static final String DROP_SQL="DROP TABLE IF EXISTS "+TABLE_NAME;

	public static final String CLEAN_SQL="DELETE FROM "+TABLE_NAME;

	public static void saveOrUpdate(SQLiteDatabase db,ResultAnswerVo vo) {
		ContentValues values = new ContentValues();

		// The id is put into the values too, so the insert fallback keeps the caller's id instead
		// of letting SQLite choose one.
		values.put(_ID, vo.getId());
		values.put(QUESTION_ID, vo.getQuestionId());
		values.put(SUBJECT_ID, vo.getSubjectId());
		values.put(PHONE, vo.getPhone());
		values.put(MARKING_CONTENT, vo.getMarkingContent());
		values.put(BLANK_CONTENT, vo.getBlankContent());

		// It tries an update by id first; update returns the number of rows changed. Below 1 means
		// no row has this id yet, so the same values are inserted. Example: id 5 absent → update
		// returns 0 → a row with _ID 5 is inserted.
		int result =db.update(TABLE_NAME, values, _ID+"=?", new String[]{String.valueOf(vo.getId())});
		if (result<1) {
			db.insert(TABLE_NAME, null, values);
		}
	}
	
	public static List<ResultAnswerVo> query(SQLiteDatabase db,int questionId) {
		List<ResultAnswerVo> list=new ArrayList<ResultAnswerVo>();
		// No sort order is given, so rows come back in whatever order SQLite yields them. A
		// questionId with no answers gives an empty list.
		Cursor cursor=db.query(TABLE_NAME, null, QUESTION_ID+"=?", new String[]{String.valueOf(questionId)}, null, null, null);
		while (cursor.moveToNext()) {
			ResultAnswerVo vo=new ResultAnswerVo();
			vo.setBlankContent(cursor.getString(cursor.getColumnIndex(BLANK_CONTENT)));
			vo.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
			vo.setMarkingContent(cursor.getString(cursor.getColumnIndex(MARKING_CONTENT)));
			vo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
			vo.setSubjectId(cursor.getInt(cursor.getColumnIndex(SUBJECT_ID)));
			vo.setQuestionId(cursor.getInt(cursor.getColumnIndex(QUESTION_ID)));
			list.add(vo);
		}
		// The list size and question id are logged before the cursor is closed.
		Log.v("Meeting", "ResultAnswerVo" + list.size()+"questionId"+questionId);
		cursor.close();
		return list;
	}
}
