package net.calretor.trinity.trinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.calretor.Host;
import net.calretor.skyfishfree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J37: the settings screen as the launcher's menu and quick-action popup open it. */
@RunWith(RobolectricTestRunner.class)
public class TrinityPreferenceActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Opens the settings with the intent LaunchActivity sends. */
	private TrinityPreferenceActivity open() {
		return Host.start(TrinityPreferenceActivity.class, new Intent(app, TrinityPreferenceActivity.class)).get();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void opensWithEveryPreferenceDefaultsSummariesAndBanner() {
		TrinityPreferenceActivity act = open();
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
		assertEquals("10", pref.getString(app.getString(R.string.lst_disp_notice_launch), null));
		assertEquals("0.25", pref.getString(app.getString(R.string.lst_swipe_trigger_locate_left), null));
		assertTrue(pref.getBoolean(app.getString(R.string.cb_swipe_enable), false));
		ListPreference lst = (ListPreference) act.findPreference(app.getString(R.string.lst_label_bar_position));
		assertTrue(lst.getSummary().toString(), lst.getSummary().toString().endsWith("\n -->Bottom"));

		LinearLayout footer = (LinearLayout) act.findViewById(R.id.llFooter);
		TextView title = (TextView) footer.getChildAt(0).findViewById(R.id.tvAdTitle);
		assertTrue(title.getText().length() > 0);
		footer.getChildAt(0).performClick();
		assertEquals(Intent.ACTION_VIEW, shadowOf(act).getNextStartedActivity().getAction());
	}
}
