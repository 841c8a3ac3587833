/*
 * Maps the meeting_member SQLite table of meeting contacts onto MeetingMemberVo objects. The
 * static block fixes the column names and builds the create, drop and clear statements, and the
 * table must exist before any method here runs. Every method takes an already-open SQLiteDatabase
 * and never opens or closes it. Writes go through saveOrUpdate, keyed on the member's own id. The
 * readers sort by order_index, then _id, then org_name, so pages and search results come back in
 * one stable order, and only the list queries leave out members whose is_show_name is not 1.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import com.galleren.meeting.app.vo.MeetingMemberVo;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录成员的表结构
 */
public class MemberTableMetaData implements BaseColumns {
	private MemberTableMetaData() {
	}

	public static final String TABLE_NAME = "meeting_member";

	/** 成员所属会议 */
	public static final String MEETING_ID;
	/** 成员所在分组 */
	public static final String GROUP_ID;

	public static final String REALNAME;
	public static final String PHONE;
	public static final String GENDER;
	public static final String POSITION;
	public static final String ORDER_INDEX;
	public static final String IS_SHOW_PHONE;
	public static final String IS_SHOW_NAME;
	public static final String ORG_NAME;

	/** 用户创建表结构的sql */
	public static final String CREATE_SQL;
	public static final String DROP_SQL;
	public static final String CLEAN_SQL;

	static {

		MEETING_ID = "meeting_id";

		GROUP_ID = "group_id";

		REALNAME = "realname";

		PHONE = "phone";

		GENDER = "gender";

		POSITION = "position";

		ORDER_INDEX = "order_index";

		IS_SHOW_PHONE = "is_show_phone";

		IS_SHOW_NAME = "is_show_name";

		ORG_NAME = "org_name";

		// Every column except _id has a default, so an insert that omits a column still gets 0, an
		// empty string, 1 for both show flags, or 99999 for order_index. That last default makes
		// such members sort after any member with a smaller order index.
		CREATE_SQL = new StringBuilder()
				.append("CREATE TABLE ")
				.append(TABLE_NAME)
				.append("(")
				.append(_ID)
				.append(" INTEGER PRIMARY KEY")
                .append(",")
				.append(MEETING_ID)
				.append(" INTEGER DEFAULT 0")
                .append(",")
				.append(REALNAME)
				.append(" VARCHAR(20) DEFAULT ''")
                .append(",")
				.append(PHONE)
				.append(" VARCHAR(20) DEFAULT ''")
                .append(",")
				.append(GENDER)
				.append(" VARCHAR(10) DEFAULT ''")
                .append(",")
				.append(POSITION)
				.append(" VARCHAR(20) DEFAULT ''")
                .append(",")
				.append(ORDER_INDEX)
				.append(" INTEGER DEFAULT 99999")
                .append(",")
				.append(IS_SHOW_PHONE)
				.append(" INTEGER DEFAULT 1")
                .append(",")
				.append(IS_SHOW_NAME)
				.append(" INTEGER DEFAULT 1")
                .append(",")
				.append(GROUP_ID)
				.append(" INTEGER DEFAULT 0")
                .append(",")
				.append(ORG_NAME)
				.append(" VARCHAR(20) DEFAULT ''")
				.append(")")
				.toString();

		// DROP_SQL removes the table and its schema, so CREATE_SQL must run again afterwards.
		// CLEAN_SQL keeps the table and deletes every row.
		DROP_SQL = "DROP TABLE IF EXISTS "+TABLE_NAME;

		CLEAN_SQL = "DELETE FROM " + TABLE_NAME;
	}

