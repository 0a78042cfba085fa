/*
 * Drives the contact-book screens end to end under Robolectric. Each test first seeds server data
 * through BookMethods and Store, then logs in as a teacher, principal, supervisor, parent or
 * read-only family user and clicks through the app's fragments, checking toasts, alert messages,
 * list rows and field values. Shared helpers open a tab, fill its class, date and state filters
 * through the right-pane picker, run the query, and find rows by their text. Store's clock is set
 * by at() or setNow before login, and at login it decides which tab a parent lands on. The static
 * lastPicker and Gallery.file carry state from one call to the next, so pick and choosePicture
 * depend on being called in the order the screens open.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.UIBase.RadioGroup;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.BookMethods;
import stubserver.Store;

/** The contact-book jobs CB1-CB9 (menu 家联本), from login through the app's own screens. */
public class ContactBookTest extends AppTestBase {

	/** CB1: the class note and its picture are saved and shown again on the next load. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cb1ClassNoteWithPictureIsSavedAndLoadedAgain() throws Exception {
		MainActivity main = login("t1");
		EditbookFragment edit = (EditbookFragment) tab(main, "Tedit");
		View v = edit.getView();
		v.findViewById(R.id.editbook_txt_branch).performClick();
		pick(main, "快乐幼儿园 本部");
		v.findViewById(R.id.editbook_txt_class).performClick();
		pick(main, "小一班");
		v.findViewById(R.id.editbook_btn_save).performClick();
		// Branch and class are already picked but the content is still empty, so save must be
		// refused with this toast; the content is filled in only after this check.
		assertEquals("请填写家长配合事项!", ShadowToast.getTextOfLatestToast());
		((TextView) v.findViewById(R.id.editbook_txt_content)).setText("明天请带水壶");
		// A 40 x 20 picture gives a width-to-height ratio of 2.0, which is what the final check
		// expects after the reload.
		choosePicture(edit, 40, 20);
		v.findViewById(R.id.editbook_btn_save).performClick();
		settle();
		assertEquals("保存成功！", alertText());

		// Logging in again, even as the same teacher, means the note and picture shown next must
		// come back from the server rather than from the screen just used.
		main = relogin(main, "t1");
		v = tab(main, "Tedit").getView();
		// a picture that fails to load once is fetched again on the next pick, not kept empty
		String picture = Store.table("classnotes").get(0).getString("PICTURE");
		// The picture's bytes are kept here so they can be put back once the failed load has
		// happened.
		byte[] file = Store.file(picture);
		Store.putFile(picture, null);
		v.findViewById(R.id.editbook_txt_class).performClick();
		pick(main, "小一班");
		// The bytes are restored before the second pick, so only that pick can show a picture, and
		// it proves the first failure was not cached.
		Store.putFile(picture, file);
		v.findViewById(R.id.editbook_txt_class).performClick();
		pick(main, "小一班");
		final ImageView iv = v.findViewById(R.id.editbook_iv_image);
		// The bitmap arrives after the pick returns, so the test polls until a non-null bitmap is
		// shown instead of asserting at once.
		waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) iv.getDrawable()).getBitmap() != null);
		assertEquals("明天请带水壶", ((TextView) v.findViewById(R.id.editbook_txt_content)).getText().toString());
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		// 40 / 20 = 2.0; the 0.1 tolerance lets the shown bitmap be scaled as long as its shape is
		// kept.
		assertEquals(2.0, shown.getWidth() / (double) shown.getHeight(), 0.1);
	}

	/** CB2: a child's daily record filled from the edit button is saved, and opens again from the send list. */
	@Test
	public void cb2ChildsRecordIsFilledSubmittedAndOpensAgain() throws Exception {
		MainActivity main = login("t1");
		View edit = tab(main, "Tedit").getView();
		edit.findViewById(R.id.editbook_txt_class).performClick();
		pick(main, "小一班");
		// The edit button opens StudbookFragment over the tabs, and top() finds that newest page.
		edit.findViewById(R.id.editbook_btn_edit).performClick();
		View stud = top(main, StudbookFragment.class).getView();
		stud.findViewById(R.id.studbook_txt_stud).performClick();
		pick(main, "王小明");
		// Radio buttons are found by their tag strings, and GetSelectTag later returns the same
		// tag, so "2" and "1" here are the values checked after the record is reopened.
		stud.findViewById(R.id.studbook_rg_12).findViewWithTag("2").performClick();
		stud.findViewById(R.id.studbook_rg_24).findViewWithTag("1").performClick();
		stud.findViewById(R.id.studbook_btn_can1).performClick();
		pick(main, "入园时有些哭闹，很快就平静了");
		stud.findViewById(R.id.studbook_txt_time1).performClick();
		// Tapping the time field leaves a TimePickerDialog as the newest dialog; it is set to
		// 12:30 and confirmed with its positive button.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(12, 30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		((TextView) stud.findViewById(R.id.studbook_txt_count)).setText("2");
		((TextView) stud.findViewById(R.id.studbook_txt_can6)).setText("今天学会了折纸");
		stud.findViewById(R.id.studbook_btn_ok).performClick();
		settle();
		assertEquals("提交成功!", alertText());

		// CB3's row edit button opens the saved record (state 1, the child fixed)
		View row = sendList(main, "", "王小明");
		assertEquals("未发送", ((TextView) row.findViewById(R.id.sendbook_row_tv_state)).getText().toString());
		row.findViewById(R.id.sendbook_row_btn_edit).performClick();
		settle();
		stud = top(main, StudbookFragment.class).getView();
		assertEquals("王小明", ((TextView) stud.findViewById(R.id.studbook_txt_stud)).getText().toString());
		assertEquals("2", ((RadioGroup) stud.findViewById(R.id.studbook_rg_12)).GetSelectTag());
		assertEquals("1", ((RadioGroup) stud.findViewById(R.id.studbook_rg_24)).GetSelectTag());
		// The four fields are joined by newlines: the picked phrase, the time shown as "1、12:30"
		// (the first entry, holding the 12:30 set above), the count 2, and the note.
		assertEquals("入园时有些哭闹，很快就平静了\n1、12:30\n2\n今天学会了折纸",
				text(stud, R.id.studbook_txt_can1) + "\n" + text(stud, R.id.studbook_txt_time1) + "\n"
						+ text(stud, R.id.studbook_txt_count) + "\n" + text(stud, R.id.studbook_txt_can6));
	}

