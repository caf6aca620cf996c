/*
 * Drives TrinityPreferenceActivity through its preference rows, list dialogs and activity results,
 * and checks the default shared preferences and the activities and services it starts. open must
 * run first in any test that uses the helpers, since they all read act; the widget slider test
 * builds its own intent and skips it. tap clicks a row by key on the top screen or on a nested
 * PreferenceScreen, next consumes the activity act started next, and pick clicks an entry of an
 * AlertDialog. Results from sub-screens are fed back with receiveResult or onActivityResult
 * instead of finishing real activities.
 */
package net.calretor.trinity.trinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.launcher.runningTask.AliveTaskActivity;
import net.calretor.trinity.launcher.runningTask.AutoTaskCloseLogReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** J37: the settings screen as the launcher's menu and quick-action popup open it. */
@SuppressWarnings("deprecation")
@RunWith(RobolectricTestRunner.class)
public class TrinityPreferenceActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
	private TrinityPreferenceActivity act;

	/** Opens the settings with the intent LaunchActivity sends, the app's service running. */
	private void open() {
		// Only the service's onCreate runs here; no start command is delivered to it.
		Robolectric.buildService(BootLoaderService.class).create();
		act = Host.start(TrinityPreferenceActivity.class, new Intent(app, TrinityPreferenceActivity.class)).get();
	}

	private String key(int id) {
		return app.getString(id);
	}

	/** Taps the row of a preference in the list of the screen that holds it. */
	private Preference tap(String screenKey, String key) {
		// A null screen key means the top screen; any other key is cast to PreferenceScreen, so
		// naming a plain preference throws ClassCastException.
		PreferenceScreen screen = screenKey == null ? act.getPreferenceScreen()
				: (PreferenceScreen) act.findPreference(screenKey);
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			Preference p = (Preference) screen.getRootAdapter().getItem(i);
			if (key.equals(p.getKey())) {
				// The click goes through the screen's own onItemClick at position i, the same
				// handler a tap on the row reaches.
				screen.onItemClick(null, null, i, 0);
				Host.settle();
				return p;
			}
		}
		// A key that no row of the screen has fails with a message naming both keys rather than
		// with a null pointer.
		throw new AssertionError(key + " not in " + screenKey);
	}

	private Intent next() {
		// Each call removes the activity it returns, so consecutive calls walk the starts in
		// order, and null means none are left.
		return shadowOf(act).getNextStartedActivity();
	}

	private void pick(Dialog dialog, int index) {
		shadowOf((AlertDialog) dialog).clickOnItem(index);
		Host.settle();
	}

	@Test
	public void opensWithDefaultsSummariesAndHouseBanner() {
		open();
		// No test code writes these keys, so the values must be defaults stored when the screen
		// opens; list values are kept as strings, hence "10" and "0.25".
		assertEquals("10", pref.getString(key(R.string.lst_disp_notice_launch), null));
		assertEquals("0.25", pref.getString(key(R.string.lst_swipe_trigger_locate_left), null));
		assertTrue(pref.getBoolean(key(R.string.cb_label_folder_visible), false));
		ListPreference lst = (ListPreference) act.findPreference(key(R.string.lst_label_bar_position));
		// The list summary is its text followed by a line break, " -->" and the entry for the
		// stored value, here Bottom.
		assertTrue(lst.getSummary().toString().endsWith("\n -->Bottom"));

		LinearLayout footer = (LinearLayout) act.findViewById(R.id.llFooter);
		assertTrue(((TextView) footer.getChildAt(0).findViewById(R.id.tvAdTitle)).getText().length() > 0);
		// The footer's first child is the banner: it needs a non-empty title, and clicking it must
		// send an ACTION_VIEW intent.
		footer.getChildAt(0).performClick();
		assertEquals(Intent.ACTION_VIEW, next().getAction());
	}

	@Test
	public void nestedScreenGetsBannerAndOneActionBoxSetsEveryEdge() {
		open();
		PreferenceScreen swipe = (PreferenceScreen) tap(null, "ps_swipe");
		// Tapping a nested screen opens it in its own dialog, and the banner must be added there
		// too.
		assertNotNull(swipe.getDialog().findViewById(R.id.tvAdTitle));
		// One tap on the single one-action box must switch it on together with the bottom, right
		// and left boxes.
		tap("ps_swipe", key(R.string.cb_swipe_1acition));
		assertTrue(pref.getBoolean(key(R.string.cb_swipe_1acition), false));
		assertTrue(pref.getBoolean(key(R.string.cb_swipe_1acition_bottom), false));
		assertTrue(pref.getBoolean(key(R.string.cb_swipe_1acition_right), false));
		assertTrue(pref.getBoolean(key(R.string.cb_swipe_1acition_left), false));
	}

	@Test
	public void serviceKeysRestartTheBootServiceOtherKeysDoNot() {
		open();
		// Clearing first means any service start found afterwards comes from the taps below.
		shadowOf(app).clearStartedServices();
		tap("ps_label", key(R.string.ids_pref_label_is_fullscreen));
		assertNull(shadowOf(app).getNextStartedService());
		tap("ps_task_close", key(R.string.cb_auto_task_kill));
		assertTrue(pref.getBoolean(key(R.string.cb_auto_task_kill), false));
		// The stop is read before the start, the order a restart records.
		assertEquals(BootLoaderService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(BootLoaderService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void sliderResultIsSaved() {
		open();
		tap("ps_label", key(R.string.ids_pref_label_icon_size));
		Intent toSlider = next();
		// The slider opens at the stored icon size of 60, btnPlus adds 1 to give 61, and the saved
		// preference is the string "61".
		assertEquals(60, toSlider.getIntExtra("EXTRA_NAME_SLIDER_VALUE", 0));
		Activity slider = Host.start(SliderPreferenceActivity.class, toSlider).get();
		slider.findViewById(R.id.btnPlus).performClick();
		assertEquals("61", ((TextView) slider.findViewById(R.id.lblSlider)).getText().toString());
		slider.findViewById(R.id.btnOk).performClick();
		shadowOf(act).receiveResult(toSlider, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
		assertEquals("61", pref.getString(key(R.string.ids_pref_label_icon_size), null));
	}

	@Test
	public void slidersShowTheirDefaultAndClampTheirValues() {
		open();
		tap("ps_swipe_detail_vibe", key(R.string.lst_vibration_time));
		// The value extra is replaced with 50 so that clicking the default label visibly moves the
		// slider to 20, shown with its "msec" unit.
		Activity vibe = Host.start(SliderPreferenceActivity.class, next().putExtra("EXTRA_NAME_SLIDER_VALUE", 50)).get();
		TextView lblDefault = (TextView) vibe.findViewById(R.id.lblDefault);
		assertEquals("Default: 20", lblDefault.getText().toString());
		lblDefault.performClick();
		assertEquals("20msec", ((TextView) vibe.findViewById(R.id.lblSlider)).getText().toString());

		tap("ps_label", key(R.string.ids_pref_label_col_num));
		Intent toCols = next();
		Activity cols = Host.start(SliderPreferenceActivity.class, toCols).get();
		assertEquals("Auto", ((TextView) cols.findViewById(R.id.lblSlider)).getText().toString());
		// The column slider shows Auto and a returned 0 is stored as "-1", while below a returned
		// 0 for the icon size is stored as "1".
		shadowOf(act).receiveResult(toCols, Activity.RESULT_OK, new Intent().putExtra("EXTRA_NAME_SLIDER_VALUE", 0));
		assertEquals("-1", pref.getString(key(R.string.ids_pref_label_col_num), null));

		tap("ps_label", key(R.string.ids_pref_label_icon_size));
		shadowOf(act).receiveResult(next(), Activity.RESULT_OK, new Intent().putExtra("EXTRA_NAME_SLIDER_VALUE", 0));
		assertEquals("1", pref.getString(key(R.string.ids_pref_label_icon_size), null));
	}

	@Test
	public void autoLabelPickSavesTheLabelAndCancelResetsTheList() {
		open();
		ListPreference lst = (ListPreference) tap("ps_label", key(R.string.lst_install_label_setting));
		pick(lst.getDialog(), 2);
		// Entry 2 starts no screen and is kept as the value "2".
		assertNull(next());
		assertEquals("2", lst.getValue());

		tap("ps_label", key(R.string.lst_install_label_setting));
		pick(lst.getDialog(), 1);
		// Entry 1 opens LabelListActivity with Pre_label set, and the label it returns is saved as
		// the first bean of autoLabelSetting.dat.
		Intent toLabels = next();
		assertEquals(LabelListActivity.class.getName(), toLabels.getComponent().getClassName());
		assertTrue(toLabels.getBooleanExtra("Pre_label", false));
		ApplicationBean label = new ApplicationBean();
		label.setDisplayName("Games");
		shadowOf(act).receiveResult(toLabels, Activity.RESULT_OK, new Intent().putExtra("EXTRAS_SERIAL_APP_BEAN_DATA", label));
		ArrayList<ApplicationBean> saved = new LabelAdapter(app).load("autoLabelSetting.dat");
		assertEquals("Games", saved.get(0).getDisplayName());
		assertEquals("1", lst.getValue());

		// The same request is replayed as canceled with null data: the list and the preference
		// both go back to "0" and a toast is shown.
		shadowOf(act).receiveResult(toLabels, Activity.RESULT_CANCELED, null);
		assertEquals("0", lst.getValue());
		assertEquals("0", pref.getString(key(R.string.lst_install_label_setting), null));
		assertEquals(app.getString(R.string.auto_label_setting_cancel), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void labelColourLinksAndAboutItemsStartTheirScreens() {
		open();
		tap("ps_label", key(R.string.ids_pref_label_color_setting));
		// The colour row shows an alert dialog; its entry 1 starts LabelListActivity with
		// ACTION_LABEL_COLOR_SETTING_ALL.
		pick(ShadowAlertDialog.getLatestAlertDialog(), 1);
		Intent colour = next();
		assertEquals(LabelListActivity.class.getName(), colour.getComponent().getClassName());
		assertEquals(TrinityPreferenceActivity.ACTION_LABEL_COLOR_SETTING_ALL, colour.getAction());

		tap("ps_task_close", key(R.string.ps_showTaskCloseReport));
		assertEquals(AutoTaskCloseLogReport.class.getName(), next().getComponent().getClassName());
		tap("ps_label_special", key(R.string.ps_showAliveList));
		assertEquals(AliveTaskActivity.class.getName(), next().getComponent().getClassName());

		assertTrue(act.findPreference("ps_about_app_version").getSummary().length() > 0);
		tap("ps_about_app", "ps_about_app_help");
		Intent help = next();
		assertEquals(AboutActivity.class.getName(), help.getComponent().getClassName());
		// startsWith is used, so the extra may carry more text after the class name.
		assertTrue(help.getStringExtra("EXTRAS_INTE_ABOUT").startsWith(TrinityPreferenceActivity.class.getName()));
		tap("ps_about_app", "ps_about_app_tweet");
		// Entry 0 of the dialog the tweet row shows must start a view of a fixed profile URL.
		pick(ShadowAlertDialog.getLatestAlertDialog(), 0);
		assertEquals("https://twitter.com/example_dev", next().getDataString());
	}

	@Test
	public void fullVersionScreenOpensWithItsRowAndBanner() {
		open();
		PreferenceScreen full = (PreferenceScreen) tap(null, "ps_skyfish");
		// The first row of the nested screen must be titled with the buy string resource.
		assertEquals(app.getString(R.string.buy_skyfish), full.getPreference(0).getTitle());
		assertNotNull(full.getDialog().findViewById(R.id.tvAdTitle));
	}

	@Test
	public void footerBannerStillOpensAfterASubScreen() {
		open();
		tap(null, "ps_label");
		((LinearLayout) act.findViewById(R.id.llFooter)).getChildAt(0).performClick();
		assertEquals(Intent.ACTION_VIEW, next().getAction());
	}

	@Test
	public void clickActionListNamesTheChosenAction() {
		open();
		ListPreference lst = (ListPreference) tap("ps_label", key(R.string.lst_default_click_action_launcher));
		pick(lst.getDialog(), 1);
		// After picking entry 1, the summary must end with that entry's text after " -->".
		assertTrue(lst.getSummary().toString().endsWith("\n -->" + lst.getEntries()[1]));
	}

	/** The widget width slider at 0 shows Auto and returns -2, its Auto value. */
	@Test
	public void widgetSizeSliderAtZeroReturnsAuto() {
		// This test does not call open: the intent names the widget-width key, a value of 100 and
		// a maximum of 300.
		Intent toSlider = new Intent(app, SliderPreferenceActivity.class)
				.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_WIDGET_SETTING_LAYOUT_WIDTH)
				.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, 100)
				.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_MAX, 300);
		Activity slider = Host.start(SliderPreferenceActivity.class, toSlider).get();
		((SeekBar) slider.findViewById(R.id.sbSlider)).setProgress(0);
		assertEquals("Auto", ((TextView) slider.findViewById(R.id.lblSlider)).getText().toString());
		slider.findViewById(R.id.btnOk).performClick();
		// A progress of 0 shows Auto and comes back as -2, unlike the columns slider, which
		// returns 0 for Auto.
		assertEquals(-2, shadowOf(slider).getResultIntent().getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, 0));
	}

	/** A screen recreated by a rotation gets the slider result before it resumes. */
	@Test
	public void recreatedScreenSavesASliderResultBeforeResuming() {
		open();
		// The second instance is created and started but not resumed, and onActivityResult is
		// called on it directly with REQUEST_ICON_SIZE and 70, which must be saved as "70".
		TrinityPreferenceActivity recreated = Robolectric.buildActivity(TrinityPreferenceActivity.class,
				new Intent(app, TrinityPreferenceActivity.class)).create().start().get();
		recreated.onActivityResult(TrinityPreferenceActivity.REQUEST_ICON_SIZE, Activity.RESULT_OK,
				new Intent().putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, 70));
		assertEquals("70", pref.getString(key(R.string.ids_pref_label_icon_size), null));
	}
}
