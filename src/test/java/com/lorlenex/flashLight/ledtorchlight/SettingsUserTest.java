/*
 * Drives the settings screen under Robolectric on the same fake device as MainActivityTest, but
 * before each test it switches brightness to automatic mode and sets the static
 * SettingsUser.colorCurrent to green. Each test opens SettingsUser, taps rows or controls, and
 * checks the check boxes together with what was written to the default preferences, the system
 * brightness mode or colorCurrent. The last test follows the intent started on back into a fresh
 * MainActivity to see those changes take effect there.
 */
package com.lorlenex.flashLight.ledtorchlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.larswerkman.holocolorpicker.ColorPicker;
import com.lorlenex.ledtorchlight.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsUserTest {

	Application app;
	SharedPreferences preferences;

	@Before
	public void device() {
		app = MainActivityTest.device();
		preferences = PreferenceManager.getDefaultSharedPreferences(app);
		// Replaces the manual mode device() set, so the brightness box starts checked.
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
				Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
		// colorCurrent is static and outlives each test, so it is fixed here to make the swatch
		// colour known.
		SettingsUser.colorCurrent = Color.GREEN;
	}

	private static boolean checked(SettingsUser activity, int id) {
		return ((CheckBox) activity.findViewById(id)).isChecked();
	}

	@Test
	public void opensWithTheSavedSettings() {
		// commit writes before setup, so the activity reads these values.
		preferences.edit().putBoolean("Sound", true).putBoolean("ScreenOn", true).commit();
		SettingsUser activity = Robolectric.setupActivity(SettingsUser.class);
		assertTrue(checked(activity, R.id.checkBoxSound));
		assertTrue(checked(activity, R.id.checkBoxScreenOn));
		// A key never saved shows unchecked.
		assertFalse(checked(activity, R.id.checkBoxDefaultState));
		// This box follows the system brightness mode, not a saved key.
		assertTrue(checked(activity, R.id.checkBoxBrighness));
		assertEquals(Color.GREEN, ((ColorDrawable) activity.findViewById(R.id.imageViewSelectedColor)
				.getBackground()).getColor());
		assertEquals(activity.typeface, ((TextView) activity.findViewById(R.id.tvTimer)).getTypeface());
	}

	@Test
	public void rowTapFlipsAndSavesItsSetting() {
		SettingsUser activity = Robolectric.setupActivity(SettingsUser.class);
		// The two arrays are parallel: the row at index i saves under keys[i].
		int[] rows = { R.id.layoutDefaultState, R.id.layoutSound, R.id.layoutVibrartion,
				R.id.layoutBatteryLevel, R.id.layoutTimmer, R.id.layoutDisclaimer, R.id.layoutScreenOn };
		String[] keys = { "DefaultState", "Sound", "Vibrartion", "BatteryLevel", "Timmer",
				"Disclaimer", "ScreenOn" };
		for (int i = 0; i < rows.length; i++) {
			ViewGroup row = (ViewGroup) activity.findViewById(rows[i]);
			// Each row's check box is its second child.
			CheckBox box = (CheckBox) row.getChildAt(1);
			row.performClick();
			assertTrue(keys[i], box.isChecked() && preferences.getBoolean(keys[i], false));
			row.performClick();
			// Reading with a default of true makes this fail if the key is missing rather than
			// saved as false.
			assertFalse(keys[i], box.isChecked() || preferences.getBoolean(keys[i], true));
		}

		// a tap on the box itself goes to its row
		View box = activity.findViewById(R.id.checkBoxSound);
		// The window position matches the decor view's touch coordinates, so x and y land on the
		// box's centre.
		int[] at = new int[2];
		box.getLocationInWindow(at);
		float x = at[0] + box.getWidth() / 2f, y = at[1] + box.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		View root = activity.getWindow().getDecorView();
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// A view posts its click on ACTION_UP, so the looper must run before the check.
		shadowOf(Looper.getMainLooper()).idle();
		// The loop above left Sound false, so true here shows the box tap flipped it once and
		// saved it.
		assertTrue(checked(activity, R.id.checkBoxSound) && preferences.getBoolean("Sound", false));
	}

	@Test
	public void brightnessRowSwitchesTheSystemMode() throws Exception {
		SettingsUser activity = Robolectric.setupActivity(SettingsUser.class);
		// Starting from automatic, one tap unchecks the box and sets the system to manual, and a
		// second tap sets it back.
		activity.findViewById(R.id.layoutBrightness).performClick();
		assertFalse(checked(activity, R.id.checkBoxBrighness));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL, Settings.System.getInt(
				app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
		activity.findViewById(R.id.layoutBrightness).performClick();
		assertTrue(checked(activity, R.id.checkBoxBrighness));
		assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, Settings.System.getInt(
				app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
	}

	@Test
	public void pickedColourIsStoredAndShown() {
		SettingsUser activity = Robolectric.setupActivity(SettingsUser.class);
		activity.findViewById(R.id.layoutColor).performClick();
		// The colour row hides the settings panel ABC and shows the picker panel LinearLayout2.
		assertEquals(View.GONE, activity.findViewById(R.id.ABC).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.LinearLayout2).getVisibility());

		ColorPicker picker = (ColorPicker) activity.findViewById(R.id.picker);
		picker.setColor(Color.BLUE);
		Button button = (Button) activity.findViewById(R.id.button1);
		// Before any click, the button's text colour already follows the picker's colour.
		assertEquals(picker.getColor(), button.getCurrentTextColor());
		// The click stores the colour in the static colorCurrent, paints the swatch and swaps the
		// panels back.
		button.performClick();
		assertEquals(picker.getColor(), SettingsUser.colorCurrent);
		assertEquals(picker.getColor(), ((ColorDrawable) activity
				.findViewById(R.id.imageViewSelectedColor).getBackground()).getColor());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ABC).getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.LinearLayout2).getVisibility());
	}

	@Test
	public void backStartsTheTorchScreenWithTheNewSettings() {
		// The static flag stays true for the MainActivity built below.
		MainActivity.userMode = true;
		SettingsUser activity = Robolectric.setupActivity(SettingsUser.class);
		// Saves the disclaimer setting as on.
		activity.findViewById(R.id.layoutDisclaimer).performClick();
		SettingsUser.colorCurrent = Color.RED;
		activity.onBackPressed();
		assertTrue(activity.isFinishing());

		// Builds the main screen from the very intent that back started.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.textViewDisclaimer).getVisibility());
		// The colour panel takes the colorCurrent set just before back.
		assertEquals(Color.RED, ((ColorDrawable) main.layoutColor.getBackground()).getColor());
	}
}
