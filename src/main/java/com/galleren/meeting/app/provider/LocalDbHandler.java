/*
 * Keeps the app's local copy of meeting data in one SQLite file. onCreate builds every table from
 * the CREATE_SQL of its metadata class, and onUpgrade drops them all and rebuilds them. Most
 * public methods open the database through getWritableDatabase or getReadableDatabase and pass it
 * to a static method of a per-table metadata class, so this helper keeps no state beyond what
 * SQLiteOpenHelper caches. The sub-account lookup and upsert and the group chat web id query run
 * their own SQL here. cleanTables and cleanLuckyTables delete rows but keep the schema.
 */
package com.galleren.meeting.app.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galleren.meeting.app.vo.CallRecordVo;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.GroupChat;
import com.galleren.meeting.app.vo.LuckyDrawRecordVo;
import com.galleren.meeting.app.vo.LuckyDrawVo;
import com.galleren.meeting.app.vo.MealVo;
import com.galleren.meeting.app.vo.MeetingMemberVo;
import com.galleren.meeting.app.vo.MeetingVo;
import com.galleren.meeting.app.vo.NoticeVo;
import com.galleren.meeting.app.vo.PrivateChat;
import com.galleren.meeting.app.vo.PrivateChatListVo;
import com.galleren.meeting.app.vo.PromotionVo;
import com.galleren.meeting.app.vo.QuestionnaireVo;
import com.galleren.meeting.app.vo.ResultAnswerVo;
import com.galleren.meeting.app.vo.UserVo;
import com.galleren.meeting.app.vo.VoteResultVo;
import com.galleren.meeting.app.vo.VoteVo;

import java.util.Collections;
import java.util.List;

/**
 * The first getReadableDatabase or getWritableDatabase call on an instance opens meeting.db. It
 * runs onCreate if the file has no schema yet, or onUpgrade if its stored version is below
 * DATABASE_VERSION.
 */
public class LocalDbHandler extends SQLiteOpenHelper {

	public static final String DATABASE_NAME = "meeting.db";
	/**
	 * Raising this number makes every existing install run onUpgrade, which drops all local rows.
	 * Lowering it makes SQLiteOpenHelper call onDowngrade, which is not overridden here and by
	 * default throws.
	 */
	public static final int DATABASE_VERSION = 31;
	
	public LocalDbHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public void saveOrUpdate(MeetingVo vo) {
		MeetingTableMetaData.saveOrUpdate(getWritableDatabase(), vo);
	}
	
	public void saveOrUpdate(PromotionVo vo){
		PromotionTableMetaData.saveOrUpdate(getWritableDatabase(),vo);
	}
	
	public MeetingVo queryMeetingById(int meetingId){
		return MeetingTableMetaData.get(getReadableDatabase(),meetingId);
	}
	
	public String getMeetingMaxUpdateTime(){
		return MeetingTableMetaData.getMaxUpdateTime(getReadableDatabase());
	}
	
	public int deleteMeeting(List<Integer> ids){
		return MeetingTableMetaData.delete(getWritableDatabase(),ids);
	}
	
	/**
	 * The meeting list overloads differ only in the filter and paging arguments they pass on. How
	 * those arguments are applied is decided in MeetingTableMetaData.
	 */
	public List<MeetingVo> queryMeetingList(String filterPhone,boolean filterWithOwner){
		return MeetingTableMetaData.query(getReadableDatabase(),filterPhone,filterWithOwner);
	}
	
	public List<MeetingVo> queryMeetingList(int pageIndex,int pageSize,boolean filterWithOwner){
		return MeetingTableMetaData.query(getReadableDatabase(),pageIndex,pageSize,filterWithOwner);
	}
	
	public List<MeetingVo> queryMeetingList(int pageIndex,int pageSize){
		return MeetingTableMetaData.query(getReadableDatabase(),pageIndex,pageSize);
	}
	
	public List<MeetingVo> queryMeetingListOnlyScene(int pageIndex,int pageSize){
		return MeetingTableMetaData.queryOnlyScene(getReadableDatabase(),pageIndex,pageSize);
	}
	
	public List<MeetingVo> queryInvisibleMeetingList(int pageIndex,int pageSize){
		return MeetingTableMetaData.queryInvisibleMeeting(getReadableDatabase(),pageIndex,pageSize);
	}
	
