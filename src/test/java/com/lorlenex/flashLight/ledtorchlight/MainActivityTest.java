package com.lorlenex.flashLight.ledtorchlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

	/** The device's part: a camera flash, a battery reading, the screen brightness. */
	static Application device() {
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
		MainActivity.userMode = false;
	}

	private void save(String... keys) {
		for (String key : keys)
			PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, true).commit();
	}

	private static void tap(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
	}

	private static boolean torchOn(MainActivity activity) {
		ShadowCamera camera = Shadow.extract(activity.camera);
		return camera.isPreviewing() && Camera.Parameters.FLASH_MODE_TORCH
				.equals(activity.camera.getParameters().getFlashMode());
	}

	private static int icon(MainActivity activity, int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	private static int visibility(MainActivity activity, int id) {
		return activity.findViewById(id).getVisibility();
	}

	private static String alarm(MainActivity activity) {
		return ((TextView) activity.findViewById(R.id.tvAlarm)).getText().toString();
	}

	private static void idle(Duration duration) {
		shadowOf(Looper.getMainLooper()).idleFor(duration);
	}

	@Test
	public void opensAndShowsTheInterstitialOnceLoaded() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
		final InterstitialAd loading = activity.interstitialAd;
		final boolean[] shown = { false };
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
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shown[0]);
		assertEquals(View.VISIBLE, visibility(activity, R.id.adView));
		assertEquals(View.VISIBLE, visibility(activity, R.id.imageViewOnOff));
	}

	@Test
	public void deviceWithoutFlashGetsAToast() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals("Device has no camera flash", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.findViewById(R.id.imageViewOnOff).hasOnClickListeners());
	}

	@Test
	public void torchSwitchesOnAndOff() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity, R.id.imageViewOnOff);
		assertTrue(torchOn(activity));
		assertEquals(R.drawable.state_on, icon(activity, R.id.imageViewOnOff));
		tap(activity, R.id.imageViewOnOff);
		assertFalse(torchOn(activity));
		assertEquals(R.drawable.state_off, icon(activity, R.id.imageViewOnOff));
	}

	@Test
	public void colourModeTurnsTheTorchOffAndOutlivesTheActivity() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity, R.id.imageViewOnOff);
		tap(activity, R.id.imageViewMode);
		assertFalse(torchOn(activity));
		assertEquals(View.VISIBLE, visibility(activity, R.id.layoutColor));
		assertEquals(SettingsUser.colorCurrent,
				((ColorDrawable) activity.layoutColor.getBackground()).getColor());
		assertEquals(R.drawable.led_icon, icon(activity, R.id.imageViewMode));

		activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, visibility(activity, R.id.layoutColor));
		tap(activity, R.id.imageViewMode);
		assertEquals(View.GONE, visibility(activity, R.id.layoutColor));
		assertEquals(R.drawable.color, icon(activity, R.id.imageViewMode));
	}

	@Test
	public void panelTapShowsTheSliderWhoseTouchSetsTheBrightness() throws Exception {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity, R.id.imageViewMode);
		VerticalSeekBar slider = (VerticalSeekBar) activity.findViewById(R.id.seekBar1);
		assertEquals(100, slider.getProgress());
		tap(activity, R.id.layoutColor);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, slider.getVisibility());
		assertTrue(slider.getHeight() > slider.getWidth());

		long now = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN,
				slider.getWidth() / 2f, slider.getHeight() / 4f, 0));
		assertEquals(191, slider.getProgress());
		assertEquals(191, Settings.System.getInt(app.getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS));

		tap(activity, R.id.layoutColor);
		assertEquals(View.GONE, slider.getVisibility());
	}

	@Test
	public void timerLightsTheTorchForTheShownMinutes() {
		save("Timmer");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity, R.id.textViewTimer);
		assertEquals("1", alarm(activity));
		idle(Duration.ofSeconds(1));
		assertTrue(torchOn(activity));
		idle(Duration.ofMinutes(1));
		assertFalse(torchOn(activity));
		assertEquals("--", alarm(activity));

		String shown = "";
		for (int i = 0; i < 4; i++) {
			tap(activity, R.id.textViewTimer);
			shown += alarm(activity) + " ";
		}
		assertEquals("3 5 10 -- ", shown);
		idle(Duration.ofSeconds(1));
		assertFalse(torchOn(activity));

		// a new choice replaces a running timer
		tap(activity, R.id.textViewTimer);
		idle(Duration.ofSeconds(1));
		tap(activity, R.id.textViewTimer);
		tap(activity, R.id.textViewTimer);
		assertEquals("5", alarm(activity));
		idle(Duration.ofSeconds(1));
		idle(Duration.ofMinutes(4));
		assertTrue(torchOn(activity));
		idle(Duration.ofMinutes(1));
		assertFalse(torchOn(activity));
	}

	@Test
	public void showsTheBatteryLevel() {
		save("BatteryLevel");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertEquals(View.VISIBLE, visibility(activity, R.id.textViewBattery));
		assertEquals("   42 %", ((TextView) activity.findViewById(R.id.tvBatteryLevel)).getText());
	}

	@Test
	public void savedSettingsApplyOnStart() {
		MainActivity plain = Robolectric.setupActivity(MainActivity.class);
		assertFalse(plain.status);
		for (int id : new int[] { R.id.textViewBattery, R.id.tvBatteryLevel, R.id.textViewTimer,
				R.id.tvAlarm, R.id.textViewDisclaimer })
			assertEquals(View.GONE, visibility(plain, id));
		assertEquals(0, plain.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		save("DefaultState", "Timmer", "Disclaimer", "ScreenOn", "Vibrartion");
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		assertTrue(torchOn(activity));
		for (int id : new int[] { R.id.textViewTimer, R.id.tvAlarm, R.id.textViewDisclaimer })
			assertEquals(View.VISIBLE, visibility(activity, id));
		assertTrue((activity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		MainActivity.userMode = true;
		assertFalse(Robolectric.setupActivity(MainActivity.class).status);
	}

	@Test
	public void soundPlaysOnEachSwitch() {
		save("Sound");
		for (int id : new int[] { R.raw.power_light_on, R.raw.power_light_off })
			ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(150, 0));
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity, R.id.imageViewOnOff);
		assertEquals(sound(R.raw.power_light_on), shadowOf(activity.mediaPlayer).getDataSource());
		assertTrue(activity.mediaPlayer.isPlaying());
		tap(activity, R.id.imageViewOnOff);
		assertEquals(sound(R.raw.power_light_off), shadowOf(activity.mediaPlayer).getDataSource());
		assertTrue(activity.mediaPlayer.isPlaying());
	}

	private static DataSource sound(int id) {
		return DataSource.toDataSource("android.resource://com.lorlenex.ledtorchlight/" + id);
	}

	@Test
	public void settingsButtonOpensSettingsAndClosesTheTorchScreen() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		tap(activity, R.id.imageViewSettings);
		assertEquals(SettingsUser.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
