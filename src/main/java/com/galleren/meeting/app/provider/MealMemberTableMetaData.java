/*
 * Keeps the people seated at each meal table, one row per member tagged with table_id and with no
 * key of its own. saveAll replaces a table's whole member set by deleting every row for that
 * table_id and inserting the given list. queryByTableId reads the set back as MealMemberVo
 * objects.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.galleren.meeting.app.vo.MealVo.MealMemberVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用餐成员
 *
 */
public class MealMemberTableMetaData {
    private MealMemberTableMetaData() {
    }

    public static final String TABLE_NAME = "meal_member";
    public static final String TABLE_ID = "table_id";
    public static final String MEMBER_ID = "member_id";
    public static final String PHONE = "phone";
    public static final String REALNAME = "realname";

    /**
     * There is no primary key or unique constraint, so a table's rows stay free of duplicates only
     * through saveAll's delete-then-insert.
     */
    public static final String CREATE_SQL = "CREATE TABLE "
            + TABLE_NAME + "("
            + TABLE_ID + " INTEGER DEFAULT 0"
            + "," + MEMBER_ID + " INTEGER DEFAULT 0"
            + "," + PHONE + " VARCHAR(20) DEFAULT ''"
            + "," + REALNAME + " VARCHAR(20) DEFAULT ''"
            + ")";
    public static final String DROP_SQL = "DROP TABLE IF EXISTS " + TABLE_NAME;
    public static final String CLEAN_SQL = "DELETE FROM " + TABLE_NAME;

    public static void deleteByTableId(SQLiteDatabase db, int tableId) {
        db.delete(TABLE_NAME, TABLE_ID + "=?", new String[]{String.valueOf(tableId)});
    }

    public static List<MealMemberVo> queryByTableId(SQLiteDatabase db, int tableId) {
        List<MealMemberVo> members = new ArrayList<>();
        Cursor c = db.query(TABLE_NAME, null, TABLE_ID + "=?", new String[]{String.valueOf(tableId)}, null, null, null);
        while (c.moveToNext()) {
            MealMemberVo vo = new MealMemberVo();
            // The vo's id comes from member_id; table_id is not copied onto the vo, so callers
            // must keep track of which table they asked for.
            vo.setId(c.getInt(c.getColumnIndex(MEMBER_ID)));
            vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
            vo.setRealname(c.getString(c.getColumnIndex(REALNAME)));
            members.add(vo);
        }
        c.close();

        return members;
    }

    public static void saveAll(SQLiteDatabase db, int tableId, List<MealMemberVo> vos) {
        // Deleting first makes the call a full replacement: saving [A, B] over stored [A, C]
        // leaves exactly A and B.
        deleteByTableId(db, tableId);

        ContentValues cv = new ContentValues();
        for (MealMemberVo mmv : vos) {
            // One ContentValues is reused across the loop; clear() drops the previous member's
            // values before the next member's puts.
            cv.clear();
            cv.put(TABLE_ID, tableId);
            cv.put(MEMBER_ID, mmv.getId());
            cv.put(PHONE, mmv.getPhone());
            cv.put(REALNAME, mmv.getRealname());

            db.insert(TABLE_NAME, null, cv);
        }

    }
}
