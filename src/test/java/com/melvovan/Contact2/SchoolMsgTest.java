/*
 * Tests the school-message screens of menu 校园讯息 and the parents' mailbox of menu 意见信箱. Each test
 * seeds data through SchoolMethods the way the app sends it (send, review, Save_School_EMail),
 * logs in as the user the case needs, and switches the tab host by tag. It then checks what the
 * lists lay out: row texts, titles, and the drawable resource behind each status icon. send
 * returns the message key, which review needs to act on a chosen message.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.SchoolMethods;
import stubserver.Store;

/** SC1-SC5 (menu 校园讯息) and the parents' mailbox (IN9 from menu 意见信箱). */
public class SchoolMsgTest extends AppTestBase {

	/** SC1: a parent lists the messages sent to the child's class, finds one, reads it and replies. */
	@Test
	public void familyBrowsesSearchesReadsAndReplies() throws Exception {
		send("a1", "2", "放假通知", "元旦放假三天", "01=01=1=1");
		send("a1", "2", "运动会", "周五开运动会", "01=01=1=1");
		// This one goes to a different sTO, so it never reaches p1's list.
		send("a1", "2", "家长会", "中一班家长会", "01=02=1=2");
		MainActivity main = schoolMenu("p1");
		ListView list = main.findViewById(R.id.SCH_MsgList_List);
		// Newest first, and only what was sent to p1's class.
		assertEquals("运动会,放假通知", titles(list, R.id.ITN_Main_Title));
		assertFalse(main.findViewById(R.id.SCH_MsgList_New).isShown()); // families do not write

		main.findViewById(R.id.SCH_MsgList_Seach).performClick();
		settle();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// The window runs from seven days back (7 × 86400000 ms) to today. It is typed as
		// yyyy-MM-dd straight into the text fields.
		type(main, R.id.ITN_MainSeach_TimeTxt1, day.format(new Date(System.currentTimeMillis() - 7 * 86400000L)));
		type(main, R.id.ITN_MainSeach_TimeTxt2, day.format(new Date()));
		type(main, R.id.ITN_MainSeach_Theme, "运动");
		main.findViewById(R.id.ITN_MainSeach_Sent).performClick();
		settle();
		assertEquals("运动会", titles(list, R.id.ITN_Main_Title));

		list.getChildAt(0).performClick();
		settle();
		ListView theme = main.findViewById(R.id.ITN_Theme_List);
		String read = texts(theme);
		assertTrue(read.contains("小一班") && read.contains("周五开运动会"));
		type(main, R.id.ITN_ThemeT_Msg, "收到，谢谢老师");
		main.findViewById(R.id.ITN_ThemeT_Sent).performClick();
		settle();
		assertTrue(texts(theme).contains("收到，谢谢老师"));
		main.findViewById(R.id.ITN_Theme_Back).performClick();
		settle();
		// p1 has read it, the other family of the class (s1) has not.
		assertTrue(texts(list).contains("已读:1   未读:1"));
	}

	/** SC2: a leader writes to a class; with the leader box ticked it goes to review. */
	@Test
	public void leaderWritesToAClassAndItWaitsForReview() throws Exception {
		MainActivity main = schoolMenu("a1");
		main.findViewById(R.id.SCH_MsgList_New).performClick();
		settle();
		// Sending with no recipient is refused on the click itself, since the toast is read
		// without settle().
		main.findViewById(R.id.ITN_ThemePublish_Sent).performClick();
		assertEquals("请选择成员!", ShadowToast.getTextOfLatestToast());

		main.findViewById(R.id.ITN_ThemePublish_People).performClick();
		settle();
		// Lets the class picker's delayed load finish before its groups are expanded.
		later(300);
		ExpandableListView classes = main.findViewById(R.id.expandableListView);
		classes.expandGroup(0);
		settle();
		// Only group 0 is expanded, so its two classes sit between the two group rows.
		assertEquals("快乐幼儿园 本部\n小一班 - Class K1-A\n中一班 - Class K2-A\n快乐幼儿园 分部\n", texts(classes));
		// Child 0 is the expanded group's own row, so child 1 is its first class.
		classes.getChildAt(1).performClick();
		main.findViewById(R.id.ITN_Members_Sent).performClick();
		settle();
		assertEquals("小一班", ((TextView) main.findViewById(R.id.ITN_ThemePublish_People)).getText().toString());
		type(main, R.id.ITN_ThemePublish_Word, "周五开运动会");
		main.findViewById(R.id.ITN_ThemePublish_Check).performClick();
		// a blank title the server refuses: told, and the form sends again
		type(main, R.id.ITN_ThemePublish_Title, " ");
		main.findViewById(R.id.ITN_ThemePublish_Sent).performClick();
		settle();
		assertTrue(ShadowToast.showedToast("发送失败!"));
		type(main, R.id.ITN_ThemePublish_Title, "运动会");
		main.findViewById(R.id.ITN_ThemePublish_Sent).performClick();
		settle();

		tab(main, "school_msg_checkend");
		ListView mine = main.findViewById(R.id.ITN_CheckResult_List);
		assertEquals("运动会", titles(mine, R.id.ITN_CheckResultRow_Title));
		// The awaiting-review icon, because the leader box was ticked.
		assertEquals(R.drawable.internal_theme_audit, icon(mine.getChildAt(0), R.id.ITN_CheckResultRow_CheckTab));
	}