	/** CB3: unsent records are listed by state, ticked and sent; the list then shows them sent. */
	@Test
	public void cb3TickedRecordsAreSent() throws Exception {
		// Two unsent records, one for each child of class 01/01. Only the first child's row gets
		// ticked below.
		record("S0101", "SP_TEXT-a", false);
		record("S0102", "SP_TEXT-b", false);
		MainActivity main = login("t1");
		View row = sendList(main, "未发送", "王小明");
		TextView state = row.findViewById(R.id.sendbook_row_tv_state);
		assertEquals("未发送", state.getText().toString());
		// The unsent state is drawn in the app's red.
		assertEquals(main.getResources().getColor(R.color.red), state.getCurrentTextColor());
		row.findViewById(R.id.sendbook_row_cb_user).performClick();
		View send = tab(main, "Tsend").getView();
		send.findViewById(R.id.sendbook_btn_send).performClick();
		settle();
		assertEquals("提交成功!", alertText());
		// the list is asked again with the same state: only the unticked child is left unsent
		ListView lv = send.findViewById(R.id.sendbook_listview);
		// The reload keeps the unsent filter, so the unticked second child stays listed and the
		// sent one drops out.
		assertTrue(texts(lv).contains("李小华"));
		assertTrue(!texts(lv).contains("王小明"));
		send.findViewById(R.id.sendbook_txt_state).performClick();
		pick(main, "已上传");
		send.findViewById(R.id.sendbook_btn_query).performClick();
		settle();
		row = row(lv, "王小明");
		assertEquals("已上传", text(row, R.id.sendbook_row_tv_state));
		// Once uploaded, a row's checkbox is disabled, so it can no longer be ticked.
		assertTrue(!row.findViewById(R.id.sendbook_row_cb_user).isEnabled());
	}