	/**
	 * Returns whatever PrivateChatTableMetaData.save returns, unchanged. Group chat storage below
	 * follows the same pattern with extra group, meeting and web ids.
	 */
	public int storePrivateChat(int chatType,String content,String phoneSend,String realnameSend,String phoneReceive,String sendTime){
		SQLiteDatabase db = getWritableDatabase();
		return PrivateChatTableMetaData.save(db, chatType,content,phoneSend,realnameSend,phoneReceive,sendTime);
	}
	
	public int storeGroupChat(int chatType,String content,String phoneSend,String realnameSend,int groupId,int meetingId,String sendTime,int webChatId){
		return GroupChatTableMetaData.save(getWritableDatabase(), chatType, content,phoneSend,realnameSend,groupId,meetingId,sendTime,webChatId);
	}
	
	public List<PrivateChat.TableRowVo> queryPrivateChat(String phoneOfUserLogin,String phoneOfUserTarget,int pageIndex,int pageSize){
		return PrivateChatTableMetaData.query(getReadableDatabase(),phoneOfUserLogin,phoneOfUserTarget,pageIndex,pageSize);
	}
	
	public void setPrivateChatReaded(String phoneUser,String phonePartner){
		PrivateChatTableMetaData.setReaded(getWritableDatabase(),phoneUser,phonePartner);
	}
	
	public void setGroupChatReaded(int groupId,int meetingId){
		GroupChatTableMetaData.setReaded(getWritableDatabase(), groupId,meetingId);
	}
	
	public int queryPrivateChatUnread(String phoneUserLogin,String phoneUserTarget){
		return PrivateChatTableMetaData.queryUnread(getReadableDatabase(),phoneUserLogin,phoneUserTarget);
	}
	
	public int queryUnreadCount (String phoneUserLogin){
		return PrivateChatTableMetaData.queryUnreadCount(getReadableDatabase(), phoneUserLogin);
	}
	
	public List<PrivateChatListVo> queryPrivateChatByStatistics(String phoneUserLogin, int pageIndex, int pageSize){
		return PrivateChatTableMetaData.queryByStatistics(getReadableDatabase(), phoneUserLogin, pageIndex, pageSize);
	}
	
	public int queryGroupChatUnread(int groupId,int meetingId){
		return GroupChatTableMetaData.queryUnread(getReadableDatabase(),groupId,meetingId);
	}
	
	public int queryNoticeUnread(){
		return MeetingNoticeTableMetaData.queryUnread(getReadableDatabase());
	}
	
	public void setNoticeReaded(int noticeId){
		MeetingNoticeTableMetaData.setReaded(getWritableDatabase(), noticeId);
	}
	
	public void setPromotionReaded(int promotionId){
		PromotionTableMetaData.setReaded(getWritableDatabase(), promotionId);
	}
	
	public PrivateChat.TableRowVo getPrivateChat(int id){
		return PrivateChatTableMetaData.get(getReadableDatabase(), id);
	}
	
	public List<GroupChat.TableRowVo> queryGroupChat(int groupId,int meetingId,int pageIndex,int pageSize){
		List<GroupChat.TableRowVo> list = GroupChatTableMetaData.query(getReadableDatabase(),groupId,meetingId,pageIndex,pageSize);
		// Reverses the list returned by GroupChatTableMetaData.query in place, so that list must
		// be mutable. For example, a page returned as [c, b, a] reaches the caller as [a, b, c].
		Collections.reverse(list);
		return list;
	}
	
	public GroupChat.TableRowVo getGroupChat(int id){
		return GroupChatTableMetaData.get(getReadableDatabase(), id);
	}
	
	public UserVo queryUserSubAccount(String phone){
		return UserSubAccountTableMetaData.get(getReadableDatabase(),phone);
	}
	
