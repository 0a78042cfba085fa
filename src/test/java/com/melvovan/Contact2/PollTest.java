/*
 * Runs the poll screens of menus 内部讯息 and 校园讯息 through MainActivity as a user would, and checks
 * what the lists render. Each test first saves groups and polls straight through the server's
 * MessageMethods and OptionMethods, then logs in, opens the poll list and clicks, types and picks
 * dates. The static helpers further down wrap one screen each: the list, a poll's detail, the two
 * creation steps, the search form and the date and time pickers. Each click is followed by
 * settle() before the screen is read. Store.setNow sets the time the server stamps new records
 * with, until it is set back to null.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageMethods;
import stubserver.OptionMethods;
import stubserver.Store;

/** OP1-OP4: polls of the tab 意见调查, internal (menu 内部讯息) and school (menu 校园讯息). */
public class PollTest extends AppTestBase {

	@Test
	public void browsePagesAndSearchesInternalPolls() throws Exception {
		// The returned group key is the one internalPoll needs; it appends ";教师组" to it.
		String g = group();
		Store.setNow(noon());
		// Twenty-one polls open from yesterday to tomorrow, so the first page of 10 starts with
		// the last one saved, "问卷 21".
		for (int i = 1; i <= 21; i++) internalPoll("问卷 " + i, g, day(-1), day(1));
		Calendar past = Calendar.getInstance();
		past.add(Calendar.DATE, -30);
		// These two are stamped 30 days ago and were open from 31 to 29 days ago, so only they
		// fall inside the later search window of 40 to 20 days back.
		Store.setNow(past);
		internalPoll("旧问卷", g, day(-31), day(-29));
		internalPoll("旧周会", g, day(-31), day(-29));
		Store.setNow(null);
		MainActivity main = login("t2");
		ListView list = openPolls(main, "内部讯息");
		// Only one page of 10 is loaded, out of 23 polls.
		assertEquals(10, list.getAdapter().getCount());
		assertTrue(texts(list.getChildAt(0)).startsWith("问卷 21\n王老师\nTo:教师组\n"));
		assertTrue(texts(list.getChildAt(0)).contains("12:30"));
		// Selecting the last row of the first page (index 9) loads the next page, which brings the
		// count to 20.
		list.setSelection(9);
		settle();
		assertEquals(20, list.getAdapter().getCount());

		main.findViewById(R.id.ITN_Option_Seach).performClick();
		settle();
		// No date has been picked yet, so the search is refused and its form stays open;
		// searchWhilePaging then fills that same form.
		main.findViewById(R.id.ITN_OptionSeach_Sent).performClick();
		assertEquals("请输入開始日期", ShadowToast.getTextOfLatestToast());
		// the dates leave out today's polls, the keyword 旧周会; sent while the next page still loads
		searchWhilePaging(main, list, -40, -20, "问卷");
		// Only 旧问卷 matches both the dates and the keyword, and none of the paged rows that were
		// still loading get added after it.
		assertEquals("旧问卷|", rows(list, R.id.ITN_Option_Title));
	}

	@Test
	public void createInternalPollInTwoSteps() throws Exception {
		// t1 gets a group holding t2 and c1, which pickRecipients then finds as the first entry of
		// the picker.
		group();
		MainActivity main = login("t1");
		ListView list = openPolls(main, "内部讯息");
		fillStepOne(main, "郊游地点", "公园", "海边");
		pickRecipients(main);
		assertEquals("教师组", ((TextView) main.findViewById(R.id.ITN_OptionCreatSec_People)).getText().toString());
		sendStepTwo(main);
		assertEquals("郊游地点|", rows(list, R.id.ITN_Option_Title));
		assertTrue(texts(list.getChildAt(0)).contains("To:教师组\n"));
		// the group's member receives it
		ShellTest.clickMenu(main, "登出");
		// t2 is a member of the group, so the poll reaches t2's list too.
		assertEquals("郊游地点|", rows(openPolls(login("t2"), "内部讯息"), R.id.ITN_Option_Title));
	}

