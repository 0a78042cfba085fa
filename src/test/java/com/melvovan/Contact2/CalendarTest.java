/*
 * Robolectric tests of the month calendar: which entries a reader sees, creating and editing
 * entries, and deleting. entry seeds rows in Store's calendar table with dates built by at(),
 * relative to the current month. label and month rebuild the texts the screen should show for
 * those dates. Helpers click through the editor's pickers (members in the right pane, colour, date
 * dialog) and settle after each step. The rows are bound fresh through the adapter.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** CA1-CA3: the month calendar (menu 行事历), its editor and delete. */
public class CalendarTest extends AppTestBase {

	@Test
	public void monthViewShowsEachMonthsEntriesForTheReadersClass() throws Exception {
		// Arguments are author, date, TYPE_STATUS, DATA (school;class pairs joined by ^), note and
		// colour. Entries are spread over this month, next month and last month.
		entry("a1", day(0, 15), "1", "01;01", "运动会", "#FFC8C8");
		entry("a1", day(0, 20), "1", "01;02", "中一班参观", "");
		entry("a1", day(0, 5), "2", "01;", "教职工会议", "");
		entry("a1", day(1, 10), "1", "01;01^01;02", "家长会", "");
		entry("a1", day(-1, 3), "1", "01;01", "开学", "");
		MainActivity main = calendar("p1");
		View[] rows = rows(main);
		// Of this month's three entries, p1 sees only the one for class 01;01.
		assertEquals(1, rows.length);
		assertEquals(label(0, 15) + "运动会\n", texts(rows[0]));
		// The row's colour is "#FFC8C8" with full alpha.
		assertEquals(0xFFFFC8C8, color(rows[0]));
		assertEquals(R.drawable.school_small, icon(rows[0]));
		assertFalse(shown(rows[0], R.id.internal_acalendarlist_row_btn_Delete));
		assertFalse(shown(rows[0], R.id.internal_acalendarlist_row_btn_Edit));

		click(main, R.id.Internal_ACalendar_Fragment_btn_bottommonth);
		assertEquals(month(1), text(main, R.id.Internal_ACalendar_Fragment_txt_month));
		assertEquals(label(1, 10) + "家长会\n", all(main));
		// Two steps back from next month land on last month.
		click(main, R.id.Internal_ACalendar_Fragment_btn_topmonth);
		click(main, R.id.Internal_ACalendar_Fragment_btn_topmonth);
		assertEquals(month(-1), text(main, R.id.Internal_ACalendar_Fragment_txt_month));
		assertEquals(label(-1, 3) + "开学\n", all(main));
	}

	@Test
	public void leaderCreatesACompanyEntryOnlyWithDateAndText() throws Exception {
		MainActivity main = calendar("a1");
		click(main, R.id.Internal_ACalendar_Fragment_btn_Insert);
		View form = editor(main).getView();
		form.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_obj).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// The target list offers two choices, and item 1 is picked.
		assertEquals(2, list.getListView().getCount());
		shadowOf(list).clickOnItem(1);
		pickMembers(main, form, "快乐幼儿园 本部");
		pickColor(main, form, 2);
		send(form);
		// Sending refuses a missing date first and missing text second.
		assertEquals("请选择日期!", ShadowToast.getTextOfLatestToast());
		pickDate(form, 1, 8);
		send(form);
		assertEquals("请输入内容!", ShadowToast.getTextOfLatestToast());
		((TextView) form.findViewById(R.id.Internal_ACalendarInsert_Fragment_etxt_title)).setText("教职工会议");
		send(form);

