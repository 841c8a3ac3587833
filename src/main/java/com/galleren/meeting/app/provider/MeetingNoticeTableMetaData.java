/*
 * Caches meeting notices in SQLite and tracks which ones have been read. saveOrUpdate upserts a
 * notice by _id, and query pages through all notices with the newest id first. queryUnread counts
 * the rows not flagged as read, and setReaded sets one notice's flag to 1.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.NoticeVo;

import java.util.ArrayList;
import java.util.List;

public class MeetingNoticeTableMetaData implements BaseColumns {
    public static final String TABLE_NAME = "meeting_notice";
    public static final String MEETING_ID = "meeting_id";
    public static final String CONTENT = "content";
    public static final String CREATE_TIME = "create_time";
    /**
     * A value of 1 means read; every other value, including the default 0, counts as unread in
     * queryUnread and setReaded.
     */
    public static final String IS_READ = "is_read"; //是否已读
    public static final String CREATE_USER_ID = "create_user_id";

    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY"
            + "," + MEETING_ID + " INTEGER DEFAULT 0"
            + "," + CONTENT + " VARCHAR(200) DEFAULT ''"
            + "," + CREATE_TIME + " VARCHAR(20) DEFAULT ''"
            + "," + IS_READ + " INTEGER DEFAULT 0"
            + "," + CREATE_USER_ID + " INTEGER DEFAULT 0"
            + ");";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

    private MeetingNoticeTableMetaData() {
    }

    /**
     * is_read is not written here, so an update keeps a notice's existing read flag, and an insert
     * starts it at the column default 0.
     */
    public static void saveOrUpdate(SQLiteDatabase db, NoticeVo vo) {
        ContentValues cv = new ContentValues();
        cv.put(_ID, vo.getId());
        cv.put(MEETING_ID, vo.getMeetingId());
        cv.put(CONTENT, vo.getContent());
        cv.put(CREATE_TIME, vo.getCreateTime());
        cv.put(CREATE_USER_ID, vo.getCreateUserId());

        int count = db.update(TABLE_NAME, cv, _ID + "=?", new String[]{String.valueOf(vo.getId())});
        if (count < 1) {
            db.insert(TABLE_NAME, null, cv);
        }
    }

    public static List<NoticeVo> query(SQLiteDatabase db, int pageIndex, int pageSize) {
        List<NoticeVo> list = new ArrayList<>();
        NoticeVo vo;
        // pageIndex is 1-based and becomes SQLite's "offset,count" limit: pageIndex 3 with
        // pageSize 10 gives "20,10", which is rows 21 to 30 in descending _id order.
        Cursor cr = db.query(TABLE_NAME, null, null, null, null, null, _ID + " desc",
                String.format("%d,%d", (pageIndex - 1) * pageSize, pageSize));
        while (cr.moveToNext()) {
            vo = new NoticeVo();
            vo.setId(cr.getInt(cr.getColumnIndex(_ID)));
            vo.setContent(cr.getString(cr.getColumnIndex(CONTENT)));
            vo.setCreateTime(cr.getString(cr.getColumnIndex(CREATE_TIME)));
            vo.setCreateUserId(cr.getInt(cr.getColumnIndex(CREATE_USER_ID)));
            vo.setMeetingId(cr.getInt(cr.getColumnIndex(MEETING_ID)));
            vo.setIsReaded(cr.getInt(cr.getColumnIndex(IS_READ)));

            list.add(vo);
        }
        cr.close();
        return list;
    }

    public static int queryUnread(SQLiteDatabase db) {
        // Only _id is selected, since just the cursor's row count is used.
        Cursor cr = db.query(TABLE_NAME, new String[]{_ID}, IS_READ + " <> 1", null, null, null, null, null);
        int count = cr.getCount();
        cr.close();

        return count;
    }

    public static void setReaded(SQLiteDatabase db, int id) {
        ContentValues cv = new ContentValues();
        cv.put(IS_READ, 1);
        // The is_read <> 1 condition makes the update touch no row when the notice is already read
        // or the id does not exist.
        db.update(TABLE_NAME, cv, _ID + " = ? AND " + IS_READ + " <> 1", new String[]{String.valueOf(id)});
    }
}
