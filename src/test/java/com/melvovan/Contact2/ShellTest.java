/*
 * Tests the launcher path up to and out of MainActivity: the splash request, login checks and the
 * remembered login, the menu rows each identity gets, the tab host they rebuild, logout and the
 * exit dialog. Login results are read from the shared statics UserMstr.User and ComData, which the
 * app fills. Background work is awaited with waitUntil until a condition holds. clickMenu, used by
 * the other test classes, finds a menu row by its exact text and clicks it as an item click.
 */
package com.melvovan.Contact2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.melvovan.Contact2.Common.ComData;
import com.melvovan.Contact2.Common.UserMstr;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** START, LOGIN, MENU, LOGOUT and EXIT, from the launcher. */
public class ShellTest extends AppTestBase {

	@Test
	public void splashAsksEndTimeAndOpensLogin() throws Exception {
		// Reset first, so reaching 17 shows that the splash fetched a value itself.
		ComData.ServerEndTime = 0;
		LoginActivity login = openLogin();
		assertTrue(login.findViewById(R.id.login_activity_btnok).isShown());
		waitUntil(() -> ComData.ServerEndTime == 17);
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
		LoginActivity login = openLogin();
		login.findViewById(R.id.login_activity_btnok).performClick();
		// Empty fields are refused on the click, before any request, so the toast is read at once.
		assertEquals("请输入帐号!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_activity_user, "t1");
		login.findViewById(R.id.login_activity_btnok).performClick();
		assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_activity_pswd, "9999");
		// the password goes to the service over TLS: a dead plain-HTTP route changes nothing
		System.setProperty("http.proxyPort", "1");
		login.findViewById(R.id.login_activity_btnok).performClick();
		waitUntil(() -> "帐号或密码错误!".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password starts no activity.
		assertNull(shadowOf(login).getNextStartedActivity());
		type(login, R.id.login_activity_pswd, "1234");
		login.findViewById(R.id.login_activity_btnok).performClick();
		waitUntil(() -> shadowOf(login).getNextStartedActivity() != null);
	}

	@Test
	public void loginFillsTheUserAndIsRemembered() throws Exception {
		MainActivity main = login("p1");
		// These fields are filled from the login response.
		assertEquals("P", UserMstr.User.getIdentity());
		assertEquals("S0101", UserMstr.User.getAccount());
		assertEquals("01", UserMstr.User.getClass_No());
		assertTrue(UserMstr.User.getSchoolPermission().get(7));
		assertTrue(UserMstr.User.getDate().matches("\\d{4}-\\d{2}-\\d{2}"));
		// Finishing main and opening the login again shows the remembered account.
		main.finish();
		// The remembered login fills the form and logs in by itself.
		LoginActivity again = openLogin();
		assertEquals("p1", ((TextView) again.findViewById(R.id.login_activity_user)).getText().toString());
		waitUntil(() -> shadowOf(again).getNextStartedActivity() != null);
	}

	@Test
	public void menuRowsFollowIdentityAndRebuildTheTabs() throws Exception {
		MainActivity teacher = login("t1");
		assertEquals("内部讯息\n校园讯息\n行事历\n电子相簿\n家联本\n登出\n", menuTexts(teacher));
		FragmentTabHost tabs = teacher.findViewById(android.R.id.tabhost);
		// A teacher's tab host has three tabs.
		assertEquals(3, tabs.getTabWidget().getTabCount());
		clickMenu(teacher, "校园讯息");
		assertEquals("School", ComData.FragmentType);
		assertEquals("school_msg", tabs.getCurrentTabTag());

		clickMenu(teacher, "登出");
		MainActivity parent = login("p1");
		assertEquals("校园讯息\n行事历\n电子相簿\n家联本\n意见信箱\n登出\n", menuTexts(parent));
	}

	@Test
	public void startingOnTheSchoolMenuUsesSchoolMethods() throws Exception {
		// Set to the other value first, so the check below proves that starting on school_msg
		// switches it.
		ComData.FragmentType = "Internal";
		MainActivity main = login("c1");
		FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
		assertEquals("school_msg", tabs.getCurrentTabTag());
		assertEquals("School", ComData.FragmentType);
	}

	@Test
	public void logoutBlanksTheRememberedPassword() throws Exception {
		MainActivity main = login("t1");
		clickMenu(main, "登出");
		// Builds the LoginActivity from the intent that logout started, so that screen shows what
		// logout left behind.
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("t1", ((TextView) login.findViewById(R.id.login_activity_user)).getText().toString());
		assertEquals("", ((TextView) login.findViewById(R.id.login_activity_pswd)).getText().toString());
		assertTrue(main.isFinishing());
	}

	@Test
	public void backOnTheMainScreenAsksToExit() throws Exception {
		MainActivity main = login("t1");
		main.onBackPressed();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("确认退出吗？", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
	}

	static String menuTexts(MainActivity main) {
		return texts(main.findViewById(R.id.main_menu_list_listview));
	}

	static void clickMenu(MainActivity main, String title) throws Exception {
		ListView list = main.findViewById(R.id.main_menu_list_listview);
		for (int i = 0; i < list.getCount(); i++) {
			// texts ends each text with "\n", so the whole row must equal the title exactly and a
			// prefix does not match.
			if (texts(list.getChildAt(i)).equals(title + "\n")) {
				list.performItemClick(list.getChildAt(i), i, i);
				settle();
				return;
			}
		}
		// Fails the calling test when no visible row has the title.
		throw new AssertionError("no menu row " + title);
	}
}
