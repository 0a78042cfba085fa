package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The contact-book jobs CB1-CB9 (menu 家联本), from login through the app's own screens. */
public class ContactBookTest extends AppTestBase {

	/** CB1: the class note and its picture are saved and shown again on the next load. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cb1ClassNoteWithPictureIsSavedAndLoadedAgain() throws Exception {
		MainActivity main = login("t1");
		EditbookFragment edit = (EditbookFragment) tab(main, "Tedit");
		View v = edit.getView();
		v.findViewById(R.id.editbook_txt_class).performClick();
		pick(main, "小一班");
		v.findViewById(R.id.editbook_btn_save).performClick();
		assertEquals("请填写家长配合事项!", ShadowToast.getTextOfLatestToast());
		((TextView) v.findViewById(R.id.editbook_txt_content)).setText("明天请带水壶");
		choosePicture(edit, 40, 20);
		v.findViewById(R.id.editbook_btn_save).performClick();
		settle();
		assertEquals("保存成功！", alertText());

		main = relogin(main, "t1");
		v = tab(main, "Tedit").getView();
		v.findViewById(R.id.editbook_txt_class).performClick();
		pick(main, "小一班");
		final ImageView iv = v.findViewById(R.id.editbook_iv_image);
		waitUntil(() -> iv.getDrawable() instanceof BitmapDrawable);
		assertEquals("明天请带水壶", ((TextView) v.findViewById(R.id.editbook_txt_content)).getText().toString());
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		assertEquals(2.0, shown.getWidth() / (double) shown.getHeight(), 0.1);
	}

	// ---- helpers ----

	static Fragment tab(MainActivity main, String tag) throws Exception {
		settle();
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		assertNotNull("no tab " + tag, f);
		return f;
	}

	/** Logs out through the side menu and logs in as another user. */
	static MainActivity relogin(MainActivity main, String user) throws Exception {
		ShellTest.clickMenu(main, "登出");
		return login(user);
	}

	static FilterSelectFragment lastPicker;

	/** Taps the row of the right-pane picker that shows desc, once its rows are loaded. */
	static void pick(MainActivity main, String desc) throws Exception {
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
		lv.performItemClick(lv.getAdapter().getView(at[0], null, lv), at[0], at[0]);
		settle();
	}

	static String alertText() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The gallery's answer to the picker: a w x h PNG file on the device, listed by a stand-in
	 * media provider (authority "media") that the app's cursor query and thumbnail load read.
	 */
	static void choosePicture(Fragment f, int w, int h) throws Exception {
		File png = File.createTempFile("pic", ".png");
		java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(img, "png", png);
		Gallery.file = png;
		Robolectric.setupContentProvider(Gallery.class, "media");
		f.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		settle();
	}

	public static class Gallery extends ContentProvider {
		static File file;

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			c.addRow(new Object[] { 7, file.getPath() });
			return c;
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		public String getType(Uri uri) {
			return "image/png";
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}
}
