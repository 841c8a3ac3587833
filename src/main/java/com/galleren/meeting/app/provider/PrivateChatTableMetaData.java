/*
 * Stores one-to-one chat messages between two phone numbers and reads them back as conversation
 * pages, unread counts and a list with one entry per chat partner. save inserts a message and
 * returns its generated id, which get can load later. query pages one conversation in both
 * directions. The unread methods and setReaded work on the is_read flag, which new rows start at
 * 0. queryByStatistics picks one latest message per partner in two passes, then fills each entry
 * with that partner's unread count and a record from UserSubAccountTableMetaData. All methods use
 * the open database the caller passes in.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galleren.meeting.app.util.LogUtils;
import com.galleren.meeting.app.vo.PrivateChat;
import com.galleren.meeting.app.vo.PrivateChatListVo;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 私聊的表结构
 *
 */
public class PrivateChatTableMetaData implements BaseColumns {
	private PrivateChatTableMetaData() {
	}

	public static final String TABLE_NAME = "chat_private";

	/** 发送者电话号码 */
	public static final String PHONE;

	/** 发送者名字 */
	public static final String REALNAME;

	/** 消息接受者电话 */
	public static final String TARGET_PHONE;

	/** 消息类别 */
	public static final String TYPE;

	/** 消息是否发送成功 */
	public static final String SUCCESS;

    public static final String IS_READ;

	/** 消息内容 */
	public static final String CONTENT;

	/** 消息发生时间 */
	public static final String SEND_TIME;

	/** 用户创建表结构的sql */
	public static final String CREATE_SQL;
	public static final String DROP_SQL;
	public static final String CLEAN_SQL;

	static {

		PHONE = "phone";

		REALNAME = "realname";

		TARGET_PHONE = "target_phone";

		TYPE = "type_";

		SUCCESS = "success";

        IS_READ = "is_read";

		CONTENT = "content";

		SEND_TIME = "send_time";

		// AUTOINCREMENT makes SQLite hand out ever-growing ids, which query relies on when it
		// sorts by _id as send order. send_time is a VARCHAR, so every ordering and MAX on it
		// compares text.
		CREATE_SQL = new StringBuilder()
				.append("create table ")
				.append(TABLE_NAME)
				.append("(")
				.append(_ID)
				.append(" INTEGER PRIMARY KEY AUTOINCREMENT")
                .append(",")
				.append(PHONE)
				.append(" VARCHAR(20) DEFAULT '' ")
                .append(",")
				.append(REALNAME)
				.append(" VARCHAR(30) DEFAULT '' ")
                .append(",")
				.append(TARGET_PHONE)
				.append(" VARCHAR(20) DEFAULT '' ")
                .append(",")
				.append(TYPE)
				.append(" INTEGER DEFAULT 0")
                .append(",")
				.append(SUCCESS)
				.append(" INTEGER DEFAULT 0")
                .append(",")
				.append(IS_READ)
				.append(" INTEGER DEFAULT 0")
                .append(",")
				.append(CONTENT)
				.append(" TEXT ")
                .append(",")
				.append(SEND_TIME)
                .append(" VARCHAR(20) ")
                .append(");")
				.toString();

		DROP_SQL = "DROP TABLE IF EXISTS "+TABLE_NAME;

		CLEAN_SQL = "DELETE FROM " + TABLE_NAME;
	}

    public static int save(SQLiteDatabase db, int type, String content, String phone, String realname, String targetPhone, String sendTime){
        ContentValues cv = new ContentValues();
        cv.put(TYPE, type);
        cv.put(CONTENT, content);
        cv.put(PHONE, phone);
        cv.put(REALNAME, realname);
        cv.put(TARGET_PHONE, targetPhone);
        cv.put(SEND_TIME, sendTime);
        // is_read is left to its default 0, so a fresh message counts as unread until setReaded
        // covers it. success is written as 2 for every saved row.
        cv.put(PrivateChatTableMetaData.SUCCESS, 2);
        // The row id is narrowed to int. It is -1 when SQLiteDatabase.insert fails.
        Long id = db.insert(PrivateChatTableMetaData.TABLE_NAME, null, cv);
        return id.intValue();
    }