	public UserVo queryUserSubAccountBySubAccount(String subAccount){
		UserVo vo = null;
		SQLiteDatabase db = getReadableDatabase();
		// Matches on sub_account_id, whereas saveOrUpdateUserSubAccount keys rows by phone. A sub
		// account can therefore appear in several rows, and only the first row the cursor yields
		// is read.
		Cursor c = db.query("user_sub_account", null,"sub_account_id=?",
				new String[]{subAccount}, null, null, null);
		// Stays false when nothing matches, so the method returns null rather than an empty
		// UserVo. Callers must check for null.
		if(c.moveToNext()){
			vo = new UserVo();
			vo.setEmail(c.getString(c.getColumnIndex("email")));
			vo.setPhone(c.getString(c.getColumnIndex("phone")));
			vo.setPortraitFileName(c.getString(c.getColumnIndex("portrait_file_name")));
			vo.setPortraitFileStoreName(c.getString(c.getColumnIndex("portrait_file_store_name")));
			vo.setRealname(c.getString(c.getColumnIndex("realname")));
			vo.setSubAccountId(c.getString(c.getColumnIndex("sub_account_id")));
			vo.setVoipAccount(c.getString(c.getColumnIndex("voip_account")));
			vo.setUpdateTime(c.getString(c.getColumnIndex("update_time")));
		}
		// Closed on the normal path before returning, so the cursor does not stay open after the
		// lookup.
		c.close();
		return vo;
	}
	
	public void saveOrUpdateUserSubAccount(UserVo vo){
		// Builds the full row once and uses it for both the update and the fallback insert. That
		// way both paths write the same eight columns.
		ContentValues values = new ContentValues();
		values.put("email", vo.getEmail());
		values.put("phone", vo.getPhone());
		values.put("portrait_file_name", vo.getPortraitFileName());
		values.put("portrait_file_store_name", vo.getPortraitFileStoreName());
		values.put("realname", vo.getRealname());
		values.put("sub_account_id", vo.getSubAccountId());
		values.put("voip_account", vo.getVoipAccount());
		values.put("update_time", vo.getUpdateTime());
		SQLiteDatabase db = getWritableDatabase();
		// Upsert keyed by phone: update returns the number of rows changed. For example, an
		// existing phone gives 1 and no insert runs, while a new phone gives 0 and falls through
		// to insert. If several rows share a phone, all of them are overwritten.
		int c = db.update("user_sub_account", values, 
				"phone=?", new String[]{vo.getPhone()});
		if(c < 1){
			db.insert("user_sub_account", null, values);
		}
	}
	
	public int getMaxGroupChatWebId(){
		int id = 0;
		SQLiteDatabase db = getReadableDatabase();
		// Sorts by web_id descending and uses the limit "0,1", meaning offset 0 and one row, so
		// only the highest web_id is read. Rows 5, 12 and 9 yield 12.
		Cursor c = db.query("chat_group", new String[]{"web_id"}, 
				null, null, null, null, "web_id DESC", "0,1");
		// An empty chat_group table leaves id at its initial 0, so callers receive 0 rather than
		// an error when no group chat is stored.
		if(c.moveToNext()){
			id = c.getInt(c.getColumnIndex("web_id"));
		}
		c.close();
		return id;
	}
	
	public List<QuestionnaireVo> queryQuestions(int meetingId){
		SQLiteDatabase db = getReadableDatabase();
		return QuestionTableMetaData.query(db, meetingId);
	}
	
	public void saveOrUpdate(QuestionnaireVo vo){
		SQLiteDatabase db = getWritableDatabase();
		QuestionTableMetaData.saveOrUpdate(db, vo);
	}
	
	public void saveOrUpdate(ResultAnswerVo vo){
		SQLiteDatabase db = getWritableDatabase();
		AnswerTableMetaData.saveOrUpdate(db, vo);
	}
	
	public void saveOrUpdate(NoticeVo vo){
		SQLiteDatabase db = getWritableDatabase();
		MeetingNoticeTableMetaData.saveOrUpdate(db, vo);
	}
	
	public List<NoticeVo> queryNotices(int pageIndex, int pageSize){
		SQLiteDatabase db = getReadableDatabase();
		return MeetingNoticeTableMetaData.query(db, pageIndex, pageSize);
	}
	
	public List<PromotionVo> queryPromotion(int pageIndex, int pageSize){
		SQLiteDatabase db = getReadableDatabase();
		return PromotionTableMetaData.query(db, pageIndex, pageSize);
	}
	
	public int queryPromotionUnread(){
		SQLiteDatabase db = getReadableDatabase();
		return PromotionTableMetaData.queryUnread(db);
	}
	
	public void saveOrUpdate(LuckyDrawVo vo){
		SQLiteDatabase db = getWritableDatabase();
		LuckyDrawTableMetaData.saveOrUpdate(db, vo);
	}
	
