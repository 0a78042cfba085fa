/*
 * Robolectric tests drive the mailbox and group screens of MainActivity. They put rows straight
 * into the Store tables "internal_mails" and "groups", log in through openTab, click views, and
 * read lists back as flat text. Two helpers share a text convention: rows ends each row's texts
 * with '|', and row and pick match a label followed by "\n". Each test waits for asynchronous
 * loads with settle, later or waitUntil before it asserts. picker must be called after the tap
 * that opens the member page.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** IN8-IN12: the mailbox and the groups of menu 内部讯息. */
public class InternalMailGroupTest extends AppTestBase {

	/**
	 * Three messages are seeded at 0, 1 and 100 days old. The default mailbox shows only the two
	 * recent ones, newest first.
	 */
	@Test
	public void mailboxListsSearchesAndReads() throws Exception {
		mail("t1", "午餐太咸", 0);
		mail("t2", "空调坏了", 1);
		mail("c1", "旧的留言", 100);
		MainActivity main = openTab("a1", "意见留言");
		Fragment box = top(main, InternalEmailFragment.class);
		ListView list = box.getView().findViewById(R.id.ITN_Email_List);
		// The regex strips each row's date line: a four-digit year, two-digit month and day, four
		// spaces and the fixed 12:00 that mail writes as ENTRY_TIME "120000". That leaves only the
		// name and note lines to compare.
		assertEquals("王老师\n午餐太咸\n|李老师\n空调坏了\n|", rows(list).replaceAll("\\d{4}\\.\\d\\d\\.\\d\\d    12:00\n", ""));

		// Reading a message shows it whole and marks it read.
		list.getAdapter().getView(1, null, list).performClick();
		// Adapter position 1 is the one-day-old message from t2. settle runs the fragment
		// transaction so top can find the note page.
		settle();
		Fragment note = top(main, InternalEmailNoteFragment.class);
		// The user-data line joins the entry id and the display name with a space.
		assertEquals("t2 李老师", text(note, R.id.ITN_EmailNote_UserData));
		assertEquals("空调坏了", text(note, R.id.ITN_EmailNote_Note));
		assertEquals("0912345678", text(note, R.id.ITN_EmailNote_Phone));
		note.getView().findViewById(R.id.ITN_EmailNote_Menu).performClick();
		settle();

		// Unread messages of the last 120 days: the read one drops out, the old one comes in.
		box.getView().findViewById(R.id.ITN_Email_Seach).performClick();
		settle();
		Fragment search = top(main, InternalEmailSeachFragment.class);
		search.getView().findViewById(R.id.ITN_EmailSeach_Sent).performClick();
		// Sent with no start date only raises a toast, and no search is made.
		assertEquals("请输入開始日期", ShadowToast.getTextOfLatestToast());
		// The start is 120 days back, so the 100-day-old message falls inside the range, and the
		// end is today.
		pickDate(search.getView().findViewById(R.id.ITN_EmailSeach_Time1), -120);
		pickDate(search.getView().findViewById(R.id.ITN_EmailSeach_Time2), 0);
		search.getView().findViewById(R.id.ITN_EmailSeach_Type).performClick();
		// Item 1 of the type dialog is chosen; the result below (the read message gone) shows it
		// filters to unread.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		search.getView().findViewById(R.id.ITN_EmailSeach_Sent).performClick();
		// The search answer arrives asynchronously, so the list is polled until the old message
		// appears instead of being asserted at once.
		later(1000);
		waitUntil(() -> rows(list).contains("旧的留言"));
		// Two rows remain: the message from today and the 100-day-old one.
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(rows(list).contains("午餐太咸"));
	}

