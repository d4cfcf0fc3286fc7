/*
 * Shows the sound and vibrate settings as pairs of on/off buttons. One button of each pair is
 * visible, matching the stored boolean preferences setting_sound and setting_vibrate, which both
 * default to true. Button clicks go to the controller. The two toggle methods flip the stored
 * value and redraw the matching pair.
 */
package com.talsaria.iotalk.egg.views;

import android.view.View;
import android.widget.RelativeLayout;

import com.talsaria.iotalk.egg.R;
import com.talsaria.iotalk.egg.widgets.ASButton;

import net.zalralia.library.ASCoreController;
import net.zalralia.library.ASCoreView;
import net.zalralia.library.utils.SharedPrefs;

public class SoundSettingView extends ASCoreView {

	private RelativeLayout rlButtonSound, rlButtonVibrate;
	private ASButton btSoundOn, btSoundOff, btVibrateOn, btVibrateOff;


	public SoundSettingView(ASCoreController controller) {
		super(controller);
	}

	@Override
	protected void initLayout() {
		act.setContentView(R.layout.sound_setting);
	}

	@Override
	protected void initValue() {
		// Views are looked up here rather than in initLayout, so the set methods work only after
		// initValue has run.
		rlButtonSound = (RelativeLayout) act.findViewById(R.id.rl_buttons_sound);
		rlButtonVibrate = (RelativeLayout) act.findViewById(R.id.rl_buttons_vibrate);
		btSoundOn = (ASButton) act.findViewById(R.id.bt_sound_on);
		btSoundOff = (ASButton) act.findViewById(R.id.bt_sound_off);
		btVibrateOn = (ASButton) act.findViewById(R.id.bt_vibrate_on);
		btVibrateOff = (ASButton) act.findViewById(R.id.bt_vibrate_off);
		
		btSoundOn.setOnClickListener(controller);
		btSoundOff.setOnClickListener(controller);
		btVibrateOn.setOnClickListener(controller);
		btVibrateOff.setOnClickListener(controller);
		
		initDefaultSwitch();
	}

	private void initDefaultSwitch() {
		// A preference that was never stored counts as on.
		if(SharedPrefs.getPreferenceBoolean(act, "setting_sound", true) == true) {
			setSoundOn();
		} else {
			setSoundOff();
		}
		
		if(SharedPrefs.getPreferenceBoolean(act, "setting_vibrate", true) == true) {
			setVibrateOn();
		} else {
			setVibrateOff();
		}
	}

	@Override
	public void cleanUp() {
		
	}
	
	public void setSoundSwitchValue() {
		// Reads, negates and writes the stored value, then reads it back to choose the button.
		// Stored true becomes false, and the off button appears.
		SharedPrefs.setPreference(act, "setting_sound", !SharedPrefs.getPreferenceBoolean(act, "setting_sound", true));
		if(SharedPrefs.getPreferenceBoolean(act, "setting_sound", true) == true) {
			setSoundOn();
		} else {
			setSoundOff();
		}
	}
	
	public void setVibrateSwitchValue() {
		SharedPrefs.setPreference(act, "setting_vibrate", !SharedPrefs.getPreferenceBoolean(act, "setting_vibrate", true));
		if(SharedPrefs.getPreferenceBoolean(act, "setting_vibrate", true) == true) {
			setVibrateOn();
		} else {
			setVibrateOff();
		}
	}

	/**
	 * Each setter hides one button of its pair with GONE, so only the visible button can be
	 * tapped.
	 */
	public void setSoundOn() {
		btSoundOn.setVisibility(View.VISIBLE);
		btSoundOff.setVisibility(View.GONE);
	}
	
	public void setSoundOff() {
		btSoundOn.setVisibility(View.GONE);
		btSoundOff.setVisibility(View.VISIBLE);
	}
	
	public void setVibrateOn() {
		btVibrateOn.setVisibility(View.VISIBLE);
		btVibrateOff.setVisibility(View.GONE);
	}
	
	public void setVibrateOff() {
		btVibrateOn.setVisibility(View.GONE);
		btVibrateOff.setVisibility(View.VISIBLE);
	}
}
