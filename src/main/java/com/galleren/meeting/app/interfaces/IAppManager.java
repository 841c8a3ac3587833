package com.galleren.meeting.app.interfaces;

import android.content.Context;

import com.galleren.meeting.app.provider.LocalDbHandler;
import com.galleren.meeting.app.vo.FriendListVo;
import com.galleren.meeting.app.vo.GroupChat;
import com.galleren.meeting.app.vo.PrivateChat;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * the main interface to interact with this app
 * 
 */
public interface IAppManager {

	void exit();

	Context getContext();

	void postToUiThread(Runnable runnable);

	boolean isNetworkConnected();

	void queryCityByKeyword(String keyword, IResponseListener ssl);

	/**
	 * Takes latitude before longitude, both as strings, while sign and createMeeting take
	 * longitude first as floats. Swapping the two here still compiles.
	 */
	void queryCityByLatLng(String lat, String lon, IResponseListener ssl);

	/**
	 * verify the user and set the user info in the session.
	 * 
	 * @param userName
	 *            username
	 * @param passwd
	 *            password
	 * @param rl
	 *            receives the result of the authentication.
	 */
	void authenticateUser(String userName, String passwd, IResponseListener rl);

	/**
	 * Takes the same parameters as authenticateUser. The outcome goes to esl rather than being
	 * returned.
	 */
	void forceLogon(String userName, String passwd, IResponseListener esl);

	/**
	 * 根据id查询会议信息
	 * 
	 * @param meetingId
	 *            会议的id
	 * @param listener
	 *            回调
	 */
	void fetchMeeting(int meetingId, IResponseListener listener);

	void logout();

	/**
	 * Answers at once, unlike authenticateUser and forceLogon, whose outcome only reaches their
	 * listeners.
	 */
	boolean isUserAuthenticated();

	/**
	 * 搜索创建的会议
	 * 
	 * @param belong
	 *            是否查询我创建的会议
	 * @param keyword
	 *            关键字
	 * @param pageNo
	 *            页码，从1开始
	 * @param took
	 *            取记录数
	 * @param listener
	 *            回调
	 */
	void searchMeeting(boolean belong, String keyword, int pageNo, int took,
			IResponseListener listener);

	/**
	 * 搜索创建的会议
	 * 
	 * @param keyword
	 *            关键字
	 * @param pageNo
	 *            页码，从1开始
	 * @param took
	 *            取记录数
	 * @param listener
	 *            回调
	 */
	void searchMeeting(String keyword, int pageNo, int took,
			IResponseListener listener);

	/**
	 * 查询近期历史会议
	 * 
	 * @param belong
	 *            true 查我创建的会议，false 查我参加的会议
	 * @param lastId
	 *            上一页最后一个会议的webId，0从头开始
	 * @param took
	 *            取记录数
	 * @param listener
	 *            回调
	 */
	void queryMeetingAtPast(boolean belong,
			int lastId, int took, IResponseListener listener);

	/**
	 * 最新的会议
	 * 
	 * @param belong
	 *            true 查我创建的会议，false 查我参加的会议
	 * @param lastId
	 *            上一页最后一个会议的webId，0从头开始
	 * @param took
	 *            取记录数
	 * @param listener
	 *            回调
	 */
	void queryMeetingNewer(boolean belong,
			int lastId, int took, IResponseListener listener);

	/**
	 * 分组查询会议成员
	 * 
	 * @param meetingId
	 *            会议的id
	 * @param groupId
	 *            分组的id（-1：全部；0：参会；1：请假）
	 * @param startIndex
	 *            开始下标，从0开始
	 * @param listener
	 *            回调
	 */
	void getMembersByGroup(int meetingId, int groupId, int startIndex,
			IResponseListener listener);

	/**
	 * 分组查询会议成员
	 * @param meetingId 会议的id
	 * @param groupId 分组的id（-1：全部；0：参会；1：请假）
	 * @param startIndex 开始下标，从0开始
	 * @param took 取记录数
	 * @param listener 回调
	 */
	void getMembersByGroup(int meetingId, int groupId, int startIndex,
			int took, IResponseListener listener);

	/**
	 * 分页查询会议成员（非IVR）
	 * 
	 * @param meetingId
	 *            会议的id
	 * @param groupId
	 *            分组的id（-1：全部）
	 * @param startIndex
	 *            开始下标，从0开始
	 * @param l 回调
	 */
	void getMembersByMeeting(int meetingId, int groupId, int startIndex,
			IResponseListener l);
	
	/**
	 * 会议签到
	 * @param meetingId 会议ID
	 * @param longitude 经度
	 * @param latitude 纬度
	 * @param type 签到类型（1：GPS，2：NFC，3：二维码）
	 * @param l 回调
	 */
	void sign(int meetingId, float longitude, float latitude, int type,
			IResponseListener l);
	
