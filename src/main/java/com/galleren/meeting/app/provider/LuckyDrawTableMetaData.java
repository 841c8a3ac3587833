/*
 * Stores lucky draws in SQLite as one row per draw, keyed by _id and grouped by meeting_id, and
 * loads them back. Saving writes the draw row with an update-then-insert, then passes each of its
 * items and records to LuckyDrawItemTableMetaData and LuckyDrawRecordTableMetaData, so one call
 * persists the whole draw. Loading works the other way round: each draw row read for a meeting
 * gets its items and records, queried by the draw's id, before it is added to the list.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.galleren.meeting.app.vo.LuckyDrawItemVo;
import com.galleren.meeting.app.vo.LuckyDrawRecordVo;
import com.galleren.meeting.app.vo.LuckyDrawVo;

import java.util.ArrayList;
import java.util.List;

public class LuckyDrawTableMetaData implements BaseColumns {
    public static final String TABLE_NAME = "lucky_draw";
    public static final String MEETING_ID = "meeting_id";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String DESCRIPTION = "description";
    public static final String IS_REPEAT = "is_repeat";

    /**
     * The schema, drop and clean statements are built from the column constants, so renaming a
     * constant changes the table definition and every query together.
     */
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY"
            + "," + MEETING_ID + " INTEGER DEFAULT 0"
            + "," + START_TIME + " VARCHAR(20) DEFAULT ''"
            + "," + END_TIME + " VARCHAR(20) DEFAULT ''"
            + "," + DESCRIPTION + " VARCHAR(200) DEFAULT ''"
            + "," + IS_REPEAT + " INTEGER DEFAULT 0"
            + ")";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

    private LuckyDrawTableMetaData() {
    }

    public static void saveOrUpdate(SQLiteDatabase db, LuckyDrawVo vo) {
        ContentValues cv = new ContentValues();
        cv.put(_ID, vo.getId());
        cv.put(MEETING_ID, vo.getMeetingId());
        cv.put(START_TIME, vo.getStartTime());
        cv.put(END_TIME, vo.getEndTime());
        cv.put(DESCRIPTION, vo.getDescription());
        cv.put(IS_REPEAT, vo.getIsRepeat());

        // Updates by _id first; when no row matched (count 0), the same values, including the id,
        // are inserted, so saving one draw twice still leaves a single row.
        int count = db.update(TABLE_NAME, cv, _ID + "=?", new String[]{String.valueOf(vo.getId())});
        if (count < 1) {
            db.insert(TABLE_NAME, null, cv);
        }

        // Children are saved after the parent row; both loops iterate getItems() and getRecords()
        // directly, so those lists must be non-null, while an empty list simply saves nothing.
        for (LuckyDrawItemVo ldi : vo.getItems()) {
            LuckyDrawItemTableMetaData.saveOrUpdate(db, ldi);
        }
        for (LuckyDrawRecordVo ldrv : vo.getRecords()) {
            LuckyDrawRecordTableMetaData.saveOrUpdate(db, ldrv);
        }
    }

    public static List<LuckyDrawVo> queryByMeeting(SQLiteDatabase db, int meetingId) {
        List<LuckyDrawVo> result = new ArrayList<>();
        LuckyDrawVo m = null;
        Cursor c = null;
        c = db.query(TABLE_NAME, null, MEETING_ID + "=?",
                new String[]{String.valueOf(meetingId)}, null, null, null);
        while (c.moveToNext()) {
            m = new LuckyDrawVo();
            m.setDescription(c.getString(c.getColumnIndex(DESCRIPTION)));
            m.setEndTime(c.getString(c.getColumnIndex(END_TIME)));
            m.setId(c.getInt(c.getColumnIndex(_ID)));
            m.setIsRepeat(c.getInt(c.getColumnIndex(IS_REPEAT)));
            m.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
            m.setStartTime(c.getString(c.getColumnIndex(START_TIME)));

            // Both child queries run while cursor c is still open, one pair per draw row, so n
            // draws cost 2n extra queries.
            m.setItems(LuckyDrawItemTableMetaData.queryByLuckyDraw(db, m.getId()));
            m.setRecords(LuckyDrawRecordTableMetaData.queryByLuckyDraw(db, m.getId()));

            result.add(m);
        }
        c.close();

        return result;
    }

}
