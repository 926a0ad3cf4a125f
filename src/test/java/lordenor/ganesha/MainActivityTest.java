/*
 * Drives MainActivity through Robolectric and checks what the user would see and hear: pager
 * pages, icons, sounds, dialogs, the side menu and started intents. A @Before hook gives every
 * MediaPlayer a one-second sound and records each player created, so tests can reach players the
 * activity keeps to itself. Tests pass a track's end by idling the paused main looper past 1000
 * ms. Saved settings live in one SharedPreferences file that tests seed before start(), so the
 * activity's startup reads them.
 */
package lordenor.ganesha;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * JUnit makes a new test instance for each test method, so this list starts empty in every
	 * test.
	 */
	private final List<MediaPlayer> players = new ArrayList<>();

	@Before
	public void giveEverySoundADurationOfOneSecond() {
		// Duration 1000 ms and no preparation delay, so idling 1100 ms carries any playing sound
		// past its end.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Every new MediaPlayer, including those made for one-shot sounds, is appended in creation
		// order.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	/**
	 * Tests seed this file before start() and read it after clicks, relying on MainActivity using
	 * the same name and private mode.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	/**
	 * setup() runs create, start and resume and makes the window visible, so listeners and the
	 * pager are ready.
	 */
	private static MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Advances the paused main looper's clock, running every posted task and player event that
	 * falls due; idle(0) runs only what is already due.
	 */
	private static void idle(int millis) {
		shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Icons are compared by the resource id their drawable was created from, not by pixels.
	 */
	private static int face(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	/**
	 * Checks the selected index, that the player was loaded from array_sounds at that index, and
	 * that it is playing.
	 */
	private static void assertPlaying(MainActivity activity, int index) {
		assertEquals(index, activity.selected_shlock);
		assertEquals(activity.array_sounds[index], shadowOf(activity.mp_main_sound).getSourceResId());
		assertTrue(activity.mp_main_sound.isPlaying());
	}

	@Test
	public void startShowsMainScreenWithSettingsRestored() {
		// A saved index of 5 must load song6, so song files count from one while indices count
		// from zero; isRepeat false must show the no-repeat icon.
		prefs().edit().putInt("selected_shlock", 5).putBoolean("isRepeat", false).commit();
		MainActivity activity = start();
		assertEquals(14, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		assertSame(activity.face, activity.txtheader.getTypeface());
		assertEquals(R.drawable.img_no_repeat, face(activity.btn_repeat));
		assertEquals(R.raw.song6, shadowOf(activity.mp_main_sound).getSourceResId());
	}

	@Test
	public void timerTicksShowEveryPageInTurnThenWrap() {
		MainActivity activity = start();
		ViewPager pager = activity.findViewById(R.id.pager);
		int first = activity.currentPage;
		// Each run of update is expected to show currentPage and then move on: with first 0, tick
		// 13 shows page 13 and tick 14 wraps to page 0, hence the modulo 14.
		for (int tick = 0; tick < 20; tick++) {
			activity.update.run();
			assertEquals((first + tick) % 14, pager.getCurrentItem());
		}
		MainActivity.CustomAdapter adapter = (MainActivity.CustomAdapter) pager.getAdapter();
		// Instantiating each page directly checks that page i shows imageId[i].
		for (int page = 0; page < 14; page++) {
			View view = (View) adapter.instantiateItem(pager, page);
			assertEquals(adapter.imageId[page], face(view.findViewById(R.id.imageView)));
		}
	}

	@Test
	public void playShowsWordsAndSecondTapPausesAndRewinds() {
		MainActivity activity = start();
		activity.btnplaypause.performClick();
		assertPlaying(activity, 0);
		assertEquals(activity.choice[0].toString(), activity.txtslockwords.getText().toString());
		assertEquals(R.drawable.img_pause, face(activity.btnplaypause));
		// Lets 400 ms of the one-second track play, so a position of 0 afterwards shows a rewind
		// took place.
		idle(400);
		activity.btnplaypause.performClick();
		idle(0);
		assertFalse(activity.mp_main_sound.isPlaying());
		assertEquals(0, activity.mp_main_sound.getCurrentPosition());
		assertEquals(R.drawable.img_play, face(activity.btnplaypause));
	}

	@Test
	public void previousAndNextWrapAtBothEndsReleasingTheOldPlayerAndRepeatingTheNew() {
		MainActivity activity = start();
		MediaPlayer first = activity.mp_main_sound;
		// From index 0, previous wraps to 7, the last of eight tracks, and the old player must
		// reach END, meaning it was released.
		activity.btnprevious.performClick();
		assertPlaying(activity, 7);
		assertEquals(State.END, shadowOf(first).getState());
		activity.btnnext.performClick();
		assertPlaying(activity, 0);
		// 1100 ms passes the 1000 ms track end, so still playing means repeat is on by default.
		idle(1100);
		assertTrue(activity.mp_main_sound.isPlaying());
	}

	@Test
	public void previousWhilePausedLoadsAndStartsEarlierTrack() {
		// Two taps play and then pause; previous from 4 must still start track 3 rather than only
		// load it.
		prefs().edit().putInt("selected_shlock", 4).commit();
		MainActivity activity = start();
		activity.btnplaypause.performClick();
		activity.btnplaypause.performClick();
		activity.btnprevious.performClick();
		assertPlaying(activity, 3);
		activity.btnnext.performClick();
		assertPlaying(activity, 4);
	}

	@Test
	public void repeatIsSavedAndDecidesWhatEndOfTrackDoes() {
		MainActivity activity = start();
		activity.btnplaypause.performClick();
		idle(1100);
		assertTrue(activity.mp_main_sound.isPlaying());
		activity.btn_repeat.performClick();
		// The fallback read here is true, so only a real write of false passes.
		assertFalse(prefs().getBoolean("isRepeat", true));
		assertEquals(R.drawable.img_no_repeat, face(activity.btn_repeat));
		// At 1100 ms the looping track was 100 ms into its second pass, so another 1000 ms reaches
		// its end; with repeat off it must stop and the play icon must return.
		idle(1000);
		assertFalse(activity.mp_main_sound.isPlaying());
		assertEquals(R.drawable.img_play, face(activity.btnplaypause));
		activity.btn_repeat.performClick();
		assertTrue(prefs().getBoolean("isRepeat", false));
		assertEquals(R.drawable.img_repeat, face(activity.btn_repeat));
	}

	@Test
	public void bellAndConchVibrateAndPlayTheirSoundEvenOneThatCannotBePrepared() {
		MainActivity activity = start();
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Each row pairs a button id with the raw sound it must play.
		int[][] buttonsAndSounds = { { R.id.btnbell, R.raw.bell }, { R.id.btnshell, R.raw.conch } };
		for (int[] pair : buttonsAndSounds) {
			activity.findViewById(pair[0]).performClick();
			assertEquals(500, shadowOf(vibrator).getMilliseconds());
			// The newest player created is the one the button just made; it must be released once
			// its one-second sound ends.
			MediaPlayer sound = players.get(players.size() - 1);
			assertEquals(pair[1], shadowOf(sound).getSourceResId());
			assertTrue(sound.isPlaying());
			idle(1000);
			assertEquals(State.END, shadowOf(sound).getState());
		}
		// Registers an IOException for the bell's resource URI, so loading the bell sound fails on
		// the next tap.
		ShadowMediaPlayer.addException(DataSource.toDataSource("android.resource://lordenor.ganesha/" + R.raw.bell), new IOException());
		// Clearing first makes index 0 the player made by this tap.
		players.clear();
		activity.btnbell.performClick();
		// The click must return without an exception, and the failed sound must not stop the
		// vibration.
		assertFalse(players.get(0).isPlaying());
		assertTrue(shadowOf(vibrator).isVibrating());
	}

	@Test
	public void flowerShowsAartiCirclingThenHidesIt() {
		MainActivity activity = start();
		ImageView image = activity.findViewById(R.id.image);
		activity.btnflower.performClick();
		assertEquals(View.VISIBLE, image.getVisibility());
		// Calling the protected applyTransformation directly works because the test shares
		// MyAnimation's package.
		Transformation quarter = new Transformation();
		((MyAnimation) image.getAnimation()).applyTransformation(0.25f, quarter);
		float[] values = new float[9];
		quarter.getMatrix().getValues(values);
		// A quarter turn puts the view at (0, 100), since cos(π/2)·100 ≈ 0 and sin(π/2)·100 = 100,
		// so the activity must pass a radius of 100; 0.01 absorbs float rounding.
		assertEquals(0, values[Matrix.MTRANS_X], 0.01);
		assertEquals(100, values[Matrix.MTRANS_Y], 0.01);
		activity.btnflower.performClick();
		assertEquals(View.GONE, image.getVisibility());
		assertNull(image.getAnimation());
	}

	@Test
	public void settingsOpensAndClosesSideMenu() {
		MainActivity activity = start();
		// The parent of the shloka item is the drawer's menu root, which starts hidden.
		View menu = (View) activity.findViewById(R.id.layoutshlock).getParent();
		assertEquals(View.GONE, menu.getVisibility());
		activity.btnsettings.performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		activity.btnsettings.performClick();
		assertEquals(View.GONE, menu.getVisibility());
	}

	@Test
	public void selectShlokaPausesOffersCurrentChoiceAndLoadsTheNewOne() {
		prefs().edit().putInt("selected_shlock", 6).commit();
		MainActivity activity = start();
		View item = activity.findViewById(R.id.layoutshlock);
		// Opens the menu and starts playback, so the selection tap can be seen to pause it.
		activity.btnsettings.performClick();
		activity.btnplaypause.performClick();
		item.performClick();
		MediaPlayer old = activity.mp_main_sound;
		assertFalse(old.isPlaying());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = dialog.getListView();
		// Eight tracks are offered, and the saved index 6 is pre-checked.
		assertEquals(8, list.getCount());
		assertEquals(6, list.getCheckedItemPosition());
		// Picks index 2 as a tap on that row would; no row view is needed.
		list.performItemClick(null, 2, 2);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		// Index 2 is saved and song3 is loaded, again one above the index; the old player must be
		// released and the menu closed.
		assertEquals(2, prefs().getInt("selected_shlock", -1));
		assertEquals(R.raw.song3, shadowOf(activity.mp_main_sound).getSourceResId());
		assertEquals(State.END, shadowOf(old).getState());
		assertEquals(View.GONE, ((View) item.getParent()).getVisibility());
	}

	/**
	 * Clicks a menu entry, expects it to start a chooser, checks the action of the intent wrapped
	 * in EXTRA_INTENT, and returns that intent.
	 */
	private static Intent chosen(MainActivity activity, int item, String action) {
		activity.findViewById(item).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(action, intent.getAction());
		return intent;
	}

	@Test
	public void shareAppOffersSubjectAndLink() {
		Intent share = chosen(start(), R.id.layoutshareapp, Intent.ACTION_SEND);
		assertTrue(share.getStringExtra(Intent.EXTRA_SUBJECT).startsWith("श्री वक्रतुण्ड"));
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("https://play.google.com/store/apps/details?id="));
	}

	@Test
	public void contactUsWritesToTheMailAddress() {
		MainActivity activity = start();
		Intent mail = chosen(activity, R.id.layoutcontactus, Intent.ACTION_SENDTO);
		// The address travels in the mailto data URI rather than in an extra.
		assertEquals("mailto", mail.getScheme());
		assertEquals("contact@developer.example", mail.getData().getSchemeSpecificPart());
		assertEquals(activity.getString(R.string.contact_us_text), mail.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsOpensMarketElseTheWebPage() {
		MainActivity activity = start();
		View moreApps = activity.findViewById(R.id.layoutmoreapps);
		moreApps.performClick();
		// Without activity checking every start succeeds, so the first tap records the market
		// search URI.
		assertEquals("market://search?q=pub:Example+Publisher", shadowOf(activity).getNextStartedActivity().getDataString());
		// From here a start that nothing resolves throws ActivityNotFoundException, so the market
		// intent fails and the activity must fall back to the web page, which resolves only
		// through the browser entry added below.
		shadowOf(activity.getApplication()).checkActivities(true);
		Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=lordenor.ganesha"));
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
		moreApps.performClick();
		assertEquals(web.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void aboutUsOpensItsScreen() {
		MainActivity activity = start();
		activity.findViewById(R.id.layoutaboutus).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The started intent is fed into a separately built AboutUs, because Robolectric records
		// the start without launching it.
		AboutUs about = Robolectric.buildActivity(AboutUs.class, intent).setup().get();
		// The layout root is the first child of the content frame, and its second child must be
		// the text view.
		ViewGroup screen = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.about_text), ((TextView) screen.getChildAt(1)).getText().toString());
	}

	@Test
	public void backWithNoAdLoadedClosesTheActivity() {
		MainActivity activity = start();
		// The stubbed InterstitialAd never reports a loaded ad, so back must close the activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingTheScreenPausesAndRewindsThePlayingTrackAndClosingItStopsTimerAndPlayer() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		activity.btnplaypause.performClick();
		idle(300);
		// Pausing after 300 ms of play must stop the track and rewind it to 0.
		controller.pause();
		idle(0);
		assertFalse(activity.mp_main_sound.isPlaying());
		assertEquals(0, activity.mp_main_sound.getCurrentPosition());
		controller.stop().destroy();
		assertEquals(State.END, shadowOf(activity.mp_main_sound).getState());
		// A cancelled java.util.Timer throws IllegalStateException from schedule, so reaching fail
		// means onDestroy left the timer running.
		try {
			activity.timer.schedule(new TimerTask() {
				@Override
				public void run() {
				}
			}, 0);
			fail("timer still running after onDestroy");
		} catch (IllegalStateException cancelled) {
		}
	}
}