	/** CB4: the teacher sees the parents' sign-off of a day; tapping a row opens it and marks it read. */
	@Test
	public void cb4TeacherReadsSignOffsAndTapMarksRead() throws Exception {
		record("S0101", "SP_TEXT-a", true);
		// The sign-off carries signature "1". The row text asserted next shows which label that
		// signature produces.
		signed("S0101", "谢谢老师", "1");
		MainActivity main = login("t1");
		ListView lv = teacherList(main);
		View row = row(lv, "王小明");
		assertTrue(texts(row).contains("父母签阅\n王小明\n家长交代事项:谢谢老师"));
		// An alpha of 0 is the unread look of the row background; after the tap the same image is
		// expected at 255.
		assertEquals(0, ((ImageView) row.findViewById(R.id.replybook_row_bg)).getImageAlpha());
		tapRow(lv, "王小明");
		View detail = top(main, ReplyBookDetailFragment.class).getView();
		assertEquals("王小明", text(detail, R.id.replybook_detail_name));
		// On the teacher's detail page the sign-off send button is gone.
		assertEquals(View.GONE, detail.findViewById(R.id.replybook_detail_sent).getVisibility());
		// the list is asked again: the row now shows as read by the teacher
		assertEquals(255, ((ImageView) row(lv, "王小明").findViewById(R.id.replybook_row_bg)).getImageAlpha());
	}

	/** CB5: the principal lists sent records by date range and state, and marks them read by tap and by the mark button. */
	@Test
	public void cb5LeaderMarksRecordsRead() throws Exception {
		record("S0101", "SP_TEXT-a", true);
		record("S0102", "SP_TEXT-b", true);
		// logged in yesterday after the cut-off hour: today's sent records show from the first query
		Calendar evening = Calendar.getInstance();
		evening.add(Calendar.DAY_OF_MONTH, -1);
		evening.set(Calendar.HOUR_OF_DAY, 18);
		// The clock is set before login because the principal's first query range depends on the
		// logged-in time.
		Store.setNow(evening);
		MainActivity main = login("a1");
		ListView lv = leaderList(main, "未读取");
		assertTrue(texts(row(lv, "王小明")).contains("填写老师:王老师"));
		// row() throws when no row matches, so this call alone asserts that the second child is
		// listed.
		row(lv, "李小华");
		// a tap on the filter header opens no record
		lv.performItemClick(null, 0, 0);
		tapRow(lv, "王小明");
		assertEquals("王小明", text(top(main, ReplyBookDetailFragment.class).getView(), R.id.replybook_detail_name));
		// reloaded with the same state: the tapped one is read
		assertTrue(!texts(lv).contains("王小明"));
		View v = tab(main, "Dreply_leader").getView();
		// Select-all and mark act on every row still listed as unread; only the second child's
		// record is left after the tap above.
		v.findViewById(R.id.replybook_btn_selectall).performClick();
		v.findViewById(R.id.replybook_leader_mark).performClick();
		settle();
		// With nothing left unread, the reload under the same state finds no record, and the
		// screen reports that with this toast.
		assertEquals("查无此资料", ShadowToast.getTextOfLatestToast());
		v.findViewById(R.id.replybook_txt_state).performClick();
		pick(main, "已读取");
		v.findViewById(R.id.replybook_btn_query).performClick();
		settle();
		// Both children now appear under the read state, one marked by the tap and one by the mark
		// button.
		row(lv, "王小明");
		row(lv, "李小华");
		// a class picked in one branch is not sent with another
		v.findViewById(R.id.replybook_txt_branch).performClick();
		pick(main, "快乐幼儿园 分部");
		v.findViewById(R.id.replybook_btn_query).performClick();
		assertEquals("请选择班级!", ShadowToast.getTextOfLatestToast());
	}

