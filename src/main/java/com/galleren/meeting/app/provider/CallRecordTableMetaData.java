/*
 * Defines the call_record table and converts rows to and from CallRecordVo. saveOrUpdate chooses
 * between update and insert by the value object's id. After an insert it writes the generated id
 * back into the object, so saving the same object again becomes an update. query returns one page
 * of records, highest row id first.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.CallRecordVo;

import java.util.ArrayList;
import java.util.List;

public class CallRecordTableMetaData implements BaseColumns {

	private CallRecordTableMetaData() {}

	public static final String TABLE_NAME = "call_record";

	public static final String PHONE = "phone";
	
	public static final String FLAG = "flag";
	
	public static final String TIME = "time_";
	
	public static final String DURATION = "duration";
	
	public static final String REALNAME="realname";
	
	public static final String TYPE="type_";

	/**
	 * AUTOINCREMENT lets SQLite assign _ID. The text columns default to an empty string and the
	 * two integer columns default to 0.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" 
												+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
												+ REALNAME + " VARCHAR(20) DEFAULT ''" + ","
												+ PHONE + " VARCHAR(20) DEFAULT ''" + ","
												+ FLAG + " INTEGER DEFAULT 0" + ","
												+ TYPE + " INTEGER DEFAULT 0" + ","
												+ TIME + " VARCHAR(25) DEFAULT ''" + ","
												+ DURATION + " VARCHAR(20) DEFAULT ''" + ")";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

	/**
	 * 更新通话记录
	 */
	public static void saveOrUpdate(SQLiteDatabase db,CallRecordVo vo) {
		ContentValues values = new ContentValues();
		values.put(PHONE, vo.getPhone());
		values.put(FLAG, vo.getFlag());
		values.put(TIME, vo.getTime());
		values.put(DURATION, vo.getDuration());
		values.put(REALNAME, vo.getRealname());
		values.put(TYPE, vo.getType());
		// An id above 0 is taken as an existing row. If no row has that id, update changes nothing
		// and no insert follows.
		if (vo.getId()>0) {
			db.update(TABLE_NAME, values, _ID+"=?", new String[]{String.valueOf(vo.getId())});
		}else {
			// insert returns the new row id, or -1 when it fails, and that value is stored back on
			// vo through intValue.
			Long id=db.insert(TABLE_NAME, null, values);
			vo.setId(id.intValue());
		}
	}
	
	/**
	 * 分页查询
	 */
	public static List<CallRecordVo> query(SQLiteDatabase db,int pageIndex,int pageSize) {
		List<CallRecordVo> vos=new ArrayList<CallRecordVo>();
		// The limit string is "offset,count" with pages counted from 1. For example, pageIndex 3
		// with pageSize 10 gives "20,10", which is rows 21 to 30 in descending id order.
		Cursor cursor=db.query(TABLE_NAME, null, null, null, null, null,_ID+" DESC", String.format("%d,%d", (pageIndex-1)*pageSize,pageSize));
		while (cursor.moveToNext()) {
			CallRecordVo vo=new CallRecordVo();
			vo.setFlag(cursor.getInt(cursor.getColumnIndex(FLAG)));
			vo.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
			vo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
			vo.setDuration(cursor.getString(cursor.getColumnIndex(DURATION)));
			vo.setTime(cursor.getString(cursor.getColumnIndex(TIME)));
			vo.setRealname(cursor.getString(cursor.getColumnIndex(REALNAME)));
			vo.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
			vos.add(vo);
		}
		cursor.close();
		return vos;
	}
}