    /**
     * 保存或更新通讯录成员
     */
    public static void saveOrUpdate(SQLiteDatabase db, MeetingMemberVo vo) {
        // _ID is filled from the member's id rather than left to SQLite, so saving the same member
        // twice lands on the same row.
        ContentValues cv = new ContentValues();
        cv.put(_ID, vo.getId());
        cv.put(GENDER, vo.getGender());
        cv.put(IS_SHOW_NAME, vo.getIsShowName());
        cv.put(IS_SHOW_PHONE, vo.getIsShowPhone());
        cv.put(MEETING_ID, vo.getMeetingId());
        cv.put(REALNAME, vo.getRealname());
        cv.put(PHONE, vo.getPhone());
        cv.put(ORDER_INDEX, Integer.valueOf(vo.getOrderIndex()));
        cv.put(ORG_NAME, vo.getOrgName());
        cv.put(POSITION, vo.getPosition());
        cv.put(GROUP_ID, vo.getGroupId());

        // The row is updated first and inserted only when nothing matched. For a member with id 57
        // already stored, the update returns 1 and nothing is inserted. For a new id it returns 0,
        // and the same values are inserted as a new row.
        int updated = db.update(TABLE_NAME, cv, _ID + "=?",
                new String[]{String.valueOf(vo.getId())});

        //表示没有更新到任何记录，需要插入
        if(updated<1){
            db.insert(TABLE_NAME, null, cv);
        }
    }

	/**
	 * 查询某个成员的信息是否已经保存到本地
	 */
	public static MeetingMemberVo queryMember(SQLiteDatabase db, int meetingId,
			String phone) {
		// Looks a member up by meeting and phone number. If several rows match, only the first in
		// order_index, _id, org_name order is read.
		Cursor c = db.query(TABLE_NAME, null, MEETING_ID + "=? AND " + PHONE
				+ "=?", new String[] { String.valueOf(meetingId), phone }, null, null,
				ORDER_INDEX + "," + _ID + "," + ORG_NAME);

		// Stays null when no row matches, so callers must handle a null result.
		MeetingMemberVo vo = null;

		if (c.moveToNext()) {
			vo = new MeetingMemberVo();
			vo.setGender(c.getString(c.getColumnIndex(GENDER)));
			vo.setId(c.getInt(c.getColumnIndex(_ID)));
			vo.setIsShowName(c.getInt(c.getColumnIndex(IS_SHOW_NAME)));
			vo.setIsShowPhone(c.getInt(c.getColumnIndex(IS_SHOW_PHONE)));
			vo.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
			// order_index is stored as an INTEGER column but read back with getString, and SQLite
			// converts the value to text.
			vo.setOrderIndex(c.getString(c.getColumnIndex(ORDER_INDEX)));
			vo.setOrgName(c.getString(c.getColumnIndex(ORG_NAME)));
			vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
			vo.setPosition(c.getString(c.getColumnIndex(POSITION)));
			vo.setRealname(c.getString(c.getColumnIndex(REALNAME)));
			vo.setGroupId(c.getInt(c.getColumnIndex(GROUP_ID)));
		}

		c.close();

		return vo;
	}


    /**
     * 分页查询允许显示姓名的会议成员
     */
    public static List<MeetingMemberVo> queryMembers(SQLiteDatabase db,
                                                     int meetingId, int groupId, int firstIndex, int size) {
        List<MeetingMemberVo> members = new ArrayList<MeetingMemberVo>();
        Cursor c = null;
        // Only a negative groupId drops the group filter. A groupId of 0 is a real filter value,
        // and it matches members saved with the column default.
        if (groupId < 0) {// 查全部分组
            // The limit string is offset then count: firstIndex 20 with size 20 returns the 21st
            // to 40th visible members of the meeting.
            c = db.query(TABLE_NAME, null, MEETING_ID + "=? AND " + IS_SHOW_NAME
                    + "=1", new String[]{String.valueOf(meetingId)}, null,
                    null, ORDER_INDEX + "," + _ID + "," + ORG_NAME, String.format("%d,%d", firstIndex,
                    size));
        } else {
            c = db.query(TABLE_NAME, null, MEETING_ID + "=? AND " + GROUP_ID
                            + "=? AND " + IS_SHOW_NAME + "=1",
                    new String[]{String.valueOf(meetingId),
                            String.valueOf(groupId)}, null, null,
                    ORDER_INDEX + "," + _ID + "," + ORG_NAME, String.format("%d,%d", firstIndex,
                    size));
        }

        // The same column-to-field mapping is repeated in queryMember and both queryMembers
        // methods, so a column added to CREATE_SQL must be read in each of them.
        while (c.moveToNext()) {
            MeetingMemberVo vo = new MeetingMemberVo();
            vo.setGender(c.getString(c.getColumnIndex(GENDER)));
            vo.setId(c.getInt(c.getColumnIndex(_ID)));
            vo.setIsShowName(c.getInt(c.getColumnIndex(IS_SHOW_NAME)));
            vo.setIsShowPhone(c.getInt(c.getColumnIndex(IS_SHOW_PHONE)));
            vo.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
            vo.setOrderIndex(c.getString(c.getColumnIndex(ORDER_INDEX)));
            vo.setOrgName(c.getString(c.getColumnIndex(ORG_NAME)));
            vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
            vo.setPosition(c.getString(c.getColumnIndex(POSITION)));
            vo.setRealname(c.getString(c.getColumnIndex(REALNAME)));
            vo.setGroupId(c.getInt(c.getColumnIndex(GROUP_ID)));
            members.add(vo);
        }

        c.close();

        return members;
    }