	/** CB6: after the cut-off hour the parent reads today's record and signs it; the teacher's list shows the sign-off. */
	@Test
	public void cb6ParentSignsTodaysRecordAndTheTeacherSeesIt() throws Exception {
		// sData holds KEY-value pairs joined by "|". SP_EMOTION-2 makes the radio group show tag
		// "2", and TEXT- fills the note field, as the assertions below check.
		record("S0101", "SP_EMOTION-2|TEXT-今天学会了折纸", true);
		classNote("明天请带水壶");
		// At 18:05 the parent's today tab shows the day's record ready to sign.
		at(18);
		MainActivity main = login("p1");
		View today = tab(main, "Pedit").getView();
		// The record fills the tab after it is shown, so the test waits for the note text before
		// reading other fields.
		waitUntil(() -> text(today, R.id.studbook_txt_can6).equals("今天学会了折纸"));
		assertEquals("明天请带水壶", text(today, R.id.todaybook_teachnote));
		assertEquals("2", ((RadioGroup) today.findViewById(R.id.studbook_rg_12)).GetSelectTag());
		today.findViewById(R.id.todaybook_rg_61).findViewWithTag("1").performClick();
		today.findViewById(R.id.todaybook_rg_62).findViewWithTag("2").performClick();
		((TextView) today.findViewById(R.id.todaybook_txt_can7)).setText("收到，谢谢");
		today.findViewById(R.id.todaybook_btn_ok).performClick();
		settle();
		assertEquals("保存成功！", alertText());

		// Logging in as the teacher shows the sign-off from the other side; the label in the row
		// follows the tags picked above.
		main = relogin(main, "t1");
		assertTrue(texts(row(teacherList(main), "王小明")).contains("其他长辈签阅\n王小明\n家长交代事项:收到，谢谢"));
	}

