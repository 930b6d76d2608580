/*
 * Shows the app's settings screen from the settings XML and keeps it in step with the values held
 * by PreferencesVisiter. onCreate loads the preference tree, then initView looks up each
 * preference, attaches change listeners and hides the TV group when no DTV is bound, and readInfo
 * finally copies the stored values into the widgets. Each listener writes through
 * PreferencesVisiter instead of leaving the change to the framework.
 */
package com.tellato.phone.activity;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.tellato.phone.util.NetConnect;
import com.tellato.phone.util.PreferencesVisiter;

import org.videolan.libvlc.LibVLC;

@SuppressWarnings("deprecation")
public class SettingActivity extends PreferenceActivity {

	private CheckBoxPreference mRemenberIpCheckBox;// 记住ip
	private CheckBoxPreference mAutologinCheckBox;// 自动登录
	private CheckBoxPreference mAccelerometerCheckBox;// 加速度传感器
	private CheckBoxPreference mOrientaionCheckBox;// 朝向传感器

	private Preference mSettingTVPreference;
	private CheckBoxPreference mShowTVCheckBox;
	private ListPreference mChromaFormatList;
	private CheckBoxPreference mEnableIomxCheckBox;

	/**
	 * Store that every listener writes to and readInfo reads from; it is created in onCreate
	 * before initView and readInfo run.
	 */
	private PreferencesVisiter mSetting;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, since findPreference only finds keys present in the loaded
		// tree.
		addPreferencesFromResource(R.xml.settings);
		mSetting = new PreferencesVisiter(this);
		initView();
		// Runs after initView so the fields are set, and also after the TV preferences may have
		// been removed, which still works because the fields keep the detached objects.
		readInfo();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		mRemenberIpCheckBox = (CheckBoxPreference) findPreference("key_remenberIp");
		mAutologinCheckBox = (CheckBoxPreference) findPreference("key_autologin");
		mAccelerometerCheckBox = (CheckBoxPreference) findPreference("key_sensor_accelerometer");
		mOrientaionCheckBox = (CheckBoxPreference) findPreference("key_sensor_orientaion");
		mSettingTVPreference = findPreference("key_setting_tv");
		mShowTVCheckBox = (CheckBoxPreference) findPreference("key_tv_show");
		mEnableIomxCheckBox = (CheckBoxPreference) findPreference("key_enable_iomx");
		mChromaFormatList = (ListPreference) findPreference("key_chroma_format");
		mRemenberIpCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// The box is toggled by hand from its current state instead of using
						// newValue, and returning false tells the framework not to apply the
						// change itself, so the widget and the stored record change once per
						// click.
						boolean ischecked = mRemenberIpCheckBox.isChecked();
						mRemenberIpCheckBox.setChecked(!ischecked);
						mSetting.writeRecord(!ischecked);
						mSetting.commit();
						return false;
					}
				});
		mAutologinCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Same toggle pattern as the remember-IP box, stored through writeAuto and
						// committed.
						boolean ischecked = mAutologinCheckBox.isChecked();
						mAutologinCheckBox.setChecked(!ischecked);
						mSetting.writeAuto(!ischecked);
						mSetting.commit();
						return false;
					}
				});
		mAccelerometerCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean ischecked = mAccelerometerCheckBox.isChecked();
						mAccelerometerCheckBox.setChecked(!ischecked);
						mSetting.writeAccelerometer(!ischecked);
						mSetting.commit();
						return false;
					}
				});
		mOrientaionCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean ischecked = mOrientaionCheckBox.isChecked();
						mOrientaionCheckBox.setChecked(!ischecked);
						mSetting.writeOrientaion(!ischecked);
						mSetting.commit();
						return false;
					}
				});
		mShowTVCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						// Stored through setShowTV alone, with no separate commit call as the
						// boxes above use.
						boolean ischecked = mShowTVCheckBox.isChecked();
						mShowTVCheckBox.setChecked(!ischecked);
						mSetting.setShowTV(!ischecked);
						return false;
					}
				});
		mEnableIomxCheckBox
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {
						boolean ischecked = mEnableIomxCheckBox.isChecked();
						mEnableIomxCheckBox.setChecked(!ischecked);
						mSetting.setEnableIomx(!ischecked);
						// Runs only after setEnableIomx, so the stored value is already updated
						// when LibVLC.restart is invoked.
						LibVLC.restart(SettingActivity.this);
						return false;
					}
				});
		mChromaFormatList
				.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {
						ListPreference listP = (ListPreference) preference;
						final CharSequence[] values = listP.getEntryValues();
						// select is the position of the chosen value among the entry values;
						// picking the second entry gives 1, so the summary shows values[1] and 1
						// is what setChromaFormat stores.
						int select = listP.findIndexOfValue(obj.toString());
						listP.setSummary(values[select]);
						mSetting.setChromaFormat(select);
						LibVLC.restart(SettingActivity.this);
						// Returning true, unlike the checkbox listeners, lets the list record the
						// new value itself.
						return true;
					}
				});
		// 未绑定DTV时隐藏电视相关设置
		if (!NetConnect.isBindDtv()) {
			// Removing only detaches these preferences from the screen; the fields still point at
			// them.
			getPreferenceScreen().removePreference(mSettingTVPreference);
			getPreferenceScreen().removePreference(mShowTVCheckBox);
			getPreferenceScreen().removePreference(mEnableIomxCheckBox);
			getPreferenceScreen().removePreference(mChromaFormatList);
		}
	}

	private void readInfo() {
		mRemenberIpCheckBox.setChecked(mSetting.readRecord());
		mAutologinCheckBox.setChecked(mSetting.readAuto());
		mAccelerometerCheckBox.setChecked(mSetting.readAccelerometer());
		mOrientaionCheckBox.setChecked(mSetting.readOrientaion());
		mShowTVCheckBox.setChecked(mSetting.isShowTV());
		mEnableIomxCheckBox.setChecked(mSetting.isEnableIomx());
		setSummary(mSetting.getChromaFormat(), mChromaFormatList);
	}

	/**
	 * Shows the entry value at index select as the summary and selects that same index; a stored
	 * format of 0 shows and checks the first entry value, so select must be a valid index into
	 * getEntryValues.
	 */
	private void setSummary(int select, ListPreference list) {
		final CharSequence[] values = list.getEntryValues();
		list.setSummary(values[select]);
		list.setValueIndex(select);
	}
}