	public List<LuckyDrawVo> queryLuckyDraws(int meetingId){
		SQLiteDatabase db = getReadableDatabase();
		return LuckyDrawTableMetaData.queryByMeeting(db, meetingId);
	}
	
	public void saveOrUpdate(LuckyDrawRecordVo vo){
		SQLiteDatabase db = getWritableDatabase();
		LuckyDrawRecordTableMetaData.saveOrUpdate(db, vo);
	}
	
	public void saveOrUpdate(VoteVo vo){
		SQLiteDatabase db = getWritableDatabase();
		VoteTableMetaData.saveOrUpdate(db, vo);
	}
	
	public void saveOrUpdate(VoteResultVo vo){
		SQLiteDatabase db = getWritableDatabase();
		VoteResultTableMetaData.saveOrUpdate(db, vo);
	}
	
	public List<VoteVo> queryVotes(int meetingId){
		SQLiteDatabase db = getReadableDatabase();
		return VoteTableMetaData.queryByMeetingId(db, meetingId);
	}
	
	public void saveOrUpdate(CallRecordVo vo){
		SQLiteDatabase db = getWritableDatabase();
		CallRecordTableMetaData.saveOrUpdate(db, vo);
	}
	
	/**
	 * Despite the generic name, this pages over call records only, through
	 * CallRecordTableMetaData.
	 */
	public List<CallRecordVo> query(int pageIndex,int pageSize){
		SQLiteDatabase db = getReadableDatabase();
		return CallRecordTableMetaData.query(db, pageIndex, pageSize);
	}
	
	/**
	 * Empties just the lucky draw, lucky draw item and lucky draw record tables. Votes, meetings
	 * and every other table keep their rows.
	 */
	public void cleanLuckyTables(){
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM lucky_draw");
		db.execSQL(LuckyDrawItemTableMetaData.CLEAN_SQL);
		db.execSQL(LuckyDrawRecordTableMetaData.CLEAN_SQL);
	}
	
	public void saveOrUpdate(MeetingMemberVo vo){
		MemberTableMetaData.saveOrUpdate(getWritableDatabase(), vo);
	}
	
	public MeetingMemberVo queryMember(int meetingId,String phone){
		return MemberTableMetaData.queryMember(getReadableDatabase(), meetingId, phone);
	}
	
	public void saveOrUpdate(MealVo vo){
		MealTableMetaData.saveOrUpdate(getWritableDatabase(), vo);
	}
	
	public List<MealVo> queryMeals(int meetingId){
		return MealTableMetaData.queryByMeetingId(getReadableDatabase(), meetingId);
	}
	
	public List<MeetingMemberVo> queryMembersByGroupId(int meetingId,int groupId,int pageIndex,int pageSize){
		return MemberTableMetaData.queryMembers(getReadableDatabase(), meetingId, groupId, pageIndex, pageSize);
	}
	
	public List<MeetingMemberVo> queryMembers(int meetingId,String keyword){
		return MemberTableMetaData.queryMembers(getReadableDatabase(), meetingId, keyword);
	}
	
	public void saveOrUpdate(FriendListVo vo){
		FriendListTableMetaData.saveOrUpdate(getWritableDatabase(), vo);
	}
	
	public List<FriendListVo> queryFriendList(String likePhoneOrRealname,int pageIndex,int pageSize){
		// Null and empty keywords are both turned into "" before the query, so
		// FriendListTableMetaData never receives null from this method. The overload below does
		// the same.
		return FriendListTableMetaData.query(getReadableDatabase(), TextUtils.isEmpty(likePhoneOrRealname) ? "" : likePhoneOrRealname,
				pageIndex,pageSize);
	}
	
	public List<FriendListVo> queryFriendList(String likePhoneOrRealname){
		return FriendListTableMetaData.query(getReadableDatabase(),TextUtils.isEmpty(likePhoneOrRealname) ? "" : likePhoneOrRealname);
	}
	
	public int getFriendsMaxId(){
		return FriendListTableMetaData.getMaxId(getReadableDatabase());
	}
	
	public int deleteFriend(int id){
		return FriendListTableMetaData.delete(getWritableDatabase(), id);
	}
	
