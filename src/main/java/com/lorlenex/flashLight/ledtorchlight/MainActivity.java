/*
 * Runs the torch screen: it drives the camera flash through the old Camera API and adds a
 * full-screen color mode, a screen-brightness slider, a battery readout, a tap-cycled auto-off
 * timer and ads. flashOn and flashOff are the only path for the torch. They share the camera, its
 * parameters and the status flag, and both may play a sound. The timer label both shows the chosen
 * minutes and feeds timer(), and flashOff resets it and cancels any pending auto-off. Preferences
 * are read on each onCreate, so changes made in SettingsUser show only after this activity starts
 * again.
 */
package com.lorlenex.flashLight.ledtorchlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.lorlenex.ledtorchlight.R;

public class MainActivity extends Activity {

	/**
	 * Opened in onCreate only when the device reports a flash; flashOn releases and reopens it on
	 * every switch-on, and onDestroy releases it.
	 */
	Camera camera;
	/**
	 * True while the torch is lit; set only by flashOn and flashOff, and read by the on/off button
	 * to choose between them.
	 */
	Boolean status = false;
	ImageView imageViewOnOff, imageViewSettings, imageViewMode;

	TextView textViewBattery, textViewTimmer, textViewDisclaimer,
			textViewBatteryLevel, textViewAlarm;
	MediaPlayer mediaPlayer;
	/**
	 * Parameters of the current camera; flashOn fetches them again after reopening, and flashOff
	 * reuses the last fetched object.
	 */
	Camera.Parameters p;
	PackageManager pm;
	/**
	 * handler and runnable hold the pending auto-off task; both stay null until timer() first
	 * runs, which is why every removal checks handler first.
	 */
	Handler handler;
	Runnable runnable;
	/** Starts the timer a second after the last tap on the timer label. */
	Handler start = new Handler();
	RelativeLayout layoutColor;
	/**
	 * Static, so the chosen mode outlives this activity being finished and recreated on return
	 * from SettingsUser; onCreate restores the color screen from it.
	 */
	static boolean userMode = false;
	SharedPreferences preferences;
	private VerticalSeekBar seekBar;
	/**
	 * Index of the next timer choice; each tap on the timer label shows the value for this index,
	 * then advances it through 1, 2, 3, 4, 0 and back to 1.
	 */
	int timmer = 1;

	InterstitialAd interstitialAd;

	AdView mAdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// A banner and an interstitial are both loaded with the same request; the listener set
		// further down shows the interstitial as soon as it loads.
		interstitialAd = new InterstitialAd(this);
		interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView = (AdView) findViewById(R.id.adView);
		mAdView.loadAd(adRequest);

