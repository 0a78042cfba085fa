/*
 * Robolectric tests for the theme screens of menu 内部讯息: the main list, search, create, review and
 * results tabs. send, review and read call MessageMethods directly, as other users' clients would,
 * so server state exists before internal logs a user in. Assertions read rows through the adapter
 * with row, while clicks go to laid-out children from getChildAt. Waits use later, settle and
 * idle, and Store.setNow pins the clock so row times are fixed.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MessageMethods;
import stubserver.Store;

/** IN1-IN7: themes, their review and their results, from login through the internal-message screens. */
public class InternalThemeTest extends AppTestBase {

	@Test
	public void browseThemesPagesPastTheFirstPage() throws Exception {
		// The clock is pinned to 12:30 today, so each row's time reads "12:30".
		Calendar noon = Calendar.getInstance();
		noon.set(Calendar.HOUR_OF_DAY, 12);
		noon.set(Calendar.MINUTE, 30);
		Store.setNow(noon);
		// Twelve themes go from a1 with s1 "2", each addressed to t1 and t2, which sTO joins with
		// "^".
		for (int i = 1; i <= 12; i++)
			send("a1", "通知" + i, "2", "t1^t2");
		MainActivity main = internal("t1");
		ListView list = main.findViewById(R.id.IM_mainlist_listview);
		// The first load fills one page of 10 rows, and toEnd fetches the last 2.
		assertEquals(10, list.getAdapter().getCount());
		toEnd(list);
		assertEquals(12, list.getAdapter().getCount());
		// Newest first: row 0 is 通知12, then the sender, then the date in yyyy/MM/dd form, five
		// spaces and the time.
		assertTrue(row(list, 0).startsWith("通知12\n林园长\n"
				+ new SimpleDateFormat("yyyy/MM/dd").format(noon.getTime()) + "     12:30\n"));
		// The counts cover both recipients: 0 read and 2 unread.
		assertTrue(row(list, 0).endsWith("已读:0   未读:2\n"));
		assertTrue(row(list, 11).startsWith("通知1\n"));

		// the screen closes while its next page loads: the late answer finds no list, and nothing breaks
		send("a1", "通知13", "2", "t1");
		whileServerWaits(() -> {
			// Selecting row 11 reaches the last row of the 12 shown, which asks for the next page.
			list.setSelection(11);
			idle(100);
			mainScreen.pause().stop().destroy();
		});
	}

	@Test
	public void searchThemesByDateReadStateAndTitle() throws Exception {
		send("a1", "运动会通知", "2", "t1");
		send("b1", "家长会通知", "2", "t1");
		send("a1", "放假安排", "2", "t1");
		// t1 opens the theme from b1 here, so the unread filter below leaves it out.
		read("t1", "家长会通知");
		MainActivity main = internal("t1");
		main.findViewById(R.id.IM_Main_Seach_Btn).performClick();
		settle();
		View form = page(main, InternalMainSeachFragment.class).getView();
		form.findViewById(R.id.ITN_MainSeach_Sent).performClick();
		assertEquals("请选择開始日期!", ShadowToast.getTextOfLatestToast());
		pickDate(form.findViewById(R.id.ITN_MainSeach_TimeTxt1));
		pickDate(form.findViewById(R.id.ITN_MainSeach_TimeTxt2));
		pick(form.findViewById(R.id.ITN_MainSeach_Type), 1); // 未读取
		((TextView) form.findViewById(R.id.ITN_MainSeach_Theme)).setText("通知");
		form.findViewById(R.id.ITN_MainSeach_Sent).performClick();
		settle();
		ListView list = main.findViewById(R.id.IM_mainlist_listview);
		// Of the three themes, 放假安排 fails the title filter and 家长会通知 is already read, leaving one.
		assertEquals(1, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("运动会通知\n"));
	}