	/**
	 * Removes all rows from every local table.
	 */
	public void cleanTables(){
		// The DELETE statements run one after another outside any transaction. If one fails part
		// way, the tables before it are already empty and the rest are untouched.
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL("DELETE FROM meeting_list");
		db.execSQL("DELETE FROM chat_private");
		db.execSQL("DELETE FROM chat_group");
		db.execSQL("DELETE FROM user_sub_account");
		db.execSQL("DELETE FROM question");
		db.execSQL("DELETE FROM subject");
		db.execSQL("DELETE FROM answer");
		db.execSQL("DELETE FROM meeting_notice");
		db.execSQL("DELETE FROM lucky_draw");
		db.execSQL(LuckyDrawItemTableMetaData.CLEAN_SQL);
		db.execSQL(LuckyDrawRecordTableMetaData.CLEAN_SQL);
		db.execSQL("DELETE FROM vote");
		db.execSQL("DELETE FROM vote_result");
		db.execSQL("DELETE FROM call_record");
		db.execSQL("DELETE FROM meeting_member");
		db.execSQL("DELETE FROM meal_table");
		db.execSQL("DELETE FROM meal_member");
		db.execSQL("DELETE FROM friend_list");
		db.execSQL("DELETE FROM promotions");
	}

	/**
	 * SQLiteOpenHelper calls this when meeting.db has no schema yet, and onUpgrade below calls it
	 * after dropping the tables. Each statement comes from the CREATE_SQL constant of its metadata
	 * class.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(MeetingTableMetaData.CREATE_SQL);
		db.execSQL(PrivateChatTableMetaData.CREATE_SQL);
		db.execSQL(GroupChatTableMetaData.CREATE_SQL);
		db.execSQL(UserSubAccountTableMetaData.CREATE_SQL);
		db.execSQL(QuestionTableMetaData.CREATE_SQL);
		db.execSQL(SubjectTableMetaData.CREATE_SQL);
		db.execSQL(AnswerTableMetaData.CREATE_SQL);
		db.execSQL(MeetingNoticeTableMetaData.CREATE_SQL);
		db.execSQL(LuckyDrawTableMetaData.CREATE_SQL);
		db.execSQL(LuckyDrawItemTableMetaData.CREATE_SQL);
		db.execSQL(LuckyDrawRecordTableMetaData.CREATE_SQL);
		db.execSQL(VoteTableMetaData.CREATE_SQL);
		db.execSQL(VoteResultTableMetaData.CREATE_SQL);
		db.execSQL(CallRecordTableMetaData.CREATE_SQL);
		db.execSQL(MemberTableMetaData.CREATE_SQL);
		db.execSQL(MealTableMetaData.CREATE_SQL);
		db.execSQL(MealMemberTableMetaData.CREATE_SQL);
		db.execSQL(FriendListTableMetaData.CREATE_SQL);
		db.execSQL(PromotionTableMetaData.CREATE_SQL);
	}

	/**
	 * Ignores oldVersion and newVersion. Any version change, for example from 30 to 31, runs all
	 * nineteen DROP statements and then onCreate. Every locally stored row is lost, and the data
	 * must be fetched again afterwards.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS meeting_list");
		db.execSQL("DROP TABLE IF EXISTS chat_private");
		db.execSQL("DROP TABLE IF EXISTS chat_group");
		db.execSQL("DROP TABLE IF EXISTS user_sub_account");
		db.execSQL("DROP TABLE IF EXISTS question");
		db.execSQL("DROP TABLE IF EXISTS subject");
		db.execSQL("DROP TABLE IF EXISTS answer");
		db.execSQL("DROP TABLE IF EXISTS meeting_notice");
		db.execSQL("DROP TABLE IF EXISTS lucky_draw");
		db.execSQL(LuckyDrawItemTableMetaData.DROP_SQL);
		db.execSQL(LuckyDrawRecordTableMetaData.DROP_SQL);
		db.execSQL("DROP TABLE IF EXISTS vote");
		db.execSQL("DROP TABLE IF EXISTS vote_result");
		db.execSQL("DROP TABLE IF EXISTS call_record");
		db.execSQL("DROP TABLE IF EXISTS meeting_member");
		db.execSQL("DROP TABLE IF EXISTS meal_table");
		db.execSQL("DROP TABLE IF EXISTS meal_member");
		db.execSQL("DROP TABLE IF EXISTS friend_list");
		db.execSQL("DROP TABLE IF EXISTS promotions");
		onCreate(db);
	}

}
