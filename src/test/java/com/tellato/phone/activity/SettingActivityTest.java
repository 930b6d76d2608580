/*
 * Checks the settings screen's preferences. The plain check boxes show without a box and persist
 * through PreferencesVisiter. The TV group appears only after connecting. Stored values are picked
 * up by new screens. Changes go through the change helper, which imitates the framework calling a
 * preference's listener, because the tests never click the views.
 */
package com.tellato.phone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.CheckBox;

import com.tellato.phone.BoxRule;
import com.tellato.phone.guide.ConnectActivity;
import com.tellato.phone.util.PreferencesVisiter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	@Rule
	public BoxRule box = new BoxRule();

	@SuppressWarnings("deprecation")
	private static Preference find(SettingActivity a, String key) {
		return a.getPreferenceScreen().findPreference(key);
	}

	/**
	 * What the framework does when the user changes a preference.
	 */
	private static void change(Preference preference, Object value) {
		// A ListPreference gets the value only when the listener accepts it; check boxes are never
		// set here, so the isChecked asserts below depend on the listener checking them.
		if (preference.getOnPreferenceChangeListener().onPreferenceChange(preference, value)
				&& preference instanceof ListPreference) {
			((ListPreference) preference).setValue((String) value);
		}
	}

	private static PreferencesVisiter setting() {
		return new PreferencesVisiter(RuntimeEnvironment.getApplication());
	}

	@Test
	public void checkBoxesPersistAndTheConnectScreenShowsThem() {
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// With no box connected, the TV preferences are absent.
		assertNull(find(a, "key_tv_show"));
		assertNull(find(a, "key_chroma_format"));
		for (String key : new String[] { "key_remenberIp", "key_autologin", "key_sensor_accelerometer",
				"key_sensor_orientaion" }) {
			change(find(a, key), true);
			assertTrue(((CheckBoxPreference) find(a, key)).isChecked());
		}
		PreferencesVisiter setting = setting();
		assertTrue(setting.readRecord() && setting.readAuto() && setting.readAccelerometer()
				&& setting.readOrientaion());

		// Running only create is enough for the connect screen to load its check boxes from the
		// stored settings.
		ConnectActivity connect = Robolectric.buildActivity(ConnectActivity.class).create().get();
		assertTrue(((CheckBox) connect.findViewById(R.id.checkip)).isChecked());
		assertTrue(((CheckBox) connect.findViewById(R.id.autoLogin)).isChecked());
		// Turning auto login off in the store and building a new settings screen shows that the
		// screen reads the stored value each time it is built.
		setting.writeAuto(false);
		setting.commit();
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((CheckBoxPreference) find(again, "key_autologin")).isChecked());
	}

	@Test
	public void tvSettingsShowWithADtvAndPersistAtOnce() {
		box.connect();
		SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertNotNull(find(a, "key_setting_tv"));
		change(find(a, "key_tv_show"), true);
		change(find(a, "key_enable_iomx"), true);
		change(find(a, "key_chroma_format"), "YV12");
		PreferencesVisiter setting = setting();
		// No commit is called here, so the listeners themselves must persist; YV12 is stored as
		// format 2 and shown as the summary, also on a fresh screen.
		assertTrue(setting.isShowTV());
		assertTrue(setting.isEnableIomx());
		assertEquals(2, setting.getChromaFormat());
		assertEquals("YV12", find(a, "key_chroma_format").getSummary());

		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertTrue(((CheckBoxPreference) find(again, "key_tv_show")).isChecked());
		assertEquals("YV12", find(again, "key_chroma_format").getSummary());
	}
}
