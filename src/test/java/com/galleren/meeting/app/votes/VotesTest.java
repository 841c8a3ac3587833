/*
 * Robolectric tests that drive the vote, questionnaire and cost screens against the MeetingServer
 * test double, and call MessageService directly to check what the server accepts or refuses. setUp
 * binds one MessageService per test and clears cookies, and each test then logs in through login.
 * Screens opened through start or next are kept in screens so tearDown can destroy them before the
 * service. Assertions read the server's tables through answerOf, and tests that seed rows do so
 * while holding the server's monitor.
 */
package com.galleren.meeting.app.votes;

import static com.galleren.meeting.app.TestHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galleren.meeting.app.MainActivity;
import com.galleren.meeting.app.R;
import com.galleren.meeting.app.TestHost;
import com.galleren.meeting.app.activity.QuestionActivity;
import com.galleren.meeting.app.activity.QuestionItemActivity;
import com.galleren.meeting.app.activity.VoteListActivity;
import com.galleren.meeting.app.service.MessageService;
import com.galleren.meeting.app.util.MyCookieManager;
import com.galleren.meeting.app.util.PrefHelper;
import com.galleren.meeting.app.vo.GeneralResult;
import com.galleren.meeting.app.vo.QuestionnaireVo;
import com.galleren.meeting.app.vo.ResultAnswerVo;
import com.galleren.meeting.server.MeetingServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The tall screen qualifier lets the ListViews lay out many rows as children at once, which row
 * and tap need because they read laid-out children, not adapter positions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class VotesTest {

	private MeetingServer server;
	private ServiceController<MessageService> controller;
	private MessageService service;
	/**
	 * Every activity controller opened by start is added here, and tearDown destroys it; a test
	 * that destroys one itself must remove it first.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		server = TestHost.server();
		// Cookies are cleared so no session carries over from an earlier test;
		// costsNeedLoginAMonthAndTheCreator depends on starting logged out.
		MyCookieManager.clearCookie();
		controller = TestHost.bindMessageService();
		service = controller.get();
	}

	@After
	public void tearDown() {
		for (ActivityController<?> a : screens) {
			a.destroy();
		}
		// The service is destroyed last, after the screens that may still use it.
		controller.destroy();
	}

	private void login(String phone) {
		GeneralResult gr = await(l -> service.authenticateUser(phone, "123456", l));
		// A result of 2 from authenticateUser is answered by forceLogon with the same password, so
		// the login goes through even when the account's session is already held elsewhere.
		if (gr.getResult() == 2) {
			gr = await(l -> service.forceLogon(phone, "123456", l));
		}
		// The server's reason is the assertion message, so a failed login reports why.
		assertEquals(gr.getReason(), 0, gr.getResult());
	}

	/** what the tile of meeting 101's detail screen opens for an attendee */
	private Intent tile(String name, Class<?> opens) {
		// The past-meeting query must succeed first; tapModule then taps meeting 101's tile with
		// this name, and the started component must be the expected screen.
		assertEquals(0, await(l -> service.queryMeetingAtPast(false, 0, 20, l)).getResult());
		Intent i = TestHost.tapModule(101, false, name);
		assertEquals(opens.getName(), i.getComponent().getClassName());
		return i;
	}

	private <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup() runs the screen through create, start, resume and visible before the test
		// touches its views.
		ActivityController<T> a = Robolectric.buildActivity(c, intent).setup();
		screens.add(a);
		return a.get();
	}

	/** the screen the last one started, with the extras it passed */
	private Activity next(Activity from) throws Exception {
		// getNextStartedActivity takes the latest intent that the screen fired, and its component
		// class is started with the same extras; if nothing was started the intent is null and
		// this fails.
		Intent i = shadowOf(from).getNextStartedActivity();
		return start(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
	}

	private static View row(ListView l, int i) {
		// Adapters fill after network replies, so this waits up to 15 seconds for child i to
		// exist; getChildAt(i) equals adapter position i only while the list is scrolled to the
		// top.
		assertTrue("no row " + i, TestHost.waitFor(() -> l.getChildCount() > i, 15000));
		return l.getChildAt(i);
	}

	/** a finger's tap on a row's title, through the list's touch path */
	private static void tap(ListView l, int i) {
		View row = row(l, i), title = row.findViewById(R.id.subject_title);
		// The point is in the list's coordinates: row offset plus title offset plus half the
		// title's size, e.g. row top 300, title top 10 and height 40 give y = 340.
		float x = row.getLeft() + title.getLeft() + title.getWidth() / 2f, y = row.getTop() + title.getTop() + title.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 10 ms after the down, well inside the tap timeout, so the list treats
		// it as a click rather than a long press.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
		// A second of virtual time is idled so the click that the list posts after the touch
		// actually runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** a finger's tap on a view, through its touch path */
	private static void press(View v) {
		long t = SystemClock.uptimeMillis();
		// Coordinates are the view's own centre, since the events go straight to the view rather
		// than through a parent.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		// idle() runs the posted click without advancing the clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static void toast(String text) {
		// The latest toast's text is the failure message, so a wrong toast shows what appeared
		// instead.
		assertTrue(ShadowToast.getTextOfLatestToast(), TestHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()), 15000));
	}

	private static void choose(View row, int option) {
		ListView boxes = row.findViewById(R.id.advise_list);
		// A row without a nested checkbox list is single choice, and option picks the radio button
		// at that index; otherwise option picks the checkbox row in advise_list.
		if (boxes == null) {
			((ViewGroup) row.findViewById(R.id.subject_group_radio)).getChildAt(option).performClick();
		} else {
			row(boxes, option).findViewById(R.id.subject_check).performClick();
		}
	}

	/** "content count percent" of each option in the result block */
	private static List<String> results(ListView resultList, int block) {
		// Each result block holds its own nested list, and every option row is awaited before its
		// texts are read.
		ListView items = row(resultList, block).findViewById(R.id.listView1);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			View r = row(items, i);
			l.add(text(r, R.id.item_content) + " " + text(r, R.id.choose_count) + " " + text(r, R.id.percent));
		}
		return l;
	}

	private JSONObject answerOf(String table, String key, int id, String phone) {
		for (JSONObject o : server.rows(table)) {
			// optInt gives 0 for a missing key, so a row lacking the key never matches a real id;
			// the first match is returned, and null means the server stored nothing.
			if (o.optInt(key) == id && phone.equals(o.optString("phone"))) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void voteOnAllThenSeeTheChoicesAndTheResults() throws Exception {
		login("13800000003");
		Intent intent = tile("投票", VoteListActivity.class);
		VoteListActivity list = start(VoteListActivity.class, intent);
		assertEquals("投票", text(list.findViewById(android.R.id.content), R.id.top_name));
		ListView votes = list.findViewById(R.id.vote_list);
		assertEquals("1:午餐选择  (单选)", text(row(votes, 0), R.id.subject_title));
		assertEquals("3:其他建议", text(row(votes, 2), R.id.subject_title));
		View submit = list.findViewById(R.id.submit_layout);
		// Submitting with no choice made must be refused locally, and the server must hold no row
		// for vote 11.
		submit.performClick();
		toast("请输入完整再提交...");
		assertEquals(null, answerOf("voteResults", "voteId", 11, "13800000003"));

		choose(row(votes, 0), 0);
		choose(row(votes, 1), 1);
		submit.performClick();
		toast("提交成功...");
		assertTrue(list.isFinishing());
		// Choices are stored as one 0/1 flag per option joined by bars: option 1 of three gives
		// "0|1|0".
		assertEquals("0|1|0", answerOf("voteResults", "voteId", 12, "13800000003").getString("markingContent"));
		// The screen finished after submitting, so it is taken out of screens and destroyed here
		// rather than in tearDown.
		screens.remove(0).destroy();

		// Reopening the list must restore both earlier choices from the server and show the submit
		// button as already submitted.
		list = start(VoteListActivity.class, intent);
		votes = list.findViewById(R.id.vote_list);
		RadioGroup lunch = row(votes, 0).findViewById(R.id.subject_group_radio);
		assertTrue(((RadioButton) lunch.getChildAt(0)).isChecked());
		CheckBox sing = row(row(votes, 1).findViewById(R.id.advise_list), 1).findViewById(R.id.subject_check);
		assertTrue(sing.isChecked());
		assertEquals("已提交", text(list.findViewById(R.id.submit_layout), R.id.submit_textview));

		list.findViewById(R.id.view_result).performClick();
		Activity result = next(list);
		assertEquals("会议投票", text(result.findViewById(android.R.id.content), R.id.chat_top_text));
		ListView blocks = result.findViewById(R.id.result_list);
		assertEquals("午餐选择", text(row(blocks, 0), R.id.title));
		assertEquals(List.of("米饭 1票 50%", "面条 1票 50%", "饺子 0票 0%"), results(blocks, 0));
		// Percentages are counted against voters, not votes: with two voters, each option that got
		// one vote shows 50%, so a multiple choice block can total more than 100%.
		assertEquals(List.of("登山 1票 50%", "唱歌 1票 50%", "聚餐 1票 50%"), results(blocks, 1));
	}

	@Test
	public void oneVoteFromItsRowAndTheServerRefusesASecond() throws Exception {
		login("13800000001");
		VoteListActivity list = start(VoteListActivity.class, new Intent().putExtra("meetingId", 104));
		ListView votes = list.findViewById(R.id.vote_list);
		// Tapping a row opens that vote alone on its own screen.
		tap(votes, 1);
		Activity vote = next(list);
		assertTrue(TestHost.waitFor(() -> "关注的产品".equals(text(vote.findViewById(android.R.id.content), R.id.subject_title)), 5000));
		ListView boxes = vote.findViewById(R.id.advise_list);
		row(boxes, 0).findViewById(R.id.subject_check).performClick();
		row(boxes, 2).findViewById(R.id.subject_check).performClick();
		vote.findViewById(R.id.submit_layout).performClick();
		toast("提交成功！");
		assertTrue(vote.isFinishing());
		// Ticking options 0 and 2 of three is stored as "1|0|1".
		assertEquals("1|0|1", answerOf("voteResults", "voteId", 22, "13800000001").getString("markingContent"));

		// A direct second vote on the same vote id must be refused with result 1 and a reason.
		GeneralResult again = await(l -> service.postVote(104, 22, "0|1|0", l));
		assertEquals(1, again.getResult());
		assertEquals("您已经投过票了", again.getReason());

		tap(votes, 0);
		Activity time = next(list);
		assertTrue(TestHost.waitFor(() -> "发布会时段".equals(text(time.findViewById(android.R.id.content), R.id.subject_title)), 5000));
		((RadioGroup) time.findViewById(R.id.subject_group_radio)).getChildAt(1).performClick();
		// Submit is pressed twice in a row; only one success toast may appear, and the
		// already-voted refusal must not show within two seconds.
		press(time.findViewById(R.id.submit_layout));
		press(time.findViewById(R.id.submit_layout));
		toast("提交成功！");
		// waitFor returns false when the time runs out, so assertFalse holds only if the refusal
		// toast never showed.
		assertFalse(TestHost.waitFor(() -> ShadowToast.showedToast("提交失败！您已经投过票了"), 2000));
	}

	@Test
	public void choicesMadeBeforeAnOptionWasAddedStillShow() throws Exception {
		// Rows are seeded while holding the server's monitor; the stored answer and vote result
		// carry two flags while the subject and vote now have three options.
		synchronized (server) {
			int paper = server.nextId("questionnaires"), subject = server.nextId("subjects"), vote = server.nextId("votes");
			server.table("questionnaires").put(new JSONObject().put("id", paper).put("meetingId", 104).put("subject", "交通调查")
					.put("closeTime", "2035-12-31 18:00:00").put("status", 1));
			server.table("subjects").put(new JSONObject().put("id", subject).put("questionId", paper).put("title", "到达方式")
					.put("type", 0).put("markingContent", "地铁|公交|自驾"));
			server.table("answers").put(new JSONObject().put("id", server.nextId("answers")).put("questionId", paper)
					.put("subjectId", subject).put("phone", "13800000001").put("markingContent", "1|0").put("blankContent", ""));
			server.table("votes").put(new JSONObject().put("id", vote).put("meetingId", 104).put("title", "晚宴时间").put("type", 0)
					.put("markingContent", "18点|19点|20点"));
			server.table("voteResults").put(new JSONObject().put("id", server.nextId("voteResults")).put("meetingId", 104)
					.put("voteId", vote).put("phone", "13800000001").put("markingContent", "1|0").put("type", 0));
		}
		login("13800000001");
		QuestionActivity papers = start(QuestionActivity.class, new Intent().putExtra("meetingId", 104));
		assertEquals("交通调查", text(row(papers.findViewById(R.id.question_list), 1), R.id.question_info));
		// The seeded paper is row 1 of the list, and index 1 selects it; the result button is
		// clicked after create but before start, and the screen then goes on through its
		// lifecycle.
		ActivityController<QuestionItemActivity> c = Robolectric.buildActivity(QuestionItemActivity.class, new Intent().putExtra("index", 1)).create();
		screens.add(c);
		c.get().findViewById(R.id.view_result).performClick();
		Activity paper = c.start().resume().visible().get();
		ListView subjects = paper.findViewById(R.id.question_list);
		// The two-flag answer "1|0" must still check option 0 against the three current options,
		// in the paper, on the single-subject screen and on the vote list.
		assertTrue(((RadioButton) ((RadioGroup) row(subjects, 0).findViewById(R.id.subject_group_radio)).getChildAt(0)).isChecked());
		tap(subjects, 0);
		Activity subject = next(paper);
		assertTrue(TestHost.waitFor(() -> "到达方式".equals(text(subject.findViewById(android.R.id.content), R.id.subject_title)), 5000));
		assertTrue(((RadioButton) ((RadioGroup) subject.findViewById(R.id.subject_group_radio)).getChildAt(0)).isChecked());

		ListView votes = start(VoteListActivity.class, new Intent().putExtra("meetingId", 104)).findViewById(R.id.vote_list);
		assertTrue(((RadioButton) ((RadioGroup) row(votes, 2).findViewById(R.id.subject_group_radio)).getChildAt(0)).isChecked());
	}

	@Test
	public void questionnairesFillOneAnswerASubjectAndSeeTheResults() throws Exception {
		login("13800000003");
		QuestionActivity papers = start(QuestionActivity.class, tile("问卷调查", QuestionActivity.class));
		ListView list = papers.findViewById(R.id.question_list);
		assertEquals("会议满意度调查", text(row(list, 0), R.id.question_info));
		assertEquals("截止时间: 2035-12-31 18:00:00", text(row(list, 0), R.id.quesion_date));
		// Row 0 shows the not-yet-answered state and row 2 the finished state.
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.question_list_row_layout_no_start).getVisibility());
		assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.question_list_row_layout_finish).getVisibility());

		list.performItemClick(row(list, 0), 0, 0);
		Activity paper = next(papers);
		ListView subjects = paper.findViewById(R.id.question_list);
		choose(row(subjects, 0), 0);
		choose(row(subjects, 1), 1);
		((EditText) row(subjects, 2).findViewById(R.id.adviseText)).setText("很好");
		paper.findViewById(R.id.submit_layout).performClick();
		toast("提交成功...");
		// Subject 313 is the paper's text subject, so the typed advice is stored as its blank
		// content.
		assertEquals("很好", answerOf("answers", "subjectId", 313, "13800000003").getString("blankContent"));

		paper.findViewById(R.id.view_result).performClick();
		Activity result = next(paper);
		assertTrue(TestHost.waitFor(() -> "会议满意度调查".equals(text(result.findViewById(android.R.id.content), R.id.result_title)), 5000));
		ListView blocks = result.findViewById(R.id.result_list);
		assertEquals(List.of("满意 2票 100%", "一般 0票 0%", "不满意 0票 0%"), results(blocks, 0));
		// The third block lists text answers; each of the two answers counts once, so each is 50%.
		assertEquals(List.of("希望时间再短一些 1票 50%", "很好 1票 50%"), results(blocks, 2));

		// The second paper is answered one subject at a time, through the subject's own screen.
		list.performItemClick(row(list, 1), 1, 1);
		paper = next(papers);
		subjects = paper.findViewById(R.id.question_list);
		tap(subjects, 0);
		Activity subject = next(paper);
		assertTrue(TestHost.waitFor(() -> "口味偏好".equals(text(subject.findViewById(android.R.id.content), R.id.subject_title)), 5000));
		((RadioGroup) subject.findViewById(R.id.subject_group_radio)).getChildAt(1).performClick();
		subject.findViewById(R.id.submit_layout).performClick();
		toast("提交成功！");
		// Choosing option 1 of three stores "0|1|0".
		assertEquals("0|1|0", answerOf("answers", "subjectId", 321, "13800000003").getString("markingContent"));
	}

	@Test
	public void costsOfThisMonthTheHistoryAndAMeetingsLines() throws Exception {
		String now = MeetingServer.now();
		synchronized (server) {
			// A record stamped with the server's current time makes it fall into this month's
			// list.
			server.table("consumeRecords").put(new JSONObject().put("id", server.nextId("consumeRecords")).put("meetingId", 102)
					.put("phone", "13800000003").put("startTime", now).put("endTime", now).put("fee", 1.2));
		}
		login("13800000001");
		PrefHelper.setBooleanValue(service, "isFirstInit", true);
		MainActivity main = start(MainActivity.class, new Intent());
		// logged in on another phone, and left before the refusal of this month's records arrives
		new TestHost.Device().login("13800000001", "123456");
		// With the server's monitor held, the cost screen is opened and then left, so its refused
		// reply can arrive only after the meeting screen is showing.
		synchronized (server) {
			main.findViewById(R.id.left_menu_cost).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.left_menu_meeting).performClick();
		}
		// A condition that is never true turns waitFor into a one-second pause for that late reply
		// to be handled.
		TestHost.waitFor(() -> false, 1000);
		login("13800000001");
		main.findViewById(R.id.left_menu_cost).performClick();
		View month = row(main.findViewById(R.id.recharge_records_list), 0);
		// The fee 1.2 is shown with two decimals as "1.20".
		assertEquals("项目电话会议 1.20", text(month, R.id.meeting_name) + " " + text(month, R.id.cost_fee));

		main.findViewById(R.id.history_layout).performClick();
		// The history tab replaces the records list, so this waits until the list found by id is
		// no longer the month row's parent.
		assertTrue(TestHost.waitFor(() -> main.findViewById(R.id.recharge_records_list) != month.getParent(), 5000));
		ListView history = main.findViewById(R.id.recharge_records_list);
		assertEquals("5月 项目电话会议 11.90", text(row(history, 0), R.id.month) + " " + text(row(history, 0), R.id.meeting_name)
				+ " " + text(row(history, 0), R.id.cost_fee));
		assertEquals("4月 年度工作会议 5.50", text(row(history, 1), R.id.month) + " " + text(row(history, 1), R.id.meeting_name)
				+ " " + text(row(history, 1), R.id.cost_fee));

		history.performItemClick(row(history, 0), 0, 0);
		Activity detail = next(main);
		ListView lines = detail.findViewById(R.id.cost_records_detail_list);
		// The first detail line belongs to the logged-in user, with a fee of -6.00.
		assertEquals("13800000001 -6.00", text(row(lines, 0), R.id.phone_num) + " " + text(row(lines, 0), R.id.cost_fee));
		assertEquals("13800000003", text(row(lines, 2), R.id.phone_num));
	}

	@Test
	public void voteFlagsMeetingAndOneVoteEachInBothForms() {
		login("13800000003");
		// A single-choice vote with two flags set and a vote with no flag set are both refused as
		// not choosing.
		assertEquals("请选择选项", await(l -> service.postVote(104, 21, "1|1", l)).getReason());
		assertEquals("请选择选项", await(l -> service.postVote(104, 22, "0|0|0", l)).getReason());
		// Vote 11 belongs to meeting 101, so posting it under meeting 104 finds no vote.
		assertEquals("投票不存在", await(l -> service.postVote(104, 11, "1|0|0", l)).getReason());
		assertEquals("会议不存在", await(l -> service.postVote(102, 21, "1|0", l)).getReason());
		// postVotes takes vote ids and choices either as JSON array strings or as lists; here both
		// votes go in one call and succeed.
		assertEquals(0, await(l -> service.postVotes(104, "[21,22]", "[\"0|1\",\"0|1|1\"]", l)).getResult());
		assertEquals("0|1|1", answerOf("voteResults", "voteId", 22, "13800000003").optString("markingContent"));
		// Vote 21 was already answered by the batch above, so the list form is refused for it.
		assertEquals("您已经投过票了", await(l -> service.postVotes(104, List.of(21), List.of("1|0"), l)).getReason());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void answersAreOwnOncePerSubjectAndPaperAndNotAfterClosing() {
		login("13800000001");
		List<QuestionnaireVo> papers = (List<QuestionnaireVo>) await(l -> service.queryQuestions(101, "13800000001", l)).getEntity();
		// Paper 0 of meeting 101 has three subjects and no answers yet for this user.
		assertEquals(3, papers.get(0).getQuestions().size());
		assertTrue(papers.get(0).getAnswers().isEmpty());

		assertEquals(0, await(l -> service.answerQuestion(32, 322, "", "不吃辣", l)).getResult());
		// A second answer to the same subject is refused.
		assertEquals("您已经回答过该题", await(l -> service.answerQuestion(32, 322, "", "不吃香菜", l)).getReason());
		// Once any subject of paper 32 is answered, submitting the whole paper is refused.
		assertEquals("您已经提交过该问卷", await(l -> service.answerQuestions(32, List.of(321), List.of("1|0|0"), List.of(""), l)).getReason());
		// Subject 321 is not part of paper 31.
		assertEquals("题目不存在", await(l -> service.answerQuestion(31, 321, "1|0|0", "", l)).getReason());
		// Paper 34 is past its close time.
		assertEquals("问卷已截止", await(l -> service.answerQuestion(34, 341, "1|0", "", l)).getReason());
		GeneralResult gr = await(l -> service.answerQuestions(33, "[331]", "[\"0|1\"]", "[\"\"]", l));
		// The JSON form returns the stored answers, so the choice just sent comes back.
		assertEquals("0|1", ((List<ResultAnswerVo>) gr.getEntity()).get(0).getMarkingContent());
	}

	@Test
	public void costsNeedLoginAMonthAndTheCreator() throws Exception {
		// Before login the query returns result 4.
		assertEquals(4, await(l -> service.queryConsumeRecordsV2(2025, 5, 0, l)).getResult());
		login("13800000001");
		// Month 0 is outside the valid range and is rejected with the parameter named.
		assertEquals("参数错误 month", await(l -> service.queryConsumeRecordsV2(2025, 0, 0, l)).getReason());
		JSONArray may = new JSONArray(await(l -> service.queryConsumeRecordsV2(2025, 5, 0, l)).getEntity().toString());
		assertEquals(1, may.length());
		// May 2025 holds one group for this user, whose first item is meeting 102.
		assertEquals(102, may.getJSONObject(0).getJSONArray("items").getJSONObject(0).getInt("meetingId"));
		// Line records for meeting 104 are refused for this user as a missing meeting.
		assertEquals("会议不存在", await(l -> service.queryConsumeItemRecords(104, l)).getReason());
	}
}