	@Test
	public void createThemeWithRecipientGoesToReview() throws Exception {
		Store.setNow(noon());
		MainActivity main = internal("t1");
		main.findViewById(R.id.IM_Main_New_Btn).performClick();
		settle();
		View form = page(main, InternalThemeCreatFragment.class).getView();
		((TextView) form.findViewById(R.id.ITN_ThemePublish_Title)).setText("教研会议");
		((TextView) form.findViewById(R.id.ITN_ThemePublish_Word)).setText("周五下午三点开会");
		form.findViewById(R.id.ITN_ThemePublish_People).performClick();
		settle();
		// later(300) lets the member tree load before its adapter is read.
		later(300);
		View picker = page(main, InternalMembersFragment.class).getView();
		ExpandableListView elv = picker.findViewById(R.id.expandableListView);
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		// Group 0's children are built straight from the adapter without expanding the group.
		for (int i = 0; i < a.getChildrenCount(0); i++) {
			View child = a.getChildView(0, i, false, null, elv);
			if (texts(child).equals("老师 - 李老师\n")) child.performClick();
		}
		picker.findViewById(R.id.ITN_Members_Sent).performClick();
		// The field shows only the name, without the "老师 - " prefix the picker row carries.
		assertEquals("李老师", ((TextView) form.findViewById(R.id.ITN_ThemePublish_People)).getText().toString());
		form.findViewById(R.id.ITN_ThemePublish_Sent).performClick();
		settle();
		// page returns null once no create fragment remains, so the page closed after sending.
		assertNull(page(main, InternalThemeCreatFragment.class));
		// Not passed yet: the sender's results show it waiting, and it is in the review queue.
		tab(main, "internal_checkout");
		ListView mine = main.findViewById(R.id.ITN_CheckResult_List);
		assertEquals(1, mine.getAdapter().getCount());
		assertTrue(row(mine, 0).startsWith("教研会议\n王老师\n"));
		assertTrue(row(mine, 0).contains("12:30"));
		ShellTest.clickMenu(main, "登出");
		MainActivity b1 = internal("b1");
		tab(b1, "internal_check");
		assertTrue(row(b1.findViewById(R.id.ITN_ThemeCheck_List), 0).startsWith("教研会议\n王老师\n"));
		assertTrue(row(b1.findViewById(R.id.ITN_ThemeCheck_List), 0).contains("12:30"));
	}

	@Test
	public void readThemeRepliesAndReaders() throws Exception {
		send("a1", "六一活动", "2", "t1^t2");
		MainActivity main = internal("t1");
		ListView list = main.findViewById(R.id.IM_mainlist_listview);
		// An unread theme's row shows the yellow background; after reading it shows
		// internalmsg_listbg.
		assertEquals(R.drawable.list_bg_yellow, image(list.getChildAt(0), R.id.ITN_Main_Bg));
		list.getChildAt(0).performClick();
		settle();
		View theme = page(main, InternalThemeFragment.class).getView();
		ListView rows = theme.findViewById(R.id.ITN_Theme_List);
		// Row 0 holds the counts: opening the theme marked t1 as read, and t2 is still unread.
		assertEquals("已读:1\n未读:1\n", texts(rows.getChildAt(0)));
		View head = rows.getChildAt(1);
		// Row 1 holds the title, the sender and the recipients joined with commas, and it carries
		// the reply box.
		assertTrue(texts(head).startsWith("六一活动\n林园长\n王老师,李老师\n"));
		head.findViewById(R.id.ITN_ThemeT_Sent).performClick();
		assertEquals("请输入內容！", ShadowToast.getTextOfLatestToast());
		((TextView) head.findViewById(R.id.ITN_ThemeT_Msg)).setText("收到，谢谢");
		head.findViewById(R.id.ITN_ThemeT_Sent).performClick();
		settle();
		// The reply adds a row at index 2, after the counts row and the head row.
		assertEquals(3, rows.getAdapter().getCount());
		assertTrue(texts(rows.getChildAt(2)).contains("王老师\n"));
		assertTrue(texts(rows.getChildAt(2)).contains("收到，谢谢\n"));
		rows.getChildAt(0).findViewById(R.id.ITN_Theme_Seanum).performClick();
		settle();
		View readers = page(main, InternalThemeFragment.SeeDetailFragment.class).getView();
		assertEquals("已读名单\n", texts(readers.findViewById(R.id.ITN_SeaDetail_Title)));
		assertEquals("王老师\n", texts(readers.findViewById(R.id.ITN_SeeDetail_List)));
		// Back pops the readers page, and the theme's own Back button then returns to the main
		// list with the new counts.
		main.onBackPressed();
		theme.findViewById(R.id.ITN_Theme_Back).performClick();
		settle();
		assertTrue(row(list, 0).endsWith("已读:1   未读:1\n"));
		assertEquals(R.drawable.internalmsg_listbg, image(list.getChildAt(0), R.id.ITN_Main_Bg));
	}

