/*
 * Checks the app list's settings screen from both ends. Menu item 15 of ApplicationListActivity
 * starts ApplicationLisPreferenceActivity, whose sort ListPreference starts at the stored value
 * "0", shown as "Name A to Z". A sort picked there reorders the list once the list activity pauses
 * and resumes.
 */
package net.calretor.trinity.launcher.appList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

/** J40: the app list's menu item 15 opens the app-list settings. */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class ApplicationLisPreferenceActivityTest {
	@Test
	public void appListMenuOpensItsSettingsWithTheSortList() {
		// The activity is only built, not created; the options menu is filled on a RoboMenu and
		// item 15 is selected by calling the handlers directly.
		ApplicationListActivity list = Robolectric.buildActivity(ApplicationListActivity.class).get();
		RoboMenu menu = new RoboMenu(list);
		list.onCreateOptionsMenu(menu);
		list.onOptionsItemSelected(menu.findItem(15));
		Intent intent = shadowOf(list).getNextStartedActivity();
		assertEquals(ApplicationLisPreferenceActivity.class.getName(), intent.getComponent().getClassName());

		PreferenceActivity settings = Host.start(ApplicationLisPreferenceActivity.class, intent).get();
		String key = settings.getString(R.string.lst_app_sort);
		ListPreference sort = (ListPreference) settings.findPreference(key);
		assertEquals("Name A to Z", sort.getEntry());
		// The value is stored as "0" without the setting ever being touched, so the screen writes
		// its default into the shared preferences when it loads.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings).getString(key, null));
	}

	@Test
	public void appListFollowsTheSortChosenInItsSettings() {
		Host.installApp("com.example.alarm", "Alarm");
		Host.installApp("com.example.bell", "Bell");
		ActivityController<ApplicationListActivity> list = Host.start(ApplicationListActivity.class, null);
		shadowOf(list.get()).clickMenuItem(15);
		PreferenceActivity settings = Host.start(ApplicationLisPreferenceActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).get();
		// Position 0 of the screen is the sort preference, and clicking it opens its choice
		// dialog.
		settings.getPreferenceScreen().onItemClick(null, null, 0, 0);
		Host.settle();
		// Choice 1 reverses the name order, so Alarm, first by name, must end up last.
		shadowOf((AlertDialog) ((ListPreference) settings.getPreferenceScreen().getPreference(0)).getDialog()).clickOnItem(1);
		Host.settle();
		// The list applies a changed sort only on resume, so it is paused and resumed before the
		// rows are read.
		list.pause().resume();
		Host.settle();
		ListView rows = (ListView) list.get().findViewById(android.R.id.list);
		assertEquals("Alarm", ((ApplicationBean) rows.getItemAtPosition(rows.getCount() - 1)).getDisplayName());
	}
}