	/** CB7: before the cut-off the parent lands on the history tab and lists the child's sent records of a date range. */
	@Test
	public void cb7ParentListsHistoryByDateRange() throws Exception {
		// Records from today, one day ago and five days ago for the parent's child, plus one for
		// the other child. A yesterday-to-today query lists exactly two of them.
		record("S0101", 0, "SP_TEXT-a|DIET_TEXT-b|TM_AMOUNT-c|AS_TEXT-d|NAP_TEXT-e|TEXT-f", true);
		record("S0101", 1, "SP_TEXT-x", true);
		record("S0101", 5, "SP_TEXT-old", true);
		record("S0102", 0, "SP_TEXT-y", true);
		classNote("明天请带水壶");
		// At 10:05, before the cut-off, the parent is expected to land on the history tab rather
		// than today's record.
		at(10);
		MainActivity main = login("p1");
		assertEquals("Psend", ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
		ListView lv = history(main);
		// Header views are subtracted, so the count is data rows only: today's and yesterday's
		// records.
		assertEquals(2, lv.getCount() - lv.getHeaderViewsCount());
		assertTrue(texts(row(lv, "明天请带水壶")).endsWith("王小明\n老師交办事项:明天请带水壶\n特殊行为：请奌擊进入查看\n"));
		// Only today's record has a class note, so yesterday's row shows 无 for the note.
		assertTrue(texts(row(lv, "老師交办事项:无")).endsWith("王小明\n老師交办事项:无\n特殊行为：无\n"));
	}

	/** CB8: the parent opens a record from the history, signs it, and sees the sign-off when opening it again. */
	@Test
	public void cb8ParentSignsARecordFromItsDetail() throws Exception {
		// The record is dated one day ago, which falls inside the history tab's yesterday-to-today
		// range.
		record("S0101", 1, "SP_EMOTION-1|TEXT-画了一只小猫", true);
		MainActivity main = login("p1");
		ListView lv = history(main);
		tapRow(lv, "王小明");
		View d = top(main, ReplyBookDetailFragment.class).getView();
		// The detail page shows the child's name, school, class and the TEXT- part of sData.
		assertEquals("王小明\n快乐幼儿园 本部\n小一班\n画了一只小猫", text(d, R.id.replybook_detail_name) + "\n"
				+ text(d, R.id.replybook_detail_school) + "\n" + text(d, R.id.replybook_detail_class) + "\n" + text(d, R.id.studbook_txt_can6));
		d.findViewById(R.id.family_accout_rg_1).findViewWithTag("1").performClick();
		d.findViewById(R.id.family_accout_rg_2).findViewWithTag("1").performClick();
		((TextView) d.findViewById(R.id.family_accout_txt_1)).setText("猫画得很好");
		d.findViewById(R.id.replybook_detail_sent).performClick();
		settle();
		assertEquals("保存成功！", alertText());
		// the page closes and the list is asked again; the record opens with its sign-off
		assertTrue(main.getSupportFragmentManager().getFragments().stream().noneMatch(f -> f instanceof ReplyBookDetailFragment));
		tapRow(lv, "王小明");
		d = top(main, ReplyBookDetailFragment.class).getView();
		// Reopening reads the sign-off back, so the picked tag and the note must survive the round
		// trip.
		assertEquals("1", ((RadioGroup) d.findViewById(R.id.family_accout_rg_2)).GetSelectTag());
		assertEquals("猫画得很好", text(d, R.id.family_accout_txt_1));
	}

	/** CB9: the record's picture opens full screen and is saved to the device's gallery. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cb9PictureOpensFullScreenAndIsSavedToTheGallery() throws Exception {
		record("S0101", "TEXT-a", true);
		// classNote stores a 40 x 20 picture, so that is the size expected on screen and in the
		// saved file.
		classNote("明天请带水壶");
		at(18);
		MainActivity main = login("p1");
		View today = tab(main, "Pedit").getView();
		final ImageView photo = today.findViewById(R.id.todaybook_photo);
		waitUntil(() -> photo.getDrawable() != null);
		photo.performClick();
		// Tapping the photo opens WebViewFragment over the tabs, and its image view shows the
		// picture full size.
		View web = top(main, WebViewFragment.class).getView();
		final ImageView img = web.findViewById(R.id.img);
		waitUntil(() -> img.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
		// The provider is registered under authority "media" with a fresh temp file, so the
		// gallery save writes there and the file can be read back.
		Gallery.file = File.createTempFile("gallery", ".jpg");
		Robolectric.setupContentProvider(Gallery.class, "media");
		web.findViewById(R.id.WebView_Save).performClick();
		assertEquals("确定保存图片吗？", alertText());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "保存成功！".equals(alertText()));
		// Reading the file back as 40 x 20 shows that the whole picture reached the gallery file.
		java.awt.image.BufferedImage saved = javax.imageio.ImageIO.read(Gallery.file);
		assertEquals(40, saved.getWidth());
		assertEquals(20, saved.getHeight());
	}

	/** CB5 for the supervisor: her marks are her own (Set_SuperviseReadStatus), the principal's do not count for her. */
	@Test
	public void cb5SupervisorMarksAreHerOwn() throws Exception {
		record("S0101", "SP_TEXT-a", true);
		Map<String, String> p = new HashMap<String, String>();
		p.put("School_NO", "01");
		p.put("Class_NO", "01");
		p.put("Date", Store.today());
		p.put("Student_ID", "S0101");
		p.put("President_ID", "a1");
		// The principal a1 marks the record read directly on the server before the supervisor b1
		// logs in.
		new BookMethods().Set_PresidentReadStatus(p);
		MainActivity main = login("b1");
		ListView lv = leaderList(main, "未读取");
		// The record still lists as unread for b1, which tapRow proves by finding its row; the tap
		// then ends with the toast checked next.
		tapRow(lv, "王小明");
		assertEquals("查无此资料", ShadowToast.getTextOfLatestToast());
	}

	/** CB6 for the read-only family login: today's record shows, but it cannot be signed. */
	@Test
	public void cb6FamilyReadOnlyLoginCannotSign() throws Exception {
		record("S0101", "TEXT-今天学会了折纸", true);
		at(18);
		// s1 is the read-only family login. It sees the same record as a parent but gets no sign
		// controls.
		MainActivity main = login("s1");
		View today = tab(main, "Pedit").getView();
		waitUntil(() -> text(today, R.id.studbook_txt_can6).equals("今天学会了折纸"));
		// The sign button is hidden, and the signature radio and note field are disabled rather
		// than hidden.
		assertEquals(View.GONE, today.findViewById(R.id.todaybook_btn_ok).getVisibility());
		assertTrue(!today.findViewById(R.id.todaybook_rg_61).findViewWithTag("1").isEnabled());
		assertTrue(!today.findViewById(R.id.todaybook_txt_can7).isEnabled());
	}

	// ---- helpers ----

	static Fragment tab(MainActivity main, String tag) throws Exception {
		// settle() runs before the lookup so a tab just switched to can be found by its tag. A
		// missing tab fails with the tag in the message.
		settle();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no tab " + tag, f);
		return f;
	}

	/** Logs out through the side menu and logs in as another user. */
	static MainActivity relogin(MainActivity main, String user) throws Exception {
		// Logout goes through the side menu the way a user would, before the new login.
		ShellTest.clickMenu(main, "登出");
		return login(user);
	}

	/**
	 * A record of today for a child of class 01/01, saved (and sent) by teacher t1 through the
	 * server's own methods, the ones the teacher's screens call (CB2, CB3).
	 */
	static void record(String child, String sData, boolean sent) throws Exception {
		record(child, 0, sData, sent);
	}

	static void record(String child, int daysAgo, String sData, boolean sent) throws Exception {
		// The date comes from Store.now() rather than the device clock, so records follow the
		// server time. For example, daysAgo 1 gives the previous server day as an eight-digit
		// yyyyMMdd string.
		Calendar day = Store.now();
		day.add(Calendar.DAY_OF_MONTH, -daysAgo);
		Map<String, String> p = new HashMap<String, String>();
		p.put("School_NO", "01");
		// Both spellings of the class key carry "01", so a server method reading either one finds
		// the class.
		p.put("Class_No", "01");
		p.put("Class_NO", "01");
		p.put("Date", new java.text.SimpleDateFormat("yyyyMMdd").format(day.getTime()));
		p.put("Student_ID", child);
		p.put("sData", sData);
		p.put("CreateUser", "t1");
		p.put("Status", "1");
		p.put("Teacher_ID", "t1");
		new BookMethods().Set_StudentEdit(p);
		// The same map is passed to Set_SendStatus, so the send marks exactly the record just
		// saved.
		if (sent) new BookMethods().Set_SendStatus(p);
	}

	/** A parent's sign-off of today's record, through the server's method (CB6, CB8). */
	static void signed(String child, String note, String signature) throws Exception {
		Map<String, String> p = new HashMap<String, String>();
		p.put("School_NO", "01");
		p.put("Class_NO", "01");
		p.put("Date", Store.today());
		p.put("Student_ID", child);
		p.put("Note", note);
		p.put("Signature", signature);
		p.put("ParentReadStatus", "1");
		p.put("Parent_ID", child);
		new BookMethods().Set_ParentReadStatus(p);
	}

	/** The teacher's sign-off tab (CB4): class 小一班, today, queried. */
	static ListView teacherList(MainActivity main) throws Exception {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Child 2 of the tab widget is the third tab, which for a teacher is Treply_teacher.
		tabs.getTabWidget().getChildAt(2).performClick();
		View v = tab(main, "Treply_teacher").getView();
		v.findViewById(R.id.replybook_txt_class).performClick();
		pick(main, "小一班");
		// daysAgo 0 is today, so only today's sign-offs are queried.
		date(v.findViewById(R.id.replybook_txt_date), 0);
		v.findViewById(R.id.replybook_btn_query).performClick();
		settle();
		return v.findViewById(R.id.replybook_listview);
	}

	/** Taps a date view and sets its picker to daysAgo days before today. */
	static void date(View v, int daysAgo) throws Exception {
		v.performClick();
		// This date comes from the device clock, not Store's clock.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, like DatePickerDialog.updateDate, so the month passes
		// through unchanged.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	static void tapRow(ListView lv, String name) throws Exception {
		// The search starts after the header views. Each row is built fresh with a null
		// convertView, so its texts reflect the adapter's current data.
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (texts(r).contains(name)) {
				// Position and id are both i. The first matching row is clicked, and with no match
				// the method throws.
				lv.performItemClick(r, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Today's class note of class 01/01 with a 40 x 20 picture, through the server (CB1's upload and Set_ClassNote). */
	static void classNote(String note) throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// The picture is an all-black 40 x 20 PNG held in memory, then stored under
		// upload/note.png; the note itself refers to it only by file name.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
		Store.putFile("upload/note.png", png.toByteArray());
		Map<String, String> p = new HashMap<String, String>();
		p.put("School_NO", "01");
		p.put("Class_No", "01");
		p.put("Date", Store.today());
		p.put("Note", note);
		p.put("Picture", "note.png");
		p.put("Teacher_ID", "t1");
		new BookMethods().Set_ClassNote(p);
	}

	/** The server's clock at hour h of today. */
	static void at(int h) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, h);
		// The minute is fixed at 5, so at(18) gives 18:05 today, just past the hour.
		c.set(Calendar.MINUTE, 5);
		Store.setNow(c);
	}

