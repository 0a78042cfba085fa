/*
 * Robolectric tests of the album screen: paging, pull-to-refresh, opening an album, creating,
 * editing and deleting. Each test seeds Store, logs in through AppTestBase and opens the menu with
 * openAlbums. Tests then act on rows bound fresh through the adapter's getView. Helpers wrap
 * multi-step flows such as picking device photos or classes and removing a photo row. Each helper
 * ends with settle, so server answers are handled before the next assertion. devicePhotos and
 * Media place real PNG files behind the MediaStore authority, so the app's picker lists them.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.melvovan.Contact2.view.XListView;

import stubserver.Store;

/** PH1-PH4: the albums of menu 电子相簿, from login against the stand-in server. */
public class AlbumTest extends AppTestBase {

	@Test
	public void albumListLoadsMorePagesAndRefreshes() throws Exception {
		// 45 albums of t2 to class 01 (too slow to make through the editor), plus the seeded one of a1.
		for (int i = 10; i < 55; i++) {
			Store.table("albums").add(new JSONObject().put("C_KEY", "7" + i).put("ENTRY_ID", "t2").put("SCHOOL_NO", "01")
					.put("TITLE", "相簿" + i).put("PHOTO_MAX", "20").put("ENTRY_DATE", "20250101").put("ENTRY_TIME", "10" + i + "00"));
			Store.table("album_classes").add(new JSONObject().put("C_KEY", "7" + i).put("SCHOOL_NO", "01").put("CLASS_NO", "01"));
		}
		MainActivity main = login("t1");
		XListView list = openAlbums(main);
		// the pull-down header is hidden at rest
		assertEquals(0, list.getChildAt(0).getHeight());
		assertEquals(20, titles(list).size());
		assertEquals("相簿54", titles(list).get(0));
		tapMore(list);
		tapMore(list);
		List<String> all = titles(list);
		// Pages of 20, 20 and 6 make 46. The HashSet size checks that no page was appended twice.
		assertEquals(46, all.size());
		assertEquals(46, new java.util.HashSet<String>(all).size());
		assertEquals("开学典礼", all.get(45));
		// After the short last page the footer content is gone, meaning the app turned pull-load
		// off.
		assertEquals(View.GONE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		// Another's album shows no edit or delete.
		View row = list.getAdapter().getView(46, null, list);
		assertEquals(View.INVISIBLE, row.findViewById(R.id.internal_photolist_row_btn_Delete).getVisibility());

		// A pull down on the list asks for the first page again.
		Store.table("albums").add(new JSONObject().put("C_KEY", "799").put("ENTRY_ID", "t1").put("SCHOOL_NO", "01")
				.put("TITLE", "新相簿").put("ENTRY_DATE", "20990101").put("ENTRY_TIME", "000000"));
		// Puts the header row first, so XListView treats the coming moves as a header pull.
		list.setSelection(0);
		settle();
		// A 500 px pull adds about 270 px to the header, enough to pass its full height on release
		// and fire onRefresh.
		pull(list);
		assertEquals("新相簿", titles(list).get(0));
		// A refresh replaces the list with the first page only, so it is back to 20 rows.
		assertEquals(20, titles(list).size());
	}

	@Test
	public void albumShowsItsPhotos() throws Exception {
		MainActivity main = login("p1");
		XListView list = openAlbums(main);
		// Position 1 is the first album, because the header takes position 0.
		list.performItemClick(null, 1, 1);
		settle();
		InternalPhotoItemFragment item = fragment(main, InternalPhotoItemFragment.class);
		assertEquals("开学典礼", ((TextView) item.getView().findViewById(R.id.internal_photoItem_fragment_txt_Title)).getText());
		assertEquals("升旗仪式\n小朋友合影\n", photos(item));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void createAlbumUploadsPickedPhotos() throws Exception {
		devicePhotos("red", "blue", "green");
		// The list's row hands its PHOTO_MAX to the form.
		Store.find("albums", "C_KEY", "900").put("PHOTO_MAX", "2");
		MainActivity main = login("t1");
		XListView list = openAlbums(main);
		main.findViewById(R.id.internal_photo_fragment_btn_Insert).performClick();
		settle();
		InternalPhotoInsertFragment ins = fragment(main, InternalPhotoInsertFragment.class);
		View form = ins.getView();
		// Sending is refused until classes, a name and a photo are given.
		send(form, "请选择成员!");
		form.findViewById(R.id.internal_photoInsert_fragment_txt_member).performClick();
		pickFirstClass(main);
		assertEquals("小一班", text(form, R.id.internal_photoInsert_fragment_txt_member));
		send(form, "请输入相簿名称!");
		((EditText) form.findViewById(R.id.internal_photoInsert_fragment_etxt_photoName)).setText("春游");
		send(form, "请选择照片!");

		// Three picked with a limit of 2 keep the first two.
		assertEquals(3, pick(main, form, 0, 1, 2));
		assertEquals("最多支持2张!", ShadowToast.getTextOfLatestToast());
		assertEquals("已选2张", text(form, R.id.internal_photoInsert_fragment_txt_count));
		shows(form, 0, "red");
		// A removed picture can be picked again.
		remove(form, 1);
		assertEquals("已选1张", text(form, R.id.internal_photoInsert_fragment_txt_count));
		pick(main, form, 1);
		assertEquals("已选2张", text(form, R.id.internal_photoInsert_fragment_txt_count));
		shows(form, 1, "blue");
		note(form, 0, "出发");
		note(form, 1, "野餐");

		form.findViewById(R.id.internal_photoInsert_fragment_btn_Send).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// In this confirm dialog the negative button is the one that goes on to send; the form
		// closes once the upload is done.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> fragment(main, InternalPhotoInsertFragment.class) == null);
		settle();
		assertEquals("春游", titles(list).get(0));
		list.performItemClick(null, 1, 1);
		settle();
		InternalPhotoItemFragment item = fragment(main, InternalPhotoItemFragment.class);
		assertEquals("出发\n野餐\n", photos(item));
	}

	@Test
	public void editAlbumKeepsStoredPhotosAndAddsNew() throws Exception {
		devicePhotos("orange");
		MainActivity main = login("a1");
		XListView list = openAlbums(main);
		// The edit form opens after a delay, so later(600) moves the clock past it before the form
		// is read.
		list.getAdapter().getView(1, null, list).findViewById(R.id.internal_photolist_row_btn_Edit).performClick();
		later(600);
		InternalPhotoInsertFragment ins = fragment(main, InternalPhotoInsertFragment.class);
		View form = ins.getView();
		assertEquals("开学典礼", text(form, R.id.internal_photoInsert_fragment_etxt_photoName));
		assertEquals("已选2张", text(form, R.id.internal_photoInsert_fragment_txt_count));
		// Drop the first stored photo, add one from the device.
		remove(form, 0);
		pick(main, form, 0);
		note(form, 1, "新照片");
		((EditText) form.findViewById(R.id.internal_photoInsert_fragment_etxt_photoName)).setText("开学典礼二");
		// a save that fails (the album is gone on the server) is told, and the form stays to send again
		JSONObject album = Store.find("albums", "TITLE", "开学典礼");
		Store.table("albums").remove(album);
		form.findViewById(R.id.internal_photoInsert_fragment_btn_Send).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> "发送失败!".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ins.isAdded());
		Store.table("albums").add(album);
		form.findViewById(R.id.internal_photoInsert_fragment_btn_Send).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil(() -> fragment(main, InternalPhotoInsertFragment.class) == null);
		settle();
		// The edited album replaces the old row rather than adding one, so a1 still sees one
		// album.
		assertEquals(1, titles(list).size());
		assertEquals("开学典礼二", titles(list).get(0));
		list.performItemClick(null, 1, 1);
		settle();
		assertEquals("小朋友合影\n新照片\n", photos(fragment(main, InternalPhotoItemFragment.class)));
		// After the edit the row's buttons still answer.
		list.getAdapter().getView(1, null, list).findViewById(R.id.internal_photolist_row_btn_Delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		assertEquals("确定删除电子相册？", shadowOf(ask).getMessage().toString());
	}

	@Test
	public void deleteAlbumAfterConfirm() throws Exception {
		MainActivity main = login("a1");
		XListView list = openAlbums(main);
		View row = list.getAdapter().getView(1, null, list);
		row.findViewById(R.id.internal_photolist_row_btn_Delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确定删除电子相册？", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle();
		// Here the negative button cancels, so the album is still listed.
		assertEquals(1, titles(list).size());
		// Reuses the row bound before the cancel; its delete button still acts on that album.
		row.findViewById(R.id.internal_photolist_row_btn_Delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// An empty list shows the toast 查无资料.
		assertEquals("查无资料", ShadowToast.getTextOfLatestToast());
		assertEquals(0, titles(list).size());
	}

	// ---- helpers ----

	static XListView openAlbums(MainActivity main) throws Exception {
		ShellTest.clickMenu(main, "电子相簿");
		// The list loads after a delay, so the clock is moved 600 ms forward before settling.
		later(600);
		return main.findViewById(R.id.internal_photo_fragment_listview_list);
	}

	/**
	 * Header and footer positions return no JSONObject from getItem, so only album rows are
	 * counted.
	 */
	static List<String> titles(XListView list) {
		List<String> out = new ArrayList<String>();
		Adapter a = list.getAdapter();
		for (int i = 0; i < a.getCount(); i++)
			if (a.getItem(i) instanceof JSONObject) out.add(((JSONObject) a.getItem(i)).optString("TITLE"));
		return out;
	}

	static View footer(XListView list) {
		// The footer was added after the header and holds the last adapter position.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	static void tapMore(XListView list) throws Exception {
		assertEquals(View.VISIBLE, footer(list).findViewById(R.id.xlistview_footer_content).getVisibility());
		// The click reaches XListView's footer listener, which calls startLoadMore and then the
		// app's onLoadMore.
		footer(list).performClick();
		settle();
	}

	/** A finger pulls the list down by 500 px and lets go. */
	static void pull(XListView list) throws Exception {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		// Ten moves of 50 px from y 100 to 600. Each adds 50 / 1.8 = 27 px after truncation, 270
		// px in all.
		for (int y = 150; y <= 600; y += 50)
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 600, 0));
		settle();
	}

	static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
		// Only added fragments count, so a closed form or picker gives null.
		for (Fragment f : main.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.isAdded()) return type.cast(f);
		return null;
	}

	static String text(View form, int id) {
		return ((TextView) form.findViewById(id)).getText().toString();
	}

	static void send(View form, String refusal) {
		form.findViewById(R.id.internal_photoInsert_fragment_btn_Send).performClick();
		assertEquals(refusal, ShadowToast.getTextOfLatestToast());
	}

	static void note(View form, int row, String text) {
		ListView rows = form.findViewById(R.id.internal_photoInsert_fragment_listview_list);
		((EditText) rows.getAdapter().getView(row, null, rows).findViewById(R.id.internal_photoitem_row_etxt_title)).setText(text);
	}

	/** The picker opens from the form: tick these device pictures and confirm. Returns how many pictures it listed. */
	static int pick(MainActivity main, View form, int... pictures) throws Exception {
		form.findViewById(R.id.internal_photoInsert_fragment_btn_xuan).performClick();
		settle();
		InternalPhotoFileFragment files = fragment(main, InternalPhotoFileFragment.class);
		GridView grid = files.getView().findViewById(R.id.gridView1);
		for (int i : pictures)
			((CheckBox) grid.getAdapter().getView(i, null, grid).findViewById(R.id.checkBox1)).setChecked(true);
		// Read before confirming, because the grid is gone once the picker closes.
		int listed = grid.getAdapter().getCount();
		files.getView().findViewById(R.id.button2).performClick();
		settle();
		return listed;
	}

	/** The form's photo row is removed with X and 确认. */
	static void remove(View form, int row) throws Exception {
		ListView rows = form.findViewById(R.id.internal_photoInsert_fragment_listview_list);
		rows.getAdapter().getView(row, null, rows).findViewById(R.id.Photo_Delete).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The class picker opens in the right pane: tick the first class of the first group and confirm. */
	static void pickFirstClass(MainActivity main) throws Exception {
		settle();
		later(300);
		InternalMembersFragment members = fragment(main, InternalMembersFragment.class);
		ExpandableListView elv = members.getView().findViewById(R.id.expandableListView);
		ExpandableListAdapter a = elv.getExpandableListAdapter();
		// A click on the child view ticks it the same way a tap does.
		a.getChildView(0, 0, false, null, elv).performClick();
		members.getView().findViewById(R.id.ITN_Members_Sent).performClick();
		settle();
	}

	/** Each photo's note, once its picture has come from the server. */
	static String photos(InternalPhotoItemFragment item) throws Exception {
		GridView grid = item.getView().findViewById(R.id.gridView);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			ImageView img = cell.findViewById(R.id.internal_photoitem_row_img_title);
			// Waits until the picture has a bitmap, so the cell's note is read only after its
			// photo arrived.
			waitUntil(() -> img.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) img.getDrawable()).getBitmap() != null);
			sb.append(text(cell, R.id.internal_photoitem_row_txt_title)).append('\n');
		}
		return sb.toString();
	}

	/** The form's photo row shows the picked device picture of that seeded colour. */
	static void shows(View form, int row, String colour) throws Exception {
		ListView rows = form.findViewById(R.id.internal_photoInsert_fragment_listview_list);
		ImageView img = rows.getAdapter().getView(row, null, rows).findViewById(R.id.internal_photoInsert_row_img_title);
		byte[] png = Store.file("photo/" + colour + ".png");
		// Compares a pixel of the seeded picture with the centre pixel of the shown bitmap, so a
		// scaled copy still matches.
		int want = BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(24, 24);
		waitUntil(() -> {
			Bitmap shown = ((BitmapDrawable) img.getDrawable()).getBitmap();
			return shown != null && shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2) == want;
		});
	}

	/** Real picture files on the device (copies of the seeded pictures of these colours), listed by the MediaStore provider the picker asks. */
	static void devicePhotos(String... colours) throws Exception {
		// A fresh temp folder on each call. paths is static, so it is cleared first to drop the
		// pictures of an earlier test.
		File dir = Files.createTempDirectory("dcim").toFile();
		Media.paths.clear();
		for (String n : colours) {
			File f = new File(dir, n + ".png");
			Files.write(f.toPath(), Store.file("photo/" + n + ".png"));
			Media.paths.add(f.getPath());
		}
		// Registers Media under MediaStore.AUTHORITY, so the picker's MediaStore queries reach it.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
	}

	public static class Media extends ContentProvider {
		static final List<String> paths = new ArrayList<String>();
		public boolean onCreate() { return true; }
		/**
		 * Ignores every query argument and returns one DATA column with one row per path, in the
		 * order added.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor rows = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) rows.addRow(new Object[] { path });
			return rows;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}
}