	@Test
	public void createSchoolPollReachesTheClassFamilies() throws Exception {
		// An older school poll, so the new one must be listed above it.
		schoolPoll("运动会报名", day(-1), day(1));
		MainActivity main = login("t1");
		ListView list = openPolls(main, "校园讯息");
		fillStepOne(main, "亲子活动", "周六", "周日");
		pickRecipients(main);
		assertEquals("小一班", ((TextView) main.findViewById(R.id.ITN_OptionCreatSec_People)).getText().toString());
		sendStepTwo(main);
		assertEquals("亲子活动|运动会报名|", rows(list, R.id.ITN_Option_Title));
		ShellTest.clickMenu(main, "登出");
		list = openPolls(main = login("p1"), "校园讯息");
		assertEquals("亲子活动|运动会报名|", rows(list, R.id.ITN_Option_Title));
		// The window runs from yesterday to today.
		search(main, -1, 0, "亲子");
		assertEquals("亲子活动|", rows(list, R.id.ITN_Option_Title));
		// a search sent while the next page still loads shows its own rows alone
		for (int i = 1; i <= 12; i++) schoolPoll("家长会 " + i, day(-1), day(1));
		// An empty keyword with the same dates lists every poll, and only the first page of 10 is
		// loaded.
		search(main, -1, 0, "");
		assertEquals(10, list.getAdapter().getCount());
		searchWhilePaging(main, list, -1, 0, "亲子");
		assertEquals("亲子活动|", rows(list, R.id.ITN_Option_Title));
		ShellTest.clickMenu(main, "登出");
		// p2 is not a family of the class, so the list stays empty and the empty-result toast is
		// shown.
		assertEquals("", rows(openPolls(login("p2"), "校园讯息"), R.id.ITN_Option_Title));
		assertEquals("查无资料", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pollWithFewerThanTwoOptionsIsRefused() throws Exception {
		group();
		MainActivity main = login("t1");
		openPolls(main, "内部讯息");
		// A single option is refused: step 1 stays on screen and the step-2 send button does not
		// exist.
		fillStepOne(main, "郊游地点", "公园");
		assertEquals("请新增至少兩個选项", ShadowToast.getTextOfLatestToast());
		assertTrue(main.findViewById(R.id.ITN_OptionCreat_Next).isShown());
		assertEquals(null, main.findViewById(R.id.ITN_OptionCreatSec_Sent));

		// a poll the server refuses (a blank title) is told, and its pages stay
		type(main, R.id.ITN_OptionCreatHead_Title, " ");
		ListView list = main.findViewById(R.id.ITN_OptionCreat_List);
		main.findViewById(R.id.ITN_OptionCreatHead_Creat).performClick();
		settle();
		((TextView) row(list, list.getCount() - 2).findViewById(R.id.ITN_OptionCreatRow_Title)).setText("海边");
		main.findViewById(R.id.ITN_OptionCreat_Next).performClick();
		settle();
		pickRecipients(main);
		// Same window as sendStepTwo: yesterday 08:00 to tomorrow 18:00.
		pickDateTime(main.findViewById(R.id.ITN_OptionCreatSec_Time1), -1, 8);
		pickDateTime(main.findViewById(R.id.ITN_OptionCreatSec_Time2), 1, 18);
		main.findViewById(R.id.ITN_OptionCreatSec_Sent).performClick();
		settle();
		assertEquals("发送失败!", ShadowToast.getTextOfLatestToast());
		// The step-2 screen stays up, so the user can send again.
		assertTrue(main.findViewById(R.id.ITN_OptionCreatSec_Sent).isShown());
	}

	@Test
	public void voteInternalPollShowsInTheCounts() throws Exception {
		// group() + ";教师组" builds the same sGROUP that internalPoll builds. The map is saved
		// directly so that its options can be replaced first.
		Map<String, String> p = poll("郊游地点", day(-1), day(1), group() + ";教师组");
		// Ten options of one ticket each make the option list longer than the screen.
		p.put("sOPTION", "a;1;|b;1;|c;1;|d;1;|e;1;|f;1;|g;1;|h;1;|i;1;|j;1;");
		new OptionMethods().Save_Internal_Option(p);
		ListView options = openPoll(login("t2"), "内部讯息");
		String none = "";
		// none holds nine zero rows, and the expected string adds the tenth.
		for (int i = 0; i < 9; i++) none += "0 (目前得票數)|";
		assertEquals(none + "0 (目前得票數)|", rows(options, R.id.ITN_OptionRow_Note));
		// scrolled down row by row, as a finger would: the rows are recycled
		for (int i = 0; i < 9; i++) row(options, i);
		// Only the tenth option (index 9) gets the vote.
		vote(options, 9);
		assertEquals(none + "1 (目前得票數)|", rows(options, R.id.ITN_OptionRow_Note));
		// voted once: the vote buttons are gone
		assertFalse(row(options, 0).findViewById(R.id.ITN_OptionRow_SentTicket).isShown());
	}

	@Test
	public void voteSchoolPollShowsInTheCounts() throws Exception {
		// The school poll goes to the families of 小一班, and p1 is one of them.
		schoolPoll("亲子活动", day(-1), day(1));
		MainActivity main = login("p1");
		ListView options = openPoll(main, "校园讯息");
		vote(options, 0);
		assertEquals("1 (目前得票數)|0 (目前得票數)|", rows(options, R.id.ITN_OptionRow_Note));
		// the author sees the counts against the tickets of each option
		ShellTest.clickMenu(main, "登出");
		// The author's view shows count over preset tickets. The 2 is the ticket number after each
		// option in poll()'s "红;2;|蓝;2;".
		assertEquals("1/2 (目前得票數/預設票數)|0/2 (目前得票數/預設票數)|", rows(openPoll(login("t1"), "校园讯息"), R.id.ITN_OptionRow_Note));
	}

	@Test
	public void voteOutsideTheTimeWindowIsRefused() throws Exception {
		String g = group();
		// One poll ended yesterday and one opens tomorrow. The one saved last, 未开始, is at the top,
		// so openPoll opens it first.
		internalPoll("已结束", g, day(-3), day(-1));
		internalPoll("未开始", g, day(1), day(3));
		MainActivity main = login("t2");
		ListView options = openPoll(main, "内部讯息");
		vote(options, 0);
		assertEquals("尚未開放投票！", ShadowToast.getTextOfLatestToast());
		main.findViewById(R.id.ITN_OptionNote_Back).performClick();
		settle();
		ListView list = main.findViewById(R.id.ITN_Option_List);
		list.getChildAt(1).performClick();
		settle();
		// The options list is looked up again on the detail screen that was just opened for the
		// closed poll.
		vote(options = main.findViewById(R.id.ITN_OptionNote_List), 0);
		assertEquals("投票時間已過！", ShadowToast.getTextOfLatestToast());
		// Neither refused vote changed a count.
		assertEquals("0 (目前得票數)|0 (目前得票數)|", rows(options, R.id.ITN_OptionRow_Note));
	}

	@Test
	public void messageTheAuthorOfAnInternalPollAndReply() throws Exception {
		internalPoll("郊游地点", group(), day(-1), day(1));
		messageAndReply("内部讯息", "t2", "李老师");
	}

	@Test
	public void messageTheAuthorOfASchoolPollAndReply() throws Exception {
		schoolPoll("亲子活动", day(-1), day(1));
		messageAndReply("校园讯息", "p1", "王小明家长");
	}

	/** The recipient writes to the author (t1) from the poll; the author reads it and replies. */
	private void messageAndReply(String menu, String user, String name) throws Exception {
		MainActivity main = login(user);
		openPoll(main, menu);
		// The message is stamped at noon(), so its date shown to the author ends in 12:30.
		Store.setNow(noon());
		// a message the server refuses (blank) is told, and kept
		type(main, R.id.ITN_CheckNote_Msg, " ");
		main.findViewById(R.id.ITN_OptionNote_Sent).performClick();
		settle();
		assertEquals("发送失败!", ShadowToast.getTextOfLatestToast());
		// After the failed send, the text stays in the field.
		assertEquals(" ", ((TextView) main.findViewById(R.id.ITN_CheckNote_Msg)).getText().toString());
		type(main, R.id.ITN_CheckNote_Msg, "可以带家人吗？");
		main.findViewById(R.id.ITN_OptionNote_Sent).performClick();
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		ShellTest.clickMenu(main, "登出");
		main = login("t1");
		openPoll(main, menu);
		main.findViewById(R.id.ITN_OptionNote_QA).performClick();
		settle();
		ListView msgs = main.findViewById(R.id.ITN_OptionQA_List);
		// name is how the sender is shown to the author: a teacher's name, or the family's name
		// for a parent.
		assertEquals(name + "|", rows(msgs, R.id.ITN_Theme_Name));
		assertEquals("可以带家人吗？|", rows(msgs, R.id.ITN_Theme_Word));
		assertTrue(rows(msgs, R.id.ITN_Theme_Date).endsWith("12:30|"));
		((TextView) msgs.getChildAt(0).findViewById(R.id.ITN_Theme_Msg)).setText("可以");
		// The reply is typed and sent from the first message row.
		msgs.getChildAt(0).findViewById(R.id.ITN_Theme_Sent).performClick();
		settle();
		// The reply is listed above the question it answers.
		assertEquals("王老师|" + name + "|", rows(msgs, R.id.ITN_Theme_Name));
		assertEquals("可以|可以带家人吗？|", rows(msgs, R.id.ITN_Theme_Word));
	}

	// ---------------------------------------------------------------- screens

	static ListView openPolls(MainActivity main, String menu) throws Exception {
		ShellTest.clickMenu(main, menu);
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Any menu other than 内部讯息 selects the school tag.
		tabs.setCurrentTabByTag(menu.equals("内部讯息") ? "internal_option" : "school_option");
		settle();
		return main.findViewById(R.id.ITN_Option_List);
	}

	/** Opens the first poll of the list; returns its options. */
	static ListView openPoll(MainActivity main, String menu) throws Exception {
		// Child 0 is the first visible row, which is the newest poll.
		openPolls(main, menu).getChildAt(0).performClick();
		settle();
		return main.findViewById(R.id.ITN_OptionNote_List);
	}

	static void vote(ListView options, int i) throws Exception {
		row(options, i).findViewById(R.id.ITN_OptionRow_SentTicket).performClick();
		settle();
	}

	/** Row i (headers left out), scrolled into view. */
	static View row(ListView list, int i) throws Exception {
		// setSelection scrolls position at into view, and idling the looper lays it out. The child
		// index is that position minus the first visible position, because a ListView keeps views
		// only for the rows on screen. For example, i = 9 with no header and the list scrolled to
		// 9 gives child 0.
		int at = i + list.getHeaderViewsCount();
		list.setSelection(at);
		ShadowLooper.idleMainLooper();
		return list.getChildAt(at - list.getFirstVisiblePosition());
	}

	/** The text of one view in every row of the list (headers left out), each followed by "|". */
	static String rows(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		ListAdapter a = list.getAdapter();
		// Unwrapping leaves headers and footers out of the count. getView(i, null, list) builds a
		// fresh view for each row, so rows off screen are read too. A null adapter gives "".
		if (a instanceof HeaderViewListAdapter) a = ((HeaderViewListAdapter) a).getWrappedAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++)
			sb.append(((TextView) a.getView(i, null, list).findViewById(id)).getText()).append('|');
		return sb.toString();
	}

	/** Step 1: title, note and one option row per text, then 下一步. */
	static void fillStepOne(MainActivity main, String title, String... options) throws Exception {
		main.findViewById(R.id.ITN_Option_Creat).performClick();
		settle();
		type(main, R.id.ITN_OptionCreatHead_Title, title);
		type(main, R.id.ITN_OptionCreatHead_Note, "请大家投票");
		ListView list = main.findViewById(R.id.ITN_OptionCreat_List);
		for (String o : options) {
			// Each click adds one option row, and the row just added then gets its text.
			main.findViewById(R.id.ITN_OptionCreatHead_Creat).performClick();
			settle();
			((TextView) row(list, list.getCount() - 2).findViewById(R.id.ITN_OptionCreatRow_Title)).setText(o);
		}
		main.findViewById(R.id.ITN_OptionCreat_Next).performClick();
		settle();
	}

	/** Step 2: the picker's first entry of its first group. */
	static void pickRecipients(MainActivity main) throws Exception {
		main.findViewById(R.id.ITN_OptionCreatSec_People).performClick();
		settle();
		// Gives the picker 300 ms for its delayed load before the groups exist.
		ShadowLooper.idleMainLooper(300, java.util.concurrent.TimeUnit.MILLISECONDS);
		android.widget.ExpandableListView groups = main.findViewById(R.id.expandableListView);
		groups.expandGroup(0);
		ShadowLooper.idleMainLooper();
		// Child 0 is the expanded group's own row, so child 1 is its first entry.
		groups.getChildAt(1).performClick();
		main.findViewById(R.id.ITN_Members_Sent).performClick();
		settle();
	}

	/** Step 2: open from yesterday 08:00 to tomorrow 18:00, then send. */
	static void sendStepTwo(MainActivity main) throws Exception {
		pickDateTime(main.findViewById(R.id.ITN_OptionCreatSec_Time1), -1, 8);
		pickDateTime(main.findViewById(R.id.ITN_OptionCreatSec_Time2), 1, 18);
		main.findViewById(R.id.ITN_OptionCreatSec_Sent).performClick();
		settle();
		// Step 1's Next button is gone, which shows that the creation screens closed after a
		// successful send.
		assertEquals(null, main.findViewById(R.id.ITN_OptionCreat_Next));
	}

	/** The search screen: from and to (days from today) and a keyword. */
	static void search(MainActivity main, int from, int to, String keyword) throws Exception {
		fillSearch(main, from, to, keyword);
		main.findViewById(R.id.ITN_OptionSeach_Sent).performClick();
		settle();
	}

	static void fillSearch(MainActivity main, int from, int to, String keyword) throws Exception {
		// The form is opened only if it is not open yet, so this also works after a refused search
		// left it on screen.
		if (main.findViewById(R.id.ITN_OptionSeach_Sent) == null) main.findViewById(R.id.ITN_Option_Seach).performClick();
		settle();
		pickDate(main.findViewById(R.id.ITN_OptionSeach_Time1), from);
		pickDate(main.findViewById(R.id.ITN_OptionSeach_Time2), to);
		type(main, R.id.ITN_OptionSeach_Keyword, keyword);
	}

	/** The search sent while the list's next page is held at the server. */
	static void searchWhilePaging(MainActivity main, ListView list, int from, int to, String keyword) throws Exception {
		fillSearch(main, from, to, keyword);
		tapWhilePaging(list, main.findViewById(R.id.ITN_OptionSeach_Sent));
	}

	static void pickDate(View field, int days) throws Exception {
		field.performClick();
		Calendar c = Calendar.getInstance();
		// Calendar.add rolls months and years over, so -1 on the first of a month gives the last
		// day of the month before.
		c.add(Calendar.DATE, days);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, as DatePickerDialog.updateDate expects.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static void pickDateTime(View field, int days, int hour) throws Exception {
		pickDate(field, days);
		// Confirming the date opens the time dialog, which is now the latest dialog.
		TimePickerDialog t = (TimePickerDialog) ShadowDialog.getLatestDialog();
		t.updateTime(hour, 0);
		t.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	// ---------------------------------------------------------------- data, saved through the stand-in's own methods

	static String day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		// Same yyyyMMdd form as the sDATE1 and sDATE2 fields of poll().
		return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
	}

	static Map<String, String> params(String... kv) {
		Map<String, String> p = new HashMap<String, String>();
		// Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException on the
		// last key, and a repeated key keeps its last value.
		for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
		return p;
	}

	/** t1's group 教师组 of t2 and c1. */
	static String group() {
		// The result is cast to String and used as the group's key in sGROUP.
		return (String) new MessageMethods().Save_Internal_GroupItem(params("USERID", "t1", "sSCHOOL", "01", "sKey", "", "sTITLE", "教师组",
				"sREMK", "", "GROUP_USER_DATA", "t2;01;;|c1;01;;"));
	}

	static Map<String, String> poll(String title, String from, String to, String group) {
		// 0800 and 1800 match the 08:00 and 18:00 that sendStepTwo picks. The HashMap it returns
		// can be changed before saving, as voteInternalPollShowsInTheCounts does.
		return params("USERID", "t1", "sSCHOOL", "01", "sKey", "", "sTITLE", title, "sNOTE", "请大家投票", "sDATE1", from, "sTIME1", "0800",
				"sDATE2", to, "sTIME2", "1800", "sOPTION", "红;2;|蓝;2;", "sGROUP", group);
	}

	static void internalPoll(String title, String group, String from, String to) {
		new OptionMethods().Save_Internal_Option(poll(title, from, to, group + ";教师组"));
	}

	/** t1's poll to the families of 小一班 (p1, s1). */
	static void schoolPoll(String title, String from, String to) {
		new OptionMethods().Save_School_Option(poll(title, from, to, "01;01;;;"));
	}
}