		interstitialAd.loadAd(adRequest);
		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getBaseContext());

		imageViewOnOff = (ImageView) findViewById(R.id.imageViewOnOff);
		imageViewSettings = (ImageView) findViewById(R.id.imageViewSettings);
		imageViewMode = (ImageView) findViewById(R.id.imageViewMode);
		textViewBattery = (TextView) findViewById(R.id.textViewBattery);
		textViewTimmer = (TextView) findViewById(R.id.textViewTimer);
		textViewDisclaimer = (TextView) findViewById(R.id.textViewDisclaimer);
		textViewBatteryLevel = (TextView) findViewById(R.id.tvBatteryLevel);
		textViewAlarm = (TextView) findViewById(R.id.tvAlarm);

		layoutColor = (RelativeLayout) findViewById(R.id.layoutColor);

		seekBar = (VerticalSeekBar) findViewById(R.id.seekBar1);

		// set maximum progress to 255 for seekbar
		seekBar.setMax(255);

		// get the current value of brightness
		float curBrightnessValue = 0;
		try {
			curBrightnessValue = android.provider.Settings.System.getInt(
					getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS);
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}

		// If the brightness setting is missing, the slider starts at 0.
		int screen_brightness = (int) curBrightnessValue;

		// set brightness progress as current brightness value
		// of the screen
		seekBar.setProgress(screen_brightness);

		// Every change is written straight into the system brightness setting, and the last value
		// is written again when the finger lifts.
		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			int progress = 0;

			@Override
			public void onProgressChanged(SeekBar seekBar, int progresValue,
					boolean fromUser) {
				progress = progresValue;

				android.provider.Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS,
						progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				android.provider.Settings.System.putInt(getContentResolver(),
						android.provider.Settings.System.SCREEN_BRIGHTNESS,
						progress);
			}

		});
		// Restores the color screen, using the color last committed in SettingsUser, when userMode
		// was left true by an earlier instance.
		if (userMode) {
			layoutColor.setVisibility(View.VISIBLE);
			layoutColor.setBackgroundColor(SettingsUser.colorCurrent);
			imageViewMode.setImageResource(R.drawable.led_icon);
		} else {
			layoutColor.setVisibility(View.GONE);
			imageViewMode.setImageResource(R.drawable.color);
		}
		// Tapping the color screen shows the brightness slider if it is hidden and hides it if it
		// is shown.
		layoutColor.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isShow(seekBar)) {
					seekBar.setVisibility(View.VISIBLE);
				} else {
					seekBar.setVisibility(View.GONE);
				}
			}
		});

		pm = getPackageManager();
		// Without a flash no camera is opened, and none of the listeners or preferences below are
		// applied; only the slider and the color screen work.
		if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			Toast.makeText(this, "Device has no camera flash", Toast.LENGTH_SHORT)
					.show();
		} else {
			camera = Camera.open();
			p = camera.getParameters();

			imageViewOnOff.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (status == false) {
						flashOn();
					} else {
						flashOff();
					}
				}
			});

			textViewBattery.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.battery, 0);
			textViewTimmer.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.clock, 0);

			// The battery level is read once here and is not refreshed while the screen stays
			// open.
			batteryLevel(this);

			// Finishing here means SettingsUser relaunches this activity on back, so onCreate
			// re-reads the preferences it changed.
			imageViewSettings.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MainActivity.this,
							SettingsUser.class);
					startActivity(intent);
					finish();
				}
			});

			imageViewMode.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// isShow is true when the color layer is hidden. One tap switches to color
					// mode, turning the torch off first, and the next tap returns to LED mode.
					if (isShow(layoutColor)) {
						if (status)
							flashOff();
						layoutColor.setVisibility(View.VISIBLE);
						layoutColor.setBackgroundColor(SettingsUser.colorCurrent);
						imageViewMode.setImageResource(R.drawable.led_icon);

						userMode = true;
					} else {
						layoutColor.setVisibility(View.GONE);
						imageViewMode.setImageResource(R.drawable.color);

						userMode = false;
					}
				}

			});

			textViewTimmer.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// start the timer with the chosen minutes shortly after the last tap
					start.removeCallbacksAndMessages(null);
					start.postDelayed(new Runnable() {

						@Override
						public void run() {
							// The label is read when the delayed task runs, so it holds the value
							// set by the last tap; "--" means no timer, and nothing starts.
							if (!"--".equals(textViewAlarm.getText().toString()))
								timer(Integer.parseInt(textViewAlarm.getText()
										.toString()));
						}
					}, 1000);

					// Worked cycle from the initial timmer = 1: taps show 1, 3, 5, 10, then --,
					// then 1 again; the label value is the number of minutes passed to timer().
					switch (timmer) {
					case 1:
						textViewAlarm.setText("1");
						break;
					case 2:
						textViewAlarm.setText("3");
						break;
					case 3:
						textViewAlarm.setText("5");
						break;
					case 4:
						textViewAlarm.setText("10");
						break;
					case 0:
						textViewAlarm.setText("--");
						break;

					}

					// After index 4 it is set to -1, so the increment below wraps it to 0, the
					// "--" choice.
					if(timmer==4)
						timmer=-1;
					
					timmer++;
				}
			});

			// Default state of LED
			if (!userMode) {
				// Reached only outside color mode; a true DefaultState lights the torch at start.
				if (preferences.getBoolean("DefaultState", false)) {
					flashOn();
				}
			}

			// Vibration
			if (preferences.getBoolean("Vibrartion", false)) {
				((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(100);
			}

			// These keys must match the strings SettingsUser writes exactly, including
			// "Vibrartion" and "Timmer"; a missing key reads as false, so each optional view is
			// hidden by default.
			if (!preferences.getBoolean("BatteryLevel", false)) {
				textViewBattery.setVisibility(View.GONE);
				textViewBatteryLevel.setVisibility(View.GONE);
			} else {
				Log.e("BatteryLevel", "BatteryLevel");
			}

			if (!preferences.getBoolean("Timmer", false)) {
				textViewTimmer.setVisibility(View.GONE);
				textViewAlarm.setVisibility(View.GONE);
			}

			if (!preferences.getBoolean("Disclaimer", false)) {
				textViewDisclaimer.setVisibility(View.GONE);
			}

			if (preferences.getBoolean("ScreenOn", false)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			} else {
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			/** Making the AdListener to the Interstitial Ad */
			interstitialAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					if (interstitialAd.isLoaded() && interstitialAd != null)
						interstitialAd.show();
					super.onAdLoaded();
				}
			});

			Log.e("", "onCreate");

		}
	}

	/**
	 * Lights the torch if it is off and schedules it off after the given minutes, clearing the timer
	 * label.
	 */
	protected void timer(int minutes) {
		if (status == false) {
			flashOn();
		}
		// a new choice replaces the timer already running
		if (handler != null)
			handler.removeCallbacks(runnable);
		// The auto-off task goes through flashOff, so the sound and the label reset happen just as
		// for a manual switch-off.
		runnable = new Runnable() {

			@Override
			public void run() {
				flashOff();
				textViewAlarm.setText("--");
			}
		};
		// A new Handler is made on each call and bound to the calling thread's looper; both
		// callers run on the UI thread.
		handler = new Handler();

		// Delay is in milliseconds: minutes = 5 gives 60000 * 5 = 300000 ms.
		handler.postDelayed(runnable, 60000 * minutes);
	}

	protected void flashOff() {
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			// Leaving the torch off always ends the timer and resets its label to "--".
			textViewAlarm.setText("--");
			if (handler != null)
				handler.removeCallbacks(runnable);

			// The camera stays open after switching off; only the flash mode and the preview are
			// stopped.
			p.setFlashMode(Parameters.FLASH_MODE_OFF);

			camera.setParameters(p);

			camera.stopPreview();

			status = false;

			imageViewOnOff.setImageResource(R.drawable.state_off);

			if (preferences.getBoolean("Sound", false)) {
				playSound(R.raw.power_light_off);
			}
		}
	}

	protected void flashOn() {
		if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
			// The camera is released and reopened on each switch-on, so parameters are fetched
			// fresh from the new instance before torch mode is set.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			camera = android.hardware.Camera.open();
			p = camera.getParameters();
			p.setFlashMode(Parameters.FLASH_MODE_TORCH);
			camera.setParameters(p);

			camera.startPreview();

			status = true;

			imageViewOnOff.setImageResource(R.drawable.state_on);

			if (preferences.getBoolean("Sound", false)) {
				playSound(R.raw.power_light_on);
			}
		}
	}

	/**
	 * Each call makes a new player that releases itself on completion; the field keeps only the
	 * latest one, for onDestroy.
	 */
	private void playSound(int soundId) {
		mediaPlayer = MediaPlayer.create(this, soundId);
		mediaPlayer.start();
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mp.release();
			}
		});

	}

	/**
	 * Registering a null receiver returns the sticky last battery broadcast without subscribing.
	 * EXTRA_LEVEL defaults to 0 if absent and is shown as it is, with a percent sign.
	 */
	private void batteryLevel(Context context) {
		IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		Intent batteryStatus = this.registerReceiver(null, ifilter);

		int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		textViewBatteryLevel.setText("   " + String.valueOf(level) + " %");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releasing the camera lets other apps open it. The pending auto-off and the delayed timer
		// start are removed so neither runs after the views and camera are gone.
		if (camera != null) {
			camera.release();
			camera = null;
		}

		if (mediaPlayer != null) {
			mediaPlayer.release();
		}

		if (handler != null)
			handler.removeCallbacks(runnable);
		start.removeCallbacksAndMessages(null);

		finish();
	}

	/**
	 * Returns true only for GONE; VISIBLE and INVISIBLE both give false, so callers treat true as
	 * the cue to show the view.
	 */
	private boolean isShow(View v) {
		if (v.getVisibility() == View.GONE) {
			return true;
		} else if (v.getVisibility() == View.VISIBLE) {
			return false;
		}
		return false;
	}

}
