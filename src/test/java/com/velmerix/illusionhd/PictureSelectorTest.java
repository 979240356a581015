/*
 * Robolectric tests for the picker, the activity the manifest names as launcher. They cover what
 * each launch records in the "myPrefs" preferences, the one-time upgrade notice, and the language
 * chosen from the default locale. They also cover the notifications posted at certain launch
 * counts, paging six slots at a time by buttons and swipes, and opening a picture with a tap.
 * Global.picSelected and the default Locale are process-wide, so they are reset around each test.
 * PicMsgEntryViewTest also uses launch and slot.
 */
package com.velmerix.illusionhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import java.util.Locale;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PictureSelectorTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Captured when the test instance is built, before any test changes it, so restoreLocale can
	 * put it back.
	 */
	private final Locale defaultLocale = Locale.getDefault();

	@Before
	public void reset() {
		Global.picSelected = 0;
	}

	@After
	public void restoreLocale() {
		Locale.setDefault(defaultLocale);
	}

	/** Starts the activity that the manifest names as MAIN/LAUNCHER, as the launcher does. */
	static ActivityController<PictureSelector> launch() {
		Context app = RuntimeEnvironment.getApplication();
		// setPackage limits resolution to this app's own activities, so another installed launcher
		// cannot match.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
		// Fails if the manifest's MAIN/LAUNCHER entry names some other activity.
		assertEquals(PictureSelector.class.getName(), launcher.activityInfo.name);
		return Robolectric.buildActivity(PictureSelector.class, main.setClassName(app, launcher.activityInfo.name)).setup();
	}

	static ImageView slot(PictureSelector picker, int i) {
		// A slot's tag is the index of the picture it shows, page * 6 + i, as the paging tests
		// below rely on.
		return picker.findViewById(new int[] {R.id.imgPic1, R.id.imgPic2, R.id.imgPic3, R.id.imgPic4, R.id.imgPic5, R.id.imgPic6}[i]);
	}

	private SharedPreferences prefs() {
		// The same file name the picker writes to; mode 0 is MODE_PRIVATE.
		return app.getSharedPreferences("myPrefs", 0);
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private Notification notification() {
		// Every notification the picker posts uses ID 0, so a later one replaces an earlier one,
		// and this returns null when none was posted.
		return notifications().getNotification(0);
	}

	/**
	 * Sends a down at fromX and an up at toX, both at y 10 and 50 ms apart, then runs queued
	 * main-thread work so page turns and started activities finish before the asserts. In the
	 * tests below, a 100 px drag acts as a swipe and a 30 px drag as a tap.
	 */
	private static boolean touch(View v, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		boolean down = v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		boolean up = v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		return down && up;
	}

	@Test
	public void launchStoresPrefsAndShowsFirstPage() {
		PictureSelector picker = launch().get();
		// count rises by one per launch: from absent (0) to 1 here, then to 2 after the second
		// launch.
		assertEquals(4, prefs().getInt("version", 0));
		assertEquals(1, prefs().getInt("count", 0));
		// Each slot's height is the display height divided by 3.5 and truncated, so for example
		// 800 px gives 228.
		int height = (int) (picker.getWindowManager().getDefaultDisplay().getHeight() / 3.5);
		for (int i = 0; i < 6; i++) {
			assertEquals(i, slot(picker, i).getTag());
			assertTrue(slot(picker, i).isEnabled());
			assertNotNull(slot(picker, i).getDrawable());
			assertEquals(height, slot(picker, i).getLayoutParams().height);
		}
		launch();
		assertEquals(2, prefs().getInt("count", 0));
	}

	@Test
	public void upgradeNoticeShowsOnceForThisVersion() {
		launch();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("Upgrade Notice", shadowOf(notice).getTitle().toString());
		assertEquals("Improve the screen flow. Thank you!", shadowOf(notice).getMessage().toString());
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(notice.isShowing());
		launch();
		// The second launch shows no new dialog, so the latest dialog is still the first one.
		assertSame(notice, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void languageFollowsDisplayLanguageThenCountry() {
		// zh_CN selects Simplified and zh_TW Traditional Chinese, while en_CN stays English, so
		// the display language is checked before the country.
		Locale.setDefault(Locale.CHINA);
		launch();
		assertEquals("升级提示", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("sch", Util.selLang("eng", "chn", "sch"));
		Locale.setDefault(Locale.TAIWAN);
		launch();
		assertEquals("chn", Util.selLang("eng", "chn", "sch"));
		Locale.setDefault(new Locale("en", "CN"));
		launch();
		assertEquals("eng", Util.selLang("eng", "chn", "sch"));
	}

	@Test
	public void twentiethLaunchCountPostsBirthdayCard() {
		// The count is stored before the launch adds one; stored values of 20 and 40 give a card,
		// and 21 gives nothing.
		prefs().edit().putInt("count", 20).commit();
		launch();
		Notification n = notification();
		assertEquals("Happy Birthday Card", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Send via WhatsApp，email", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(R.drawable.happybirthday, n.icon);
		assertEquals("market://details?id=com.example.happybirthday", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void fortiethLaunchCountPostsGoodMorningCardAndOtherCountsNothing() {
		prefs().edit().putInt("count", 21).commit();
		launch();
		assertNull(notification());
		prefs().edit().putInt("count", 40).commit();
		launch();
		Notification n = notification();
		assertEquals("Good Morning Card", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals(R.drawable.goodmorning, n.icon);
		assertEquals("market://details?id=com.example.goodmorning", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}

	@Test
	public void pageButtonsTurnOnePage() {
		PictureSelector picker = launch().get();
		picker.findViewById(R.id.btnNextPage).performClick();
		// Next page moves the first slot from picture 0 to picture 6.
		assertEquals(6, slot(picker, 0).getTag());
		picker.findViewById(R.id.btnPrevPage).performClick();
		assertEquals(0, slot(picker, 0).getTag());
	}

	@Test
	public void pagesStopAtBothEndsAndLastPageBlanksEmptySlots() {
		PictureSelector picker = launch().get();
		// Prev on page 0 is ignored.
		picker.findViewById(R.id.btnPrevPage).performClick();
		assertEquals(0, slot(picker, 0).getTag());
		// Three presses reach page 2, which holds pictures 12 to 17. Only picture 12 exists among
		// the 13 pictures, so slots 1 to 5 are disabled.
		for (int i = 0; i < 3; i++)
			picker.findViewById(R.id.btnNextPage).performClick();
		assertEquals(12, slot(picker, 0).getTag());
		assertTrue(slot(picker, 0).isEnabled());
		for (int i = 1; i < 6; i++)
			assertFalse(slot(picker, i).isEnabled());
	}

	@Test
	public void swipeTurnsPageWithoutOpeningPicture() {
		PictureSelector picker = launch().get();
		// A drag to the left (300 to 200) turns to the next page and a drag to the right turns
		// back; touch is true only if the slot took both events.
		assertTrue(touch(slot(picker, 0), 300, 200));
		assertEquals(6, slot(picker, 0).getTag());
		assertTrue(touch(slot(picker, 0), 200, 300));
		assertEquals(0, slot(picker, 0).getTag());
		// A swipe must not also count as a tap.
		assertNull(shadowOf(picker).getNextStartedActivity());
	}

	@Test
	public void tapOpensPicture() {
		PictureSelector picker = launch().get();
		picker.findViewById(R.id.btnNextPage).performClick();
		// This 30 px drag still counts as a tap, and slot 1 on page 1 is picture 7.
		touch(slot(picker, 1), 300, 270);
		assertEquals(7, Global.picSelected);
		assertEquals(PicMsgEntryView.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void promotionNotificationsShareOneId() {
		prefs().edit().putInt("count", 20).commit();
		// The launch at count 20 has already posted the birthday card, and this call posts under
		// the same ID 0, so only the later card remains.
		launch().get().sendNewAppNotification_Upgrade();
		assertEquals(1, notifications().size());
		Notification n = notification();
		assertEquals("Valentine's Day Card", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("market://details?id=com.example.mothersday", shadowOf(n.contentIntent).getSavedIntent().getDataString());
	}
}