	public static List<PrivateChat.TableRowVo> query(SQLiteDatabase db, String phone, String targetPhone, int firstIndex, int size){
        List<PrivateChat.TableRowVo> result = new LinkedList<PrivateChat.TableRowVo>();
        List<PrivateChat.TableRowVo> newestFirst = new LinkedList<PrivateChat.TableRowVo>();
        // The where clause matches both directions of the conversation. Sorting newest _id first
        // puts offset 0 on the latest messages: with 50 messages, firstIndex 0 and size 20 fetch
        // ids 50 down to 31.
        Cursor c = db.query(TABLE_NAME, null, "("+PHONE+"=? AND "+TARGET_PHONE+"=?) OR ("+PHONE+"=? AND "+TARGET_PHONE+"=?)", new String[]{phone, targetPhone, targetPhone, phone},
                null, null, _ID+" desc", String.format("%d,%d", firstIndex, size));
        while(c.moveToNext()){
            PrivateChat.TableRowVo vo = new PrivateChat.TableRowVo();
            vo.setContent(c.getString(c.getColumnIndex(CONTENT)));
            vo.setId(c.getInt(c.getColumnIndex(PrivateChatTableMetaData._ID)));
            vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
            vo.setRealname(c.getString(c.getColumnIndex(REALNAME)));
            vo.setSendTime(c.getString(c.getColumnIndex(SEND_TIME)));
            vo.setTargetPhone(c.getString(c.getColumnIndex(TARGET_PHONE)));
            vo.setType(c.getInt(c.getColumnIndex(TYPE)));
            vo.setSuccess(c.getInt(c.getColumnIndex(SUCCESS)));
            newestFirst.add(vo);
        }
        // Reversing the page hands back ids 31 to 50, oldest first.
        for(int i = newestFirst.size()-1; i > -1; i--){
            result.add(newestFirst.get(i));
        }
        c.close();
        return result;
    }

    public static int queryUnread(SQLiteDatabase db, String phone, String targetPhone){
        // Counts only messages sent from phone to targetPhone whose is_read is not 1. The count
        // comes from the cursor's row count.
        Cursor c = db.query(TABLE_NAME, new String[]{_ID},"("+PHONE+"=? AND "+IS_READ+" <> 1 AND"+" "+TARGET_PHONE+"=?)", new String[]{phone, targetPhone}, null, null, null, null);
        int cnt = c.getCount();
        c.close();
        return cnt;
    }

    public static int queryUnreadCount(SQLiteDatabase db, String phone){
        // Counts unread messages addressed to phone from every sender together.
        Cursor c = db.query(TABLE_NAME, new String[]{_ID},IS_READ+" <> 1 AND"+" "+TARGET_PHONE+"=?", new String[]{phone}, null, null, null, null);
        int cnt = c.getCount();
        c.close();
        return cnt;
    }

    public static void setReaded(SQLiteDatabase db, String phone, String targetPhone){
        ContentValues cv = new ContentValues();
        cv.put(IS_READ, 1);
        // Only messages in the phone to targetPhone direction are marked read. To clear a
        // conversation's unread count, pass the partner as phone and the user's own number as
        // targetPhone.
        db.update(TABLE_NAME, cv, "("+PHONE+"=?  AND "+IS_READ+" <> 1 AND "+" "+TARGET_PHONE+"=?)", new String[]{phone, targetPhone});
    }

    public static PrivateChat.TableRowVo get(SQLiteDatabase db, int id){
        PrivateChat.TableRowVo vo = null;
        // The result stays null when no row has that id.
        Cursor c = db.query(TABLE_NAME, null, _ID+"=?", new String[]{String.valueOf(id)},
                null, null, null);
        if(c.moveToNext()){
            vo = new PrivateChat.TableRowVo();
            vo.setContent(c.getString(c.getColumnIndex(CONTENT)));
            vo.setId(c.getInt(c.getColumnIndex(_ID)));
            vo.setPhone(c.getString(c.getColumnIndex(PHONE)));
            vo.setRealname(c.getString(c.getColumnIndex(REALNAME)));
            vo.setSendTime(c.getString(c.getColumnIndex(SEND_TIME)));
            vo.setTargetPhone(c.getString(c.getColumnIndex(TARGET_PHONE)));
            vo.setType(c.getInt(c.getColumnIndex(TYPE)));
            vo.setSuccess(c.getInt(c.getColumnIndex(SUCCESS)));
        }
        c.close();
        return vo;
    }