		assertFalse(editor(main) != null && editor(main).isAdded());
		// The new entry is dated next month, so this month stays empty until the month is changed.
		assertEquals("", all(main));
		click(main, R.id.Internal_ACalendar_Fragment_btn_bottommonth);
		View row = rows(main)[0];
		assertEquals(label(1, 8) + "教职工会议\n", texts(row));
		assertEquals(0xFFC8DCFF, color(row));
		assertEquals(R.drawable.internal_small, icon(row));
		assertTrue(shown(row, R.id.internal_acalendarlist_row_btn_Edit));
	}

	@Test
	public void authorEditsABranchEntryKeepingItsClasses() throws Exception {
		entry("a1", day(0, 15), "1", "01;01^02;03", "参观", "#FFC8C8");
		MainActivity main = calendar("a1");
		rows(main)[0].findViewById(R.id.internal_acalendarlist_row_btn_Edit).performClick();
		settle();
		// an editor closed by Back leaves the edit button working
		main.onBackPressed();
		later(1000);
		rows(main)[0].findViewById(R.id.internal_acalendarlist_row_btn_Edit).performClick();
		settle();
		InternalACalendarInsertFragment first = editor(main);
		assertTrue(first.isAdded());
		View form = first.getView();
		assertEquals("校园", text(form, R.id.Internal_ACalendarInsert_Fragment_txt_obj));
		assertEquals("重要", text(form, R.id.Internal_ACalendarInsert_Fragment_txt_color));
		// reopening the members of an entry of two branches: both of its classes are ticked
		form.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_member).performClick();
		// An entry of two schools' classes ticks both classes when the member picker is reopened.
		assertEquals("[小一班 - Class K1-A, 小二班 - Class K1-B]", ticked(openedMembers(main)).toString());
		main.findViewById(R.id.ITN_Members_Sent).performClick();
		pickDate(form, 1, 2);
		((TextView) form.findViewById(R.id.Internal_ACalendarInsert_Fragment_etxt_title)).setText("参观动物园");
		// a save that fails is told, and the form can be sent again
		JSONObject saved = Store.table("calendar").remove(0);
		send(form);
		assertEquals("发送失败!", ShadowToast.getTextOfLatestToast());
		Store.table("calendar").add(saved);
		send(form);

		assertEquals("", all(main));
		click(main, R.id.Internal_ACalendar_Fragment_btn_bottommonth);
		assertEquals(label(1, 2) + "参观动物园\n", all(main));
		assertEquals(0xFFFFC8C8, color(rows(main)[0]));
		// the entry opens again for its author, still naming both classes
		rows(main)[0].findViewById(R.id.internal_acalendarlist_row_btn_Edit).performClick();
		settle();
		// Each Edit builds a new editor rather than reusing the first one.
		assertTrue(editor(main) != first);
		form = editor(main).getView();
		assertEquals("参观动物园", text(form, R.id.Internal_ACalendarInsert_Fragment_etxt_title));
		form.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_member).performClick();
		assertEquals(2, ticked(openedMembers(main)).size());
	}

	@Test
	public void onlyTheAuthorDeletesAfterConfirming() throws Exception {
		entry("t1", day(0, 9), "1", "01;01", "春游", "");
		entry("t2", day(0, 12), "1", "01;01", "体检", "");
		entry("t2", day(0, 14), "0", "01;", "停课", "");
		MainActivity main = calendar("t1");
		View[] rows = rows(main);
		// a row of type 0 binds nothing: a recycled row shows nothing of the row it was
		ListView list = main.findViewById(R.id.Internal_ACalendar_Fragment_listview_list);
		// Rebinds row 0's view for position 2, the type-0 entry, and expects every text of row 0
		// to be cleared.
		assertEquals("", texts(list.getAdapter().getView(2, rows[0], list)));
		assertTrue(shown(rows[0], R.id.internal_acalendarlist_row_btn_Delete));
		assertFalse(shown(rows[1], R.id.internal_acalendarlist_row_btn_Delete));
		assertFalse(shown(rows[1], R.id.internal_acalendarlist_row_btn_Edit));
		rows[0].findViewById(R.id.internal_acalendarlist_row_btn_Delete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除行事历？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// Only t1's own 春游 is deleted; the type-0 row adds no text to the output.
		assertEquals(label(0, 12) + "体检\n", all(main));
	}

	// --- helpers ---

	static void entry(String author, String date, String type, String data, String note, String color) throws Exception {
		Store.table("calendar").add(new JSONObject().put("C_KEY", Store.newKey()).put("ENTRY_ID", author).put("DATE", date)
				.put("TYPE_STATUS", type).put("DATA", data).put("NOTE", note).put("COLOR", color));
	}

	static Calendar at(int months, int dayOfMonth) {
		Calendar c = Calendar.getInstance();
		// Moves to day 1 before adding months, so starting from a 31st cannot roll past a shorter
		// month; only then is the day set.
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.MONTH, months);
		c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
		return c;
	}

	static String day(int months, int dayOfMonth) {
		return new SimpleDateFormat("yyyyMMdd").format(at(months, dayOfMonth).getTime());
	}

	static String month(int months) {
		return new SimpleDateFormat("yyyy.MM").format(at(months, 1).getTime());
	}

	/** The day cell of a row, "MM/dd\n<weekday>\n". */
	static String label(int months, int dayOfMonth) {
		String[] week = { "日", "一", "二", "三", "四", "五", "六" };
		Calendar c = at(months, dayOfMonth);
		// DAY_OF_WEEK runs from 1 for Sunday, so subtracting 1 indexes week, with 日 at 0.
		return new SimpleDateFormat("MM/dd").format(c.getTime()) + "\n星期" + week[c.get(Calendar.DAY_OF_WEEK) - 1] + "\n";
	}

	static MainActivity calendar(String user) throws Exception {
		MainActivity main = login(user);
		ShellTest.clickMenu(main, "行事历");
		later(600);
		return main;
	}

	static void click(MainActivity main, int id) throws Exception {
		main.findViewById(id).performClick();
		settle();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String text(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The month list's rows as the app binds them. */
	static View[] rows(MainActivity main) {
		ListView list = main.findViewById(R.id.Internal_ACalendar_Fragment_listview_list);
		ListAdapter a = list.getAdapter();
		// Gives an empty array while the list has no adapter yet.
		View[] rows = new View[a == null ? 0 : a.getCount()];
		for (int i = 0; i < rows.length; i++)
			rows[i] = a.getView(i, null, list);
		return rows;
	}

	static String all(MainActivity main) {
		StringBuilder sb = new StringBuilder();
		for (View r : rows(main))
			sb.append(texts(r));
		return sb.toString();
	}

	static boolean shown(View row, int id) {
		return row.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static int color(View row) {
		return ((ColorDrawable) row.findViewById(R.id.internal_acalendarlist_row_rl_item).getBackground()).getColor();
	}

	static int icon(View row) {
		return shadowOf(((ImageView) row.findViewById(R.id.ITN_AClistRow_TitleImg)).getDrawable()).getCreatedFromResId();
	}

	static InternalACalendarInsertFragment editor(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof InternalACalendarInsertFragment) return (InternalACalendarInsertFragment) f;
		return null;
	}

	static void send(View form) throws Exception {
		form.findViewById(R.id.Internal_ACalendarInsert_Fragment_btn_Send).performClick();
		settle();
	}

	static void pickDate(View form, int months, int dayOfMonth) throws Exception {
		form.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_day).performClick();
		Calendar c = at(months, dayOfMonth);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate takes a zero-based month, the same as Calendar.MONTH.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), dayOfMonth);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The member picker opened in the right pane, once its list is built. */
	static ExpandableListView openedMembers(MainActivity main) throws Exception {
		settle();
		later(300);
		ExpandableListView elv = main.findViewById(R.id.expandableListView);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_right) instanceof InternalMembersFragment);
		return elv;
	}

	/** The labels of the ticked children, as the picker draws them. */
	static List<String> ticked(ExpandableListView elv) {
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		List<String> out = new ArrayList<String>();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View child = a.getChildView(g, c, false, null, elv);
				// The picker marks a ticked child by setting its check view selected.
				if (child.findViewById(R.id.expandable_child_check).isSelected()) out.add(text(child, R.id.expandable_child_title));
			}
		return out;
	}

	static void pickMembers(MainActivity main, View form, String name) throws Exception {
		form.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_member).performClick();
		ExpandableListView elv = openedMembers(main);
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		for (int g = 0; g < a.getGroupCount(); g++)
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View child = a.getChildView(g, c, false, null, elv);
				if (text(child, R.id.expandable_child_title).equals(name)) child.performClick();
			}
		main.findViewById(R.id.ITN_Members_Sent).performClick();
		settle();
		// The form shows the first six characters of the name followed by "...".
		assertEquals(name.substring(0, 6) + "...", text(form, R.id.Internal_ACalendarInsert_Fragment_txt_member));
	}

	static void pickColor(MainActivity main, View form, int row) throws Exception {
		form.findViewById(R.id.Internal_ACalendarInsert_Fragment_txt_color).performClick();
		settle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_frame_right) instanceof FilterSelectColorFragment);
		ListView list = main.findViewById(R.id.filterselect_color_lv_list);
		list.performItemClick(null, row, row);
		settle();
		// Row 2 is labelled 一般, and the created entry later shows as 0xFFC8DCFF.
		assertEquals("一般", text(form, R.id.Internal_ACalendarInsert_Fragment_txt_color));
	}
}