	/** The parent's history tab (CB7): yesterday to today, queried. */
	static ListView history(MainActivity main) throws Exception {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Child 1 of the tab widget is the parent's history tab, Psend.
		tabs.getTabWidget().getChildAt(1).performClick();
		View v = tab(main, "Psend").getView();
		// The range starts one day ago and ends today, so records older than yesterday are left
		// out.
		date(v.findViewById(R.id.lookbook_txt_st), 1);
		date(v.findViewById(R.id.lookbook_txt_end), 0);
		v.findViewById(R.id.lookbook_btn_query).performClick();
		settle();
		return v.findViewById(R.id.lookbook_listview);
	}

	/** The leader's review tab (CB5): class 小一班, yesterday to today, the given read state, queried. */
	static ListView leaderList(MainActivity main, String state) throws Exception {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		// Child 2 is the leader's review tab, Dreply_leader, for both the principal and the
		// supervisor.
		tabs.getTabWidget().getChildAt(2).performClick();
		View v = tab(main, "Dreply_leader").getView();
		v.findViewById(R.id.replybook_txt_class).performClick();
		pick(main, "小一班");
		date(v.findViewById(R.id.replybook_txt_st), 1);
		date(v.findViewById(R.id.replybook_txt_end), 0);
		v.findViewById(R.id.replybook_txt_state).performClick();
		pick(main, state);
		v.findViewById(R.id.replybook_btn_query).performClick();
		settle();
		return v.findViewById(R.id.replybook_leader_listview);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The newest page of the given class opened over the tabs (OpenBottom). */
	static <T extends Fragment> T top(MainActivity main, Class<T> c) throws Exception {
		settle();
		List<Fragment> all = main.getSupportFragmentManager().getFragments();
		// The walk starts at the end of the fragment list, so when several pages of that class are
		// open, the latest one is returned.
		for (int i = all.size() - 1; i >= 0; i--)
			if (c.isInstance(all.get(i))) return c.cast(all.get(i));
		throw new AssertionError("no page " + c.getSimpleName());
	}

	/** The row of a list (past its header) whose texts contain name. */
	static View row(ListView lv, String name) {
		for (int i = lv.getHeaderViewsCount(); i < lv.getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			if (texts(r).contains(name)) return r;
		}
		// On failure the message lists every text in the list, showing what was there instead.
		throw new AssertionError("no row " + name + " in\n" + texts(lv));
	}

	/** The send tab (CB3): class 小一班, state filter (a state's name, or "" to keep 全部), queried; the row of name. */
	static View sendList(MainActivity main, String state, String name) throws Exception {
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.getTabWidget().getChildAt(1).performClick();
		View send = tab(main, "Tsend").getView();
		send.findViewById(R.id.sendbook_txt_class).performClick();
		pick(main, "小一班");
		// An empty state skips the state picker entirely, so its default stays selected.
		if (!state.equals("")) {
			send.findViewById(R.id.sendbook_txt_state).performClick();
			pick(main, state);
		}
		send.findViewById(R.id.sendbook_btn_query).performClick();
		settle();
		return row((ListView) send.findViewById(R.id.sendbook_listview), name);
	}

	/**
	 * Remembers the picker last tapped, so the next pick waits for a new picker instead of reusing
	 * one still attached to the right pane. Being static, it persists from one test to the next.
	 */
	static FilterSelectFragment lastPicker;

	/** Taps the row of the right-pane picker that shows desc, once its rows are loaded. */
	static void pick(MainActivity main, String desc) throws Exception {
		// One-element arrays carry results out of the lambda, because locals used inside it must
		// be effectively final.
		final int[] at = { -1 };
		final FilterSelectFragment[] f = new FilterSelectFragment[1];
		waitUntil(() -> {
			Fragment p = main.getSupportFragmentManager().findFragmentById(R.id.main_frame_right);
			if (!(p instanceof FilterSelectFragment) || p == lastPicker || p.getView() == null) return false;
			f[0] = (FilterSelectFragment) p;
			ListView lv = p.getView().findViewById(R.id.filterselect_lv_list);
			for (int i = 0; i < lv.getCount(); i++)
				if (desc.equals(((FilterSelectFragment.FilterData) lv.getItemAtPosition(i)).getDesc())) at[0] = i;
			return at[0] >= 0;
		});
		lastPicker = f[0];
		ListView lv = f[0].getView().findViewById(R.id.filterselect_lv_list);
		// The row view is built from the adapter and passed along with its position as both
		// position and id.
		lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
		settle();
	}

	/** The message of the newest alert (progress dialogs left out). */
	static String alertText() {
		// Dialogs are scanned newest first. ProgressDialog is a subclass of AlertDialog, so it is
		// excluded explicitly. When no alert is shown, the result is null.
		List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--)
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof android.app.ProgressDialog))
				return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
		return null;
	}

	/**
	 * The gallery's answer to the picker: a w x h PNG file on the device, listed by a stand-in
	 * media provider (authority "media", below) that the app's cursor query and thumbnail load read.
	 */
	static void choosePicture(Fragment f, int w, int h) throws Exception {
		// A w x h black PNG is written to a temp file, and the provider then serves it as the
		// picked picture.
		File png = File.createTempFile("pic", ".png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", png);
		Gallery.file = png;
		Robolectric.setupContentProvider(Gallery.class, "media");
		// The result uses request code 1 and a media uri ending in 7, matching the _id of the
		// single row the provider returns.
		f.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		settle();
	}

	/** The device's media store: one picture to pick (CB1), and the file a picture saved to the gallery is written to (CB9). */
	public static class Gallery extends ContentProvider {
		/**
		 * Static because Robolectric creates the provider instance. It must be set before the
		 * provider is registered and queried.
		 */
		static File file;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			// Every query gets one row with _id 7 and _data pointing at file, whatever the uri,
			// projection or selection.
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			c.addRow(new Object[] { 7, file.getPath() });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// The mode string is parsed, so the same file can be opened for reading or for
				// writing. Any failure is rethrown as a RuntimeException.
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		/** A picture saved to the gallery: its bytes go to file. */
		public Uri insert(Uri uri, ContentValues v) {
			// Every insert returns the same uri with id 8. openFile ignores the uri, so a later
			// open of it reaches file.
			return Uri.parse("content://media/external/images/media/8");
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
