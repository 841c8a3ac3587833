/*
 * Keeps announcements in the promotions table. saveOrUpdate writes them by their own id, query
 * pages the ones not marked deleted with the newest id first, and queryUnread and setReaded track
 * the is_read flag. saveOrUpdate never writes that flag, so marking an announcement read survives
 * later saves of it.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.galleren.meeting.app.vo.PromotionVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 公告的表结构
 *
 */
public class PromotionTableMetaData implements BaseColumns {
	private PromotionTableMetaData() {
	}

	public static final String TABLE_NAME = "promotions";

	public static final String CONTENT;

	public static final String TITLE;

	public static final String IS_READ;

    public static final String IS_DELETE;

	/** 用户创建表结构的sql */
	public static final String CREATE_SQL;
	public static final String DROP_SQL;
	public static final String CLEAN_SQL;

	static {
		CONTENT = "content";
		TITLE = "title";
		IS_READ = "is_read";
        IS_DELETE = "is_delete";
		CREATE_SQL = new StringBuilder()
				.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append("(")
				.append(_ID)
				.append(" INTEGER PRIMARY KEY")
                .append(",")
				.append(CONTENT)
				.append(" VARCHAR(200) DEFAULT ''")
                .append(",")
				.append(TITLE)
				.append(" VARCHAR(200) DEFAULT ''")
                .append(",")
				.append(IS_READ)
				.append(" INTEGER DEFAULT 0")
                .append(",")
                .append(IS_DELETE)
                .append(" INTEGER DEFAULT 0")
				.append(");")
				.toString();

		DROP_SQL = "DROP TABLE IF EXISTS "+TABLE_NAME;

		CLEAN_SQL = "DELETE FROM " + TABLE_NAME;
	}

    /**
     * 保存或更新公告
     */
    public static void saveOrUpdate(SQLiteDatabase db, PromotionVo vo) {
        ContentValues cv = new ContentValues();
        // The announcement's id becomes _ID, so the update and the fallback insert address the
        // same row. Because is_read is not in cv, an update keeps the existing flag, and an insert
        // gets the default 0.
        cv.put(_ID, vo.getPromotionId());
        cv.put(CONTENT, vo.getPromotionContent());
        cv.put(TITLE, vo.getPromotionTitle());
        cv.put(IS_DELETE, vo.getIsDelete());

        int updated = db.update(TABLE_NAME, cv, _ID + "=?",
                new String[]{String.valueOf(vo.getPromotionId())});

        // 表示没有更新到任何记录，进行插入
        if (updated < 1) {
            db.insert(TABLE_NAME, null, cv);
        }
    }

    /**
     * 分页查询本地公告
     */
    public static List<PromotionVo> query(SQLiteDatabase db, int pageIndex,
                                          int pageSize) {
        List<PromotionVo> list = new ArrayList<PromotionVo>();
        // pageIndex is 1-based: pageIndex 3 with pageSize 10 gives offset 20, which is the 21st to
        // 30th announcements whose is_delete is 0.
        Cursor c = db.query(TABLE_NAME, null, IS_DELETE + "=?", new String[]{"0"},
                null,
                null, _ID + " desc", String.format("%d,%d",
                        (pageIndex - 1) * pageSize,
                        pageSize));

        while (c.moveToNext()) {
            PromotionVo vo = new PromotionVo();
            vo.setPromotionId(c.getInt(c.getColumnIndex(_ID)));
            vo.setPromotionContent(c.getString(c.getColumnIndex(CONTENT)));
            vo.setIsReaded(c.getInt(c.getColumnIndex(IS_READ)));
            vo.setPromotionTitle(c.getString(c.getColumnIndex(TITLE)));
            list.add(vo);
        }

        c.close();

        return list;
    }

    public static int queryUnread(SQLiteDatabase db) {
        // Counts announcements that are neither read nor deleted, using the row count of the
        // cursor.
        Cursor c = db.query(TABLE_NAME, new String[]{_ID}, IS_READ + " <> 1 and "+IS_DELETE+" <> 1", null, null, null,
                null, null);
        int cnt = c.getCount();
        c.close();
        return cnt;
    }

    public static void setReaded(SQLiteDatabase db, int id){
        ContentValues cv = new ContentValues();
        cv.put(IS_READ, 1);
        Log.d("setReaded", "setReaded.id-->" + id);
        // An id with no matching row changes nothing.
        db.update(TABLE_NAME, cv, PromotionTableMetaData._ID+" = ? ", new String[]{String.valueOf(id)});
        Log.d("setReaded", "TABLE_NAME.id-->" + TABLE_NAME);
    }
}