	/** SC3: a supervisor passes a teacher's message from the review queue. */
	@Test
	public void reviewerPassesAMessage() throws Exception {
		// Fixes the stamp, so the queue row shows 12:30.
		Store.setNow(noon());
		// Unlike an s1 of "2", this message is not passed at once, so it waits in the reviewer's
		// queue.
		send("c1", "0", "班级活动", "下周三去公园", "01=01=1=1");
		MainActivity main = schoolMenu("b1");
		tab(main, "school_msg_check");
		ListView queue = main.findViewById(R.id.ITN_ThemeCheck_List);
		assertEquals("班级活动", titles(queue, R.id.ITN_ThemeCheck_Title));
		assertTrue(texts(queue.getChildAt(0)).contains("12:30"));
		queue.getChildAt(0).performClick();
		settle();
		assertEquals("下周三去公园", text(main, R.id.ITN_CheckNote_Txt1));
		main.findViewById(R.id.radio3).performClick(); // 通过
		main.findViewById(R.id.ITN_CheckNote_Sent).performClick();
		// Passing asks for confirmation, and the icon changes only after the positive button.
		confirm();
		assertEquals(R.drawable.internal_theme_ischeck, icon(queue.getChildAt(0), R.id.ITN_ThemeCheck_CheckTab));

		// It now reaches the families of the class.
		ShellTest.clickMenu(main, "登出");
		MainActivity parent = schoolMenu("p1");
		assertEquals("班级活动", titles(parent.findViewById(R.id.SCH_MsgList_List), R.id.ITN_Main_Title));
	}

	/** SC4: a teacher sees the review results of her messages and deletes a rejected one. */
	@Test
	public void senderSeesResultsAndDeletesARejectedMessage() throws Exception {
		Store.setNow(noon());
		// The returned key lets review act on this message alone.
		String rejected = send("c1", "0", "教具采购", "买十盒彩笔", "01=01=1=1");
		send("c1", "0", "班级活动", "下周三去公园", "01=01=1=1");
		// This review leaves the rejected icon and its remark on c1's result row, as the checks
		// below show.
		review("b1", "B", rejected, "3", "请附上价格");
		MainActivity main = schoolMenu("c1");
		tab(main, "school_msg_checkend");
		ListView mine = main.findViewById(R.id.ITN_CheckResult_List);
		// Newest first: 班级活动 was sent after 教具采购.
		assertEquals("班级活动,教具采购", titles(mine, R.id.ITN_CheckResultRow_Title));
		assertTrue(texts(mine.getChildAt(0)).contains("12:30"));
		View row = mine.getChildAt(1);
		assertTrue(texts(row).contains("请附上价格"));
		assertEquals(R.drawable.internal_theme_notcheck, icon(row, R.id.ITN_CheckResultRow_CheckTab));
		row.findViewById(R.id.ITN_CheckResultRow_Delete).performClick();
		// Deleting asks for confirmation, and the row leaves the list only after it.
		confirm();
		assertEquals("班级活动", titles(mine, R.id.ITN_CheckResultRow_Title));
	}