	@Test
	public void staffWithoutInboxWritesToTheMailbox() throws Exception {
		// t1 lands on the "internal_onlyemail" tab, which offers only the write form.
		MainActivity main = openTab("t1", "意见留言");
		assertEquals("internal_onlyemail", ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		Fragment note = top(main, InternalEmailNoteFragment.class);
		View send = note.getView().findViewById(R.id.ITN_EmailNote_Sent);
		send.performClick();
		// An empty note is refused on the client with a toast, before anything is sent.
		assertEquals("请输入內容", ShadowToast.getTextOfLatestToast());
		((TextView) note.getView().findViewById(R.id.ITN_EmailNote_Name)).setText("王老师");
		((TextView) note.getView().findViewById(R.id.ITN_EmailNote_Phone)).setText("0911222333");
		// a note the server refuses (blank) is told as failed and kept, and the form sends again
		((TextView) note.getView().findViewById(R.id.ITN_EmailNote_Note)).setText("  ");
		send.performClick();
		settle();
		assertEquals("发送失败!", ShadowToast.getTextOfLatestToast());
		assertEquals("0911222333", text(note, R.id.ITN_EmailNote_Phone));
		((TextView) note.getView().findViewById(R.id.ITN_EmailNote_Note)).setText("希望增加午睡垫");
		send.performClick();
		settle();
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// After a successful send only the note field is cleared.
		assertEquals("", text(note, R.id.ITN_EmailNote_Note));

		ShellTest.clickMenu(main, "登出");
		// Logging in as a1 shows the new message first in a1's mailbox, so the send reached the
		// mailbox that a1 reads.
		MainActivity principal = openTab("a1", "意见留言");
		ListView list = top(principal, InternalEmailFragment.class).getView().findViewById(R.id.ITN_Email_List);
		assertTrue(rows(list).startsWith("王老师\n希望增加午睡垫\n"));
	}

	@Test
	public void groupsListAndDelete() throws Exception {
		// g3 is owned by b1, and it is the reason the list below holds only a1's two groups.
		group("g1", "a1", "教务组", "t1", "t2");
		group("g2", "a1", "行政组", "c1");
		group("g3", "b1", "主任的组", "t1");
		MainActivity main = openTab("a1", "群组管理");
		ListView list = top(main, InternalGroupFragment.class).getView().findViewById(R.id.ITN_Group_ListView);
		assertEquals("教务组\n|行政组\n|", rows(list));

		// row clicks the real child view, so the delete listener set on that row runs and raises
		// the confirm dialog.
		row(list, "教务组").findViewById(R.id.ITN_Group_Delete).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除群组？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Deletion finishes asynchronously, so the list is polled until only the other group is
		// left.
		waitUntil(() -> rows(list).equals("行政组\n|"));
	}

	@Test
	public void createGroupWithMembers() throws Exception {
		MainActivity main = openTab("a1", "群组管理");
		Fragment groups = top(main, InternalGroupFragment.class);
		groups.getView().findViewById(R.id.ITN_Group_Add).performClick();
		settle();
		Fragment creat = top(main, InternalGroupCreatFragment.class);
		ListView members = creat.getView().findViewById(R.id.ITN_GroupCreat_ListView);
		// The people and name fields are found through the members ListView. rows skips header
		// views, so these fields never show in rows(members).
		members.findViewById(R.id.ITN_GroupCreat_PeopleTxt).performClick();
		ExpandableListView picker = picker(main);
		picker.getRootView().findViewById(R.id.ITN_Members_Sent).performClick();
		// Sending the picker with nothing ticked only raises a toast.
		assertEquals("至少选择一個", ShadowToast.getTextOfLatestToast());
		pick(picker, "老师 - 王老师", "老师 - 李老师", "行政 - 黄老师");
		picker.getRootView().findViewById(R.id.ITN_Members_Sent).performClick();
		settle();
		// The list does not keep the tick order: the 行政 entry comes before the two 老师 entries.
		assertEquals("行政 - 黄老师\n|老师 - 王老师\n|老师 - 李老师\n|", rows(members));
		// Removing a row before saving leaves two members, which the reopened editor confirms at
		// the end.
		row(members, "行政 - 黄老师").findViewById(R.id.ITN_GroupCreatRow_Delete).performClick();
		// saved with no name the server refuses it: told, and the group saves once named
		creat.getView().findViewById(R.id.ITN_GroupCreat_Sent).performClick();
		settle();
		assertEquals("发送失败!", ShadowToast.getTextOfLatestToast());
		((TextView) members.findViewById(R.id.ITN_GroupCreat_Name)).setText("班导师");
		creat.getView().findViewById(R.id.ITN_GroupCreat_Sent).performClick();
		settle();

		ListView list = groups.getView().findViewById(R.id.ITN_Group_ListView);
		// The groups view captured before the create page opened must have refreshed after the
		// save for this row to show.
		assertEquals("班导师\n|", rows(list));
		assertEquals("老师 - 王老师\n|老师 - 李老师\n|", rows(openEditor(main, list, "班导师")));
	}

	@Test
	public void editGroupMembers() throws Exception {
		group("g1", "a1", "教务组", "t1", "t2");
		// With no member arguments, group stores an empty MEMBERS array.
		group("g2", "a1", "空组");
		MainActivity main = openTab("a1", "群组管理");
		ListView list = top(main, InternalGroupFragment.class).getView().findViewById(R.id.ITN_Group_ListView);
		ListView members = openEditor(main, list, "教务组");
		assertEquals("教务组", ((TextView) members.findViewById(R.id.ITN_GroupEdit_Title)).getText().toString());
		assertEquals("老师 - 王老师\n|老师 - 李老师\n|", rows(members));

		// The picker starts with the members checked; one more is added.
		members.findViewById(R.id.ITN_GroupEdit_Selete).performClick();
		ExpandableListView picker = picker(main);
		pick(picker, "主任 - 陈主任");
		picker.getRootView().findViewById(R.id.ITN_Members_Sent).performClick();
		settle();
		// The newly ticked member joins the two existing ones, listed ahead of them.
		assertEquals("主任 - 陈主任\n|老师 - 王老师\n|老师 - 李老师\n|", rows(members));
		row(members, "老师 - 王老师").findViewById(R.id.ITN_GroupCreatRow_Delete).performClick();
		// Save sits on the edit fragment's own view, not in the members list.
		top(main, InternalGroupEditFragment.class).getView().findViewById(R.id.ITN_GroupEdit_Save).performClick();
		settle();

		// Reopening the editor reads the saved members back from the server side.
		assertEquals("主任 - 陈主任\n|老师 - 李老师\n|", rows(openEditor(main, list, "教务组")));
		// Back closes this editor before the next openEditor looks for a new
		// InternalGroupEditFragment with top.
		top(main, InternalGroupEditFragment.class).getView().findViewById(R.id.ITN_GroupEdit_Back).performClick();
		settle();

		// a group with no members yet opens its picker with nobody ticked
		members = openEditor(main, list, "空组");
		members.findViewById(R.id.ITN_GroupEdit_Selete).performClick();
		pick(picker(main), "老师 - 王老师");
	}

	// ---------------------------------------------------------------- helpers

	/** Logs in, opens menu 内部讯息 and taps the tab with this title. */
	static MainActivity openTab(String user, String title) throws Exception {
		// login, then the 内部讯息 menu, then a scan of the tabs. A title that matches no tab ends in
		// an AssertionError naming it.
		MainActivity main = login(user);
		ShellTest.clickMenu(main, "内部讯息");
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++)
			if (texts(tabs.getTabWidget().getChildTabViewAt(i)).replace("\n", "").equals(title)) {
				tabs.getTabWidget().getChildTabViewAt(i).performClick();
				settle();
				return main;
			}
		throw new AssertionError("no tab " + title);
	}

