/*
 * Describes the user_sub_account table and reads back one stored user by phone number.
 */
package com.galleren.meeting.app.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.UserVo;

public class UserSubAccountTableMetaData implements BaseColumns {
	public static final String TABLE_NAME = "user_sub_account";
	public static final String PHONE = "phone";//手机号码
	public static final String REALNAME = "realname";//姓名
	public static final String PORTRAIT_FILE_NAME = "portrait_file_name";//头像文件名称
	public static final String PORTRAIT_FILE_STORE_NAME = "portrait_file_store_name";//存储的头像文件名称
	public static final String EMAIL = "email";//邮箱
	public static final String UPDATE_TIME = "update_time";//更新时间
	public static final String VOIP_ACCOUNT = "voip_account";//VOIP账号
	public static final String SUB_ACCOUNT_ID = "sub_account_id";//子账号ID

	/**
	 * Unlike the other tables, this one declares no _id column even though the class implements
	 * BaseColumns. phone defaults to an empty string and is the column rows are looked up by.
	 */
	public static final String CREATE_SQL = "create table " + TABLE_NAME + "(" + PHONE + " VARCHAR(20) DEFAULT '' " + "," + REALNAME + " VARCHAR(20) " + "," + PORTRAIT_FILE_NAME + " VARCHAR(40) " + "," + PORTRAIT_FILE_STORE_NAME + " VARCHAR(50)  " + "," + EMAIL + " VARCHAR(40) " + "," + UPDATE_TIME + " VARCHAR(20) " + "," + VOIP_ACCOUNT + " VARCHAR(20) " + "," + SUB_ACCOUNT_ID + " VARCHAR(30) " + ");";

	public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
	public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;
	
	/**
	 * Returns the first row whose phone equals the argument, or null when none matches. No
	 * ordering is given, so among duplicate phones SQLite decides which row comes first.
	 */
	public static UserVo get(SQLiteDatabase db,String phone){
		UserVo vo=null;
		Cursor c = db.query(TABLE_NAME, null, PHONE+"=?", new String[]{phone}, null, null, null);
		if(c.moveToNext()){
			vo=new UserVo();
			
			vo.setEmail(c.getString(c.getColumnIndex(EMAIL)));
			vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
			vo.setPortraitFileName(c.getString(c.getColumnIndex(PORTRAIT_FILE_NAME)));
			vo.setPortraitFileStoreName(c.getString(c.getColumnIndex(PORTRAIT_FILE_STORE_NAME)));
			vo.setRealname(c.getString(c.getColumnIndex(REALNAME)));
			vo.setSubAccountId(c.getString(c.getColumnIndex(SUB_ACCOUNT_ID)));
			vo.setVoipAccount(c.getString(c.getColumnIndex(VOIP_ACCOUNT)));
			vo.setUpdateTime(c.getString(c.getColumnIndex(UPDATE_TIME)));
		}
		
		// The cursor is closed on both the found and not-found paths before returning, so the
		// caller gets only the filled UserVo or null.
		c.close();
		return vo;
	}

}
