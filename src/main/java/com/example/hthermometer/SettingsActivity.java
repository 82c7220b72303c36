/*
 * Lets the user pick Celsius or Fahrenheit, stored as TEMP_TYPE 1 or 2 in the default shared
 * preferences that MainActivity reads on each redraw. The two check boxes are kept mutually
 * exclusive by hand, and the back image closes the screen.
 */
package com.example.hthermometer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.thermometre.thermometrechokeir5.R;

public class SettingsActivity extends Activity implements View.OnClickListener{
	private ImageView imgViewBack;
	private CheckBox celsiusCheckBox;
	private CheckBox farenheitCheckBox;
	private SharedPreferences prefs = null;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		prefs = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		initializeElements();
	}

	@Override
	public void onClick(View view) {
		// Each case sets both boxes explicitly, so clicking an already checked box leaves it
		// checked instead of clearing it.
		switch (view.getId()){
			case R.id.celsiusCheckBox:
				farenheitCheckBox.setChecked(false);
				celsiusCheckBox.setChecked(true);
				prefs.edit().putInt("TEMP_TYPE", 1).commit();
			break;
			
			case R.id.farenheitCheckBox:
				celsiusCheckBox.setChecked(false);
				farenheitCheckBox.setChecked(true);
				prefs.edit().putInt("TEMP_TYPE", 2).commit();
			break;
			
			case R.id.imgViewBack:
				finish();
			break;
		}
	}
	
	private void initializeElements(){
		celsiusCheckBox = (CheckBox)findViewById(R.id.celsiusCheckBox);
		farenheitCheckBox = (CheckBox)findViewById(R.id.farenheitCheckBox);
		celsiusCheckBox.setOnClickListener(this);
		farenheitCheckBox.setOnClickListener(this);
		
		imgViewBack = (ImageView)findViewById(R.id.imgViewBack);
		imgViewBack.setOnClickListener(this);
		
		// Any value other than 1, including a missing one, checks Fahrenheit, which matches the
		// default of 2 that MainActivity uses.
		if(prefs.getInt("TEMP_TYPE",2) == 1){
			celsiusCheckBox.setChecked(true);
		} else {
			farenheitCheckBox.setChecked(true);
		}
	}
}
