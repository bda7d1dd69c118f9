/*
 * Presents the settings screen: a list of rows that each flip one boolean preference or the system
 * auto-brightness mode, plus a color picker panel that replaces the list while a color is chosen.
 * All row clicks come to onClick, which branches on the view id. Each preference write there is
 * committed at once, and the matching checkbox is updated to mirror it. The chosen color is kept
 * only in the static colorCurrent that MainActivity reads. Leaving by back starts MainActivity
 * again, so it re-reads the settings.
 */
package com.lorlenex.flashLight.ledtorchlight;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.ColorPicker.OnColorChangedListener;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SVBar;
import com.lorlenex.ledtorchlight.R;

public class SettingsUser extends Activity implements OnClickListener,
		OnColorChangedListener {

	Typeface typeface;
	/**
	 * Static and shared with MainActivity; starts green and is never written to preferences, so
	 * it returns to green when the process restarts.
	 */
	static int colorCurrent = Color.GREEN;

	LinearLayout layoutDefaultState, layoutSound, layoutVibration,
			layoutBatteryLevel, layoutTimer, layoutDisclaimer, layoutScreenOn,
			layoutColor, layoutBrightness;
	TextView textViewDefaultState, textViewSound, textViewVibration,
			textViewBatteryLevel, textViewTimer, textViewDisclaimer,
			textViewScreenOn, textViewColor, textViewBrightness;
	/**
	 * The default shared preferences, the same store MainActivity reads with the same key strings.
	 */
	SharedPreferences preferences;
	CheckBox defaultState, sound, vibration, batteryLevel, timer, disclaimer,
			screenOn, brightness;

	private ColorPicker picker;
	private SVBar svBar;
	private OpacityBar opacityBar;
	private Button button;
	/**
	 * layout is the color picker panel and scrollView the settings list; the color row and the
	 * confirm button swap which of the two is visible.
	 */
	LinearLayout layout;

	ScrollView scrollView;
	ImageView imageViewSelectedColor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_settings_user);

		// Roboto-Light is loaded from the app's assets and applied to every row label below.
		typeface = Typeface.createFromAsset(getAssets(), "Roboto-Light.ttf");

		picker = (ColorPicker) findViewById(R.id.picker);
		svBar = (SVBar) findViewById(R.id.svbar);
		opacityBar = (OpacityBar) findViewById(R.id.opacitybar);

		// Attaching the bars makes saturation, value and opacity feed the picker's single color
		// value.
		picker.addSVBar(svBar);
		picker.addOpacityBar(opacityBar);
		// Live changes only tint the confirm button; the color is stored only when that button is
		// pressed.
		picker.setOnColorChangedListener(this);

		button = (Button) findViewById(R.id.button1);

		// The listener uses layout and scrollView, which are assigned just below; this works
		// because a click cannot arrive before onCreate returns.
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Commits the picker color to the shared static and shows it in the swatch. It
				// then makes it the picker's old center color, so the next edit is shown against
				// it, and swaps the picker panel back for the list.
				colorCurrent = picker.getColor();
				imageViewSelectedColor.setBackgroundColor(colorCurrent);

				button.setTextColor(picker.getColor());
				picker.setOldCenterColor(picker.getColor());

				layout.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
			}
		});

		layout = (LinearLayout) findViewById(R.id.LinearLayout2);
		scrollView = (ScrollView) findViewById(R.id.ABC);

		preferences = PreferenceManager.getDefaultSharedPreferences(this
				.getBaseContext());

		layoutDefaultState = (LinearLayout) findViewById(R.id.layoutDefaultState);
		layoutSound = (LinearLayout) findViewById(R.id.layoutSound);
		layoutVibration = (LinearLayout) findViewById(R.id.layoutVibrartion);
		layoutBatteryLevel = (LinearLayout) findViewById(R.id.layoutBatteryLevel);
		layoutTimer = (LinearLayout) findViewById(R.id.layoutTimmer);
		layoutDisclaimer = (LinearLayout) findViewById(R.id.layoutDisclaimer);
		layoutScreenOn = (LinearLayout) findViewById(R.id.layoutScreenOn);
		layoutColor = (LinearLayout) findViewById(R.id.layoutColor);
		layoutBrightness = (LinearLayout) findViewById(R.id.layoutBrightness);
		// All nine rows share this activity as their listener; onClick tells them apart by view
		// id.
		for (View row : new View[] { layoutDefaultState, layoutSound, layoutVibration,
				layoutBatteryLevel, layoutTimer, layoutDisclaimer, layoutScreenOn, layoutColor,
				layoutBrightness })
			row.setOnClickListener(this);

		defaultState = (CheckBox) findViewById(R.id.checkBoxDefaultState);
		sound = (CheckBox) findViewById(R.id.checkBoxSound);
		vibration = (CheckBox) findViewById(R.id.checkBoxVibration);
		batteryLevel = (CheckBox) findViewById(R.id.checkBoxBatteryLevel);
		timer = (CheckBox) findViewById(R.id.checkBoxTimer);
		disclaimer = (CheckBox) findViewById(R.id.checkBoxDisclaimer);
		screenOn = (CheckBox) findViewById(R.id.checkBoxScreenOn);
		brightness = (CheckBox) findViewById(R.id.checkBoxBrighness);

		textViewDefaultState = (TextView) findViewById(R.id.tvDefaultState);
		textViewSound = (TextView) findViewById(R.id.tvSound);
		textViewVibration = (TextView) findViewById(R.id.tvVibration);
		textViewBatteryLevel = (TextView) findViewById(R.id.tvBatteryLevel);
		textViewTimer = (TextView) findViewById(R.id.tvTimer);
		textViewDisclaimer = (TextView) findViewById(R.id.tvDisclaimer);
		textViewScreenOn = (TextView) findViewById(R.id.tvScreenOn);
		textViewColor = (TextView) findViewById(R.id.tvColorChange);
		textViewBrightness = (TextView) findViewById(R.id.tvBrightness);
		
		textViewDefaultState.setTypeface(typeface);
		textViewSound.setTypeface(typeface);
		textViewVibration.setTypeface(typeface);
		textViewBatteryLevel.setTypeface(typeface);
		textViewTimer.setTypeface(typeface);
		textViewDisclaimer.setTypeface(typeface);
		textViewScreenOn.setTypeface(typeface);
		textViewColor.setTypeface(typeface);
		textViewBrightness.setTypeface(typeface);
		imageViewSelectedColor = (ImageView) findViewById(R.id.imageViewSelectedColor);
		// The swatch shows the color from the static, which may come from an earlier visit in the
		// same process.
		imageViewSelectedColor.setBackgroundColor(colorCurrent);

		// view checks boxes for enable & disable

		defaultState.setChecked(preferences.getBoolean("DefaultState", false));
		sound.setChecked(preferences.getBoolean("Sound", false));
		vibration.setChecked(preferences.getBoolean("Vibrartion", false));
		batteryLevel.setChecked(preferences.getBoolean("BatteryLevel", false));
		timer.setChecked(preferences.getBoolean("Timmer", false));
		disclaimer.setChecked(preferences.getBoolean("Disclaimer", false));
		screenOn.setChecked(preferences.getBoolean("ScreenOn", false));

		// The brightness mode is read from the system, not from preferences. If it is missing,
		// value stays 0, the manual-mode constant, so the box starts unchecked.
		int value =0;
		try {
			value = Settings.System.getInt(
					getApplicationContext().getContentResolver(),
					 Settings.System.SCREEN_BRIGHTNESS_MODE );
		} catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		// Any other mode value leaves the checkbox as the layout defines it.
		switch (value) {
		case Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL:
			brightness.setChecked(false);
			break;
		case Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC:
			brightness.setChecked(true);
			break;

		}
		

		// The boxes are made non-focusable; the rows, not the boxes, carry the click listeners.
		defaultState.setFocusable(false);
		sound.setFocusable(false);
		vibration.setFocusable(false);
		batteryLevel.setFocusable(false);
		timer.setFocusable(false);
		disclaimer.setFocusable(false);
		screenOn.setFocusable(false);
	}

	@Override
	public void onClick(View v) {

		// Each preference case reads the checkbox's current state, commits the opposite value
		// synchronously, then flips the box, so the box and the preference stay equal. Worked
		// case: with Sound checked, a tap on its row writes "Sound" false and unchecks the box.
		switch (v.getId()) {
		// Swaps the list for the picker panel; the confirm button swaps them back.
		case R.id.layoutColor:
			scrollView.setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			break;
		case R.id.layoutDefaultState:
			if (defaultState.isChecked()) {
				preferences.edit().putBoolean("DefaultState", false).commit();
				defaultState.setChecked(false);
			} else {
				preferences.edit().putBoolean("DefaultState", true).commit();
				defaultState.setChecked(true);
			}

			Log.e("", "" + preferences.getBoolean("DefaultState", false));
			break;
		case R.id.layoutSound:

			if (sound.isChecked()) {
				preferences.edit().putBoolean("Sound", false).commit();
				sound.setChecked(false);
			} else {
				preferences.edit().putBoolean("Sound", true).commit();
				sound.setChecked(true);
			}
			break;
		case R.id.layoutVibrartion:
			if (vibration.isChecked()) {
				preferences.edit().putBoolean("Vibrartion", false).commit();
				vibration.setChecked(false);
			} else {
				preferences.edit().putBoolean("Vibrartion", true).commit();
				vibration.setChecked(true);
			}
			break;
		case R.id.layoutBatteryLevel:
			if (batteryLevel.isChecked()) {
				preferences.edit().putBoolean("BatteryLevel", false).commit();
				batteryLevel.setChecked(false);
			} else {
				preferences.edit().putBoolean("BatteryLevel", true).commit();
				batteryLevel.setChecked(true);
			}
			break;
		case R.id.layoutTimmer:
			if (timer.isChecked()) {
				preferences.edit().putBoolean("Timmer", false).commit();
				timer.setChecked(false);
			} else {
				preferences.edit().putBoolean("Timmer", true).commit();
				timer.setChecked(true);
			}
			break;
		case R.id.layoutDisclaimer:
			if (disclaimer.isChecked()) {
				preferences.edit().putBoolean("Disclaimer", false).commit();
				disclaimer.setChecked(false);
			} else {
				preferences.edit().putBoolean("Disclaimer", true).commit();
				disclaimer.setChecked(true);
			}
			break;
		case R.id.layoutScreenOn:
			if (screenOn.isChecked()) {
				preferences.edit().putBoolean("ScreenOn", false).commit();
				screenOn.setChecked(false);
			} else {
				preferences.edit().putBoolean("ScreenOn", true).commit();
				screenOn.setChecked(true);
			}
			break;

		// This row changes the system auto-brightness setting directly rather than a preference,
		// so the change takes effect outside the app as well.
		case R.id.layoutBrightness:

			if (brightness.isChecked()) {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						 Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
				brightness.setChecked(false);
			} else {
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
						 Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
				brightness.setChecked(true);
			}
			break;
		}
	}

	/**
	 * The callback's color argument is not used; the picker's current color is read instead,
	 * tinting the button as the user drags.
	 */
	@Override
	public void onColorChanged(int color) {
		button.setTextColor(picker.getColor());
	}

	@Override
	protected void onDestroy() {
		finish();
		super.onDestroy();
	}

	/**
	 * Starting MainActivity before finishing makes it run onCreate again. That reloads the
	 * preferences, keeps the static userMode and picks up colorCurrent.
	 */
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(SettingsUser.this, MainActivity.class);
		startActivity(intent);
		finish();
		super.onBackPressed();
	}

}