	/**
	 * Keeps the last fragment in getFragments order that is of class c and still has a view, so a
	 * page opened later wins. It throws when there is none.
	 */
	static <T extends Fragment> T top(MainActivity main, Class<T> c) {
		T found = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (c.isInstance(f) && f.getView() != null) found = c.cast(f);
		if (found == null) throw new AssertionError("no " + c.getSimpleName());
		return found;
	}

	static String text(Fragment f, int id) {
		// The id must name a TextView, or the cast fails.
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** The rows the list's adapter shows, each row's texts ended by "|". */
	static String rows(ListView list) {
		// Starts after the header views and yields "" when the list has no adapter. Two rows with
		// texts A, B and C give "A\nB\n|C\n|".
		ListAdapter a = list.getAdapter();
		StringBuilder sb = new StringBuilder();
		for (int i = list.getHeaderViewsCount(); a != null && i < a.getCount(); i++)
			sb.append(texts(a.getView(i, null, list))).append('|');
		return sb.toString();
	}

	static View row(ListView list, String title) throws Exception {
		// populateItems lays out the child views so getChildAt returns real rows whose click
		// listeners are set.
		shadowOf(list).populateItems();
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).startsWith(title + "\n")) return list.getChildAt(i);
		throw new AssertionError("no row " + title);
	}

	static ListView openEditor(MainActivity main, ListView groups, String name) throws Exception {
		// The row's edit button opens the editor, and its members ListView is returned for rows
		// and for the header fields.
		row(groups, name).findViewById(R.id.ITN_Group_Edit).performClick();
		settle();
		return top(main, InternalGroupEditFragment.class).getView().findViewById(R.id.ITN_GroupEdit_ListView);
	}

	/** The member picker in the right pane, its first branch opened. */
	static ExpandableListView picker(MainActivity main) throws Exception {
		// settle, then later(200), then polling until some member fragment with a view has its
		// expandable adapter set, because the member tree loads asynchronously.
		settle();
		later(200);
		waitUntil(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments())
				if (f instanceof InternalMembersFragment && f.getView() != null
						&& ((ExpandableListView) f.getView().findViewById(R.id.expandableListView)).getExpandableListAdapter() != null)
					return true;
			return false;
		});
		ExpandableListView elv = top(main, InternalMembersFragment.class).getView().findViewById(R.id.expandableListView);
		// Group 0 is expanded because pick only searches the children of group 0.
		elv.expandGroup(0);
		return elv;
	}

	/** Ticks the picker's rows with these labels. */
	static void pick(ExpandableListView elv, String... labels) throws Exception {
		for (String label : labels) {
			boolean found = false;
			// Children are built fresh from the adapter with no convertView. Every exact match is
			// clicked, and a label with no match fails the test.
			for (int c = 0; c < elv.getExpandableListAdapter().getChildrenCount(0); c++) {
				View child = elv.getExpandableListAdapter().getChildView(0, c, false, null, elv);
				if (texts(child).equals(label + "\n")) {
					child.performClick();
					found = true;
				}
			}
			assertTrue("no member " + label, found);
		}
	}

	/**
	 * days is counted from today: -120 sets the picker to 120 days ago and 0 keeps today.
	 */
	static void pickDate(TextView field, int days) {
		field.performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, days);
		dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the date callback before the caller's next click.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A message someone wrote days ago, as the stand-in stores it. */
	static void mail(String uid, String note, int daysAgo) throws Exception {
		// ENTRY_DATE is today minus daysAgo in yyyyMMdd form. READ_STATUS "0" makes the message
		// start unread, and T_NO is a fresh Store key.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		Store.table("internal_mails").add(new JSONObject().put("T_NO", Store.newKey()).put("ENTRY_ID", uid).put("SCHOOL_NO", "01")
				.put("NAME", uid).put("TEL", "0912345678").put("EMAIL", "").put("NOTE", note).put("STATUS", "0").put("READ_STATUS", "0")
				.put("ENTRY_DATE", new java.text.SimpleDateFormat("yyyyMMdd").format(c.getTime())).put("ENTRY_TIME", "120000"));
	}

	/**
	 * Each member id becomes an EMP_NO entry in school "01" under the given GROUP_NO and OWNER.
	 */
	static void group(String no, String owner, String name, String... members) throws Exception {
		JSONArray ms = new JSONArray();
		for (String m : members) ms.put(new JSONObject().put("EMP_NO", m).put("SCHOOL_NO", "01"));
		Store.table("groups").add(new JSONObject().put("GROUP_NO", no).put("OWNER", owner).put("GROUP_NAME", name).put("MEMBERS", ms));
	}
}