	/**
	 * 是否已签到
	 * @param meetingId
	 * @param l 回调
	 */
	void isAlreadySign(int meetingId, IResponseListener l);
	
	/**
	 * 获取已推送到SP的ID集合
	 * @param meetingId 会议ID
	 * @param l
	 */
	void queryMemberIds(int meetingId, IResponseListener l);
	
	/**
	 * 添加电话会议
	 * @param meetingTitle 会议名称
	 * @param beginTime 开始时间
	 * @param endTime 结束时间
	 * @param memberIds 成员ID集合
	 * @param param 参数（isRecord：是否录音）
	 * @param l 回调
	 */
	void createTelMeeting(String meetingTitle, String beginTime, String endTime,
						  List<Integer> memberIds, Map<String, String> param, IResponseListener l);
	
	/**
	 * 启动一个电话会议
	 * @param meetingId
	 * @param l
	 */
	void startIvrMeeting(int meetingId, IResponseListener l);
	
	/**
	 * 查询所有分组
	 * @param meetingId 会议ID
	 * @param l
	 */
	void getMeetingGroups(int meetingId, IResponseListener l);
	
	/**
	 * Takes no meeting argument. The answer reaches l as a GeneralResult.
	 */
	void isTelMeetingCanCreate(IResponseListener l);
	
	/**
	 * 刷新本地的一个会议
	 * @param meetingId 会议的webId
	 * @param l 回调
	 */
	void syncMeeting(int meetingId, IResponseListener l);
	/**
	 * Unlike syncMeeting, which takes only a meeting id, this takes number as well as greatestId.
	 */
	void syncChat(int greatestId, int number, IResponseListener l);
	
    /**
     * 上传图片
     * @param data
     * @param pl 上传进度侦听器
     * @param ul 完成上传侦听器
     * @param key
     */
    void uploadFile(InputStream data, IUploadProgressListener pl, IUploadedListener ul, String key);
	
	/**
	 * 获取验证码
	 * @param phone
	 * @param l 回调
	 */
	void sendValidateCode(String phone, IResponseListener l);
	
	/**
	 * 注册
	 * @param phone 手机号码（登陆者的id）
	 * @param passwd 密码
	 * @param code 验证码
	 * @param email 邮箱
	 * @param l 回调
	 */
	void register(String phone, String passwd, String code, String email, IResponseListener l);

	/**
	 * 注册验证码
	 * @param username 登陆者的id(通常是手机号)
	 * @param l 回调
	 */
	void sendRegisterValidateCode(String username, IResponseListener l);

	/**
	 * 重置密码
	 * @param phone
	 * @param newPasswd
	 * @param validateCode
	 * @param l 回调
	 */
	void resetPassword(String phone, String newPasswd, String validateCode, IResponseListener l);

	/**
	 * 更新更多信息
	 * @param realname 姓名
	 * @param portraitFileName 头像文件名
	 * @param portraitFileStoreName 头像文件存储名
	 * @param email 邮箱
	 * @param password 密码
	 * @param l 回调
	 */
	void updateUserProfile(String realname, String portraitFileName, String portraitFileStoreName, String email, String password, IResponseListener l);

	/**
	 * 动态密码登录
	 * @param phone 手机号
	 */
	void getDynamicPassword(String phone, IResponseListener l);

	/**
	 * 回复问卷的问题
	 * @param questionnaireId 问卷id
	 * @param questionIds
	 * @param optionIds
	 * @param optionValues
	 * @param l 回调
	 */
	void answerQuestions(int questionnaireId, String questionIds, String optionIds, String optionValues, IResponseListener l);

	/**
	 * 获取问卷的问题和答案
	 * @param meetingId
	 * @param phone 当前用户的手机号
	 * @param l 回调
	 */
	void queryQuestions(int meetingId, String phone, IResponseListener l);

	/**
	 * 获取会议日程
	 * @param meetingId 会议id
	 * @param l 回调
	 */
	void getAgendas(int meetingId, IResponseListener l);

	/**
	 * 查询会议签到设置
	 * @param meetingId 会议id
	 * @param l 回调
	 */
	void queryMeetingSignSetting(int meetingId, IResponseListener l);

	/**
	 * 获取会议模块
	 * @param meetingId 会议id
	 * @param l 回调
	 */
	void getMeetingModules(int meetingId, IResponseListener l);

	/**
	 * 二维码签到
	 * @param qrCode 二维码内容
	 * @param l 回调
	 */
	void signByQrcode(String qrCode, IResponseListener l);