	/** SC5: a staff member reads a parent's letter in the school mailbox and marks it handled. */
	@Test
	public void staffReadsMailAndMarksItHandled() throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("USERID", "p1");
		p.put("sSCHOOL", "01");
		p.put("sNAME", "王太太");
		p.put("sNOTE", "校车能早十分钟吗");
		new SchoolMethods().Save_School_EMail(p);
		MainActivity main = schoolMenu("b1");
		tab(main, "school_seachemail");
		ListView box = main.findViewById(R.id.ITN_Email_List);
		// The list names the account (王小明家长), not the sNAME that was saved; the detail screen
		// shows sNAME.
		assertTrue(texts(box).startsWith("王小明家长\n校车能早十分钟吗\n"));
		assertTrue(texts(box).endsWith("未处理\n"));
		box.getChildAt(0).performClick();
		settle();
		assertEquals("王太太", text(main, R.id.ITN_EmailNote_Name));
		// Ticking CHK and then sending saves the handled state, which shows as 已处理 in the list.
		main.findViewById(R.id.ITN_EmailNote_CHK).performClick();
		main.findViewById(R.id.ITN_EmailNote_Sent2).performClick();
		settle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(texts(box).endsWith("已处理\n"));
		box.getChildAt(0).performClick();
		settle();
		// The detail now names the staff member who marked it.
		assertEquals("(处理人员：陈主任)", text(main, R.id.ITN_EmailNote_User));
	}

	/** IN9 from menu 意见信箱: a parent writes to the school, whose staff read it in their mailbox. */
	@Test
	public void parentWritesToTheMailbox() throws Exception {
		MainActivity main = login("p1");
		ShellTest.clickMenu(main, "意见信箱");
		main.findViewById(R.id.ITN_EmailNote_Sent).performClick();
		// An empty letter is refused on the click, before any server call.
		assertEquals("请输入內容", ShadowToast.getTextOfLatestToast());
		type(main, R.id.ITN_EmailNote_Name, "王太太");
		type(main, R.id.ITN_EmailNote_Note, "校车能早十分钟吗");
		main.findViewById(R.id.ITN_EmailNote_Sent).performClick();
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The note field is emptied after a successful send.
		assertEquals("", text(main, R.id.ITN_EmailNote_Note));

		ShellTest.clickMenu(main, "登出");
		MainActivity staff = schoolMenu("b1");
		tab(staff, "school_seachemail");
		String box = texts(staff.findViewById(R.id.ITN_Email_List));
		assertTrue(box.startsWith("王小明家长\n校车能早十分钟吗\n") && box.endsWith("未处理\n"));
	}

	// ------------------------------------------------------------ helpers

	/** Logs in and opens menu 校园讯息 (where it is not the start), its list loaded. */
	static MainActivity schoolMenu(String user) throws Exception {
		MainActivity main = login(user);
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Users whose start screen is already school_msg skip the menu click.
		if (!"school_msg".equals(tabs.getCurrentTabTag())) ShellTest.clickMenu(main, "校园讯息");
		// Gives the message list 600 ms to load before the caller reads it.
		later(600);
		return main;
	}

	static void tab(MainActivity main, String tag) throws Exception {
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		settle();
	}

	/** A message sent through the server as the app sends it (s1 "2": a principal's, passed at once). */
	static String send(String user, String s1, String title, String note, String to) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("USERID", user);
		p.put("sTITLE", title);
		p.put("sNOTE", note);
		p.put("sSCHOOL", "01");
		p.put("s1", s1);
		p.put("s2", "0");
		p.put("sTO", to);
		// s2 is always "0" here. The return value is the new message's key.
		return (String) new SchoolMethods().Save_School_Send(p);
	}

	static void review(String user, String identity, String key, String status, String remark) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("USERID", user);
		p.put("sSCHOOL", "01");
		p.put("sKey", key);
		p.put("sIDENTITY_TYPE", identity);
		p.put("sSTATUS", status);
		p.put("sREMK", remark);
		new SchoolMethods().Save_School_CheckItem(p);
	}

	/** The text of one view of each row, joined by ",". */
	static String titles(ListView list, int id) {
		StringBuilder sb = new StringBuilder();
		// Only rows laid out on screen are read, unlike PollTest.rows. A row without the view is
		// skipped, so it adds no empty entry.
		for (int i = 0; i < list.getChildCount(); i++) {
			View v = list.getChildAt(i).findViewById(id);
			if (v != null) sb.append(sb.length() > 0 ? "," : "").append(((TextView) v).getText());
		}
		return sb.toString();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	static int icon(View row, int id) {
		ImageView v = row.findViewById(id);
		// Gives the resource id the drawable was created from, or 0 when the icon is not visible,
		// so a hidden icon never equals a drawable id.
		return v.getVisibility() == View.VISIBLE ? shadowOf(v.getDrawable()).getCreatedFromResId() : 0;
	}

	/** Presses the positive button of the dialog on screen. */
	static void confirm() throws Exception {
		// Assumes the latest dialog is the confirmation on screen.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}
}