	@Test
	public void reviewQueuePagesAndSearchesWaitingItemsByName() throws Exception {
		// t1 sends six themes and t2 sends twenty, all with s1 "0", so every one waits for review.
		for (int i = 1; i <= 20; i++) {
			if (i <= 6) send("t1", "王" + i, "0", "t2");
			send("t2", "李" + i, "0", "t1");
		}
		// b1 forwards 王1 with status "1", and it no longer counts as waiting in the search below.
		review("b1", "王1", "1", "");
		MainActivity main = internal("b1");
		tab(main, "internal_check");
		ListView list = main.findViewById(R.id.ITN_ThemeCheck_List);
		assertEquals(10, list.getAdapter().getCount());
		toEnd(list);
		// One extra page of 10 brings the list to 20 rows.
		assertEquals(20, list.getAdapter().getCount());
		main.findViewById(R.id.ITN_ThemeCheck_Seach).performClick();
		settle();
		View form = page(main, InternalCheckSeachFragment.class).getView();
		pickDate(form.findViewById(R.id.ITN_CheckSeach_Time));
		pickDate(form.findViewById(R.id.ITN_CheckSeach_EndTime));
		pick(form.findViewById(R.id.ITN_CheckSeach_Type), 0); // 未审查
		((TextView) form.findViewById(R.id.ITN_CheckSeach_Name)).setText("王老师");
		// sent while the next page still loads: the list shows the new filters' rows alone
		tapWhilePaging(list, form.findViewById(R.id.ITN_CheckSeach_Send));
		// t1's six themes minus the forwarded 王1 leave five, newest first, from 王6 down to 王2.
		assertEquals(5, list.getAdapter().getCount());
		for (int i = 0; i < 5; i++)
			assertTrue(row(list, i).startsWith("王" + (6 - i) + "\n王老师\n"));
	}

	@Test
	public void reviewPassesOneAndRejectsOneWithRemark() throws Exception {
		send("t1", "春游安排", "0", "t2");
		send("t1", "家访计划", "0", "t2");
		MainActivity main = internal("a1");
		tab(main, "internal_check");
		ListView list = main.findViewById(R.id.ITN_ThemeCheck_List);
		// Rows are newest first, so index 1 is the theme sent earlier.
		list.getChildAt(1).performClick(); // 春游安排
		settle();
		View note = page(main, InternalCheckNote_Fragment.class).getView();
		assertEquals("春游安排", ((TextView) note.findViewById(R.id.ITN_CheckNote_Title)).getText().toString());
		note.findViewById(R.id.ITN_CheckNote_Sent).performClick();
		// Sent with the default choice, the theme passes; the confirm text is the same whether it
		// passes or is rejected.
		confirm("通过后就会发送到用戶端");
		list.getChildAt(0).performClick(); // 家访计划
		settle();
		note = page(main, InternalCheckNote_Fragment.class).getView();
		// radio4 selects reject, and the remark is kept and shown on the row.
		note.findViewById(R.id.radio4).performClick(); // 不通过
		((TextView) note.findViewById(R.id.ITN_CheckNote_Msg)).setText("请写明日期");
		note.findViewById(R.id.ITN_CheckNote_Sent).performClick();
		confirm("通过后就会发送到用戶端");
		assertNull(page(main, InternalCheckNote_Fragment.class));
		// The rejected row shows the notcheck drawable and its remark, and the passed row shows
		// ischeck.
		assertEquals(R.drawable.internal_theme_notcheck, image(list.getChildAt(0), R.id.ITN_ThemeCheck_CheckTab));
		assertTrue(texts(list.getChildAt(0)).contains("请写明日期\n"));
		assertEquals(R.drawable.internal_theme_ischeck, image(list.getChildAt(1), R.id.ITN_ThemeCheck_CheckTab));
		// Only the passed theme reaches its recipient.
		ShellTest.clickMenu(main, "登出");
		ListView t2 = internal("t2").findViewById(R.id.IM_mainlist_listview);
		// t2 receives only the theme that passed.
		assertEquals(1, t2.getAdapter().getCount());
		assertTrue(row(t2, 0).startsWith("春游安排\n"));
	}

	@Test
	public void myThemesShowResultsAndDeleteTheRejected() throws Exception {
		send("t1", "待审主题", "0", "t2");
		send("t1", "已过主题", "0", "t2");
		send("t1", "退回主题", "0", "t2");
		// Status "2" passes one theme, and status "3" rejects another with a remark.
		review("a1", "已过主题", "2", "");
		review("a1", "退回主题", "3", "内容不完整");
		MainActivity main = internal("t1");
		tab(main, "internal_checkout");
		ListView list = main.findViewById(R.id.ITN_CheckResult_List);
		// Newest first: the rejected theme, then the passed one, then the one still waiting.
		assertEquals(3, list.getAdapter().getCount());
		View rejected = list.getChildAt(0);
		assertTrue(texts(rejected).startsWith("退回主题\n王老师\n"));
		assertTrue(texts(rejected).endsWith("内容不完整\n"));
		// Delete shows on the rejected and waiting rows and is hidden on the passed row.
		assertTrue(rejected.findViewById(R.id.ITN_CheckResultRow_Delete).isShown());
		assertFalse(list.getChildAt(1).findViewById(R.id.ITN_CheckResultRow_Delete).isShown());
		assertTrue(list.getChildAt(2).findViewById(R.id.ITN_CheckResultRow_Delete).isShown());
		rejected.findViewById(R.id.ITN_CheckResultRow_Delete).performClick();
		confirm("确定要删除主题？");
		// After the confirm, the rejected theme is gone and the other two keep their order.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(row(list, 0).startsWith("已过主题\n"));
		assertTrue(row(list, 1).startsWith("待审主题\n"));
	}

