package net.calretor.trinity.launcher.appList;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import net.calretor.Host;
import net.calretor.skyfishfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** J40: the app list's menu item 15 opens the app-list settings. */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class ApplicationLisPreferenceActivityTest {
	@Test
	public void appListMenuOpensItsSettingsWithTheSortList() {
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
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(settings).getString(key, null));
	}
}
