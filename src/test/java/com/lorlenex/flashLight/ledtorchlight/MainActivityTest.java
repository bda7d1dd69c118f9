/*
 * Drives the torch screen under Robolectric: before each test, start builds a fake device, then
 * open saves the given settings as true and brings up MainActivity. Tests tap views and advance
 * the main looper's fake clock with idle so that delayed work runs. The reading helpers (torchOn,
 * icon, text, assertShown) all work on the activity opened last, so open must come first.
 * Preferences and the static MainActivity.userMode and SettingsUser.colorCurrent outlive a single
 * activity, and the tests use that to check what a reopened screen shows.
 */
package com.lorlenex.flashLight.ledtorchlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.google.android.gms.ads.InterstitialAd;
import com.lorlenex.ledtorchlight.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	Application app;
	/**
	 * Controller of the activity opened last; each call to open replaces both it and activity.
	 */
	ActivityController<MainActivity> screen;
	MainActivity activity;

	/** The device's part: a camera flash, a battery reading, the screen brightness. */
	static Application device() {
		// SettingsUserTest calls this too. A sticky broadcast goes to any later registerReceiver
		// for its action, so the activity can read level 42. Brightness 100 in manual mode is the
		// slider's expected starting progress.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, 42));
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		return app;
	}

	@Before
	public void start() {
		app = device();
		// userMode is static and keeps whatever an earlier test set; savedSettingsApplyOnStart
		// sets it true, and that stops the saved default state from lighting the torch.
		MainActivity.userMode = false;
	}

	private void open(String... savedSettings) {
		// Only true values can be saved this way; commit writes them before setup, so onCreate
		// reads them.
		for (String key : savedSettings)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
		// setup runs create, start and resume and makes the view visible; a second open in the
		// same test builds a fresh activity over the same preferences.
		screen = Robolectric.buildActivity(MainActivity.class).setup();
		activity = screen.get();
	}

	private void tap(int id) {
		activity.findViewById(id).performClick();
	}

	private boolean torchOn() {
		// The torch counts as on only when the shadow camera is previewing and the flash mode is
		// torch; either one alone reads as off.
		ShadowCamera camera = Shadow.extract(activity.camera);
		return camera.isPreviewing() && Camera.Parameters.FLASH_MODE_TORCH
				.equals(activity.camera.getParameters().getFlashMode());
	}

	private int icon(int id) {
		// Identifies the shown icon by the resource id its drawable was created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private void assertShown(int visibility, int... ids) {
		for (int id : ids)
			assertEquals(visibility, activity.findViewById(id).getVisibility());
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void idle(Duration duration) {
		// Moves the fake clock forward and runs every task due by then; Duration.ZERO runs only
		// what is already due.
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void opensAndShowsTheInterstitialOnceLoaded() {
		// Only create runs here. The stub posts its load to the main looper, so nothing has loaded
		// yet and the field can still be swapped.
		activity = Robolectric.buildActivity(MainActivity.class).create().get();
		final InterstitialAd loading = activity.interstitialAd;
		final boolean[] shown = { false };
		// The replacement reports the original object's loaded state, since the listener was
		// registered on that one, and records show instead of showing anything.
		activity.interstitialAd = new InterstitialAd(activity) {
			@Override
			public boolean isLoaded() {
				return loading.isLoaded();
			}

			@Override
			public void show() {
				shown[0] = true;
			}
		};
		// Runs the posted load; the listener must then call show on whatever interstitialAd holds
		// at that moment.
		idle(Duration.ZERO);
		assertTrue(shown[0]);
		assertShown(View.VISIBLE, R.id.adView, R.id.imageViewOnOff);
	}

	@Test
	public void deviceWithoutFlashGetsAToast() {
		// Overrides the flash feature that device() turned on, before open so onCreate sees it.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		open();
		assertEquals("Device has no camera flash", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.imageViewOnOff).hasOnClickListeners());
	}

	@Test
	public void torchSwitchesOnAndOff() {
		open();
		tap(R.id.imageViewOnOff);
		assertTrue(torchOn());
		assertEquals(R.drawable.state_on, icon(R.id.imageViewOnOff));
		tap(R.id.imageViewOnOff);
		assertFalse(torchOn());
		assertEquals(R.drawable.state_off, icon(R.id.imageViewOnOff));
	}

	@Test
	public void colourModeTurnsTheTorchOffAndOutlivesTheActivity() {
		open();
		tap(R.id.imageViewOnOff);
		tap(R.id.imageViewMode);
		// Switching to colour mode from a lit torch leaves the camera off.
		assertFalse(torchOn());
		assertShown(View.VISIBLE, R.id.layoutColor);
		assertEquals(SettingsUser.colorCurrent,
				((ColorDrawable) activity.layoutColor.getBackground()).getColor());
		assertEquals(R.drawable.led_icon, icon(R.id.imageViewMode));

		// A fresh activity still opens in colour mode, so the mode is kept outside the activity.
		open();
		assertShown(View.VISIBLE, R.id.layoutColor);
		tap(R.id.imageViewMode);
		assertShown(View.GONE, R.id.layoutColor);
		assertEquals(R.drawable.color, icon(R.id.imageViewMode));
	}

	@Test
	public void panelTapShowsTheSliderWhoseTouchSetsTheBrightness() throws Exception {
		open();
		tap(R.id.imageViewMode);
		VerticalSeekBar slider = (VerticalSeekBar) activity.findViewById(R.id.seekBar1);
		assertEquals(100, slider.getProgress());
		tap(R.id.layoutColor);
		// Lets the pending layout run so the slider has its size; height greater than width shows
		// the swapped measurement.
		idle(Duration.ZERO);
		assertTrue(slider.isShown() && slider.getHeight() > slider.getWidth());

		for (int part = 0; part < 2; part++) {
			long now = SystemClock.uptimeMillis();
			// Touches land at y = 0 and at half the height; the seek bar acts on any event, so no
			// ACTION_UP is sent. At the top, fromBottom over (height − both paddings) is at least
			// 1, so progress is clamped to the maximum, 255 here. With equal paddings p, the
			// middle gives (h/2 − p)/(h − 2p) = 1/2, so 127.5 rounds to 128.
			slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
					slider.getWidth() / 2f, part * slider.getHeight() / 2f, 0));
			assertEquals(part == 0 ? 255 : 128, Settings.System.getInt(app.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS));
		}

		tap(R.id.layoutColor);
		assertShown(View.GONE, R.id.seekBar1);
	}

	@Test
	public void timerLightsTheTorchForTheShownMinutes() {
		// Each tap on textViewTimer moves to the next choice in the cycle 1, 3, 5, 10, -- minutes.
		open("Timmer");
		tap(R.id.textViewTimer);
		assertEquals("1", text(R.id.tvAlarm));
		// The chosen timer lights the torch within a second of the tap, not at once.
		idle(Duration.ofSeconds(1));
		assertTrue(torchOn());
		idle(Duration.ofMinutes(1));
		assertFalse(torchOn());
		assertEquals("--", text(R.id.tvAlarm));

		String shown = "";
		for (int i = 0; i < 4; i++) {
			tap(R.id.textViewTimer);
			shown += text(R.id.tvAlarm) + " ";
		}
		// The cycle carries on after 1 even though the display fell back to -- when the timer
		// ended.
		assertEquals("3 5 10 -- ", shown);
		idle(Duration.ofSeconds(1));
		assertFalse(torchOn());

		// quick taps start only the last choice, here "--"
		for (int i = 0; i < 5; i++) {
			tap(R.id.textViewTimer);
			// Each 900 ms gap is shorter than the start delay, so every tap replaces the pending
			// choice; the five taps go 1, 3, 5, 10, --.
			idle(Duration.ofMillis(900));
		}
		idle(Duration.ofSeconds(1));
		assertFalse(torchOn());

		// a new choice replaces a running timer
		tap(R.id.textViewTimer);
		// The 1-minute timer is now running, and two more taps move the choice to 3 and then 5.
		idle(Duration.ofSeconds(1));
		tap(R.id.textViewTimer);
		tap(R.id.textViewTimer);
		assertEquals("5", text(R.id.tvAlarm));
		// Under the 1-minute timer the torch would be off by now, so a lit torch shows the
		// 5-minute timer replaced it.
		idle(Duration.ofSeconds(1).plusMinutes(4));
		assertTrue(torchOn());
		idle(Duration.ofMinutes(1));
		assertFalse(torchOn());

		// turning the torch off ends its timer
		tap(R.id.textViewTimer);
		// After 5 the cycle gives 10. Ten minutes of idle pass that timer's end, so a torch still
		// lit shows the manual off-and-on dropped the timer.
		idle(Duration.ofSeconds(1));
		tap(R.id.imageViewOnOff);
		tap(R.id.imageViewOnOff);
		idle(Duration.ofMinutes(10));
		assertTrue(torchOn());
	}

	@Test
	public void showsTheBatteryLevel() {
		open("BatteryLevel");
		assertShown(View.VISIBLE, R.id.textViewBattery, R.id.tvBatteryLevel);
		// Level 42 comes from the sticky broadcast in device().
		assertEquals("   42 %", text(R.id.tvBatteryLevel));
	}

	@Test
	public void savedSettingsApplyOnStart() {
		open();
		assertFalse(activity.status);
		assertShown(View.GONE, R.id.textViewBattery, R.id.tvBatteryLevel, R.id.textViewTimer,
				R.id.tvAlarm, R.id.textViewDisclaimer);
		int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

		open("DefaultState", "Timmer", "Disclaimer", "ScreenOn", "Vibrartion");
		assertTrue(torchOn());
		assertShown(View.VISIBLE, R.id.textViewTimer, R.id.tvAlarm, R.id.textViewDisclaimer);
		assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// DefaultState is still saved from the open above, yet with userMode set the torch stays
		// off at start.
		MainActivity.userMode = true;
		open();
		assertFalse(activity.status);
	}

	@Test
	public void soundPlaysOnEachSwitch() {
		for (int id : new int[] { R.raw.power_light_on, R.raw.power_light_off })
			ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(150, 0));
		open("Sound");
		tap(R.id.imageViewOnOff);
		assertEquals(sound(R.raw.power_light_on), shadowOf(activity.mediaPlayer).getDataSource());
		// No clock time passes after the tap, so the 150 ms sound is still playing.
		assertTrue(activity.mediaPlayer.isPlaying());
		tap(R.id.imageViewOnOff);
		assertEquals(sound(R.raw.power_light_off), shadowOf(activity.mediaPlayer).getDataSource());
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	private static DataSource sound(int id) {
		// Must equal the source the activity gives the player, or neither the registered info nor
		// the assertions match.
		return DataSource.toDataSource("android.resource://com.lorlenex.ledtorchlight/" + id);
	}

	@Test
	public void settingsButtonOpensSettingsAndClosesTheTorchScreen() {
		open();
		// Chooses a timer whose delayed start is still pending when the settings screen opens.
		tap(R.id.textViewTimer);
		tap(R.id.imageViewSettings);
		assertEquals(SettingsUser.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		// the closed screen starts no timer chosen just before
		screen.destroy();
		// Idling past the start delay after destroy shows that the pending timer never reopened
		// the camera.
		idle(Duration.ofSeconds(1));
		assertNull(activity.camera);
	}
}