	// ---------------------------------------------------------------- helpers

	/** Another user's client sends a theme to the stand-in (s1 "2": the principal passes it at once). */
	static void send(String from, String title, String s1, String to) {
		// The note is the title plus a fixed suffix, the school is "01" and s2 is "0". A to value
		// such as "t1^t2" names two recipients.
		Map<String, String> p = new HashMap<String, String>();
		p.put("USERID", from);
		p.put("sTITLE", title);
		p.put("sNOTE", title + "的内容");
		p.put("sSCHOOL", "01");
		p.put("s1", s1);
		p.put("s2", "0");
		p.put("sTO", to);
		new MessageMethods().Save_Internal_Send(p);
	}

	/** A reviewer's client decides on the theme titled title (sSTATUS "1" forward, "2" pass, "3" reject). */
	static void review(String user, String title, String status, String remark) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("USERID", user);
		p.put("sSCHOOL", "01");
		// The key is the C_KEY of the theme stored under that TITLE in the Store table
		// "internal_themes".
		p.put("sKey", Store.find("internal_themes", "TITLE", title).optString("C_KEY"));
		// The identity type is the user id's first letter in upper case, so "b1" gives "B" and
		// "a1" gives "A".
		p.put("sIDENTITY_TYPE", user.substring(0, 1).toUpperCase());
		p.put("sSTATUS", status);
		p.put("sREMK", remark);
		new MessageMethods().Save_Internal_CheckItem(p);
	}

	/** A recipient's client opens the theme titled title. */
	static void read(String user, String title) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("USERID", user);
		p.put("sKey", Store.find("internal_themes", "TITLE", title).optString("C_KEY"));
		// bREAD "1" makes the lookup mark the theme as read for this user.
		p.put("bREAD", "1");
		new MessageMethods().Get_Internal_ViewListItem(p);
	}

	/** Scrolls to the last row, which asks for the next page. */
	static void toEnd(ListView list) throws Exception {
		// Selects the last adapter row, and later(100) lets the page request and its answer run.
		list.setSelection(list.getAdapter().getCount() - 1);
		later(100);
	}

	/** Taps a date field and takes the date its picker offers (today). */
	static void pickDate(View field) throws Exception {
		// The picker is accepted as it opens, so every date picked this way is today.
		field.performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** Taps a choice field and picks its item i. */
	static void pick(View field, int i) throws Exception {
		field.performClick();
		// clickOnItem chooses entry i of the latest list dialog, counting from 0.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
		settle();
	}

	/** Answers the confirm dialog showing message with its first button. */
	static void confirm(String message) throws Exception {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The message is asserted first, so a different dialog fails the test instead of being
		// accepted.
		assertEquals(message, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The drawable resource an ImageView of a row shows. */
	static int image(View row, int id) {
		// getCreatedFromResId gives the resource id the drawable was loaded from, so it can be
		// compared with R.drawable values.
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Logs in and opens the menu row 内部讯息, past the list's delayed first load. */
	static MainActivity internal(String user) throws Exception {
		// login, then the 内部讯息 menu row, then later(600) so the first list load has arrived.
		MainActivity main = login(user);
		ShellTest.clickMenu(main, "内部讯息");
		later(600);
		return main;
	}

	static void tab(MainActivity main, String tag) throws Exception {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Switches tabs by tag, such as "internal_check" or "internal_checkout", then waits for
		// that tab's list to load.
		tabs.setCurrentTabByTag(tag);
		later(600);
	}

	/** The newest page of class c opened over the tabs. */
	@SuppressWarnings("unchecked")
	static <T extends Fragment> T page(MainActivity main, Class<T> c) {
		// Returns the last fragment of class c in getFragments order, or null. Unlike top, it does
		// not require a view.
		T found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (c.isInstance(f)) found = (T) f;
		return found;
	}

	/** The texts of row i of a list, as its adapter shows it. */
	static String row(ListView list, int i) {
		ListAdapter a = list.getAdapter();
		// Builds the row fresh from the adapter, so rows that are not laid out, such as index 11,
		// can still be read.
		return texts(a.getView(i, null, list));
	}
}