    /**
     * 根据姓名或者电话号码查询成员
     */
    public static List<MeetingMemberVo> queryMembers(SQLiteDatabase db,
                                                     int meetingId, String keywords) {
        List<MeetingMemberVo> members = new ArrayList<MeetingMemberVo>();

        // The keywords are wrapped in % so they match anywhere in the phone or the name, and any %
        // or _ inside them also acts as a wildcard. A null keywords becomes the literal pattern
        // %null% through string concatenation. This search is not paged and returns every match.
        String pattern = "%" + keywords + "%";
        Cursor c = db.query(TABLE_NAME, null, MEETING_ID + "=? AND "
                        + IS_SHOW_NAME + "=1 AND (" + PHONE + " LIKE ? OR "
                        + REALNAME + " LIKE ?)",
                new String[]{String.valueOf(meetingId), pattern, pattern},
                null, null, ORDER_INDEX + "," + _ID + "," + ORG_NAME);

        while (c.moveToNext()) {
            MeetingMemberVo vo = new MeetingMemberVo();
            vo.setGender(c.getString(c.getColumnIndex(GENDER)));
            vo.setId(c.getInt(c.getColumnIndex(_ID)));
            vo.setIsShowName(c.getInt(c.getColumnIndex(IS_SHOW_NAME)));
            vo.setIsShowPhone(c.getInt(c.getColumnIndex(IS_SHOW_PHONE)));
            vo.setMeetingId(c.getInt(c.getColumnIndex(MEETING_ID)));
            vo.setOrderIndex(c.getString(c.getColumnIndex(ORDER_INDEX)));
            vo.setOrgName(c.getString(c.getColumnIndex(ORG_NAME)));
            vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
            vo.setPosition(c.getString(c.getColumnIndex(POSITION)));
            vo.setRealname(c.getString(c.getColumnIndex(REALNAME)));
            vo.setGroupId(c.getInt(c.getColumnIndex(GROUP_ID)));
            members.add(vo);
        }

        c.close();

        return members;
    }

    /**
     * 返回本地同步得到的最大成员标识
     */
    public static int queryLargestId(SQLiteDatabase db, int meetingId) {
        // Sorting by _id descending with a limit of 1 yields the highest stored id for this
        // meeting. The result stays 0 when the meeting has no stored members.
        Cursor c = db.query(TABLE_NAME, new String[]{_ID}, MEETING_ID
                + "=?", new String[]{String.valueOf(meetingId)}, null, null, _ID + " desc",
                "1");

        int id = 0;

        if (c.moveToNext()) {
            id = c.getInt(c.getColumnIndex(_ID));
        }

        c.close();

        Log.v("Meeting", "MeetingId" + meetingId + " id:" + id);

        return id;
    }

    /**
     * 返回本地会议成员数
     */
    public static int getMembersCount(SQLiteDatabase db, int meetingId) {
        // count(1) always yields exactly one row, so the result is 0 when the meeting has no
        // members rather than a missing row.
        Cursor c = db.rawQuery("select count(1) FROM " + TABLE_NAME
                + " WHERE " + MEETING_ID + "=?", new String[]{String
                .valueOf(meetingId)});

        int count = 0;

        if (c.moveToNext()) {
            count = c.getInt(0);
        }

        c.close();

        Log.v("Meeting", "MeetingId" + meetingId + " count:" + count);

        return count;
    }
}
