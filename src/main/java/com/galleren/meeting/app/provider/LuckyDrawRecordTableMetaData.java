/*
 * Defines the lucky_draw_record table and converts its rows to and from LuckyDrawRecordVo. Each
 * row links a meeting, a draw, an item and a phone, together with a winner value. saveOrUpdate
 * upserts one record by its id, and queryByLuckyDraw lists the records of one draw. LocalDbHandler
 * runs CREATE_SQL, CLEAN_SQL and DROP_SQL.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.LuckyDrawRecordVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 中奖记录
 *
 */
public class LuckyDrawRecordTableMetaData implements BaseColumns{
	private LuckyDrawRecordTableMetaData(){}
	
	public static final String TABLE_NAME = "lucky_draw_record";
	public static final String MEETING_ID = "meeting_id";
	public static final String LUCKY_DRAW_ID = "lucky_draw_id";	
	public static final String ITEM_ID = "item_id";
	public static final String PHONE="phone";
	public static final String WINNER = "winner";
	
	/**
	 * meeting_id, lucky_draw_id and item_id are plain integer columns with no foreign key, so
	 * records are not removed when a draw or item is deleted.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+"("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY,"
			+ MEETING_ID+" INTEGER DEFAULT 0,"					
			+ LUCKY_DRAW_ID+" INTEGER DEFAULT 0,"
			+ ITEM_ID+" INTEGER DEFAULT 0,"
			+ PHONE+" VARCHAR(20) DEFAULT '',"		
			+ WINNER+" INTEGER DEFAULT 0"
			+")";
	public static final String CLEAN_SQL = "DELETE FROM "+TABLE_NAME;
	public static final String DROP_SQL = "DROP TABLE IF EXISTS "+TABLE_NAME;
	
	public static void saveOrUpdate(SQLiteDatabase db,LuckyDrawRecordVo vo){
		ContentValues values = new ContentValues();
		// The record keeps the id it arrives with, so later saves of the same vo find and
		// overwrite this row.
		values.put(BaseColumns._ID, vo.getId());
		values.put(MEETING_ID, vo.getMeetingId());
		values.put(LUCKY_DRAW_ID, vo.getLuckyDrawId());
		values.put(ITEM_ID, vo.getItemId());
		values.put(PHONE, vo.getPhone());
		values.put(WINNER, vo.getWinner());
		
		// The update comes first. Only when it changes zero rows, because the id is new, is the
		// row inserted.
		int c = db.update(TABLE_NAME, values, BaseColumns._ID+"=?", new String[]{String.valueOf(vo.getId())});
		if(c < 1){
			db.insert(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Filters on lucky_draw_id alone, so records from every meeting that share that draw id are
	 * returned together. The result is empty when none match.
	 */
	public static List<LuckyDrawRecordVo> queryByLuckyDraw(SQLiteDatabase db,int luckyDrawId){
		List<LuckyDrawRecordVo> result = new ArrayList<LuckyDrawRecordVo>();
		Cursor c = db.query(TABLE_NAME, null, LUCKY_DRAW_ID+"=?", new String[]{String.valueOf(luckyDrawId)}, 
				null, null, null);
		while(c.moveToNext()){
			LuckyDrawRecordVo vo = new LuckyDrawRecordVo();
			vo.setId(c.getInt(c.getColumnIndex(BaseColumns._ID)));
			vo.setItemId(c.getInt(c.getColumnIndex(ITEM_ID)));
			vo.setLuckyDrawId(c.getInt(c.getColumnIndex(LUCKY_DRAW_ID)));
			vo.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
			vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
			vo.setWinner(c.getInt(c.getColumnIndex(WINNER)));
			result.add(vo);
		}
		c.close();
		return result;
	}
}
