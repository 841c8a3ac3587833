/*
 * Persists meal seating as one row per table, keyed by the table id in the _id column. The meal's
 * id, meeting, menu, time, type, address and table number are copied onto every table row. Saving
 * upserts the table row and then replaces its member list through MealMemberTableMetaData.saveAll.
 * Loading selects all table rows of a meeting and attaches each one's members via
 * MealMemberTableMetaData.queryByTableId.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galleren.meeting.app.vo.MealVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 桌位
 *
 */
public class MealTableMetaData {
    private MealTableMetaData() {
    }

    public static final String TABLE_NAME = "meal_table";
    /**
     * The table id, not the meal id, is the primary key, so a meal spread over three tables yields
     * three rows sharing one meal_id.
     */
    public static final String TABLE_ID = "_id"; // 桌位ID
    public static final String MEAL_ID = "meal_id";   // 用餐ID
    public static final String MEETING_ID = "meeting_id";
    public static final String MEAL_MENU = "meal_menu";
    public static final String MEAL_REMARK = "meal_remark";
    public static final String MEAL_TIME = "meal_time";
    public static final String MEAL_TYPE = "meal_type";
    public static final String TABLE_NUMBER = "table_number";
    public static final String ADDRESS = "address";

    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME + "("
            + TABLE_ID + " INTEGER PRIMARY KEY"
            + "," + MEAL_ID + " INTEGER DEFAULT 0"
            + "," + MEETING_ID + " INTEGER DEFAULT 0"
            + "," + ADDRESS + " VARCHAR(100) DEFAULT ''"
            + "," + MEAL_TYPE + " VARCHAR(20) DEFAULT ''"
            + "," + MEAL_TIME + " VARCHAR(20) DEFAULT ''"
            + "," + MEAL_MENU + " VARCHAR(500) DEFAULT ''"
            + "," + MEAL_REMARK + " VARCHAR(500) DEFAULT ''"
            + "," + TABLE_NUMBER + " VARCHAR(20) DEFAULT ''"
            + ")";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

    public static void saveOrUpdate(SQLiteDatabase db, MealVo vo) {
        ContentValues cv = new ContentValues();
        cv.put(TABLE_ID, vo.getTableId());
        cv.put(MEAL_ID, vo.getId());
        cv.put(MEETING_ID, vo.getMeetingId());
        cv.put(MEAL_MENU, vo.getMealMenu());
        cv.put(MEAL_REMARK, vo.getMealRemark());
        cv.put(MEAL_TIME, vo.getMealTime());
        cv.put(MEAL_TYPE, vo.getMealType());
        cv.put(TABLE_NUMBER, vo.getTableNumber());
        cv.put(ADDRESS, vo.getAddress());

        // Matches on the table id; if no row was updated, the values are inserted with that id, so
        // repeat saves overwrite rather than duplicate.
        int count = db.update(TABLE_NAME, cv, TABLE_ID + "=?", new String[]{String.valueOf(vo.getTableId())});
        if (count < 1) {
            db.insert(TABLE_NAME, null, cv);
        }

        // Runs after the row write and always replaces the stored members, so passing an empty
        // member list clears that table's members.
        MealMemberTableMetaData.saveAll(db, vo.getTableId(), vo.getMembers());
    }

    public static List<MealVo> queryByMeetingId(SQLiteDatabase db, int meetingId) {
        List<MealVo> result = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, MEETING_ID + "=?", new String[]{String.valueOf(meetingId)}, null, null, null);
        while (c.moveToNext()) {
            // The meeting id comes from the argument rather than the cursor; the two agree because
            // the query filters on it.
            MealVo vo = new MealVo(meetingId);
            vo.setAddress(c.getString(c.getColumnIndex(ADDRESS)));
            vo.setId(c.getInt(c.getColumnIndex(MEAL_ID)));
            vo.setMealMenu(c.getString(c.getColumnIndex(MEAL_MENU)));
            vo.setMealRemark(c.getString(c.getColumnIndex(MEAL_REMARK)));
            vo.setMealTime(c.getString(c.getColumnIndex(MEAL_TIME)));
            vo.setMealType(c.getString(c.getColumnIndex(MEAL_TYPE)));
            vo.setTableId(c.getInt(c.getColumnIndex(TABLE_ID)));
            vo.setTableNumber(c.getString(c.getColumnIndex(TABLE_NUMBER)));
            result.add(vo);

            // The vo is already in the list, so setting members after add still reaches the
            // returned object; the member query runs while cursor c is open.
            vo.setMembers(MealMemberTableMetaData.queryByTableId(db, vo.getTableId()));
        }
        c.close();

        return result;
    }

}
