/*
 * Drives MainActivity under Robolectric from its launcher intent, with RunApp.idle moving the main
 * looper forward in 16 ms frames so scroll checks, timers and posted callbacks run as they would
 * on a device. Helpers tap views and let the result settle, read texts, visibility and drawable
 * resource ids, drag a finger over the scroll view, and read the activity's private sound players
 * by reflection. Each test gets a freshly launched activity from start, plays one mode or menu
 * action, then checks views, logged analytics hits, started intents, broadcasts and dialogs.
 */
package com.jallevan.runningtrack2;

import static android.os.Looper.getMainLooper;
import static com.jallevan.runningtrack2.RunApp.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.vk.sdk.dialogs.VKShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.TimeZone;

/** Each job of MainActivity, started as the launcher starts it and played by taps and swipes. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

	/**
	 * Kept beside the activity so tests can pause, stop, destroy or restart it, which the activity
	 * alone cannot do.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity app;

	/**
	 * Runs before each test; the 1000 ms idle lets start-up finish, so every test begins with the
	 * loading view hidden and the menu shown.
	 */
	@Before
	public void start() throws Exception {
		controller = RunApp.launch();
		app = controller.get();
		idle(1000);
	}

	private View view(int id) {
		return app.findViewById(id);
	}

	/**
	 * performClick runs the listener at once; the 600 ms idle then lets whatever it posted or
	 * animated play out before a test asserts.
	 */
	private void tap(int id) {
		view(id).performClick();
		idle(600);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/**
	 * Returns the resource id Robolectric recorded for the drawable now held by the ImageView, so
	 * tests compare pictures with R.drawable constants rather than pixels.
	 */
	private int image(View imageView) {
		return shadowOf(((ImageView) imageView).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Only VISIBLE counts; INVISIBLE and GONE both read as not shown, and only the view's own flag
	 * is checked, not its parents'.
	 */
	private boolean shown(int id) {
		return view(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Each sent hit is logged under this tag as the tracking id followed by the hit map, so a
	 * category or the hit type found as a substring proves the hit went out.
	 */
	private boolean tracked(String hit) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
			if (item.msg.contains(hit)) return true;
		}
		return false;
	}

	/** A mode button, then choose_start, then time for the first texture tiles. */
	private void startRun(int modeButton) {
		tap(modeButton);
		tap(R.id.choose_start);
		// The 1500 ms lets the run lay out its first tiles before a test counts or scrolls them.
		idle(1500);
	}

	/**
	 * Drags a finger over the track by the given steps (negative: up the screen, which scrolls
	 * the track forward), 10 ms apart, holds it for holdMillis and lifts it. Returns the finger's
	 * velocity in px/ms as a VelocityTracker of its own measures it.
	 */
	private float swipe(long holdMillis, int... steps) {
		View track = view(R.id.scrollView);
		VelocityTracker tracker = VelocityTracker.obtain();
		long down = SystemClock.uptimeMillis();
		// The finger starts centred and 10 px above the bottom edge, so upward steps stay inside
		// the track as they add up.
		float x = track.getWidth() / 2f, y = track.getHeight() - 10;
		MotionEvent event = MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0);
		track.dispatchTouchEvent(event);
		tracker.addMovement(event);
		for (int step : steps) {
			// Moving the clock before each move gives every event a later time stamp; with all
			// moves at one time no velocity could be measured.
			idle(10);
			y += step;
			// Every event keeps the same downTime, which ties them into one gesture.
			event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0);
			track.dispatchTouchEvent(event);
			tracker.addMovement(event);
		}
		// Units of 1 give px per ms, measured before the hold so a long hold does not lower it;
		// forwardSwipe's 8 steps of 20 px, 10 ms apart, cover 160 px in about 80 ms, near 2 px/ms.
		tracker.computeCurrentVelocity(1);
		idle(holdMillis);
		track.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Upward motion gives a negative y velocity, so its magnitude is returned.
		return Math.abs(tracker.getYVelocity());
	}

	private float forwardSwipe(long holdMillis) {
		return swipe(holdMillis, -20, -20, -20, -20, -20, -20, -20, -20);
	}

	/** choose_start, and the texture of the first tile that the run adds. */
	private int startedTexture() {
		tap(R.id.choose_start);
		// The layout's first child is the first tile the run laid down.
		return image(((ViewGroup) view(R.id.scrolllayout)).getChildAt(0));
	}

	/** A distance run ended by the popup. */
	private void endDistanceRound() {
		startRun(R.id.button1_start);
		// The following 1000 ms is enough for MyScrollView's 100 ms checks to see the scroll rest
		// and for the popup to appear.
		forwardSwipe(0);
		idle(1000);
	}

	private void finishDistanceRun() {
		endDistanceRound();
		tap(R.id.popup_finish);
	}

	/** The state of one of the activity's sound players. */
	private ShadowMediaPlayer.State state(String player) throws Exception {
		// The player is read from MainActivity's private field by name, so a renamed field makes
		// getDeclaredField throw NoSuchFieldException and fails the test.
		Field field = MainActivity.class.getDeclaredField(player);
		field.setAccessible(true);
		return shadowOf((MediaPlayer) field.get(app)).getState();
	}

	/** Whether one of the activity's sound players has been started. */
	private boolean played(String player) throws Exception {
		ShadowMediaPlayer.State state = state(player);
		// PLAYBACK_COMPLETED counts too because RunApp.launch reports every sound as 300 ms long,
		// so a clip started earlier may already be over when checked.
		return state == ShadowMediaPlayer.State.STARTED || state == ShadowMediaPlayer.State.PLAYBACK_COMPLETED;
	}

	/** Makes an app of the given package answer the intent. */
	private void installed(String packageName, Intent intent) {
		ResolveInfo answer = new ResolveInfo();
		answer.activityInfo = new ActivityInfo();
		// A package and an activity name are all the package manager needs to resolve the intent
		// to that package.
		answer.activityInfo.packageName = packageName;
		answer.activityInfo.name = packageName + ".Main";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, answer);
	}

	private Intent shared() {
		// Robolectric hands out each started intent once; a second call gives the next one, or
		// null when none is left.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void startHidesLoadingAndShowsMenu() {
		assertTrue(!shown(R.id.loading) && shown(R.id.menu) && shown(R.id.present_layout));
		for (int id : new int[] {R.id.button1_start, R.id.button2_start, R.id.button3_start, R.id.social}) {
			assertTrue(shown(id));
		}
		assertTrue(tracked("appview"));
	}

	@Test
	public void distanceRunCountsEachLiftAndEndsInPopupWhenScrollStops() throws Exception {
		startRun(R.id.button1_start);
		assertTrue(!shown(R.id.menu) && !shown(R.id.choose_layout) && tracked("Duration"));
		int tiles = ((ViewGroup) view(R.id.scrolllayout)).getChildCount();
		assertTrue(tiles >= 10);
		assertTrue(!played("startTrack"));
		forwardSwipe(0);
		// A forward drag both scrolls the track and starts startTrack, while stopTrack has to wait
		// until the scroll rests.
		assertTrue(view(R.id.scrollView).getScrollY() > 0 && played("startTrack") && !played("stopTrack"));
		idle(1000);
		assertTrue(played("stopTrack"));
		assertTrue(shown(R.id.popup));
		assertNotNull(((ImageView) view(R.id.popup_inner)).getDrawable());
		// One swipe is accepted as either 1.0 or 2.0 on the distance readout.
		assertTrue(Arrays.asList("1.0", "2.0").contains(text(R.id.trackdigts)));
		assertEquals(R.drawable.duration_cm, image(view(R.id.runtrack)));
	}

	@Test
	public void destroyReleasesTheSoundsAndStopsTheLoops() throws Exception {
		tap(R.id.button3_start);
		// 5000 ms after teardown lets any delayed work posted before it run out, so anything still
		// scheduled afterwards was reposted.
		controller.pause().stop().destroy();
		idle(5000);
		for (String player : new String[] {"startTrack", "stopTrack", "runTrack", "workTrack", "workTrack2", "presentTrack"}) {
			assertEquals(ShadowMediaPlayer.State.END, state(player));
		}
		// Duration.ZERO from the shadow looper means nothing is left scheduled on the main thread,
		// so no loop keeps reposting itself.
		assertEquals(Duration.ZERO, shadowOf(getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void stepSoundStaysOffAfterAShortRound() throws Exception {
		endDistanceRound();
		// 6000 ms after the round ends gives a delayed step sound ample time to start.
		idle(6000);
		assertTrue(!played("workTrack") && !played("workTrack2"));
	}

	@Test
	public void scrollingBackIsUndoneAndNotCounted() {
		startRun(R.id.button1_start);
		// Six steps of -20 px go forward 120 px, then three of +20 px pull back 60 px.
		swipe(0, -20, -20, -20, -20, -20, -20, 20, 20, 20);
		// A delta of 40 accepts 80 to 160 px: the track stays near the forward-most 120 px rather
		// than following the finger back to 60 px.
		assertEquals(120, view(R.id.scrollView).getScrollY(), 40);
		idle(1000);
		assertTrue(shown(R.id.popup));
		assertEquals("0.0", text(R.id.trackdigts));
	}

	@Test
	public void speedRunShowsFingerSpeedAndKeepsTheBest() {
		startRun(R.id.button2_start);
		assertTrue(tracked("Speed"));
		float velocity = forwardSwipe(600);
		// The readout is the finger speed in px/ms times 0.75 to two decimals, so 2.0 px/ms reads
		// "1.50"; the comma is swapped because String.format follows the default locale, which may
		// use a decimal comma.
		String speed = String.format("%.2f", velocity * 0.75).replace(',', '.');
		assertEquals(speed, text(R.id.trackdigts));
		idle(1000);
		assertTrue(shown(R.id.popup));
		// With the popup up, the live readout is back to 0.00 while the share readout keeps the
		// best speed.
		assertEquals("0.00", text(R.id.trackdigts));
		assertEquals(speed, text(R.id.trackdigts_share));
	}

	@Test
	public void bonusMultipliesDistanceAndSpeed() {
		app.setAllTracks();
		tap(R.id.button1_start);
		tap(R.id.choose_bonus0);
		tap(R.id.choose_start);
		idle(1500);
		forwardSwipe(0);
		idle(1000);
		// With bonus0 the two possible outcomes of one swipe read 1.25 or 2.25 in place of 1.0 or
		// 2.0.
		assertTrue(Arrays.asList("1.25", "2.25").contains(text(R.id.trackdigts)));

		tap(R.id.popup_finish);
		// popup_finish then back returns to the menu, so the speed mode can be chosen fresh.
		tap(R.id.back);
		tap(R.id.button2_start);
		tap(R.id.choose_bonus2);
		tap(R.id.choose_start);
		idle(1500);
		float velocity = forwardSwipe(600);
		// bonus2 doubles the shown speed: a 2.0 px/ms swipe reads 2 × 2.0 × 0.75, that is "3.00".
		assertEquals(String.format("%.2f", velocity * 2 * 0.75).replace(',', '.'), text(R.id.trackdigts));
	}

	@Test
	public void accuracyRunScrollsByItselfAndCountsTime() {
		tap(R.id.button3_start);
		// The accuracy mode skips the track chooser and starts with three hearts.
		assertTrue(!shown(R.id.choose_layout) && shown(R.id.hearts) && tracked("Accuracy"));
		assertEquals(R.drawable.heart3, image(view(R.id.hearts)));
		ViewGroup rows = (ViewGroup) view(R.id.scrolllayout);
		int tapped = 0;
		// After this 250 ms, 310 ticks of 200 ms keep the round going for 62 s more.
		idle(250);
		// Every foot is tapped as its row comes, past the minute.
		for (int tick = 0; tick < 310; tick++) {
			idle(200);
			for (; tapped < rows.getChildCount(); tapped++) {
				ViewGroup row = (ViewGroup) rows.getChildAt(tapped);
				// Each row has two cells and the one tagged "false" is empty, so the foot is the
				// other cell.
				View foot = "false".equals(row.getChildAt(0).getTag()) ? row.getChildAt(1) : row.getChildAt(0);
				foot.performClick();
				int active = "left".equals(foot.getTag()) ? R.drawable.left_active : R.drawable.right_active;
				assertEquals(active, image(foot));
			}
			if (tick == 25) {
				// By tick 25, about 5.45 s in, the track has scrolled further than one screen
				// height with no touch at all.
				assertTrue(view(R.id.scrollView).getScrollY() > view(R.id.scrollView).getHeight());
			}
		}
		assertTrue(!shown(R.id.popup));
		assertEquals(R.drawable.heart3, image(view(R.id.hearts)));
		// With no heart lost the round is still running past a minute, and the timer reads 01:03.
		assertEquals("01:03", text(R.id.trackdigts));
		assertEquals(R.drawable.accuracy_min, image(view(R.id.runtrack)));
	}

	@Test
	public void missedRowAndEmptyCellCostOneHeartEachAndNoHeartsEndsRound() {
		tap(R.id.button3_start);
		ViewGroup firstRow = (ViewGroup) ((ViewGroup) view(R.id.scrolllayout)).getChildAt(0);
		// The first row's empty cell is the one tagged "false"; tapping it costs a heart at once.
		View empty = "false".equals(firstRow.getChildAt(0).getTag()) ? firstRow.getChildAt(0) : firstRow.getChildAt(1);
		empty.performClick();
		assertEquals(R.drawable.heart2, image(view(R.id.hearts)));
		// No foot is tapped, so the loop waits in 100 ms steps until an unmet row passes and takes
		// the next heart.
		while (image(view(R.id.hearts)) == R.drawable.heart2) {
			idle(100);
		}
		assertEquals(R.drawable.heart1, image(view(R.id.hearts)));
		assertTrue(!shown(R.id.popup));
		// Within 3000 ms another row goes by missed, the last heart goes, the round ends in the
		// popup and the heart picture is cleared.
		idle(3000);
		assertTrue(shown(R.id.popup));
		assertNull(((ImageView) view(R.id.hearts)).getDrawable());
	}

	@Test
	public void lockedTrackOrBonusShowsToastAndChangesNothing() {
		tap(R.id.button1_start);
		assertTrue(shown(R.id.choose_layout));
		tap(R.id.choose_track2);
		assertEquals(app.getString(R.string.newtrack), ShadowToast.getTextOfLatestToast());
		// A locked track gives the newtrack toast and keeps its lock picture.
		assertEquals(R.drawable.track_lock, image(view(R.id.choose_track2)));
		tap(R.id.choose_bonus0);
		assertEquals(app.getString(R.string.newtrack2), ShadowToast.getTextOfLatestToast());
		assertTrue(!shown(R.id.bonuses));
		// Nothing was chosen, so the run starts on the first track's texture t_01.
		assertEquals(R.drawable.t_01, startedTexture());
	}

	@Test
	public void openTrackAndBonusAreChosen() {
		app.setAllTracks();
		tap(R.id.button1_start);
		tap(R.id.choose_track3);
		assertEquals(R.drawable.track_active, image(view(R.id.choose_track3)));
		// Choosing track3 marks it active and turns the previously active track1 back to open.
		assertEquals(R.drawable.track_open, image(view(R.id.choose_track1)));
		tap(R.id.choose_bonus1);
		assertEquals(R.drawable.track_active, image(view(R.id.choose_bonus1)));
		assertTrue(shown(R.id.bonuses));
		assertEquals(R.drawable.present_2, image(view(R.id.bonuses)));
		assertEquals(R.drawable.t_03, startedTexture());
	}

	@Test
	public void continueAfterVideoGoesOnAndSecondRoundEndFinishes() {
		endDistanceRound();
		tap(R.id.popup_continue);
		// Continue first asks with the video message before anything plays.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.video), shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The 600 ms lets the video callbacks posted on the main thread run, which hide the popup
		// and resume the run.
		idle(600);
		assertTrue(!shown(R.id.popup));
		int tiles = ((ViewGroup) view(R.id.scrolllayout)).getChildCount();
		idle(500);
		// Tiles keep coming after the resume, so the run goes on.
		assertTrue(((ViewGroup) view(R.id.scrolllayout)).getChildCount() > tiles);

		forwardSwipe(0);
		idle(1000);
		// A second round end skips the popup and goes straight to the result screen with its track
		// picture set.
		assertTrue(!shown(R.id.popup) && !shown(R.id.inner));
		assertNotNull(((ImageView) view(R.id.share_back)).getDrawable());
	}

	@Test
	public void skippedVideoDoesNotContinue() {
		endDistanceRound();
		// Calling the video listener by hand with skipped true, then onHide, plays out a video
		// closed early; the popup must stay up.
		app.onVideoCompleted("rewardedVideoZone", true);
		app.onHide();
		idle(600);
		assertTrue(shown(R.id.popup));
	}

	@Test
	public void finishShowsCapturedTrack() {
		finishDistanceRun();
		assertTrue(!shown(R.id.inner) && !shown(R.id.popup));
		ImageView result = (ImageView) view(R.id.share_back);
		assertNotNull(result.getDrawable());
		// The captured result picture must be square.
		assertEquals(result.getDrawable().getIntrinsicWidth(), result.getDrawable().getIntrinsicHeight());
	}

	@Test
	public void shareSendsJpegAndResultText() throws Exception {
		finishDistanceRun();
		String distance = text(R.id.trackdigts_share);
		tap(R.id.share);
		Intent share = shared();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/*", share.getType());
		String caption = share.getStringExtra(Intent.EXTRA_TEXT);
		// The caption is the idistance string, a space, the shared distance and the cmeters unit,
		// and it ends with the share_link string.
		assertTrue(caption.startsWith(app.getString(R.string.idistance) + " " + distance + app.getString(R.string.cmeters)));
		assertTrue(caption.endsWith(app.getString(R.string.share_link)));
		File jpeg = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals("RunningTrack2", jpeg.getParentFile().getName());
		assertEquals("Pictures", jpeg.getParentFile().getParentFile().getName());
		try (FileInputStream in = new FileInputStream(jpeg)) {
			// 0xFF then 0xD8 is the start-of-image marker every JPEG file opens with.
			assertEquals(0xFF, in.read());
			assertEquals(0xD8, in.read());
		}
	}

	@Test
	public void instagramShareGoesToInstagramElseChooser() {
		finishDistanceRun();
		tap(R.id.in);
		// With nothing installed that takes an image send, the app falls back to a chooser.
		assertEquals(Intent.ACTION_CHOOSER, shared().getAction());

		installed("com.instagram.android", new Intent(Intent.ACTION_SEND).setType("image/*"));
		tap(R.id.in);
		Intent share = shared();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("com.instagram.android", share.getPackage());
	}

	@Test
	public void saveWritesJpegScansItAndSaysSo() {
		finishDistanceRun();
		tap(R.id.save);
		// The first broadcast after saving asks the media scanner to index the new file.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		File jpeg = new File(scan.getData().getPath());
		assertTrue(jpeg.length() > 0 && jpeg.getName().endsWith(".jpg"));
		assertEquals("RunningTrack2", jpeg.getParentFile().getName());
		assertEquals(app.getString(R.string.saved), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void vkSignsInThenOpensShareDialog() {
		finishDistanceRun();
		String distance = text(R.id.trackdigts_share);
		tap(R.id.vk);
		// The VK button signs in at once and adds the share dialog fragment under the tag
		// VK_SHARE_DIALOG.
		VKShareDialog dialog = (VKShareDialog) app.getSupportFragmentManager().findFragmentByTag("VK_SHARE_DIALOG");
		assertNotNull(dialog);
		String message = shadowOf((AlertDialog) dialog.getDialog()).getMessage().toString();
		// The dialog message opens with the same distance text as the share caption and ends with
		// the store page address.
		assertTrue(message.startsWith(app.getString(R.string.idistance) + " " + distance));
		assertTrue(message.endsWith("https://play.google.com/store/apps/details?id=com.jallevan.runningtrack2"));
		assertTrue(tracked("VK share"));
	}

	@Test
	public void menuShareSendsLogoWithInvitation() {
		// Sharing from the menu needs no finished run; it sends the iplay invitation with an image
		// attached.
		tap(R.id.sh);
		Intent share = shared();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.iplay)));
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void backChooseBackAndBackKeyReturnToMenuAndInterstitialShowsEveryOtherTime() {
		// A one-element array lets the anonymous subclass count calls, since it can only capture
		// effectively final locals.
		final int[] interstitials = {0};
		app.interstitial = new InterstitialAd(app) {
			@Override
			public boolean isLoaded() {
				// Reporting always loaded, with a counting show, makes every attempt to show an
				// interstitial visible to the test.
				return true;
			}

			@Override
			public void show() {
				interstitials[0]++;
			}
		};
		finishDistanceRun();
		assertEquals(1, interstitials[0]);
		tap(R.id.back);
		assertTrue(shown(R.id.menu) && shown(R.id.inner) && !shown(R.id.popup));
		// back returns to the menu and empties the track of its tiles.
		assertEquals(0, ((ViewGroup) view(R.id.scrolllayout)).getChildCount());

		tap(R.id.button2_start);
		assertTrue(!shown(R.id.menu));
		tap(R.id.choose_back);
		assertTrue(shown(R.id.menu));

		tap(R.id.button3_start);
		app.onBackPressed();
		idle(600);
		assertTrue(shown(R.id.menu) && !shown(R.id.hearts));
		// The menu key is consumed, onKeyDown returning true.
		assertTrue(app.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
		// Leaving the chooser, a running accuracy round and the back key show no further
		// interstitial, so the count stays at 1.
		assertEquals(1, interstitials[0]);
	}

	@Test
	public void presentUnlocksTrackThenBonusAndWaitsFiveMinutes() {
		// The countdown is the same in a zone half an hour off UTC.
		TimeZone zone = TimeZone.getDefault();
		// The default zone is JVM-wide, so it is restored in finally or later tests would run in
		// this one.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			tap(R.id.popup_present);
			assertTrue(shown(R.id.new_track) && shown(R.id.timer) && shown(R.id.popup_present_wait) && !shown(R.id.popup_present));
			// The first present opens a track, shown by popup_present_02, and starts the
			// five-minute wait on the timer.
			assertEquals(R.drawable.popup_present_02, image(view(R.id.new_track_inner)));
			tap(R.id.new_track);
			assertTrue(!shown(R.id.new_track));
			// setTracks refreshes the chooser so the newly opened track2 shows as open.
			app.setTracks();
			assertEquals(R.drawable.track_open, image(view(R.id.choose_track2)));
			idle(2000);
			assertEquals("04:56", text(R.id.timer));

			// The wait is saved and goes on after the activity restarts.
			controller.pause().stop();
			idle(60000);
			controller.start().resume();
			idle(1500);
			assertEquals("04:55", text(R.id.timer));

			// 300000 ms is the full five minutes, after which the present can be taken again.
			idle(300000);
			assertTrue(shown(R.id.popup_present) && !shown(R.id.timer));
			tap(R.id.popup_present);
			// The second present is a bonus, shown by popup_present_1, which opens bonus0.
			assertEquals(R.drawable.popup_present_1, image(view(R.id.new_track_inner)));
			app.setTracks();
			assertEquals(R.drawable.track_open, image(view(R.id.choose_bonus0)));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void presentAreaGoesOnceAllIsUnlocked() {
		app.setAllTracks();
		tap(R.id.popup_present);
		// With everything already unlocked, taking the present removes the whole present area.
		assertEquals(View.GONE, view(R.id.present_layout).getVisibility());
		controller.pause().stop().start().resume();
		assertEquals(View.GONE, view(R.id.present_layout).getVisibility());
	}

	@Test
	public void rateOpensMarketElseWebPage() {
		tap(R.id.rate);
		assertEquals(Uri.parse("market://details?id=com.jallevan.runningtrack2"), shared().getData());

		// checkActivities(true) makes startActivity throw when nothing resolves the intent, so the
		// market link fails and the app falls back to the web page, which the browser package
		// registered next answers.
		shadowOf(app.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.jallevan.runningtrack2"));
		installed("org.example.browser", web);
		tap(R.id.rate);
		assertEquals(web.getData(), shared().getData());
	}

	@Test
	public void progressCallsLockAndUnlockAll() {
		app.setAllTracks();
		app.setTracks();
		// setAllTracks opens tracks 2 to 12, looked up by their choose_trackN ids, and bonus2.
		for (int i = 2; i <= 12; i++) {
			assertEquals(R.drawable.track_open, image(view(app.getResources().getIdentifier("choose_track" + i, "id", app.getPackageName()))));
		}
		assertEquals(R.drawable.track_open, image(view(R.id.choose_bonus2)));
		// resetTracks locks them again; setTracks has to run after each change for the chooser
		// pictures to follow.
		app.resetTracks();
		app.setTracks();
		assertEquals(R.drawable.track_lock, image(view(R.id.choose_track12)));
		assertEquals(R.drawable.track_lock, image(view(R.id.choose_bonus0)));
		// Track 1 still counts as available after a reset.
		assertTrue(app.checkTrack(1, false));
	}
}
