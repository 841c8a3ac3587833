/*
 * Defines the friend_list table and maps its rows to and from FriendListVo. saveOrUpdate writes a
 * friend under the id held by the value object. The two query overloads search friend phone or
 * real name by substring: one returns a page and the other returns every match. delete removes one
 * row by id, and getMaxId reports the highest id stored.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.FriendListVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请列表
 */
public class FriendListTableMetaData implements BaseColumns {

	private FriendListTableMetaData() {}

	public static final String TABLE_NAME = "friend_list";

	public static final String PHONE = "phone";
	public static final String FRIEND_PHONE = "friend_phone";
	public static final String GENDER = "gender";
	public static final String REALNAME = "realname";
	public static final String EMAIL = "email";
	public static final String CREATE_TIME = "create_time";

	/**
	 * Although AUTOINCREMENT is declared, saveOrUpdate supplies _ID itself on every write.
	 */
	public static final String CREATE_SQL = "CREATE TABLE " + TABLE_NAME + "(" 
												+ _ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + ","
												+ PHONE + " VARCHAR(20) DEFAULT ''" + ","
												+ FRIEND_PHONE + " VARCHAR(20) DEFAULT ''" + ","
												+ REALNAME + " VARCHAR(20) DEFAULT ''" + ","
												+ GENDER + " VARCHAR(5) DEFAULT ''" + ","
												+ EMAIL + " VARCHAR(50) DEFAULT ''" + ","
												+ CREATE_TIME + " VARCHAR(25) DEFAULT ''" + ")";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;

	public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

	/**
	 * 更新好朋友列表信息
	 */
	public static void saveOrUpdate(SQLiteDatabase db,FriendListVo vo) {
		ContentValues values = new ContentValues();
		// Putting _ID into the values means the insert fallback keeps the caller's id.
		values.put(_ID, vo.getId());
		values.put(PHONE, vo.getPhone());
		values.put(FRIEND_PHONE, vo.getFriendPhone());
		values.put(REALNAME, vo.getRealname());
		values.put(GENDER, vo.getGender());
		values.put(EMAIL, vo.getEmail());
		values.put(CREATE_TIME, vo.getCreateTime());
		// update returns the number of changed rows. 0 means no row had this id, so the values are
		// inserted as a new row carrying that id.
		int i = db.update(TABLE_NAME, values,_ID+"=?", new String[]{String.valueOf(vo.getId())});
		if (i == 0) {
			db.insert(TABLE_NAME, null, values);
		}
	}
	
	/**
	 * 分页查询所有
	 */
	public static List<FriendListVo> query(SQLiteDatabase db,String keyword,int pageIndex,int pageSize) {
		List<FriendListVo> vos=new ArrayList<FriendListVo>();
		// The keyword is wrapped in % on both sides so it matches anywhere inside the column
		// value. A null keyword becomes the literal text "null" through Java string concatenation.
		String like = "%" + keyword + "%";
		// The same pattern is bound to both placeholders, so a match on either column is enough.
		// Results are sorted by real name, then phone. The limit "offset,count" uses pages counted
		// from 1, e.g. pageIndex 2 with pageSize 15 gives "15,15".
		Cursor cursor=db.query(TABLE_NAME, null,FRIEND_PHONE+" LIKE ? OR "+REALNAME+" LIKE ?", new String[]{like, like}, null, null, REALNAME+","+PHONE, String.format("%d,%d", (pageIndex-1)*pageSize,pageSize));
		while (cursor.moveToNext()) {
			FriendListVo vo=new FriendListVo();
			vo.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
			vo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
			vo.setFriendPhone(cursor.getString(cursor.getColumnIndex(FRIEND_PHONE)));
			vo.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
			vo.setRealname(cursor.getString(cursor.getColumnIndex(REALNAME)));
			vo.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
			vo.setCreateTime(cursor.getString(cursor.getColumnIndex(CREATE_TIME)));
			vos.add(vo);
		}
		cursor.close();
		return vos;
	}
	
	/**
	 * 查询所有
	 */
	public static List<FriendListVo> query(SQLiteDatabase db,String keyword){
		List<FriendListVo> vos=new ArrayList<FriendListVo>();
		String like = "%" + keyword + "%";
		// Uses the same filter and sort as the paged overload but passes no limit, so every
		// matching row is returned at once.
		Cursor cursor=db.query(TABLE_NAME, null,FRIEND_PHONE+" LIKE ? OR "+REALNAME+" LIKE ?", new String[]{like, like}, null, null, REALNAME+","+PHONE, null);
		while (cursor.moveToNext()) {
			FriendListVo vo=new FriendListVo();
			vo.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
			vo.setPhone(cursor.getString(cursor.getColumnIndex(PHONE)));
			vo.setFriendPhone(cursor.getString(cursor.getColumnIndex(FRIEND_PHONE)));
			vo.setGender(cursor.getString(cursor.getColumnIndex(GENDER)));
			vo.setRealname(cursor.getString(cursor.getColumnIndex(REALNAME)));
			vo.setEmail(cursor.getString(cursor.getColumnIndex(EMAIL)));
			vo.setCreateTime(cursor.getString(cursor.getColumnIndex(CREATE_TIME)));
			vos.add(vo);
		}
		cursor.close();
		return vos;
	}
	
	
	/**
	 * 删除某个
	 */
	public static int delete(SQLiteDatabase db,int id) {
		// Returns the number of rows removed, which is 0 when no row has this id.
		return db.delete(TABLE_NAME,_ID+"=?", new String[] { String.valueOf(id) });
	}
	
	/**
	 * 获取最新的ID
	 */
	public static int getMaxId(SQLiteDatabase db) {
		int id=0;
		// Sorting ids descending with a limit of 1 fetches only the largest id. An empty table
		// leaves id at its starting value of 0.
		Cursor cursor=db.query(TABLE_NAME, new String[]{_ID}, null, null, null, null,_ID+" DESC", "1");
		if (cursor.moveToNext()) {
			id=cursor.getInt(cursor.getColumnIndex(_ID));
		}
		cursor.close();
		return id;
	}
}