    /**
     * 根据统计结果查找私聊记录
     */
    public static List<PrivateChatListVo> queryByStatistics(SQLiteDatabase db, String phone, int start, int size){
        List<PrivateChatListVo> result = new LinkedList<PrivateChatListVo>();

        // each direction keeps its newest message, and the newest direction comes first
        String sql = "SELECT _id,phone,target_phone,MAX(send_time) FROM (SELECT _id,phone,target_phone,send_time FROM chat_private WHERE phone=? OR target_phone=? ORDER BY send_time ASC) t1 GROUP BY phone,target_phone ORDER BY MAX(send_time) DESC";
        // ids collects the chosen row id per partner, and phones records partners already taken.
        // Rows arrive with the newest direction first. If the user wrote to X last at 10:05 and X
        // wrote last at 10:07, the X row is read first and kept, and the user's row for X is
        // skipped.
        Set<Integer> ids = new HashSet<Integer>();
        Set<String> phones = new HashSet<String>();
        Cursor cursor = db.rawQuery(sql, new String[]{phone, phone});
        while(cursor.moveToNext()){
            int id = cursor.getInt(0);
            String senderPhone = cursor.getString(1);
            String targetPhone = cursor.getString(2);
            // The partner is whichever side of the message is not the user's phone.
            String partnerPhone = phone.equals(senderPhone) ? targetPhone:senderPhone;
            if(!phones.contains(partnerPhone)){//去除重复
                ids.add(id);
                phones.add(partnerPhone);
            }
        }
        cursor.close();
        LogUtils.i(String.format("根据%s,%d,%d", phone, start, size)+"查询到"+ids.size()+"条可展示私聊记录");
        // Adding 0, an id that save never produces because AUTOINCREMENT starts at 1, keeps the IN
        // list non-empty so the query simply returns no rows.
        if(ids.isEmpty()){
            ids.add(0);
        }
        // start and size page over partners, not messages: each chosen id stands for one partner,
        // ordered by send_time text with the newest first.
        cursor = db.query(TABLE_NAME, null, PrivateChatTableMetaData._ID+" IN ("+TextUtils.join(",", ids)+")", null,null, null, "send_time DESC", String.format("%d,%d", start, size));
        while(cursor.moveToNext()){
            PrivateChatListVo vo = new PrivateChatListVo();
            vo.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
            vo.setId(cursor.getInt(cursor.getColumnIndex(_ID)));
            vo.setSendTime(cursor.getString(cursor.getColumnIndex(SEND_TIME)));
            //下面统一设置收信人号码，有可能是自己
            String senderPhone = cursor.getString(cursor.getColumnIndex(PHONE));
            String targetPhone = cursor.getString(cursor.getColumnIndex(TARGET_PHONE));
            String partnerPhone = phone.equals(senderPhone) ? targetPhone:senderPhone;
            vo.setTargetPhone(partnerPhone);
            vo.setType(cursor.getInt(cursor.getColumnIndex(TYPE)));
            vo.setSuccess(cursor.getInt(cursor.getColumnIndex(SUCCESS)));
            vo.setRealname(cursor.getString(cursor.getColumnIndex(REALNAME)));
            // The second argument resolves to the user's own number in both branches. Each entry's
            // unread count is therefore the messages from the partner to the user.
            vo.setUnreadCount(queryUnread(db, partnerPhone, senderPhone.equals(partnerPhone) ? targetPhone:senderPhone));
            // One extra lookup runs per returned entry.
            vo.setUser(UserSubAccountTableMetaData.get(db, partnerPhone));
            result.add(vo);
        }
        cursor.close();
        LogUtils.i("根据这些记录查询到"+result.size()+"条私聊记录");
        return result;
    }
}
