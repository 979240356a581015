/*
 * Robolectric tests for the picture screen, reached the way a user reaches it: the launcher
 * activity starts, a thumbnail is tapped, and the intent it sends builds PicMsgEntryView. They
 * check the asset page it loads and that prev and next move Global.picSelected and stop at both
 * ends. They also check that Back leaves the picker on the current picture's page, and that the
 * share buttons build text and JPEG send intents. Global.picSelected is shared static state, so
 * every test resets it first.
 */
package com.velmerix.illusionhd;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.webkit.WebView;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PicMsgEntryViewTest {
	/**
	 * Kept in a field so a test can restart and resume the picker after the picture screen
	 * finishes.
	 */
	private ActivityController<PictureSelector> picker;

	@Before
	public void reset() {
		Global.picSelected = 0;
	}

	/** Opens the picture screen by tapping the picture's thumbnail in the picker. */
	private PicMsgEntryView open(int picture) {
		// All callers pass 0 to 5, which lie on the first page, so picture % 6 is the slot that
		// shows it.
		Global.picSelected = picture;
		picker = PictureSelectorTest.launch();
		PictureSelectorTest.slot(picker.get(), picture % 6).performClick();
		// The picture screen is built from the intent the picker really started, so it sees
		// exactly what the tap sent.
		Intent started = shadowOf(picker.get()).getNextStartedActivity();
		// Pausing and stopping the picker mirrors it going to the background, which lets a test
		// restart it later.
		picker.pause().stop();
		return Robolectric.buildActivity(PicMsgEntryView.class, started).setup().get();
	}

	/**
	 * Robolectric's WebView draws nothing, so the last requested URL is how the shown page is
	 * observed.
	 */
	private static String url(PicMsgEntryView view) {
		return shadowOf((WebView) view.findViewById(R.id.gifdisplay)).getLastLoadedUrl();
	}

	@Test
	public void showsSelectedPicturePage() throws Exception {
		PicMsgEntryView view = open(2);
		WebView web = view.findViewById(R.id.gifdisplay);
		assertEquals("file:///android_asset/illusion03.html", url(view));
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertTrue(web.getSettings().getAllowFileAccess());
		assertEquals(Global.aMonthPicResId.length, Global.m_gifName.length);
		for (String name : Global.m_gifName) {
			try (InputStream page = view.getAssets().open(name + ".html")) {
				// The page must load its own GIF through a relative src, which resolves inside the
				// asset folder.
				assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("src=\"" + name + ".gif\""));
			}
			try (InputStream gif = view.getAssets().open(name + ".gif")) {
				// decodeStream returns null for data it cannot decode, so this catches a missing
				// or broken GIF.
				assertNotNull(BitmapFactory.decodeStream(gif));
			}
		}
	}

	@Test
	public void prevAndNextStepOnePicture() {
		PicMsgEntryView view = open(5);
		view.findViewById(R.id.btnNext).performClick();
		// Next from 5 gives 6, and its page is illusion07 because the file names count from 01.
		assertEquals(6, Global.picSelected);
		assertEquals("file:///android_asset/illusion07.html", url(view));
		view.findViewById(R.id.btnPrev).performClick();
		assertEquals("file:///android_asset/illusion06.html", url(view));
	}

	@Test
	public void steppingStopsAtFirstAndLastPicture() {
		PicMsgEntryView view = open(0);
		// Prev at index 0 leaves it at 0 rather than going negative.
		view.findViewById(R.id.btnPrev).performClick();
		assertEquals(0, Global.picSelected);
		// Thirteen presses from 0 would pass the last index, 12, but the screen stops there.
		for (int i = 0; i < Global.aMonthPicResId.length; i++)
			view.findViewById(R.id.btnNext).performClick();
		assertEquals(Global.aMonthPicResId.length - 1, Global.picSelected);
		assertEquals("file:///android_asset/illusion13.html", url(view));
	}

	@Test
	public void backFinishesAndPickerShowsPageOfCurrentPicture() {
		PicMsgEntryView view = open(5);
		view.findViewById(R.id.btnNext).performClick();
		view.findViewById(R.id.btnBack).performClick();
		assertTrue(view.isFinishing());
		// Picture 6 is the first slot of page 1, so the restarted picker shows the page of the
		// picture last viewed, not the page it was left on.
		picker.restart().resume();
		assertEquals(6, PictureSelectorTest.slot(picker.get(), 0).getTag());
	}

	@Test
	public void whatsappShareSendsLink() {
		PicMsgEntryView view = open(1);
		view.findViewById(R.id.btnWhatsapp).performClick();
		Intent sent = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("text/plain", sent.getType());
		assertEquals("com.whatsapp", sent.getPackage());
		// The link is a fixed site path plus m_gifName[1] and .html.
		assertEquals("View animation at: www.ecards.example/illusion/illusion02.html", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void whatsappAbsentShowsToast() {
		PicMsgEntryView view = open(1);
		// With checkActivities(true), starting an intent that no installed app handles throws, as
		// on a device without WhatsApp; the screen then shows a toast and starts nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		view.findViewById(R.id.btnWhatsapp).performClick();
		assertNull(shadowOf(view).getNextStartedActivity());
		assertEquals("Cannot send by Whatsapp", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareOpensChooserAroundLink() {
		PicMsgEntryView view = open(1);
		view.findViewById(R.id.btnShare).performClick();
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Send Message", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser wraps the plain send intent, which names no package, so every sharing app is
		// offered.
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertNull(sent.getPackage());
		assertEquals("View animation at: www.ecards.example/illusion/illusion02.html", sent.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void shareImageCommonWritesJpegAndSendsIt() {
		PicMsgEntryView view = open(3);
		// The button pressed before shareImageCommon picks the target: after Share the image goes
		// through a chooser, while after WhatsApp (next test) it goes straight to com.whatsapp.
		view.findViewById(R.id.btnShare).performClick();
		shadowOf(view).getNextStartedActivity();
		view.shareImageCommon();
		File jpeg = new File(Environment.getExternalStorageDirectory(), "illusion/picturemsg.jpg");
		Bitmap written = BitmapFactory.decodeFile(jpeg.getPath());
		assertEquals(480, written.getWidth());
		assertEquals(360, written.getHeight());
		int thumb = BitmapFactory.decodeResource(view.getResources(), Global.aMonthPicResId[3]).getPixel(0, 0);
		int centre = written.getPixel(240, 180);
		// Compares the centre pixel with the thumbnail's first pixel one 8-bit channel at a time
		// (blue, green, then red), allowing 8 levels for JPEG loss; alpha, in bits 24 to 31, is
		// not compared.
		for (int shift = 0; shift < 24; shift += 8)
			assertEquals((thumb >> shift) & 0xff, (centre >> shift) & 0xff, 8);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		assertEquals("Send Picture Message", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/jpg", sent.getType());
		assertEquals("file://" + jpeg.getPath(), sent.getParcelableExtra(Intent.EXTRA_STREAM).toString());
	}

	@Test
	public void unwritableJpegIsSentThroughMediaStore() {
		PicMsgEntryView view = open(0);
		assertTrue(new File(Environment.getExternalStorageDirectory(), "illusion/picturemsg.jpg").mkdirs());
		view.findViewById(R.id.btnWhatsapp).performClick();
		shadowOf(view).getNextStartedActivity();
		view.shareImageCommon();
		Intent sent = shadowOf(view).getNextStartedActivity();
		// Because WhatsApp was the button pressed, the image intent goes straight to that package
		// with no chooser.
		assertEquals("com.whatsapp", sent.getPackage());
		assertEquals("image/jpg", sent.getType());
		assertTrue(sent.getParcelableExtra(Intent.EXTRA_STREAM).toString().startsWith("content://media/"));
	}
}