	/**
	 * 邮件发送签到二维码
	 * @param meetingId
	 * @param emails 邮箱地址
	 * @param fileIds 文件id
	 */
	void sendEmail(int meetingId, String[] emails, Integer[] fileIds, IResponseListener l);

	/**
	 * 访问模块
	 * @param meetingId
	 * @param moduleId
	 * @param l 回调
	 */
	void visiteModule(int meetingId, int moduleId, IResponseListener l);

	/**
	 * 获取模块中的文档
	 * @param meetingId
	 * @param l 回调
	 */
	void getShareFiles(int meetingId, IResponseListener l);

	/**
	 * 获取模块中的酒店
	 * @param meetingId
	 * @param phone 只查此人的手机号，或 null
	 * @param l 回调
	 */
	void getHotels(int meetingId, String phone, IResponseListener l);
	
	/**
	 * 获取模块中的餐饮信息
	 * @param meetingId
	 * @param phone 只查此人的手机号，或 null
	 * @param l 回调
	 */
	void getMeals(int meetingId,String phone,IResponseListener l);

	/**
	 * 获取模块中的会场坐席安排结果
	 *
	 * @param meetingId
	 * @param isBackground
	 * @param l 回调
	 */
	void querySeatArrangement(int meetingId,boolean isBackground,IResponseListener l);

	/**
	 * 获取用户的当前身份类型
	 * @param sl
	 */
	void getCurrentIdentity(IResponseListener sl);

	/**
	 * 查询可用户推荐红包
	 *
	 * @param responseListener 回调
	 */
	void getBonusMoney(int meetingId,IResponseListener responseListener);

	/**
	 * 查询会议中的全部抽奖
	 *
	 * @param sl
	 *            结果侦听器
	 */
	void queryLuckyDraws(final int meetingId,final IResponseListener sl);

	/**
	 * 抽奖
	 *
	 * @param responseListener
	 *            结果侦听器
	 */
	void pickPrize(int meetingId,int luckyDrawId,final int ticket,IResponseListener responseListener);

	/**
	 * 查询活动信息
	 * @param sl
	 *            结果侦听器
	 */
	void queryActivityInfo(final IResponseListener sl);

	/**
	 * 获取我的分组
	 * @param sl
	 *            结果侦听器
	 */
	void getSelfMeetingGroup(int meetingId,final IResponseListener sl);

	/**
	 * Progress goes to pl as (progress, length) and the finished File goes to dl.
	 */
	void downloadFile(String url, IDownloadProgressListener pl, IDownloadedListener dl, String fileName);

	LocalDbHandler getDB();

	void cleanDb();

	/**
	 * 读取最大的消息
	 * @param l 回调
	 */
	void getLargestNoticeIdReceived(IResponseListener l);

	/**
	 * 读取最大的群聊
	 * @param meetingId
	 * @param groupId
	 * @param l 回调
	 */
	void getLargestGroupChatIdReceived(int meetingId, int groupId, IResponseListener l);

	/**
	 * 查询好友列表
	 * @param fetchListener
	 */
	void fetchFriends(IResponseListener fetchListener);

	/**
	 * 添加好友
	 * @param phones
	 * @param ids
	 * @param l 回调
	 */
	void addFriends(List<String> phones, List<Integer> ids, IResponseListener l);

	/**
	 * 发送私聊消息
	 * @param targetPhone 对方手机号
	 * @param type 消息类别
	 * @return
	 */
	PrivateChat.TableRowVo chatPrivate(String targetPhone, int type, String userId, String time, String content, IResponseListener listener);

	/**
	 * 发送群聊消息
	 * @param meetingId 会议的webId
	 * @param type 消息类别
	 * @return
	 */
	GroupChat.TableRowVo chatGroup(int meetingId, int type, int groupId, String content, String time, IResponseListener listener);

	/**
	 * 查询我的充值中心
	 * @param responseListener 回调
	 */
	void savePromotion(IResponseListener responseListener);

	/**
	 * 查询我的余额
	 * @param meetingId
	 * @param responseListener 回调
	 */
	void queryConsumeItemRecords(int meetingId, IResponseListener responseListener);

	/**
	 * 查询我的消费记录
	 * @param year
	 * @param month
	 * @param flag
	 * @param responseListener 回调
	 */
	void queryConsumeRecordsV2(int year,int month,int flag, IResponseListener responseListener);

	/**
	 * 查询我的充值记录
	 * @param userName
	 * @param pageNo
	 * @param pageSize
	 * @param responseListener 回调
	 */
	void queryChargeRecordsV2(int userName, int pageNo, int pageSize, IResponseListener responseListener);

	/**
	 * 创建订单
	 * @param meetingId
	 * @param itemId
	 * @param subItemId
	 * @param responseListener 回调
	 */
	void createOrder(int meetingId, int itemId, String subItemId, IResponseListener responseListener);

