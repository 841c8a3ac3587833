/*
 * Defines the lucky_draw_item table and maps its rows to and from LuckyDrawItemVo. saveOrUpdate
 * writes one item keyed by its own id, and queryByLuckyDraw reads back every item of one draw.
 * LocalDbHandler uses CREATE_SQL, CLEAN_SQL and DROP_SQL to create, empty and drop the table.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.LuckyDrawItemVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 奖项信息表
 *
 */
public class LuckyDrawItemTableMetaData implements BaseColumns{
	/**
	 * Private so the class is only used through its static constants and methods.
	 */
	private LuckyDrawItemTableMetaData(){}
	
	public static final String TABLE_NAME="lucky_draw_item";
	public static final String LUCKY_DRAW_ID = "lucky_draw_id";
	public static final String NAME="name";
	public static final String DESCRIPTION="description";
	public static final String LEVEL="level";
	public static final String NUMBER="number_";
	public static final String STATUS="status_";
	
	/**
	 * Every column except _id has a default, so a row inserted with missing values gets 0 or ''
	 * instead of NULL.
	 */
	public static final String CREATE_SQL = "CREATE TABLE "+TABLE_NAME+"("
			+BaseColumns._ID+" INTEGER PRIMARY KEY,"
			+LUCKY_DRAW_ID+" INTEGER DEFAULT 0,"
			+NAME+" VARCHAR(50) DEFAULT '',"
			+DESCRIPTION+" VARCHAR(200) DEFAULT '',"
			+LEVEL+" VARCHAR(40) DEFAULT '',"
			+NUMBER + " INTEGER DEFAULT 0,"
			+STATUS+" INTEGER DEFAULT 0"
			+")";
	public static final String CLEAN_SQL = "DELETE FROM "+TABLE_NAME;
	public static final String DROP_SQL = "DROP TABLE IF EXISTS "+TABLE_NAME;
	
	public static void saveOrUpdate(SQLiteDatabase db,LuckyDrawItemVo vo){
		ContentValues values = new ContentValues();
		// The caller's id is written into _id, so an insert keeps the server-side id instead of
		// letting SQLite assign a new one.
		values.put(_ID, vo.getId());
		values.put(LUCKY_DRAW_ID, vo.getLuckyDrawId());
		values.put(NAME, vo.getName());
		values.put(DESCRIPTION, vo.getDescription());
		values.put(LEVEL, vo.getLevel());
		values.put(NUMBER, vo.getNumber());
		values.put(STATUS, vo.getStatus());
		// An update matching on that same id, for example id 7, changes the existing row. When no
		// row has id 7 it returns 0 and the insert below creates it.
		int c = db.update(TABLE_NAME, values, _ID+"=?", new String[]{String.valueOf(vo.getId())});
		if(c < 1){
			db.insert(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * Returns an empty list, never null, when the draw has no items. With no ORDER BY, the order
	 * of items is whatever SQLite yields.
	 */
	public static List<LuckyDrawItemVo> queryByLuckyDraw(SQLiteDatabase db,int luckyDrawId){
		List<LuckyDrawItemVo> list = new ArrayList<LuckyDrawItemVo>();
		Cursor c = db.query(TABLE_NAME, null, LUCKY_DRAW_ID+"=?", new String[]{String.valueOf(luckyDrawId)}, 
				null, null, null);
		while(c.moveToNext()){
			LuckyDrawItemVo vo = new LuckyDrawItemVo();
			vo.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
			vo.setId(c.getInt(c.getColumnIndex(_ID)));
			vo.setLevel(c.getString(c.getColumnIndex(LEVEL)));
			vo.setLuckyDrawId(c.getInt(c.getColumnIndex(LUCKY_DRAW_ID)));
			vo.setName(c.getString(c.getColumnIndex(NAME)));
			vo.setNumber(c.getInt(c.getColumnIndex(NUMBER)));
			vo.setStatus(c.getInt(c.getColumnIndex(STATUS)));
			list.add(vo);
		}
		c.close();
		return list;
	}
}
