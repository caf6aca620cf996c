/*
 * Builds the launcher's settings screen and drives it: it loads the preference tree from XML and
 * attaches listeners that keep each list's summary showing its chosen entry. Changes are forwarded
 * to two running parts: the boot loader service, which is restarted by a stop followed by a start,
 * and the application's swipe menu adapter, which is restarted or asked to draw its triggers for
 * testing. Numeric settings are edited in SliderPreferenceActivity and label picks in
 * LabelListActivity. Their results return through onActivityResult, keyed by the REQUEST_ codes,
 * and are written as strings into the default shared preferences. Other changes arrive in
 * onSharedPreferenceChanged, which is registered only between onResume and onPause, and most
 * refresh paths read the swipe adapter from the TrinitySync application object cached in _sync.
 */
package net.calretor.trinity.trinity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import jp.co.imobile.android.AdView;

import net.calretor.android.framework.system.Manager;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.launcher.runningTask.AliveTaskActivity;
import net.calretor.trinity.launcher.runningTask.AutoTaskCloseLogReport;

/**
 * ホーム画面の設定画面　
 * ランチャーアプリ設定画面等の呼び出しに利用する
 *
 */
public class TrinityPreferenceActivity extends PreferenceActivity implements
		OnSharedPreferenceChangeListener {

	/**
	 * Request codes for the three jumper picks; onActivityResult maps each one to the
	 * SwipeMenuAdapter file index of the same side before saving. Every request code in this class
	 * has a distinct value, and the dispatch in onActivityResult relies on that.
	 */
	private static final int REQUEST_JUMPER_MENU_BOTTOM = 1;
	private static final int REQUEST_JUMPER_MENU_RIGHT = 2;
	private static final int REQUEST_JUMPER_MENU_LEFT = 3;
	/**
	 * Result code of the install-label pick. It is handled before the RESULT_OK check in
	 * onActivityResult, so that a cancelled pick can put the list back to "0".
	 */
	private static final int REQUEST_LABEL_LIST = 292;
	public static final int REQUEST_1SWIPE_START_CANCEL = 23;
	public static final int REQUEST_LABEL_COLOR_SETTING = 43;
	public static final int REQUEST_LABEL_COLOR_SETTING_ALL = 60;
	/**
	 * Slider request codes: each click listener in bindListener starts SliderPreferenceActivity
	 * with one of these, and the matching branch of onActivityResult stores the returned int under
	 * the same preference key.
	 */
	public static final int REQUEST_VIBRATION_TIME = 12;
	public static final int REQUEST_ICON_SIZE = 40;
	public static final int REQUEST_COL_NUM = 41;
	public static final int REQUEST_FONT_SIZE = 42;
	public static final int REQUEST_FONT_EFFECT = 44;
	public static final int REQUEST_LABEL_VSPACING = 45;
	public static final int REQUEST_LABEL_HSPACING = 46;
	public static final int REQUEST_LABEL_MARGIN_TOP = 47;
	public static final int REQUEST_LABEL_MARGIN_BOTTOM = 48;
	public static final int REQUEST_LABEL_MARGIN_LEFT = 49;
	public static final int REQUEST_LABEL_MARGIN_RIGHT = 50;

	/**
	 * Slider defaults are strings because these preferences are written with putString and read
	 * with getString. The click listeners parse them with Integer.valueOf, and several
	 * onActivityResult branches parse them again as getIntExtra fallbacks.
	 */
	public static final String DEFAULT_LABEL_FONT_EFFECT_SIZE = "4";
	public static final String DEFAULT_LABEL_FONT_SIZE = "13";
	/**
	 * -1 is the column count default; onActivityResult also stores -1 for any slider result below
	 * 1, so 0 is saved as "-1".
	 */
	public static final String DEFAULT_LABEL_COL_NUM = "-1";
	public static final String DEFAULT_LABEL_ICON_SIZE = "60";
	public static final String DEFAULT_LABEL_HSPACING = "8";
	public static final String DEFAULT_LABEL_VSPACING = "35";
	public static final String DEFAULT_LABEL_MARGIN_TOP = "20";
	public static final String DEFAULT_LABEL_MARGIN_BOTTOM = "3";
	public static final String DEFAULT_LABEL_MARGIN_LEFT = "3";
	public static final String DEFAULT_LABEL_MARGIN_RIGHT = "3";

	/**
	 * Action set on the label list intent when the user takes the second choice of the label color
	 * dialog, which selects the setting for all labels.
	 */
	public static final String ACTION_LABEL_COLOR_SETTING_ALL = "action_label_color_setting_all";
	/**
	 * Footer container from pre_main that initAdView fills with the inflated banner.
	 */
	LinearLayout mllfooter;
	private AdView ad;
	/**
	 * Application object cached in onCreate and onResume; its swipe adapter backs every
	 * restartSwipeService, dispTrigger and saveJumperSetting call.
	 */
	TrinitySync _sync = null;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/** 設定画面の初期化処理
	 * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here too, since a recreated screen gets a slider result before onResume.
		_sync = (TrinitySync) getApplicationContext();

		// pre_main is set first because it supplies the footer view that initAdView later finds by
		// id.
		this.setContentView(R.layout.pre_main);

		// preferenceのview生成
		this.addPreferencesFromResource(R.xml.launcher_list_setting);
		// Listeners are bound only after the tree is inflated, since every findPreference result
		// in bindListener is dereferenced at once.
		bindListener();
		// Banner setup runs last, once every preference it attaches listeners to exists.
		initAdView();
	}
	/**
	 * Banner view from the latest initAdView call; createAdView moves this same instance out of
	 * the footer and into a dialog.
	 */
	LinearLayout adCalretor;
	/**
	 * Link opened on a banner click. Because it is static, it is shared by all instances, and each
	 * initAdView call overwrites it with the link of the banner it just drew.
	 */
	private static String _adurl = "";
	/**
	 * Only in the build checked below: the method registers dialog listeners on the nested
	 * screens, inflates a banner into the footer and picks one of three promotions at random. In
	 * any other package it does nothing, and adCalretor is left as it was.
	 */
	private void initAdView() {
		// The check uses the package of the generated R class, so this branch runs only in the
		// build whose resources live in net.calretor.skyfishfree.
		if(R.class.getPackage().getName().equals("net.calretor.skyfishfree")){
			this.initAdPreferenceScreen();
		    mllfooter =(LinearLayout)findViewById(R.id.llFooter);
		    LayoutInflater inflater= this.getLayoutInflater();
		    adCalretor = null;
		    adCalretor =(LinearLayout) inflater.inflate(R.layout.ad_calretor, null);
		    mllfooter.addView(adCalretor);
			ImageView ivAdIcon = (ImageView)adCalretor.findViewById(R.id.ivIcon);
			TextView tvAdTitle = (TextView)adCalretor.findViewById(R.id.tvAdTitle);
			TextView tvAdBody = (TextView)adCalretor.findViewById(R.id.tvAdBody);
			// nextInt(10) yields 0 to 9. Values 0 and 1 choose the first promotion (2 in 10), 2 to
			// 6 the second (5 in 10), and 7 to 9 the third (3 in 10).
			Random rnd = new Random();
			int ran = rnd.nextInt(10);
			if(ran<2){
				TrinityPreferenceActivity._adurl = "http://www.partner.example/";			
				ivAdIcon.setImageResource(R.drawable.campus);
				tvAdTitle.setText(R.string.ad_title_campus);
				tvAdBody.setText(R.string.ad_body_campus);
			}else if(ran <7 ){
				TrinityPreferenceActivity._adurl = "https://play.google.com/store/apps/details?id=net.calretor.bridge";
				ivAdIcon.setImageResource(R.drawable.bridge);
				tvAdTitle.setText(R.string.ad_title_bridge);
				tvAdBody.setText(R.string.ad_body_bridge);
			}else{
				TrinityPreferenceActivity._adurl = "https://play.google.com/store/apps/details?id=net.calretor.share.battery";
				ivAdIcon.setImageResource(R.drawable.share_battery);
				tvAdTitle.setText(R.string.ad_title_share_battery);
				tvAdBody.setText(R.string.ad_body_share_battery);
			}
		    // The click reads the static link at click time, so it opens the promotion that the
		    // most recent initAdView call chose.
		    adCalretor.setOnClickListener(new OnClickListener() {	
				public void onClick(View v) {
			    	Uri uri = Uri.parse(TrinityPreferenceActivity._adurl);
			        Intent i = new Intent(Intent.ACTION_VIEW, uri);
			        startActivity(i);	
				}
			});			
		}
	}
	/**
	 * Registration here pairs with the removal in onPause, so preference changes reach
	 * onSharedPreferenceChanged only while this screen is in the foreground.
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		super.onResume();
		// 設定の変更を受け取る設定
		this.getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
		// If the application holds no swipe adapter, the boot service is restarted.
		// restartSwipeService, dispTrigger and saveJumperSetting all dereference that adapter.
		_sync = (TrinitySync) getApplicationContext();
		if(_sync.getSwipeAdapter() == null){
			restartBootService();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The listener is removed to match the registration in onResume. Results from child
		// activities are delivered before onResume registers it again, which is why the
		// onActivityResult branches restart the swipe adapter themselves.
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	/**
	 * Each of the ten default click and long click action lists gets its current choice written
	 * into its summary, plus a listener that rewrites the summary when the choice changes.
	 */
	private void bindListenerDefaultClickAction() {
		ListPreference lstDefaultClick_content = (ListPreference) findPreference(getString(R.string.lst_default_click_action_content));
		lstDefaultClick_content.setSummary(getListValue(lstDefaultClick_content));
		lstDefaultClick_content.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultLongClick_content = (ListPreference) findPreference(getString(R.string.lst_default_long_click_action_content));
		lstDefaultLongClick_content.setSummary(getListValue(lstDefaultLongClick_content));
		lstDefaultLongClick_content.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultClick_launcher = (ListPreference) findPreference(getString(R.string.lst_default_click_action_launcher));
		lstDefaultClick_launcher.setSummary(getListValue(lstDefaultClick_launcher));
		lstDefaultClick_launcher.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultLongClick_launcher = (ListPreference) findPreference(getString(R.string.lst_default_long_click_action_launcher));
		lstDefaultLongClick_launcher.setSummary(getListValue(lstDefaultLongClick_launcher));
		lstDefaultLongClick_launcher.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());


		ListPreference lstDefaultClick_task_history = (ListPreference) findPreference(getString(R.string.lst_default_click_action_task_history));
		lstDefaultClick_task_history.setSummary(getListValue(lstDefaultClick_task_history));
		lstDefaultClick_task_history.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultLongClick_task_history = (ListPreference) findPreference(getString(R.string.lst_default_long_click_action_task_history));
		lstDefaultLongClick_task_history.setSummary(getListValue(lstDefaultLongClick_task_history));
		lstDefaultLongClick_task_history.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultClick_running_task = (ListPreference) findPreference(getString(R.string.lst_default_click_action_running_task));
		lstDefaultClick_running_task.setSummary(getListValue(lstDefaultClick_running_task));
		lstDefaultClick_running_task.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultLongClick_running_task = (ListPreference) findPreference(getString(R.string.lst_default_long_click_action_running_task));
		lstDefaultLongClick_running_task.setSummary(getListValue(lstDefaultLongClick_running_task));
		lstDefaultLongClick_running_task.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultClick_label_list = (ListPreference) findPreference(getString(R.string.lst_default_click_action_label_list));
		lstDefaultClick_label_list.setSummary(getListValue(lstDefaultClick_label_list));
		lstDefaultClick_label_list.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

		ListPreference lstDefaultLongClick_label_list = (ListPreference) findPreference(getString(R.string.lst_default_long_click_action_label_list));
		lstDefaultLongClick_label_list.setSummary(getListValue(lstDefaultLongClick_label_list));
		lstDefaultLongClick_label_list.setOnPreferenceChangeListener(new ClickActionPreferenceChangeListener());

	}


	/**
	 * Shared change handler for lists whose only effect is their summary. The framework calls it
	 * before the new value is stored, so the summary is built from obj and not from
	 * lst.getValue(); returning true lets the value be saved.
	 */
	private class ClickActionPreferenceChangeListener implements
			OnPreferenceChangeListener {
		@Override
		public boolean onPreferenceChange(Preference preference, Object obj) {

			ListPreference lst = (ListPreference) preference;
			lst.setSummary(getListValue(lst, obj.toString()));
			return true;
		}
	}
	/**
	 * Click handler for nested screens in the banner build. Preference.performClick opens a nested
	 * screen's dialog before calling this listener, so getDialog returns the dialog now showing,
	 * and createAdView adds the banner to it. Returning false leaves the rest of the click
	 * handling unchanged.
	 */
	private class PreferensScreentOnPreferenceClickListener implements
	OnPreferenceClickListener {
		@Override
		public boolean onPreferenceClick(Preference preference) {
			PreferenceScreen ps = (PreferenceScreen) preference;
			Dialog dlg = ps.getDialog();
			createAdView(dlg);
			return false;
		}

	}
	/**
	 * リストバリューの取得共通化
	 */
	private String getListValue(ListPreference lst) {
		// Summary built from the value the list currently holds; the overload below does the work.
		return getListValue(lst, lst.getValue());
	}
	/**
	 * リストバリューの取得共通化
	 */
	private String getListValue(ListPreference lst, String value) {
		// Finds the position of value among the entry values. If nothing matches, a null value
		// included, index stays 0 and the first entry's label is shown.
		int index = 0;
		for (int i = 0; i < lst.getEntryValues().length; i++) {
			if (lst.getEntryValues()[i].equals(value)) {
				index = i;
				break;
			}
		}
		// Everything from the first "\n -->" on was added by an earlier call, so it is cut off
		// before the new label goes on; this keeps repeated calls from stacking labels.
		String summry = lst.getSummary().toString();
		if (summry.length() > 0) {
			int endIndex = summry.indexOf("\n -->");
			if (endIndex != -1) {
				summry = summry.substring(0, endIndex);

			}
		}
		// Example: with summary "Action\n -->Open" and a value equal to the third entry value,
		// labelled "Close", the tail is cut to "Action" and the result is "Action\n -->Close".
		// Entries and entry values must be parallel arrays of the same length.
		return summry + "\n -->"
				+ (String) lst.getEntries()[index];
	}

	/**
	 * 画面表示と同時に広告表示をはかる
	 * 
	 */
	private void createAdView(Dialog dlg) {


		// Calling initAdView again inflates a new banner into the footer and points adCalretor at
		// it; the steps below move that view into the dialog. This method is reached only through
		// listeners that initAdView registers, so the package check that guards the inflation has
		// already passed.
		initAdView();

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowMgr = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowMgr.getDefaultDisplay().getMetrics(metrics);
		// Banner height is 50 density-independent pixels: at a density of 2.0 it is 100 pixels,
		// and at 1.5 it is 75.
		int height = (int) (50 * metrics.density);
		// A view can have only one parent, so the banner must leave the footer before addView
		// places it in the wrapper; otherwise addView throws IllegalStateException.
		ViewGroup vp = (ViewGroup) adCalretor.getParent();
		vp.removeView(adCalretor);
		adCalretor.setGravity(Gravity.BOTTOM);
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, height);
		p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
				RelativeLayout.TRUE);
		adCalretor.setLayoutParams(p);
		// The full-size wrapper with bottom gravity is laid over the dialog's own content by
		// addContentView, which puts the banner along the dialog's bottom edge.
		LinearLayout l = new LinearLayout(this);
		l.addView(adCalretor);
		l.setGravity(Gravity.BOTTOM);
		ViewGroup.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT , LinearLayout.LayoutParams.FILL_PARENT);
		dlg.addContentView(l, layoutParams);
	}


	private void initAdPreferenceScreen() {
		// One listener instance serves every nested screen, so each sub-screen dialog that opens
		// gets a banner. Each key listed must exist in the XML, because each lookup result is used
		// directly.
		final PreferensScreentOnPreferenceClickListener oncl = new PreferensScreentOnPreferenceClickListener();

		
		this.findPreference("ps_about_app").setOnPreferenceClickListener(oncl);

		this.findPreference("ps_swipe").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_swipe_detail").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_swipe_detail_bottom").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_swipe_detail_right").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_swipe_detail_left").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_swipe_detail_vibe").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_swipe_detail_anim").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_swipe_detail_rotate").setOnPreferenceClickListener(
				oncl);

		this.findPreference("ps_label").setOnPreferenceClickListener(oncl);

		this.findPreference("ps_label_special").setOnPreferenceClickListener(oncl);

		this.findPreference("ps_task_close").setOnPreferenceClickListener(oncl);

		this.findPreference("ps_skyfish").setOnPreferenceClickListener(oncl);

		this.findPreference("ps_about_app").setOnPreferenceClickListener(oncl);

	}

	/**
	 * イベントリスナーのバインド
	 *
	 */
	private void bindListener() {

		// Wires every preference on the screen, and each key used here must be defined in
		// launcher_list_setting. Lists get their summary from the stored value now and keep it
		// current through their listeners. Other settings restart the boot service, open a child
		// activity, or only accept the change.
		bindListenerDefaultClickAction();

		// The parent one-action box drives its three per-side boxes. setChecked on each child also
		// saves it, so while the listener is registered each child key reaches
		// onSharedPreferenceChanged too, and its second block restarts the swipe adapter.
		CheckBoxPreference cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_1acition));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				// newValue is the Boolean being applied; the stored value still holds the old
				// state when this runs.
				boolean isCheck = (Boolean) newValue;
				CheckBoxPreference cb_child = null;
				cb_child = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_1acition_bottom));
				cb_child.setChecked(isCheck);
				cb_child = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_1acition_right));
				cb_child.setChecked(isCheck);
				cb_child = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_1acition_left));
				cb_child.setChecked(isCheck);

				return true;
			}
		});

		
		// Opening the swipe screen makes the adapter draw every trigger for testing, and returning
		// false lets the nested screen open as usual.
		this.findPreference("ps_swipe").setOnPreferenceClickListener(new OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				dispTrigger();
				return false;
			}
		});

		
		// Changes to auto task kill, the launch notice, both border options, the notice lists, the
		// install label list, the cache box and the notice icon box all restart the boot service
		// with a stop followed by a start. Each listener returns true so that the new value is
		// still saved.
		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_auto_task_kill));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				restartBootService();
				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_start_notice_launcher));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				restartBootService();
				return true;
			}
		});

		findPreference(getString(R.string.ids_pref_label_no_border))
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						restartBootService();
						return true;
					}
				});
		findPreference(getString(R.string.ids_pref_label_no_border_shadow))
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object newValue) {

						restartBootService();
						return true;
					}
				});

		ListPreference lstDspNoticeLaunchCnt = (ListPreference) findPreference(getString(R.string.lst_disp_notice_launch));
		lstDspNoticeLaunchCnt.setSummary(getListValue(lstDspNoticeLaunchCnt));
		// Notice lists restart the boot service and also rewrite their summary from the value
		// being applied.
		lstDspNoticeLaunchCnt
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						restartBootService();
						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));
						return true;
					}
				});

		ListPreference lstDspNoticeColor = (ListPreference) findPreference(getString(R.string.lst_notice_color));
		lstDspNoticeColor.setSummary(getListValue(lstDspNoticeColor));
		lstDspNoticeColor
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						restartBootService();
						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));
						return true;
					}
				});

		ListPreference lstDspAppNoticeColor = (ListPreference) findPreference(getString(R.string.lst_notice_app_color));
		lstDspAppNoticeColor.setSummary(getListValue(lstDspAppNoticeColor));
		lstDspAppNoticeColor
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						restartBootService();
						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));
						return true;
					}
				});

		ListPreference lstNoticePriority = (ListPreference) findPreference(getString(R.string.lst_notice_priority));
		lstNoticePriority.setSummary(getListValue(lstNoticePriority));
		lstNoticePriority
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						restartBootService();
						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));
						return true;
					}
				});

		// The label bar show type and position lists only refresh their summaries; no service is
		// restarted for them.
		ListPreference lstLabelbarShowType = (ListPreference) findPreference(getString(R.string.lst_label_bar_show_type));
		lstLabelbarShowType.setSummary(getListValue(lstLabelbarShowType));
		lstLabelbarShowType
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));
						return true;
					}
				});

		ListPreference lstLabelbarPostion = (ListPreference) findPreference(getString(R.string.lst_label_bar_position));
		lstLabelbarPostion.setSummary(getListValue(lstLabelbarPostion));
		lstLabelbarPostion
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));
						return true;
					}
				});

		ListPreference lstInstallLabelSetting = (ListPreference) findPreference(getString(R.string.lst_install_label_setting));
		lstInstallLabelSetting.setSummary(getListValue(lstInstallLabelSetting));
		lstInstallLabelSetting
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));

						// Choosing "1" opens the label list so the user can pick a label.
						// Returning true saves "1" now, and onActivityResult then either stores
						// the pick or, on cancel, puts the value back to "0". The boot service is
						// restarted in either case.
						if (obj.equals("1")) {
							Intent intent = new Intent(getApplicationContext(),
									LabelListActivity.class);
							intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
							// The Pre_label flag is also set by setJumperLabelSetting; the label
							// color flow starts the same activity without it.
							intent.putExtra("Pre_label", true);
							startActivityForResult(intent, REQUEST_LABEL_LIST);
						}

						restartBootService();
						return true;
					}
				});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_install_cache_setting));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				restartBootService();
				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_show_notice_icon));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				restartBootService();
				return true;
			}
		});

		ListPreference lstAutoTaskClose = (ListPreference) findPreference(getString(R.string.lst_auto_task_report_type));
		lstAutoTaskClose.setSummary(getListValue(lstAutoTaskClose));
		// The report type list only keeps its summary current.
		lstAutoTaskClose
				.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

					@Override
					public boolean onPreferenceChange(Preference preference,
							Object obj) {

						ListPreference lst = (ListPreference) preference;
						lst.setSummary(getListValue(lst, obj.toString()));

						return true;
					}
				});

		PreferenceScreen psShowTaslCloseLog = (PreferenceScreen) findPreference(getString(R.string.ps_showTaskCloseReport));
		// The close log and running task screens start with FLAG_ACTIVITY_NEW_TASK; returning
		// false leaves the preference's own click handling in place.
		psShowTaslCloseLog
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						Intent intent = new Intent(getApplicationContext(),
								AutoTaskCloseLogReport.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return false;
					}
				});

		PreferenceScreen psShowAliveList = (PreferenceScreen) findPreference(getString(R.string.ps_showAliveList));
		psShowAliveList
				.setOnPreferenceClickListener(new OnPreferenceClickListener() {

					@Override
					public boolean onPreferenceClick(Preference preference) {

						Intent intent = new Intent(getApplicationContext(),
								AliveTaskActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
						return false;
						}
				});

		// These swipe checkboxes only accept the change. The swipe adapter is refreshed from
		// onSharedPreferenceChanged, which lists each of their keys.
		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_enable));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_enable_bottom));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_enable_right));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_enable_left));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_visible_finger));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		// Every numeric setting below follows this pattern: read the stored string, falling back
		// to a default, and parse it. Then pass it to SliderPreferenceActivity together with the
		// default and a slider key, and wait for the result under the matching request code. A
		// stored string that is not an integer makes Integer.valueOf throw NumberFormatException.
		PreferenceScreen ps = (PreferenceScreen) findPreference(getString(R.string.lst_vibration_time));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				// Vibration uses a literal default of "20", which is also the fallback
				// onActivityResult uses when the result carries no value.
				int time = Integer.valueOf(pref.getString(
						getString(R.string.lst_vibration_time), "20"));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, time);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, "20");
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_VIBERATION);
				startActivityForResult(intent, REQUEST_VIBRATION_TIME);
				return true;
			}
		});

		// Icon size defaults to "60", and a result below 1 is stored as "1".
		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_icon_size));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_icon_size),
						DEFAULT_LABEL_ICON_SIZE));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_ICON_SIZE);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_ICON_SIZE);
				startActivityForResult(intent, REQUEST_ICON_SIZE);
				return true;
			}
		});

		// Column count defaults to "-1", and onActivityResult turns any result below 1 into -1.
		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_col_num));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_col_num),
						DEFAULT_LABEL_COL_NUM));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_COL_NUM);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_COL_NUM);
				startActivityForResult(intent, REQUEST_COL_NUM);
				return true;
			}
		});

		// For font size, a result below 1 is stored as "1".
		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_font_size));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_font_size),
						DEFAULT_LABEL_FONT_SIZE));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_FONT_SIZE);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_FONT_SIZE);
				startActivityForResult(intent, REQUEST_FONT_SIZE);
				return true;
			}
		});

		// Spacing results, vertical and horizontal alike, are stored as returned, with no lower
		// bound.
		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_vspacing));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_vspacing),
						DEFAULT_LABEL_VSPACING));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_VSPACING);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_VSPACING);
				startActivityForResult(intent, REQUEST_LABEL_VSPACING);
				return true;
			}
		});

		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_hspacing));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_hspacing),
						DEFAULT_LABEL_HSPACING));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_HSPACING);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_HSPACING);
				startActivityForResult(intent, REQUEST_LABEL_HSPACING);
				return true;
			}
		});

		// The four margin sliders (top, bottom, right, left) share this shape, and their results
		// are stored without clamping.
		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_margin_top));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_margin_top),
						DEFAULT_LABEL_MARGIN_TOP));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_MARGIN_TOP);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_MARGIN_TOP);
				startActivityForResult(intent, REQUEST_LABEL_MARGIN_TOP);
				return true;
			}
		});

		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_margin_bottom));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_margin_bottom),
						DEFAULT_LABEL_MARGIN_BOTTOM));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_MARGIN_BOTTOM);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_MARGIN_BOTTOM);
				startActivityForResult(intent, REQUEST_LABEL_MARGIN_BOTTOM);
				return true;
			}
		});

		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_margin_right));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_margin_right),
						DEFAULT_LABEL_MARGIN_RIGHT));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_MARGIN_RIGHT);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_MARGIN_RIGHT);
				startActivityForResult(intent, REQUEST_LABEL_MARGIN_RIGHT);
				return true;
			}
		});

		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_margin_left));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_margin_left),
						DEFAULT_LABEL_MARGIN_LEFT));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_MARGIN_LEFT);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_MARGIN_LEFT);
				startActivityForResult(intent, REQUEST_LABEL_MARGIN_LEFT);
				return true;
			}
		});

		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_color_setting));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The dialog first asks whether to set one label or all. Choice 0 starts
				// LabelListActivity for a single label; any other choice adds
				// ACTION_LABEL_COLOR_SETTING_ALL and uses its own request code.
				net.calretor.android.framework.view.dialog.Dialog.showSelectDialog(TrinityPreferenceActivity.this,
						R.string.label, android.R.drawable.ic_dialog_info,
						R.array.label_color_setting_types,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									Intent intent = new Intent(
											getApplicationContext(),
											LabelListActivity.class);
									intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT,	false);
									startActivityForResult(intent,	REQUEST_LABEL_COLOR_SETTING);
								} else {
									Intent intent = new Intent(
											getApplicationContext(),
											LabelListActivity.class);
									intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT,	false);
									intent.setAction(ACTION_LABEL_COLOR_SETTING_ALL);
									startActivityForResult(intent,	REQUEST_LABEL_COLOR_SETTING_ALL);

								}
							}
						});

				return true;
			}
		});

		// The font effect slider reads and writes the blur size key, and a result below 1 is
		// stored as "1".
		ps = (PreferenceScreen) findPreference(getString(R.string.ids_pref_label_font_blur_size));
		ps.setOnPreferenceClickListener(new OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(preference.getContext());
				int value = Integer.valueOf(pref.getString(
						getString(R.string.ids_pref_label_font_blur_size),
						DEFAULT_LABEL_FONT_EFFECT_SIZE));
				Intent intent = new Intent(getBaseContext(),
						SliderPreferenceActivity.class);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, value);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_DEFAULT, DEFAULT_LABEL_FONT_EFFECT_SIZE);
				intent.putExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY, SliderPreferenceActivity.EXTRA_NAME_SLIDER_KEY_FONT_EFFECT_SIZE);
				startActivityForResult(intent, REQUEST_FONT_EFFECT);
				return true;
			}
		});

		// These three checkboxes are also accept-only; their keys are handled in
		// onSharedPreferenceChanged.
		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_enable_animation_finger));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_visible_trigger));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		cb = (CheckBoxPreference) findPreference(getString(R.string.cb_swipe_enable_animation_trigger));
		cb.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {

				return true;
			}
		});

		// The per-side lists (start wait, long wait, trigger, target, locate and width, each for
		// bottom, right and left) only keep their summaries current here; the swipe refresh for
		// their keys happens in onSharedPreferenceChanged.
		ListPreference lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_start_wait_bottom));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_start_wait_right));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_start_wait_left));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_start_long_wait_bottom));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_start_long_wait_right));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_start_long_wait_left));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_trigger_bottom));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_trigger_right));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_trigger_left));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_target_bottom));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_target_right));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_adust_target_left));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_trigger_locate_bottom));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_trigger_locate_right));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_trigger_locate_left));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_trigger_width_bottom));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_trigger_width_right));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		lst = (ListPreference) findPreference(getString(R.string.lst_swipe_trigger_width_left));
		lst.setSummary(getListValue(lst));
		lst.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference preference,
					Object obj) {

				ListPreference lst = (ListPreference) preference;
				lst.setSummary(getListValue(lst, obj.toString()));
				return true;
			}
		});

		// The version row is display only, with its summary taken from Manager.getAppVersion.
		final PreferenceScreen psAboutAppVersion = (PreferenceScreen) findPreference("ps_about_app_version");
		psAboutAppVersion.setSummary(Manager.getAppVersion(getApplicationContext()));
		PreferenceScreen psAboutAppHelp = (PreferenceScreen) findPreference("ps_about_app_help");
		psAboutAppHelp.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {

				// Help opens AboutActivity and passes a class name in the about extra.
				Intent intent = new Intent(TrinityPreferenceActivity.this,	AboutActivity.class);
				intent.putExtra(SystemConst.EXTRAS_INTE_ABOUT, getClass().getName());
				startActivity(intent);
				return false;
			}
		});
		PreferenceScreen psAboutAppOtherApp = (PreferenceScreen) findPreference("ps_about_app_other_app");
		psAboutAppOtherApp.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				// Opens the developer's store listing in whatever app handles a view intent for
				// that link.
				Uri url = Uri.parse("http://play.google.com/store/apps/developer?id=ExampleDeveloper");
				Intent intent = new Intent(Intent.ACTION_VIEW, url);
				startActivity(intent);

				return false;
			}
		});
		// The contact row offers a choice between opening the profile page and writing a post.
		PreferenceScreen psAboutAppContact = (PreferenceScreen) findPreference("ps_about_app_tweet");
		psAboutAppContact.setOnPreferenceClickListener(new PreferenceScreen.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
				showAboutTwitter();
				return false;
			}
		});
	}
	private void showAboutTwitter() {
		// Choice 0 opens the Twitter profile page. Any other choice composes a post with an empty
		// message and the store link for the app. The dialog is dismissed after either choice.
		net.calretor.android.framework.view.dialog.Dialog.showSelectDialog(this,	R.string.select, android.R.drawable.ic_dialog_info, R.array.twitter_type,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which ==0 ){
							Uri url = Uri.parse("https://twitter.com/example_dev");
							Intent intent = new Intent(Intent.ACTION_VIEW, url);
							startActivity(intent);
						}else{
							String msg = "";
							String url = "https://play.google.com/store/apps/details?id=net.calretor.skyfish";
							tweet(getApplicationContext(), msg ,url);

						}
						dialog.dismiss();
					}
				});
	}

	/**
	 * 共通化されたTwitterインテントの発行処理
	 */
	private static void tweet(Context con,String msg, String url) {

		// Message and link are percent-encoded separately so their reserved characters stay intact
		// inside the query string: a colon becomes %3A and each slash becomes %2F. Every Java
		// platform supports UTF-8, so the catch exists only to meet the checked exception.
		try {
			String encodedMsg = URLEncoder.encode(msg,"UTF-8");
			String encodedUrl = URLEncoder.encode(url,"UTF-8");

			String tweetUrl = "";
			// The url parameter is added only when the encoded link is non-empty; encoding leaves
			// an empty string empty, so an empty link yields a text-only query.
			if(!encodedUrl.equals("")){
				tweetUrl="https://twitter.com/intent/tweet?text=" + encodedMsg + " &url=" + encodedUrl;
			}else{
				tweetUrl="https://twitter.com/intent/tweet?text=" + encodedMsg;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tweetUrl));
			// NEW_TASK is required because con can be the application context, and an activity
			// started from outside an activity needs that flag.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			con.startActivity(intent);

		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
	}

	protected void setJumperLabelSetting(int requestCode) {
		// Starts the label list in pick mode; the caller's request code decides which
		// onActivityResult branch handles the pick. With a jumper request code, saveJumperSetting
		// stores it.
		Intent intent = new Intent(getApplicationContext(), LabelListActivity.class);
		intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
		intent.putExtra("Pre_label", true);
		startActivityForResult(intent, requestCode);

	}

	protected void restartBootService() {
		// A stop followed by a start replaces any running BootLoaderService with a newly started
		// one. If none is running, stopService does nothing and only the start takes effect.
		Intent bootService = new Intent(TrinityPreferenceActivity.this,
				BootLoaderService.class);
		stopService(bootService);
		startService(bootService);
	}

	/**
	 * Callers must run after onCreate, which sets _sync, and while the application holds a swipe
	 * adapter.
	 */
	private void restartSwipeService() {
		SwipeMenuAdapter swip = _sync.getSwipeAdapter();
		swip.reStart();
	}

	/**
	 * テストのためにトリガーを表示する状態にする。
	 */
	private void restartToDispTrigger(int locateType) {
		// The adapter is restarted before the test layout is requested, so the drawing comes from
		// the restarted adapter.
		restartSwipeService();
		dispTrigger(locateType);

	}
	/**
	 * テストのためにトリガーを表示する状態にする。
	 */
	private void dispTrigger(int locateType) {

		// locateType is a SwipeMenuAdapter FILE_INDEX value, as onSharedPreferenceChanged passes
		// it, and it selects the side to test.
		SwipeMenuAdapter swip = _sync.getSwipeAdapter();
		swip.testTriggerLayout(locateType);
	}

	/**
	 * テストのためにトリガーを表示する状態にする。
	 */
	private void restartToDispTrigger() {
		restartSwipeService();
		dispTrigger();
	}

	/**
	 * テストのためにトリガーを表示する状態にする。
	 */
	private void dispTrigger() {

		// Test display of all triggers at once. It is used when the swipe screen opens and when
		// the enable or visibility settings change.
		SwipeMenuAdapter swip = _sync.getSwipeAdapter();
		swip.testAllDispTriggerLayout();
	}

	/**
	 * テストのためにフィンガーを表示する状態にする。
	 */
	private void restartToDispFingger() {
		// Restart first, then ask the restarted adapter for the test finger layout.
		restartSwipeService();
		SwipeMenuAdapter swip = _sync.getSwipeAdapter();
		swip.testFinggerLayout();
	}


	protected void stopBootService() {
		// Stops the boot service without starting it again.
		Intent bootService = new Intent(TrinityPreferenceActivity.this,
				BootLoaderService.class);
		stopService(bootService);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The install label result is checked before resultCode. Only an OK result that carries an
		// application bean is saved; a cancel or an empty result sets the list back to "0",
		// refreshes its summary and shows a toast, undoing the "1" saved when the list changed.
		if(requestCode == REQUEST_LABEL_LIST){
			if(data != null && data.getSerializableExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA) != null && resultCode == RESULT_OK){

				// The pick is kept as a one-element list, saved to the auto label file through
				// LabelAdapter and also handed to a new TrinitySync built on the application
				// context.
				ArrayList<ApplicationBean> beans = new ArrayList<ApplicationBean>();
				ApplicationBean bean = (ApplicationBean)data.getSerializableExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA);
				beans.add(bean);
				LabelAdapter ad = new LabelAdapter(getBaseContext());
				ad.save(SystemConst.FILE_NAME_AUTO_LABEL, beans);
				TrinitySync sync = new TrinitySync(getApplicationContext());
				sync.setAutoLabel(beans);
			}else{
				ListPreference lstInstallLabelSetting = (ListPreference) findPreference(getString(R.string.lst_install_label_setting));
				lstInstallLabelSetting.setValue("0");
				lstInstallLabelSetting.setSummary(getListValue(lstInstallLabelSetting));
				net.calretor.android.framework.view.dialog.Dialog.showToast(this, getString(R.string.auto_label_setting_cancel), Toast.LENGTH_SHORT,	Gravity.BOTTOM);

			}
		}else if(resultCode == RESULT_OK){
			// All remaining branches need RESULT_OK; a cancelled slider or jumper pick leaves the
			// stored value as it was.
			if(requestCode == REQUEST_JUMPER_MENU_BOTTOM){
				saveJumperSetting(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_BOTTOM, data);
			}else if(requestCode == REQUEST_JUMPER_MENU_LEFT){
				saveJumperSetting(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_LEFT, data);
			}else if(requestCode == REQUEST_JUMPER_MENU_RIGHT){
				saveJumperSetting(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_RIGHT, data);
			}else if(requestCode == REQUEST_VIBRATION_TIME){
				// The chosen time is written back as a string, played once through Manager.vibrate
				// as a preview, and then the swipe adapter is restarted here, since the preference
				// listener is not yet registered at this point.
				int time = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, 20);

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.lst_vibration_time),
								String.valueOf(time)).commit();
				Manager.vibrate(getBaseContext(), time);
				restartSwipeService();
			}else if(requestCode == REQUEST_ICON_SIZE){
				// Example: a result of 0 is stored as "1", and a missing value falls back to 50
				// before the clamp.
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, 50);
				if(value < 1){
					value = 1;
				}
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_icon_size),
								String.valueOf(value)).commit();
				restartSwipeService();
			}else if(requestCode == REQUEST_COL_NUM){
				// 0 or any negative result is stored as "-1", the same as the default; a result of
				// 3 is stored as "3".
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, -1);
				if(value < 1){
					value = -1;
				}
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_col_num),
								String.valueOf(value)).commit();
				restartSwipeService();
			}else if(requestCode == REQUEST_FONT_SIZE){
				// A missing value falls back to 20, and anything below 1 is raised to 1 before
				// saving.
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, 20);
				if(value < 1){
					value = 1;
				}
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_font_size),
								String.valueOf(value)).commit();
				restartSwipeService();
			}else if(requestCode == REQUEST_FONT_EFFECT){
				// The fallback is parsed from the string constant, so a missing value gives 4;
				// values below 1 are raised to 1.
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, Integer.valueOf(DEFAULT_LABEL_FONT_EFFECT_SIZE));
				if(value < 1){
					value = 1;
				}
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_font_blur_size),
								String.valueOf(value)).commit();

				restartSwipeService();
			}else if(requestCode == REQUEST_LABEL_VSPACING){
				// Spacing and margin results are saved as returned, with the matching default
				// constant as fallback, and each save is followed by a swipe restart.
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, Integer.valueOf(DEFAULT_LABEL_VSPACING));
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_vspacing),
								String.valueOf(value)).commit();

				restartSwipeService();
			}else if(requestCode == REQUEST_LABEL_HSPACING){
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, Integer.valueOf(DEFAULT_LABEL_HSPACING));
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_hspacing),
								String.valueOf(value)).commit();

				restartSwipeService();
			}else if(requestCode == REQUEST_LABEL_MARGIN_TOP){
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, Integer.valueOf(DEFAULT_LABEL_MARGIN_TOP));
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_margin_top),
								String.valueOf(value)).commit();
				restartSwipeService();
			}else if(requestCode == REQUEST_LABEL_MARGIN_BOTTOM){
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, Integer.valueOf(DEFAULT_LABEL_MARGIN_BOTTOM));
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_margin_bottom),
								String.valueOf(value)).commit();
				restartSwipeService();
			}else if(requestCode == REQUEST_LABEL_MARGIN_LEFT){
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, Integer.valueOf(DEFAULT_LABEL_MARGIN_LEFT));
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_margin_left),
								String.valueOf(value)).commit();
				restartSwipeService();
			}else if(requestCode == REQUEST_LABEL_MARGIN_RIGHT){
				int value = data.getIntExtra(SliderPreferenceActivity.EXTRA_NAME_SLIDER_VALUE, Integer.valueOf(DEFAULT_LABEL_MARGIN_RIGHT));
				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(TrinityPreferenceActivity.this);
				pref.edit()
						.putString(getString(R.string.ids_pref_label_margin_right),
								String.valueOf(value)).commit();
				restartSwipeService();
			}
		}

	}

	/**
	 * ランチャージャンパーの選択結果の保存
	 */
	private void saveJumperSetting(int insertIndex, Intent data) {

		// The jumper file holds one bean per side, at its FILE_INDEX position. With no file yet, a
		// three-entry list is made with the new bean in every slot. Otherwise the entry at
		// insertIndex is replaced, which keeps the list size, so a loaded list must already hold
		// an entry at that index. Nothing is saved when the intent carries no bean.
		if(data != null && data.getSerializableExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA) != null){
			ApplicationBean bean = (ApplicationBean)data.getSerializableExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA);
			SwipeMenuAdapter adapter = _sync.getSwipeAdapter();
			ArrayList<ApplicationBean> beans = adapter.load(SystemConst.FILE_NAME_JUMPER);
			if(beans == null){
				beans = new ArrayList<ApplicationBean>();
				beans.add(bean);
				beans.add(bean);
				beans.add(bean);
			}else{
				beans.remove(insertIndex);
				beans.add(insertIndex, bean);
			}
			adapter.save(SystemConst.FILE_NAME_JUMPER, beans);
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences pref, String key) {

		// Keys in this first set change how the swipe menu looks or acts, so the adapter is
		// restarted. A key can match several blocks below, and each matching block runs in order;
		// a bottom trigger adjustment, for example, restarts here and again before its test
		// display.
		if(key.equals(getString(R.string.cb_swipe_1swipe_visible_finger)) ||
				key.equals(getString(R.string.cb_swipe_1swipe_visible_label)) ||
				key.equals(getString(R.string.ids_pref_special_label_running_app_dsp_all_task_close)) ||
				key.equals(getString(R.string.ids_pref_label_col_num)) ||
				key.equals(getString(R.string.ids_pref_label_font_blur_size)) ||
				key.equals(getString(R.string.ids_pref_label_font_blur_type)) ||
				key.equals(getString(R.string.ids_pref_label_font_size)) ||
				key.equals(getString(R.string.ids_pref_label_icon_size)) ||
				key.equals(getString(R.string.lst_swipe_animation_type)) ||
				key.equals(getString(R.string.lst_swipe_finger_alpha)) ||
				key.equals(getString(R.string.lst_swipe_trigger_alpha)) ||
				key.equals(getString(R.string.cb_swipe_enable_bottom)) ||
				key.equals(getString(R.string.cb_swipe_enable_right)) ||
				key.equals(getString(R.string.cb_swipe_enable_left)) ||
				key.equals(getString(R.string.cb_swipe_visible_finger)) ||
				key.equals(getString(R.string.cb_swipe_enable_animation_finger)) ||
				key.equals(getString(R.string.cb_swipe_visible_trigger)) ||
				key.equals(getString(R.string.cb_swipe_enable_animation_trigger)) ||
				key.equals(getString(R.string.lst_swipe_adust_trigger_bottom)) ||
				key.equals(getString(R.string.lst_swipe_adust_trigger_right)) ||
				key.equals(getString(R.string.lst_swipe_adust_trigger_left)) ||
				key.equals(getString(R.string.lst_swipe_adust_start_wait_bottom)) ||
				key.equals(getString(R.string.lst_swipe_adust_start_wait_right)) ||
				key.equals(getString(R.string.lst_swipe_adust_start_wait_left)) ||
				key.equals(getString(R.string.lst_swipe_adust_target_bottom)) ||
				key.equals(getString(R.string.lst_swipe_adust_target_right)) ||
				key.equals(getString(R.string.lst_swipe_adust_target_left)) ||
				key.equals(getString(R.string.lst_swipe_adust_start_long_wait_bottom)) ||
				key.equals(getString(R.string.lst_swipe_adust_start_long_wait_right)) ||
				key.equals(getString(R.string.lst_swipe_adust_start_long_wait_left))){
			restartSwipeService();
		}

		// A second set of keys (one-action, label movement, folder, app name, dialog gravity and
		// direct jump) is also answered with a restart.
		if(key.equals(getString(R.string.lst_1swiep_start_cancel_time_bottom)) ||
				key.equals(getString(R.string.lst_1swiep_start_cancel_time_right)) ||
				key.equals(getString(R.string.lst_1swiep_start_cancel_time_left)) ||
				key.equals(getString(R.string.lst_label_move_bottom)) ||
				key.equals(getString(R.string.lst_label_move_left)) ||
				key.equals(getString(R.string.lst_label_move_right)) ||
				key.equals(getString(R.string.cb_label_folder_visible)) ||
				key.equals(getString(R.string.cb_swipe_1acition_bottom)) ||
				key.equals(getString(R.string.cb_swipe_1acition_left)) ||
				key.equals(getString(R.string.cb_swipe_1acition_right)) ||
				key.equals(getString(R.string.cb_swipe_1acition)) ||
				key.equals(getString(R.string.cb_visible_app_name)) ||
				key.equals(getString(R.string.lst_label_dialog_gravity_bottom)) ||
				key.equals(getString(R.string.lst_label_dialog_gravity_right)) ||
				key.equals(getString(R.string.lst_label_dialog_gravity_left)) ||
				key.equals(getString(R.string.cb_swipe_direct_jump))){
			restartSwipeService();
		}
		// Changing the swipe enable box or the always-visible trigger box starts the adapter and
		// shows every trigger for testing. This runs whether the box was checked or unchecked.
		if(key.equals(getString(R.string.cb_swipe_enable))||key.equals(getString(R.string.cb_swipe_everytime_visible_trigger))){
			_sync.getSwipeAdapter().start();
			dispTrigger();
		}
		// Turning a side on shows that side's trigger, and getBoolean falls back to true if the
		// key is missing. Example: unchecking the bottom box restarts the adapter in the first
		// block but skips this test display.
		if(key.equals(getString(R.string.cb_swipe_enable_bottom)) && pref.getBoolean(getString(R.string.cb_swipe_enable_bottom), true)){
			dispTrigger(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_BOTTOM);
		}
		if(key.equals(getString(R.string.cb_swipe_enable_right)) && pref.getBoolean(getString(R.string.cb_swipe_enable_right), true)){
			dispTrigger(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_RIGHT);
		}
		if(key.equals(getString(R.string.cb_swipe_enable_left)) && pref.getBoolean(getString(R.string.cb_swipe_enable_left), true)){
			dispTrigger(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_LEFT);
		}
		// Making triggers visible again shows all of them for testing.
		if(key.equals(getString(R.string.cb_swipe_visible_trigger)) && pref.getBoolean(getString(R.string.cb_swipe_visible_trigger), true)){
			dispTrigger();
		}
		// A change to one side's trigger adjustment, position or width restarts the adapter first
		// and then shows that side's trigger, so the test display comes from the restarted
		// adapter.
		if(key.equals(getString(R.string.lst_swipe_adust_trigger_bottom)) || key.equals(getString(R.string.lst_swipe_trigger_locate_bottom)) || key.equals(getString(R.string.lst_swipe_trigger_width_bottom))){
			restartSwipeService();
			dispTrigger(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_BOTTOM);
		}
		if(key.equals(getString(R.string.lst_swipe_adust_trigger_right)) || key.equals(getString(R.string.lst_swipe_trigger_locate_right)) || key.equals(getString(R.string.lst_swipe_trigger_width_right))){
			restartSwipeService();
			dispTrigger(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_RIGHT);
		}
		if(key.equals(getString(R.string.lst_swipe_adust_trigger_left)) || key.equals(getString(R.string.lst_swipe_trigger_locate_left)) || key.equals(getString(R.string.lst_swipe_trigger_width_left))){
			restartSwipeService();
			dispTrigger(net.calretor.trinity.trinity.SwipeMenuAdapter.FILE_INDEX_LEFT);
		}

	}
	


}