	/**
	 * 查询我的账户费用
	 * @param responseListener 回调
	 */
	void getAccountFee(IResponseListener responseListener);

	void hideMeeting(int meetingId,IResponseListener responseListener);

	void unhideMeeting(int meetingId,IResponseListener responseListener);

	/**
	 * Pages like queryMeetingAtPast: lastId is the webId of the last meeting already shown, 0 to
	 * start over, and took is the number of records to fetch.
	 */
	void queryInvisibleMeeting(int lastId, int took, IResponseListener responseListener);

	void getMemberDetail(int meetingId,String memberId,IResponseListener responseListener);

	void queryVotes(int meetingId, IResponseListener responseListener);

	void postVote(int meetingId,int voteId,String optionId,IResponseListener responseListener);

	void queryVoteStatistics(int meetingId, IResponseListener responseListener);

	/**
	 * Vote and option ids go in as JSON array strings. The overload below is for callers holding
	 * plain lists.
	 */
	void postVotes(int meetingId, String voteIdArrayJsonString, String optionIdArrayJsonString, IResponseListener responseListener);

	/**
	 * Raw List types: element types are not checked at compile time, so lists of any element type
	 * are accepted.
	 */
	void postVotes(int meetingId, List voteIds, List optionIds, IResponseListener responseListener);

	void postNotice(int meetingId, String content, IResponseListener responseListener);

	void queryNotices(int meetingId,int lastId,IResponseListener responseListener);

	/********************************************************************
	 *********************  Utility Methods *****************************
	 ********************************************************************/

	String getPhone();

	String getPasswd();

	void queryScenery(int meetingId,IResponseListener responseListener);

	void postAdvice(String advice, IResponseListener responseListener);

	void postFeedback(String comment,IResponseListener responseListener);

	/**
	 * Longitude comes before latitude, as floats, in the same order as sign. queryCityByLatLng
	 * takes them the other way round, as strings.
	 */
	void createMeeting(String title, String description, String beginTime, String endTime, float longitude, float latitude, String address, List<Integer> memberIds, Map<String, String> config, IResponseListener responseListener);

	void inviteFriend(String phone, IResponseListener responseListener);

	void isFriendExits(String phone, IResponseListener responseListener);

	/**
	 * Takes FriendListVo entries, while addFriends takes separate phone and id lists, so callers
	 * removing friends need the full value objects.
	 */
	void removeFriends(List<FriendListVo> friends, IResponseListener responseListener);

	void queryQuestionPaperStatistics(int questionnaireId, IResponseListener responseListener);

	/**
	 * Takes the same parameters as createTelMeeting and createTelMeeting_v3. Which behaviour runs
	 * depends only on the method chosen.
	 */
	void createTelMeeting_v2(String title, String beginTime, String endTime, List<Integer> memberIds, Map<String, String> param,IResponseListener l);

	/**
	 * Takes no begin or end time, unlike createTelMeeting and its _v2 and _v3 forms.
	 */
	void createTelMeetingFast(String title,List<Integer> memberIds,Map<String,String> param,IResponseListener responseListener);

	void createTelMeetingFast_v2(String title,List<Integer> memberIds,Map<String,String> param,IResponseListener responseListener);

	/**
	 * Has the same signature as startIvrMeeting and startIvrMeeting_v3.
	 */
	void startIvrMeeting_v2(int meetingId, IResponseListener responseListener);

	void createTelMeeting_v3(String title, String beginTime, String endTime, List<Integer> memberIds, Map<String, String> param,IResponseListener l);

	void startIvrMeeting_v3(int meetingId, IResponseListener responseListener);

	void cancelMeeting(int meetingId, IResponseListener responseListener);

	/**
	 * Takes phones and password as arguments, while the other queries here take no credentials.
	 */
	void queryUserSubAccount(String phones, String password, IResponseListener sl);

	/**
	 * Single-answer form with an int questionId. The answerQuestions overloads take question ids
	 * as a String or a List of Integer.
	 */
	void answerQuestion(int questionnaireId, int questionId, String optionId,String optionValue, IResponseListener sl);

	/**
	 * List overload of answerQuestions. The other overload takes the same data as single strings.
	 */
	void answerQuestions(int questionnaireId, List<Integer> questionIds, List<String> optionIds, List<String> optionValues, IResponseListener responseListener);

    /**
     * 新消息提醒解除
     */
    void deletePrivateChatNotification();

    /**
     * 群消息提醒解除
     */
    void deleteGroupChatNotification();

	/**
	 * Pages like searchMeeting: pageNo counts from 1 and took is the record count.
	 */
	void searchMembers(int currentMeetingId, int memberGroupId, String keyword, int pageNo, int took, IResponseListener fetchListener);
}
