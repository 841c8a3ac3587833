/*
 * Maps meetings to the meeting_list SQLite table and reads them back for list screens. Two parse
 * methods convert a MeetingVo to ContentValues and a cursor row back to a MeetingVo, storing the
 * belong, anticipate and visible flags as 1 or 0; saveOrUpdate and every list query go through
 * them. The queries differ in their WHERE filters on belong, anticipate, visible, status_ and
 * meeting_type; all sort by _id descending, and the paged ones limit with "offset,count".
 * getMaxUpdateTime reports the largest stored update_time, and delete removes rows given a list of
 * _id values.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galleren.meeting.app.vo.MeetingVo;

import java.util.ArrayList;
import java.util.List;

public class MeetingTableMetaData implements BaseColumns {

    public static final String TABLE_NAME = "meeting_list";


    /**
     * WEB_ID maps to the column meeting_id and is stored alongside, not instead of, the _id
     * primary key.
     */
    public static final String WEB_ID = "meeting_id";
    public static final String BELONG = "belong";
    public static final String VISIBLE = "visible";
    public static final String MEETING_TYPE = "meeting_type";
    public static final String ACCESS_CODE = "access_code";
    public static final String UPDATE_TIME = "update_time";
    public static final String CREATE_TIME = "create_time";
    public static final String MEETING_NAME = "meeting_name";
    public static final String MEETING_ADDRESS = "address";
    public static final String LOGO_FILE_NAME = "logoFileName";
    public static final String LOGO_STORE_FILE_NAME = "logoStoreFileName";
    public static final String LAT = "lat";
    public static final String LNG = "lng";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    public static final String MEMBER_COUNT = "member_count";
    /**
     * The column is named status_ with a trailing underscore; every filter uses this constant, so
     * the SQL and the schema stay in step.
     */
    public static final String STATUS = "status_";
    public static final String ANTICIPATE = "anticipate";
    public static final String SIGN_FLAG = "sign_flag";

    /**
     * Text columns here have no DEFAULT, so a null string from the vo is stored as NULL; lat and
     * lng default to 0.
     */
    public static final String CREATE_SQL = "create table " + TABLE_NAME + "("
            + _ID + " INTEGER PRIMARY KEY"
            + "," + WEB_ID + " INTEGER DEFAULT 0"
            + "," + BELONG + " INTEGER DEFAULT 0"
            + "," + VISIBLE + " INTEGER DEFAULT 0"
            + "," + MEETING_NAME + " VARCHAR(200)"
            + "," + MEETING_ADDRESS + " VARCHAR(200)"
            + "," + LOGO_FILE_NAME + " VARCHAR(70)"
            + "," + LOGO_STORE_FILE_NAME + " VARCHAR(70)"
            + "," + LAT + " FLOAT default 0"
            + "," + LNG + " FLOAT default 0"
            + "," + START_TIME + " VARCHAR(20)"
            + "," + END_TIME + " VARCHAR(20)"
            + "," + MEMBER_COUNT + " INTEGER DEFAULT 0"
            + "," + MEETING_TYPE + " INTEGER DEFAULT 0"
            + "," + STATUS + " INTEGER DEFAULT 0"
            + "," + SIGN_FLAG + " INTEGER DEFAULT 0"
            + "," + ACCESS_CODE + " VARCHAR(10)"
            + "," + CREATE_TIME + " VARCHAR(20)"
            + "," + UPDATE_TIME + " VARCHAR(20)"
            + "," + ANTICIPATE + " INTEGER DEFAULT 0"
            + ");";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

    public static void saveOrUpdate(SQLiteDatabase db, MeetingVo vo) {
        ContentValues cv = parse(vo);

        // Upsert keyed on _id: parse(vo) also puts _id, so the insert that follows a zero-count
        // update keeps the vo's id.
        int count = db.update(TABLE_NAME, cv, _ID + "=?", new String[]{String.valueOf(vo.getId())});
        if (count < 1) {
            db.insert(TABLE_NAME, null, cv);
        }
    }

    public static String getMaxUpdateTime(SQLiteDatabase db) {
        String time = "";

        // update_time is a VARCHAR, so DESC compares text, and the first row is the maximum only
        // when all stored times share one sortable format; an empty string is returned when the
        // table has no rows.
        Cursor c = db.query(TABLE_NAME, new String[]{UPDATE_TIME}, null, null, null, null,
                UPDATE_TIME + " DESC", "1");
        if (c.moveToNext()) {
            time = c.getString(c.getColumnIndex(UPDATE_TIME));
        }
        c.close();

        return time;
    }

    public static int delete(SQLiteDatabase db, List<Integer> ids) {
        int count = 0;

        // An empty list skips the statement and returns 0, so "in ()" is never built; the ids are
        // joined into the SQL text, so [3, 7] gives "_id in (3,7)".
        if (!ids.isEmpty()) {
            count = db.delete(TABLE_NAME, _ID + " in " + String.format("(%s)", TextUtils.join(",", ids)), null);
        }

        return count;
    }

    public static MeetingVo get(SQLiteDatabase db, int id) {
        MeetingVo m = null;
        Cursor c = db.query(TABLE_NAME, null, _ID + "=?", new String[]{String.valueOf(id)}, null, null, null);
        if (c.moveToNext()) {
            m = parse(c);
        }

        c.close();

        return m;
    }

    public static List<MeetingVo> query(SQLiteDatabase db, String name, boolean belong) {
        // A null name becomes "", so the pattern is "%%", which matches every non-null
        // meeting_name; rows with a NULL name never match LIKE.
        if (name == null) name = "";

        Cursor c;
        // With belong true, the result is visible meetings with belong=1; otherwise it is visible
        // meetings with anticipate=1 and status_ above 0. Both exclude status_ 4 and return every
        // match, with no limit.
        if (belong) {
            c = db.query(TABLE_NAME,
                    null,
                    MEETING_NAME + " like ? and " + BELONG + "=1 AND " + VISIBLE + "=1 AND " + STATUS + "<>4",
                    new String[]{"%" + name + "%"},
                    null,
                    null,
                    _ID + " DESC"
            );
        } else {
            c = db.query(TABLE_NAME,
                    null,
                    MEETING_NAME + " like ? and " + ANTICIPATE + "=1 AND " + STATUS + ">0 AND " + VISIBLE + "=1 AND " + STATUS + "<>4",
                    new String[]{"%" + name + "%"},
                    null,
                    null,
                    _ID + " DESC"
            );
        }
        List<MeetingVo> ms = new ArrayList<>();

        while (c.moveToNext()) {
            ms.add(parse(c));
        }
        c.close();

        return ms;
    }

    /**
     * Uses the same two filters as the name search, but without the name and status_<>4
     * conditions, and adds paging: fromIndex is the row offset itself, so fromIndex 20 with
     * pageSize 10 gives the limit "20,10".
     */
    public static List<MeetingVo> query(SQLiteDatabase db, int fromIndex, int pageSize, boolean belong) {
        Cursor c;
        if (belong) {
            c = db.query(TABLE_NAME,
                    null,
                    BELONG + "=1 AND " + VISIBLE + "=1",
                    null,
                    null,
                    null,
                    _ID + " DESC",
                    String.format("%d,%d", fromIndex, pageSize)
            );
        } else {
            c = db.query(TABLE_NAME,
                    null,
                    ANTICIPATE + "=1 AND " + STATUS + ">0 AND " + VISIBLE + "=1",
                    null,
                    null,
                    null,
                    _ID + " DESC",
                    String.format("%d,%d", fromIndex, pageSize)
            );
        }
        List<MeetingVo> ms = new ArrayList<>();

        while (c.moveToNext()) {
            ms.add(parse(c));
        }
        c.close();

        return ms;
    }

    /**
     * Pages through every visible meeting, whatever its belong or anticipate flags.
     */
    public static List<MeetingVo> query(SQLiteDatabase db, int fromIndex, int pageSize) {
        Cursor c = db.query(TABLE_NAME,
                null,
                VISIBLE + "=1",
                null,
                null,
                null,
                _ID + " DESC",
                String.format("%d,%d", fromIndex, pageSize)
        );
        List<MeetingVo> ms = new ArrayList<>();

        while (c.moveToNext()) {
            ms.add(parse(c));
        }
        c.close();

        return ms;

    }

    public static List<MeetingVo> queryOnlyScene(SQLiteDatabase db, int fromIndex, int pageSize) {
        // Keeps visible meetings whose meeting_type is 0 or 2, paged the same way.
        Cursor c = db.query(TABLE_NAME,
                null,
                VISIBLE + "=1 AND " + MEETING_TYPE + " IN (0,2)",
                null,
                null,
                null,
                _ID + " DESC",
                String.format("%d,%d", fromIndex, pageSize)
        );
        List<MeetingVo> ms = new ArrayList<>();

        while (c.moveToNext()) {
            ms.add(parse(c));
        }
        c.close();

        return ms;
    }

    public static List<MeetingVo> queryInvisibleMeeting(SQLiteDatabase db, int fromIndex, int pageSize) {
        // Selects hidden rows (visible=0) with belong=1 or anticipate=1. The parentheses matter
        // because AND binds tighter than OR; without them, visible=0 would apply only to the
        // belong side.
        Cursor c = db.query(TABLE_NAME,
                null,
                "(" + ANTICIPATE + "=1 OR " + BELONG + "=1) AND " + VISIBLE + "=0",
                null,
                null,
                null,
                _ID + " DESC",
                String.format("%d,%d", fromIndex, pageSize)
        );
        List<MeetingVo> ms = new ArrayList<>();

        while (c.moveToNext()) {
            ms.add(parse(c));
        }
        c.close();

        return ms;
    }

    /**
     * Builds the full column set for an insert or update. Booleans become 1 or 0, and every column
     * including _id is written, so an update overwrites all fields of the row.
     */
    protected static ContentValues parse(MeetingVo vo) {
        ContentValues cv = new ContentValues();
        cv.put(WEB_ID, vo.getWebId());
        cv.put(MEETING_NAME, vo.getMeetingName());
        cv.put(MEETING_ADDRESS, vo.getAddress());
        cv.put(LAT, vo.getLat());
        cv.put(LNG, vo.getLng());
        cv.put(START_TIME, vo.getStartTime());
        cv.put(END_TIME, vo.getEndTime());
        cv.put(MEMBER_COUNT, vo.getMemberCount());
        cv.put(BELONG, vo.isBelong() ? 1 : 0);
        cv.put(LOGO_FILE_NAME, vo.getLogoFileName());
        cv.put(LOGO_STORE_FILE_NAME, vo.getLogoStoreFileName());
        cv.put(MEETING_TYPE, vo.getMeetingType());
        cv.put(ACCESS_CODE, vo.getAccessCode());
        cv.put(STATUS, vo.getStatus());
        cv.put(_ID, vo.getId());
        cv.put(ANTICIPATE, vo.isAnticipate() ? 1 : 0);
        cv.put(CREATE_TIME, vo.getCreateTime());
        cv.put(UPDATE_TIME, vo.getUpdateTime());
        cv.put(VISIBLE, vo.isVisible() ? 1 : 0);
        cv.put(SIGN_FLAG, vo.getSignFlag());

        return cv;
    }

    /**
     * Reads columns by name through getColumnIndex, so the cursor must include all of them, which
     * the callers ensure by passing a null projection. Each flag is true only when the stored
     * value equals 1, so any other integer reads as false.
     */
    protected static MeetingVo parse(Cursor c) {
        MeetingVo vo = new MeetingVo();
        vo.setId(c.getInt(c.getColumnIndex(_ID)));
        vo.setAddress(c.getString(c.getColumnIndex(MEETING_ADDRESS)));
        vo.setEndTime(c.getString(c.getColumnIndex(END_TIME)));
        vo.setLat(c.getFloat(c.getColumnIndex(LAT)));
        vo.setLng(c.getFloat(c.getColumnIndex(LNG)));
        vo.setMeetingName(c.getString(c.getColumnIndex(MEETING_NAME)));
        vo.setLogoFileName(c.getString(c.getColumnIndex(LOGO_FILE_NAME)));
        vo.setLogoStoreFileName(c.getString(c.getColumnIndex(LOGO_STORE_FILE_NAME)));
        vo.setMemberCount(c.getInt(c.getColumnIndex(MEMBER_COUNT)));
        vo.setStartTime(c.getString(c.getColumnIndex(START_TIME)));
        vo.setWebId(c.getInt(c.getColumnIndex(WEB_ID)));
        vo.setBelong(c.getInt(c.getColumnIndex(BELONG)) == 1);
        vo.setMeetingType(c.getInt(c.getColumnIndex(MEETING_TYPE)));
        vo.setAccessCode(c.getString(c.getColumnIndex(ACCESS_CODE)));
        vo.setStatus(c.getInt(c.getColumnIndex(STATUS)));
        vo.setAnticipate(c.getInt(c.getColumnIndex(ANTICIPATE)) == 1);
        vo.setVisible(c.getInt(c.getColumnIndex(VISIBLE)) == 1);
        vo.setCreateTime(c.getString(c.getColumnIndex(CREATE_TIME)));
        vo.setUpdateTime(c.getString(c.getColumnIndex(UPDATE_TIME)));
        vo.setSignFlag(c.getInt(c.getColumnIndex(SIGN_FLAG)));

        return vo;
    }
}
