/*
 * Settings screen for the application list, built from the application_list_setting preference
 * resource and opened from ApplicationListActivity's settings menu.
 */
package net.calretor.trinity.launcher.appList;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import net.calretor.skyfishfree.R;

public class ApplicationLisPreferenceActivity extends PreferenceActivity {

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.application_list_setting);
	}

}
