package net.calretor.trinity.trinity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.widget.WidgetViewActivity;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelFolderAdapter;
import net.calretor.trinity.launcher.launch.LaunchActivity;
import net.calretor.trinity.launcher.runningTask.RunningTaskAdapter;

public class SwipeMenu {

	/**
	 * Tag values that mark each view's animation state; the start and restart methods compare
	 * against them so a running animation is not started again on every move event.
	 */
	private static final String ANIMATION_OFF                  = "0";
	private static final String ANIMATION_WAIT                 = "1";
	private static final String ANIMATION_STANDBY              = "2";
	private static final String ANIMATION_STANDBY_TO_WAIT      = "3";
	/**
	 * Used at both ends of several finger scale animations; at 1.0 those steps keep the size
	 * unchanged and mostly act as timed hooks whose end listeners chain into the next animation.
	 */
	static final float ANIMATION_STANDBY_FINGER_SCALE_MAX = 1.0f;

	/**
	 * Screen edge this instance serves, one of the SwipeMenuAdapter BOTTOM, RIGHT or LEFT indexes;
	 * it selects the preference keys, the trigger geometry and the threshold axis.
	 */
	int _locateType = SwipeMenuAdapter.FILE_INDEX_BOTTOM;
	SharedPreferences _pref = null;
	Context _context = null;
	DisplayMetrics _monitorInfo = null;

	WindowManager.LayoutParams _triggerlayoutParams = null;
	LinearLayout _triggerRootlayout = null;
	LinearLayout _triggerAnimationLayout = null;
	WindowManager.LayoutParams _fingerLayoutParams = null;
	WindowManager.LayoutParams _circleLayoutParams = null;
	ImageView _fingerImgView = null;
	LinearLayout _fingerRootLayout = null;
	LinearLayout _circleRootLayout = null;
	LinearLayout _circleHeader = null;
	GridView _circleBody = null;
	LinearLayout _circleFooter = null;

	/**
	 * Trigger thickness in pixels after loadSetting passes the preference value through
	 * Manager.getScaleSize; used as the strip height on the bottom edge and as its width on the
	 * side edges.
	 */
	private int _prefAdustTriger = 10;
	boolean _prefDirectJump = false;
	boolean _prefVisibleHeader = true;
	int _prefColNum = -1;
	int _prefVspacing = Integer.valueOf(TrinityPreferenceActivity.DEFAULT_LABEL_VSPACING);
	int _prefHspacing = Integer.valueOf(TrinityPreferenceActivity.DEFAULT_LABEL_HSPACING);
	int _prefMargintTop = Integer.valueOf(TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_TOP);
	int _prefMargintBottom = Integer.valueOf(TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_BOTTOM);
	int _prefMargintLeft = Integer.valueOf(TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_LEFT);
	int _prefMargintRight = Integer.valueOf(TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_RIGHT);
	/**
	 * Distance from the edge that a touch must cross before standby begins; getRestSwipeArea
	 * measures against it.
	 */
	private int _prefAdustSwipeArea = 10;
	private boolean _prefAnimationFinger = true;
	private boolean _pref1SwipeVisibleFinger = true;
	private boolean _pref1SwipeVisibleCurrentItem = true;
	private boolean _pref1swipeAction = false;
	private boolean _prefVisibleFinger = true;
	private boolean _prefAnimationTrigger = true;
	private boolean _prefVisibleTrigger = true;
	private boolean _prefVisibleTriggerEverytime = true;
	/**
	 * Milliseconds that must pass after the press before move events are handled; _prefLongWait is
	 * the delay that the long-click runnable waits before it fires.
	 */
	private int _prefWait = 10;
	private int _prefLongWait = 0;
	/**
	 * Gravity of the grid panel window, also read by getSwipePoint and getTouchY to map touch
	 * points into panel coordinates; 0 makes the panel fill the screen.
	 */
	private int _prefGravity = 17;
	/**
	 * Panel follow mode used by moveLabel: 0 off, 1 follows x, 2 follows y, 3 follows both.
	 */
	private int _prefMoveLabel = 0;
	/**
	 * Delay in milliseconds between releasing on a grid item and opening it; a new press during
	 * that delay cancels the open.
	 */
	private int _prefStartAppWait = 0;
	/**
	 * Trigger length as a fraction of the screen side and its center position as a fraction; for
	 * example 0.25 of a 1080 px width gives a 270 px strip.
	 */
	private double _prefWidth = 1.00d;
	private double _prefLocate = 0.0d;
	float _prefTriggerAlpha = 0.5f;
	float _prefFingerAlpha = 0.5f;
	int _prefFingerImageRid = R.drawable.jumper_loading;
	SwipeMenuAdapter _adapter = null;
	/**
	 * Last value from getRestSwipeArea; a negative value means the touch is past the swipe-area
	 * threshold.
	 */
	float _restMove = 1.0f;
	/**
	 * Set by the two-argument constructor, which leaves _adapter null.
	 */
	boolean _isGuideMode = false;
	Handler _handler = null;
	Runnable _runnable;

	/**
	 * Label whose items fill the grid panel, and those items as loaded by the adapter.
	 */
	ApplicationBean _lblBean = null;
	ArrayList<ApplicationBean> _labelDatas = null;
	boolean _isShowWidget = false;
	boolean _isAutoCloseWidget = false;
	/**
	 * Widget ids and matching bean key numbers collected in loadCircleMenuData and passed as
	 * extras to WidgetViewActivity.
	 */
	ArrayList<String> _widgetIds = null;
	ArrayList<Integer> _widgetBeanIds = null;
	/**
	 * Set only when the label holds exactly one item; startStandbyView opens it directly when
	 * direct jump is on.
	 */
	ApplicationBean _boot_start_bean = null;

	ImageView _imgModelChange = null;
	Button _btnAllTaskClose = null;
	ImageView _imgPin = null;
	ImageView _imgEditLabel = null;
	TextView _lblName = null;
	TextView _lblTouchName = null;
	/**
	 * Icon size in dp, converted to pixels in createCircleMenuLayout.
	 */
	int ICON_SIZE = 50;
	int orient = LinearLayout.VERTICAL;
	/**
	 * Extra upward offset of the finger image in dp, subtracted through getPxSize in
	 * updateFingerView.
	 */
	int _adjustYlocate = 0;
	boolean isUpdateCircleView = false;
	/**
	 * True while a delayed item open is pending; the posted runnable acts only while it stays
	 * true, a new press clears it, and hideCircleMenu does nothing while it is set.
	 */
	boolean _wait1SwipeStartActivity = false;
	/**
	 * Start time of the current long touch on a grid item; 0 means no timing is running.
	 */
	long _touchCircleItemTime = 0;
	/**
	 * True from the press until the first handled move or the release; it decides between
	 * startWaitView and restartWaitView and whether a release opens the menu.
	 */
	boolean _isFirstDrag = true;
	/**
	 * True between press and release; the long-click runnable checks it so a finger lifted before
	 * the delay opens nothing.
	 */
	boolean _isMouseDown = false;
	boolean _isPortait = true;
	/**
	 * Keeps direct jump to one open per gesture; reset on release, outside and cancel.
	 */
	boolean _isStandLabel = false;
	LaunchActivity _launch = null;
	int _updateCircleStartAnimationCnt = 0;
	/**
	 * Grid child that was last highlighted, so the next hit test can clear its background first.
	 */
	View _prevSelectItem = null;
	public WindowManager _windowManager;

	/**
	 * Display metrics are read once here, so trigger geometry keeps these sizes until
	 * ReloadScreenRoatate reads them again. The Handler is bound to the looper of the thread that
	 * creates this object.
	 */
	public SwipeMenu(Context context, int locateType, SwipeMenuAdapter adapter) {
		_locateType = locateType;
		_pref = PreferenceManager.getDefaultSharedPreferences(context);
		_context = context;
		_windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);

		// load monitor position data
		DisplayMetrics dm = new DisplayMetrics();
		_windowManager.getDefaultDisplay().getMetrics(dm);
		_monitorInfo = dm;

		_handler = new Handler();
		_adapter = adapter;
	}

	/**
	 * Guide-mode instance with no adapter; the release path checks _adapter before it opens the
	 * swipe menu.
	 */
	public SwipeMenu(Context context, int locateType) {
		this(context, locateType, null);
		_isGuideMode = true;
	}

	/**
	 * loadSetting must run first because every create method reads the preference fields, and the
	 * trigger window must exist before startWaitTriggerAnimation reads its child. If one-swipe
	 * data cannot be loaded the method returns before createFingerLayout, so the finger window is
	 * not created and the finger methods skip their work through their null checks.
	 */
	public void loadLayout() {
		loadSetting();
		createTriggerLayout();
		if (_prefVisibleTriggerEverytime) {
			startWaitTriggerAnimation();
		}
		if (_pref1swipeAction) {
			if (loadCircleMenuData() == false) {
				return;
			}
			createCircleMenuLayout();
		}
		createFingerLayout();
	}

	/**
	 * load circle menu data
	 */
	public boolean loadCircleMenuData() {
		_launch = new LaunchActivity(_context);
		ApplicationBean jumperBean = _adapter.loadJumperLabelData(_locateType);
		if (jumperBean == null) {
			return false;
		}
		LabelAdapter adapter = new LabelAdapter(_context);
		_lblBean = adapter.getLabelBean(jumperBean.getKeyNum());
		if (_lblBean == null) {
			return false;
		}
		_labelDatas = _adapter.loadJumperData(_lblBean);
		if (_labelDatas == null) {
			_labelDatas = new ArrayList<ApplicationBean>();
			return true;
		}
		if (_labelDatas != null && _labelDatas.size() == 1) {
			_boot_start_bean = _labelDatas.get(0);
		}
		_isShowWidget = false;

		// Widgets are gathered only when the label asks for automatic widget display; the flag
		// becomes true as soon as one widget-type item is seen.
		boolean isShowAutoWidget = _lblBean.isShowAutoWidget(_context);
		if (isShowAutoWidget) {
			_isAutoCloseWidget = _pref.getBoolean(_context.getString(R.string.cb_swipe_visible_widget_close), false);
			_widgetIds = new ArrayList<String>();
			_widgetBeanIds = new ArrayList<Integer>();
			for (ApplicationBean bean : _labelDatas) {
				// type 11: widget
				if (bean.getType() == ApplicationBean.TYPE_WIDGET) {
					// Exceptions while reading a widget's ids are swallowed, leaving _isShowWidget
					// already true for that item.
					try {
						_isShowWidget = true;
						_widgetIds.add(bean.getID());
						_widgetBeanIds.add(bean.getKeyNum());
					} catch (Exception e) {
					}
				}
			}
		}
		return true;
	}

	/**
	 * create circlemenu Layout
	 */
	private void createCircleMenuLayout() {
		// ICON_SIZE (dp) is converted to px. At density 2.0, 50 becomes 100.
		orient = LinearLayout.HORIZONTAL;

		int heightLayout = LinearLayout.LayoutParams.WRAP_CONTENT;
		int widthLayout = LinearLayout.LayoutParams.WRAP_CONTENT;
		if (_prefGravity == 0) {
			heightLayout = LinearLayout.LayoutParams.FILL_PARENT;
			widthLayout = LinearLayout.LayoutParams.FILL_PARENT;
		}

		float scale = _context.getResources().getDisplayMetrics().density;
		int icon_size = (int) (ICON_SIZE * scale + 0.5f);

		// header layout
		_circleHeader = new LinearLayout(_context);
		_circleHeader.setLayoutParams(new LayoutParams(widthLayout, LayoutParams.WRAP_CONTENT));
		_circleHeader.setOrientation(orient);
		_circleHeader.setVisibility(LinearLayout.VISIBLE);
		if (!_prefVisibleHeader) {
			_circleHeader.setVisibility(LinearLayout.GONE);
		}
		// label name
		LinearLayout.LayoutParams layHeaderName = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layHeaderName.weight = 1f;
		_lblName = new TextView(_context);
		// The name takes the remaining header width through weight 1 and keeps at least 285 dp, so
		// the mode-change button sits at the right end.
		_lblName.setMinWidth(getPxSize(285));
		_lblName.setGravity(Gravity.LEFT);
		_lblName.setLayoutParams(layHeaderName);
		_lblName.setText(_lblBean.getDisplayName());
		_lblName.setTextSize(14);
		_lblName.setLines(2);
		_circleHeader.addView(_lblName);

		// label modechange button
		LinearLayout.LayoutParams layHeaderButton = new LinearLayout.LayoutParams((icon_size - 5), (icon_size - 5));
		_imgModelChange = new ImageView(_context);
		_imgModelChange.setLayoutParams(layHeaderButton);
		_imgModelChange.setScaleType(ScaleType.CENTER_INSIDE);
		_imgModelChange.setImageResource(R.drawable.pre_title_common);
		_imgModelChange.setPadding(10, 10, 10, 10);
		_circleHeader.addView(_imgModelChange);

		// body layout
		_circleBody = new GridView(_context);
		_circleBody.setScrollingCacheEnabled(false);
		// Column count, spacing and padding set here are replaced by the preference values below,
		// and the later calls win; the preference spacing and margins are applied as raw pixels
		// without getPxSize.
		_circleBody.setNumColumns(GridView.AUTO_FIT);
		_circleBody.setHorizontalSpacing(getPxSize(4));
		_circleBody.setColumnWidth(getPxSize(60));
		_circleBody.setSelector(R.drawable.gv_selector);
		_circleBody.setPadding(3, 0, 3, 5);
		_circleBody.setVerticalSpacing(getPxSize(18));
		LinearLayout.LayoutParams layBody = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		_circleBody.setLayoutParams(layBody);
		_circleBody.setNumColumns(_prefColNum);
		// The adapter receives the label's text color and key so rows render for this label.
		LabelFolderAdapter adapter = new LabelFolderAdapter(_context, R.layout.label_folder_row, _labelDatas, _lblBean.getTextColor());
		adapter._lblKey = _lblBean.getKeyNum();
		_circleBody.setAdapter(adapter);
		_circleBody.setVerticalSpacing(_prefVspacing);
		_circleBody.setHorizontalSpacing(_prefHspacing);
		_circleBody.setPadding(_prefMargintLeft, _prefMargintTop, _prefMargintRight, _prefMargintBottom);

		// root layout
		int layoutOrient = LinearLayout.VERTICAL;
		_circleRootLayout = new LinearLayout(_context);
		_circleRootLayout.setGravity(Gravity.CENTER);
		_circleRootLayout.setLayoutParams(new LayoutParams(widthLayout, heightLayout));
		_circleRootLayout.setOrientation(layoutOrient);
		_circleRootLayout.setGravity(Gravity.CENTER);
		// background
		if (_pref.getBoolean(_context.getString(R.string.ids_pref_label_no_border), false)) {
			if (_pref.getBoolean(_context.getString(R.string.ids_pref_label_no_border_shadow), true)) {
				_circleRootLayout.setBackgroundResource(R.drawable.panel_background_clear);
			} else {
				_circleRootLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		} else {
			_circleRootLayout.setBackgroundResource(R.drawable.panel_background);
		}

		// The panel starts hidden; updateCircleView makes it visible on moves once standby is
		// reached.
		_circleRootLayout.setVisibility(LinearLayout.GONE);
		_circleRootLayout.addView(_circleHeader);
		_circleRootLayout.addView(_circleBody);

		// footer layout (label 4: running apps)
		if (_lblBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK
				&& _pref.getBoolean(_context.getString(R.string.ids_pref_special_label_running_app_dsp_all_task_close), true)) {
			_circleFooter = new LinearLayout(_context);
			_circleFooter.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			_circleFooter.setOrientation(LinearLayout.HORIZONTAL);
			_circleFooter.setVisibility(LinearLayout.VISIBLE);
			_circleFooter.setBackgroundColor(Color.BLACK);
			_btnAllTaskClose = new Button(_context);
			_btnAllTaskClose.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			_btnAllTaskClose.setGravity(Gravity.CENTER);
			_circleFooter.addView(_btnAllTaskClose);
			LinearLayout.LayoutParams layoutParam = (android.widget.LinearLayout.LayoutParams) _circleBody.getLayoutParams();
			layoutParam.weight = 1.0f;
			_circleRootLayout.addView(_circleFooter);
		} else {
			if (_circleFooter != null) {
				_circleFooter.setVisibility(LinearLayout.GONE);
			}
			LinearLayout.LayoutParams layoutParam = (android.widget.LinearLayout.LayoutParams) _circleBody.getLayoutParams();
			layoutParam.weight = 0f;
		}
		// An empty label hides the grid and shows a message in the label's colors instead.
		if (_labelDatas.size() == 0) {
			_circleBody.setVisibility(LinearLayout.GONE);
			TextView lblEmpty = new TextView(_context);
			lblEmpty.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			lblEmpty.setText(_context.getString(R.string.empty_data));
			lblEmpty.setGravity(Gravity.CENTER);
			lblEmpty.setTextSize(14);
			lblEmpty.setMaxLines(2);
			lblEmpty.setPadding(5, 5, 5, 5);
			lblEmpty.setTextColor(_lblBean.getTextColor());
			lblEmpty.setBackgroundColor(_lblBean.getBgColor());
			_circleRootLayout.addView(lblEmpty);
		}

		// Not focusable so keys keep going to the app below; the x and y offsets start at 0
		// relative to the chosen gravity and moveLabel changes them later.
		_circleLayoutParams = new WindowManager.LayoutParams();
		_circleLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		_circleLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		_circleLayoutParams.width = widthLayout;
		_circleLayoutParams.height = heightLayout;
		_circleLayoutParams.format = PixelFormat.TRANSLUCENT;
		_circleLayoutParams.gravity = _prefGravity;
		_circleLayoutParams.x = 0;
		_circleLayoutParams.y = 0;
		_windowManager.addView(_circleRootLayout, _circleLayoutParams);

		// Colors and name are set after the window is added, using the label bean's background and
		// text colors.
		_circleBody.setBackgroundColor(_lblBean.getBgColor());
		_circleHeader.setBackgroundColor(_lblBean.getBgColor());
		_lblName.setText(_lblBean.getDisplayName());
		_lblName.setTextColor(_lblBean.getTextColor());
	}

	/**
	 * return pxSize
	 */
	private int getPxSize(int val) {
		float scale = _context.getResources().getDisplayMetrics().density;
		return (int) (val * scale + 0.5f);
	}

	/**
	 * Hides and removes each window that was created; any exception from the WindowManager is
	 * swallowed. The view fields keep their references, and _handler stays null until
	 * ReloadScreenRoatate creates a new one.
	 */
	public void clean() {
		try {
			if (_windowManager != null) {
				if (_fingerRootLayout != null) {
					_fingerRootLayout.setVisibility(LinearLayout.GONE);
					_windowManager.removeView(_fingerRootLayout);
				}
				if (_triggerRootlayout != null) {
					_triggerRootlayout.setVisibility(LinearLayout.GONE);
					_windowManager.removeView(_triggerRootlayout);
				}
				if (_circleRootLayout != null) {
					_circleRootLayout.setVisibility(LinearLayout.GONE);
					_windowManager.removeView(_circleRootLayout);
				}
				_handler = null;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Picks the preference key ids for the current edge and reads every setting into the fields.
	 * Defaults differ per edge: the swipe area defaults to 100 on the bottom and 50 on the sides,
	 * and the trigger position to 0.5 on the bottom and 0.25 on the sides.
	 */
	public void loadSetting() {
		int keyAdustTarget = -1;
		int keyAdustTrigger = -1;
		int keyStartWait = -1;
		int keyStartLongWait = -1;
		int keyTriggerWidth = -1;
		int keyTriggerLocate = -1;
		int keyGravity = -1;
		int keyStartAppWait = -1;
		int key1ActionSwipe = -1;
		int keyMoveLabel = -1;
		String keyTriggerLocateDefault = "0.5";

		if (_locateType == SwipeMenuAdapter.FILE_INDEX_BOTTOM) {
			keyAdustTarget = R.string.lst_swipe_adust_target_bottom;
			keyAdustTrigger = R.string.lst_swipe_adust_trigger_bottom;
			keyStartWait = R.string.lst_swipe_adust_start_wait_bottom;
			keyStartLongWait = R.string.lst_swipe_adust_start_long_wait_bottom;
			keyTriggerWidth = R.string.lst_swipe_trigger_width_bottom;
			keyTriggerLocate = R.string.lst_swipe_trigger_locate_bottom;
			keyGravity = R.string.lst_label_dialog_gravity_bottom;
			key1ActionSwipe = R.string.cb_swipe_1acition_bottom;
			keyMoveLabel = R.string.lst_label_move_bottom;
			keyStartAppWait = R.string.lst_1swiep_start_cancel_time_bottom;

			int dp = Integer.valueOf(_pref.getString(_context.getString(keyAdustTarget), "100"));
			_prefAdustSwipeArea = Manager.getScaleSize(_context, dp);

		} else if (_locateType == SwipeMenuAdapter.FILE_INDEX_RIGHT) {
			keyAdustTarget = R.string.lst_swipe_adust_target_right;
			keyAdustTrigger = R.string.lst_swipe_adust_trigger_right;
			keyStartWait = R.string.lst_swipe_adust_start_wait_right;
			keyStartLongWait = R.string.lst_swipe_adust_start_long_wait_right;
			keyTriggerWidth = R.string.lst_swipe_trigger_width_right;
			keyTriggerLocate = R.string.lst_swipe_trigger_locate_right;
			keyGravity = R.string.lst_label_dialog_gravity_right;
			key1ActionSwipe = R.string.cb_swipe_1acition_right;
			keyMoveLabel = R.string.lst_label_move_right;
			keyStartAppWait = R.string.lst_1swiep_start_cancel_time_right;

			int dp = Integer.valueOf(_pref.getString(_context.getString(keyAdustTarget), "50"));
			_prefAdustSwipeArea = Manager.getScaleSize(_context, dp);
			keyTriggerLocateDefault = "0.25";
		} else if (_locateType == SwipeMenuAdapter.FILE_INDEX_LEFT) {
			keyAdustTarget = R.string.lst_swipe_adust_target_left;
			keyAdustTrigger = R.string.lst_swipe_adust_trigger_left;
			keyStartWait = R.string.lst_swipe_adust_start_wait_left;
			keyStartLongWait = R.string.lst_swipe_adust_start_long_wait_left;
			keyTriggerWidth = R.string.lst_swipe_trigger_width_left;
			keyTriggerLocate = R.string.lst_swipe_trigger_locate_left;
			keyGravity = R.string.lst_label_dialog_gravity_left;
			key1ActionSwipe = R.string.cb_swipe_1acition_left;
			keyMoveLabel = R.string.lst_label_move_left;
			keyStartAppWait = R.string.lst_1swiep_start_cancel_time_left;

			int dp = Integer.valueOf(_pref.getString(_context.getString(keyAdustTarget), "50"));
			_prefAdustSwipeArea = Manager.getScaleSize(_context, dp);
			keyTriggerLocateDefault = "0.25";
		}

		// Numeric settings are stored as strings and parsed with Integer.valueOf, so a non-numeric
		// value throws NumberFormatException out of this method.
		_prefGravity = Integer.valueOf(_pref.getString(_context.getString(keyGravity), "17"));
		_prefStartAppWait = Integer.valueOf(_pref.getString(_context.getString(keyStartAppWait), "0"));
		_prefMoveLabel = Integer.valueOf(_pref.getString(_context.getString(keyMoveLabel), "0"));

		int dp = Integer.valueOf(_pref.getString(_context.getString(keyAdustTrigger), "10"));
		_prefAdustTriger = Manager.getScaleSize(_context, dp);

		// Both wait values are used as milliseconds: compared with event-time differences and
		// passed to postDelayed.
		int sec = Integer.valueOf(_pref.getString(_context.getString(keyStartWait), "0"));
		_prefWait = sec;
		sec = Integer.valueOf(_pref.getString(_context.getString(keyStartLongWait), "0"));
		_prefLongWait = sec;

		_prefAnimationFinger = _pref.getBoolean(_context.getString(R.string.cb_swipe_enable_animation_finger), true);
		_pref1SwipeVisibleFinger = _pref.getBoolean(_context.getString(R.string.cb_swipe_1swipe_visible_finger), true);
		_pref1SwipeVisibleCurrentItem = _pref.getBoolean(_context.getString(R.string.cb_swipe_1swipe_visible_label), true);
		if (key1ActionSwipe != -1) {
			_pref1swipeAction = _pref.getBoolean(_context.getString(key1ActionSwipe), false);
		}
		_prefVisibleFinger = _pref.getBoolean(_context.getString(R.string.cb_swipe_visible_finger), true);
		_prefAnimationTrigger = _pref.getBoolean(_context.getString(R.string.cb_swipe_enable_animation_trigger), true);
		_prefVisibleTrigger = _pref.getBoolean(_context.getString(R.string.cb_swipe_visible_trigger), true);
		_prefVisibleTriggerEverytime = _pref.getBoolean(_context.getString(R.string.cb_swipe_everytime_visible_trigger), false);

		_prefDirectJump = _pref.getBoolean(_context.getResources().getString(R.string.cb_swipe_direct_jump), false);
		_prefVisibleHeader = _pref.getBoolean(_context.getResources().getString(R.string.cb_label_folder_visible), true);

		// Width and position fractions are used as multipliers of the screen size in
		// createTriggerLayoutParamType.
		_prefWidth = Double.valueOf(_pref.getString(_context.getString(keyTriggerWidth), "0.25"));
		_prefLocate = Double.valueOf(_pref.getString(_context.getString(keyTriggerLocate), keyTriggerLocateDefault));
		_prefTriggerAlpha = Float.valueOf(_pref.getString(_context.getString(R.string.lst_swipe_trigger_alpha), "0.3"));
		_prefFingerAlpha = Float.valueOf(_pref.getString(_context.getString(R.string.lst_swipe_finger_alpha), "0.5"));
		_prefFingerImageRid = getFingerAnim();
		_prefColNum = Integer.valueOf(_pref.getString(_context.getString(R.string.ids_pref_label_col_num), TrinityPreferenceActivity.DEFAULT_LABEL_COL_NUM));

		_prefVspacing = Integer.valueOf(_pref.getString(_context.getString(R.string.ids_pref_label_vspacing), TrinityPreferenceActivity.DEFAULT_LABEL_VSPACING));
		_prefHspacing = Integer.valueOf(_pref.getString(_context.getString(R.string.ids_pref_label_hspacing), TrinityPreferenceActivity.DEFAULT_LABEL_HSPACING));
		_prefMargintTop = Integer.valueOf(_pref.getString(_context.getString(R.string.ids_pref_label_margin_top), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_TOP));
		_prefMargintBottom = Integer.valueOf(_pref.getString(_context.getString(R.string.ids_pref_label_margin_bottom), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_BOTTOM));
		_prefMargintLeft = Integer.valueOf(_pref.getString(_context.getString(R.string.ids_pref_label_margin_left), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_LEFT));
		_prefMargintRight = Integer.valueOf(_pref.getString(_context.getString(R.string.ids_pref_label_margin_right), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_RIGHT));

		// In one-swipe mode with the finger hidden, both the finger image and its animation are
		// turned off, so createFingerLayout adds no finger window.
		if (_pref1swipeAction) {
			if (!_pref1SwipeVisibleFinger) {
				_prefVisibleFinger = false;
				_prefAnimationFinger = false;
			}
		}
	}

	/**
	 * Maps the stored type string to a finger drawable; any value outside the listed ones falls
	 * back to the default drawable.
	 */
	private int getFingerAnim() {
		String type = _pref.getString(_context.getString(R.string.lst_swipe_animation_type), "0");
		int animRid = R.drawable.jumper_loading;
		if (type.equals("0")) {
			animRid = R.drawable.jumper_loading;
		} else if (type.equals("1")) {
			animRid = R.drawable.loading01;
		} else if (type.equals("2")) {
			animRid = R.drawable.loading02;
		} else if (type.equals("3")) {
			animRid = R.drawable.loading03;
		} else if (type.equals("4")) {
			animRid = R.drawable.loading04;
		} else if (type.equals("5")) {
			animRid = R.drawable.loading05;
		} else if (type.equals("6")) {
			animRid = R.drawable.loading06;
		} else if (type.equals("7")) {
			animRid = R.drawable.loading07;
		}
		return animRid;
	}

	/**
	 * create trigger layout
	 */
	public void createTriggerLayout() {
		_triggerlayoutParams = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_triggerlayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

		_triggerlayoutParams.format = PixelFormat.TRANSLUCENT;
		_triggerlayoutParams.alpha = _prefTriggerAlpha;

		_triggerlayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		createTriggerLayoutParamType(_locateType, _triggerlayoutParams, _triggerAnimationLayout);

		// create animation layout
		_triggerAnimationLayout = new LinearLayout(_context);
		// The animated child takes the same pixel size as the window, so its background fills the
		// whole strip.
		LinearLayout.LayoutParams layTrigger = new LinearLayout.LayoutParams(_triggerlayoutParams.width, _triggerlayoutParams.height);
		layTrigger.gravity = Gravity.CENTER;
		_triggerAnimationLayout.setLayoutParams(layTrigger);
		_triggerAnimationLayout.setVisibility(LinearLayout.GONE);
		_triggerAnimationLayout.setGravity(Gravity.CENTER);
		// An empty tag matches no ANIMATION_* value, so the first startWaitTriggerAnimation call
		// plays its animation.
		_triggerAnimationLayout.setTag("");

		_triggerlayoutParams.token = null;

		TextView txtInfo = new TextView(_context);
		txtInfo.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		txtInfo.setTextColor(Color.BLACK);
		txtInfo.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		_triggerAnimationLayout.addView(txtInfo);

		// root layout
		_triggerRootlayout = new LinearLayout(_context);
		_triggerRootlayout.setBackgroundColor(Color.TRANSPARENT);
		_triggerRootlayout.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layTriggerRoot = new LinearLayout.LayoutParams(_triggerlayoutParams.width, _triggerlayoutParams.height);
		layTriggerRoot.gravity = Gravity.CENTER;
		_triggerRootlayout.setLayoutParams(layTriggerRoot);
		// The strip is clickable and focusable so it receives the touch stream and can report long
		// clicks.
		_triggerRootlayout.setClickable(true);
		_triggerRootlayout.setFocusable(true);
		_triggerRootlayout.setFocusableInTouchMode(true);
		_triggerRootlayout.setOnTouchListener(new OnTouchTriggerListener());

		_triggerRootlayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Each long click replaces the shared _runnable and posts it after _prefLongWait;
				// it acts only if the finger is still down when it runs, then hides the overlays
				// and opens the long-click menu.
				_runnable = new Runnable() {
					public void run() {
						if (_isMouseDown) {
							if (_prefVisibleTriggerEverytime == false) {
								hideTrigger();
							}
							hideFingger();
							if (_pref1swipeAction) {
								hideCircleMenu();
							}
							openLongClickSwipe();
						}
					}
				};
				_handler.postDelayed(_runnable, _prefLongWait);
				return true;
			}
		});

		_triggerRootlayout.addView(_triggerAnimationLayout);

		_windowManager.addView(_triggerRootlayout, _triggerlayoutParams);
	}

	/**
	 * Opens the long-click variant of the menu for this edge when that edge's long-click
	 * preference is on, which is the default.
	 */
	private void openLongClickSwipe() {
		if (_locateType == SwipeMenuAdapter.FILE_INDEX_BOTTOM) {
			boolean enablLongClick = _pref.getBoolean(_context.getString(R.string.cb_swipe_bottom_enable_long_click), true);
			if (enablLongClick) {
				_adapter.openSwipeMenu(SwipeMenuAdapter.FILE_INDEX_BOTTOM_LONG_CLICK);
			}
		} else if (_locateType == SwipeMenuAdapter.FILE_INDEX_RIGHT) {
			boolean enablLongClick = _pref.getBoolean(_context.getString(R.string.cb_swipe_right_enable_long_click), true);
			if (enablLongClick) {
				_adapter.openSwipeMenu(SwipeMenuAdapter.FILE_INDEX_RIGHT_LONG_CLICK);
			}
		} else if (_locateType == SwipeMenuAdapter.FILE_INDEX_LEFT) {
			boolean enablLongClick = _pref.getBoolean(_context.getString(R.string.cb_swipe_left_enable_long_click), true);
			if (enablLongClick) {
				_adapter.openSwipeMenu(SwipeMenuAdapter.FILE_INDEX_LEFT_LONG_CLICK);
			}
		}
	}

	/**
	 * create finger layout
	 */
	private void createFingerLayout() {
		// The window is three times the drawable's intrinsic size, for example 48x48 becomes
		// 144x144, leaving room for the scale and rotate animations. The empty tag lets the first
		// wait animation play, and the window starts hidden until a move shows it.
		if (_prefVisibleFinger) {
			_fingerImgView = new ImageView(_context);
			LinearLayout.LayoutParams layImg = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layImg.gravity = Gravity.CENTER;
			_fingerImgView.setLayoutParams(layImg);
			_fingerImgView.setImageResource(_prefFingerImageRid);
			_fingerImgView.setScaleType(ScaleType.CENTER_CROP);
			_fingerImgView.setVisibility(ImageView.GONE);
			_fingerImgView.setTag("");

			_fingerLayoutParams = new WindowManager.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			_fingerLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			_fingerLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
			_fingerLayoutParams.width = _fingerImgView.getDrawable().getIntrinsicWidth() * 3;
			_fingerLayoutParams.height = _fingerImgView.getDrawable().getIntrinsicHeight() * 3;
			_fingerLayoutParams.format = PixelFormat.TRANSLUCENT;
			_fingerLayoutParams.alpha = _prefFingerAlpha;
			_fingerLayoutParams.gravity = Gravity.LEFT | Gravity.TOP;
			_fingerLayoutParams.x = 0;
			_fingerLayoutParams.y = 0;

			_fingerRootLayout = new LinearLayout(_context);
			_fingerRootLayout.setGravity(Gravity.CENTER);
			_fingerRootLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			_fingerRootLayout.addView(_fingerImgView);
			_fingerRootLayout.setVisibility(LinearLayout.GONE);
			_windowManager.addView(_fingerRootLayout, _fingerLayoutParams);
		}
	}

	/**
	 * create trigger layout params type
	 */
	private void createTriggerLayoutParamType(int locateType, WindowManager.LayoutParams layoutParams, LinearLayout triggerAnimationLayout) {
		if (locateType == SwipeMenuAdapter.FILE_INDEX_BOTTOM) {
			layoutParams.height = _prefAdustTriger;
			// Only the bottom edge changes gravity so y = 0 means the screen bottom; the sides
			// keep LEFT|TOP from createTriggerLayout.
			_triggerlayoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			layoutParams.width = (int) (_monitorInfo.widthPixels * _prefWidth);
			layoutParams.x = (int) (_monitorInfo.widthPixels * _prefLocate) - (layoutParams.width / 2) - 10;
			layoutParams.y = 0;
		} else if (locateType == SwipeMenuAdapter.FILE_INDEX_RIGHT) {
			layoutParams.height = (int) (_monitorInfo.heightPixels * _prefWidth);
			layoutParams.width = _prefAdustTriger;
			layoutParams.x = _monitorInfo.widthPixels - layoutParams.width;
			layoutParams.y = (int) (_monitorInfo.heightPixels * _prefLocate) - (layoutParams.height / 2);
		} else if (locateType == SwipeMenuAdapter.FILE_INDEX_LEFT) {
			layoutParams.height = (int) (_monitorInfo.heightPixels * _prefWidth);
			layoutParams.width = _prefAdustTriger;
			layoutParams.x = 0;
			layoutParams.y = (int) (_monitorInfo.heightPixels * _prefLocate) - (layoutParams.height / 2);
		}
	}

	/**
	 * get layout params
	 */
	public WindowManager.LayoutParams getLayoutParams() {
		return _triggerlayoutParams;
	}

	/**
	 * get layout
	 */
	public LinearLayout getLayout() {
		return _triggerRootlayout;
	}

	/**
	 * update finger view
	 */
	private void updateFingerView(MotionEvent motion) {
		if (_fingerRootLayout != null) {
			_fingerLayoutParams.x = (int) (motion.getRawX() - (_fingerLayoutParams.width / 2d));
			_fingerLayoutParams.y = (int) (motion.getRawY() - (_fingerLayoutParams.height / 2d) - (_fingerImgView.getHeight() / 4d));
			_fingerLayoutParams.y = _fingerLayoutParams.y - getPxSize(_adjustYlocate);
			_fingerRootLayout.setVisibility(FrameLayout.VISIBLE);
			if (_windowManager != null) {
				_windowManager.updateViewLayout(_fingerRootLayout, _fingerLayoutParams);
			}
		}
	}

	/**
	 * update circle view
	 */
	private void updateCircleView(MotionEvent motion) {
		try {
			if (_circleRootLayout != null) {
				if (_circleBody.getTag().toString().equals(ANIMATION_STANDBY)) {
					try {
						onTouchCircleView(motion);
					} catch (Exception ex) {
						Log.d(ex);
					}
				}
				moveLabel(motion);

				_circleRootLayout.setVisibility(FrameLayout.VISIBLE);
				if (_windowManager != null) {
					_windowManager.updateViewLayout(_circleRootLayout, _circleLayoutParams);
				}
			}
		} catch (Exception ex) {
			Log.d(ex);
		}
	}

	/**
	 * Moves the panel window to the touch point mapped by getSwipePoint, along the axis chosen by
	 * _prefMoveLabel; mode 0 leaves it in place.
	 */
	private void moveLabel(MotionEvent motion) {
		if (_prefMoveLabel != 0) {
			Point motionPoint = getSwipePoint(motion);
			if (motionPoint != null) {
				if (_prefMoveLabel == 1) {
					_circleLayoutParams.x = motionPoint.x;
				} else if (_prefMoveLabel == 2) {
					_circleLayoutParams.y = motionPoint.y;
				} else if (_prefMoveLabel == 3) {
					_circleLayoutParams.x = motionPoint.x;
					_circleLayoutParams.y = motionPoint.y;
				}
				_circleRootLayout.setVisibility(FrameLayout.VISIBLE);
				if (_windowManager != null) {
					_windowManager.updateViewLayout(_circleRootLayout, _circleLayoutParams);
				}
			}
		}
	}

	/**
	 * convert the raw touch point into the circle layout's coordinates, depending on its gravity
	 */
	private Point getSwipePoint(MotionEvent motion) {
		int y = (int) motion.getRawY();
		int x = (int) motion.getRawX();

		if (_circleRootLayout == null) {
			return null;
		} else {
			int adjustTop = (_monitorInfo.heightPixels - _circleRootLayout.getBottom()) / 2;
			int adjustBottom = (_monitorInfo.heightPixels - _circleRootLayout.getBottom()) / 2;
			int adjustRight = (_monitorInfo.widthPixels - _circleRootLayout.getRight()) / 2;
			int adjustLeft = (_monitorInfo.widthPixels - _circleRootLayout.getRight()) / 2;
			if (_prefGravity != (Gravity.LEFT | Gravity.TOP)) {
				if (_prefGravity == (Gravity.TOP | Gravity.CENTER_HORIZONTAL)) {
					x = x - adjustLeft;
				} else if (_prefGravity == (Gravity.RIGHT | Gravity.TOP)) {
					x = x - (adjustLeft + adjustRight);
				}
			}

			if (_prefGravity == Gravity.CENTER) {
				y = y - adjustTop;
				x = x - adjustLeft;
			} else if (_prefGravity == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
				y = y - adjustTop;
			} else if (_prefGravity == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
				y = y - adjustTop;
				x = x - (adjustLeft + adjustRight);
			} else if (_prefGravity == (Gravity.BOTTOM | Gravity.LEFT)) {
				y = y - (adjustTop + adjustBottom);
			} else if (_prefGravity == (Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL)) {
				y = y - (adjustTop + adjustBottom);
				x = x - adjustLeft;
			} else if (_prefGravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
				y = y - (adjustTop + adjustBottom);
				x = x - (adjustLeft + adjustRight);
			} else if (_prefGravity == Gravity.TOP) {
				x = x - adjustLeft;
			} else if (_prefGravity == Gravity.LEFT) {
				y = y - adjustTop;
			} else if (_prefGravity == Gravity.RIGHT) {
				y = y - adjustTop;
				x = x - (adjustLeft + adjustRight);
			} else if (_prefGravity == Gravity.BOTTOM) {
				y = y - (adjustTop + adjustBottom);
				x = x - adjustLeft;
			}
			return new Point(x, y);
		}
	}

	/**
	 * handle touch up on the circle view
	 */
	private void onUpCircleView(MotionEvent motion) {
		if (_circleRootLayout != null && _circleRootLayout.getVisibility() == FrameLayout.VISIBLE) {

			ApplicationBean bean = getTouchCircleItem(motion);
			if (bean != null) {
				openLabel1Action(bean);
			} else {
				View itemAdd = getTouchCircleAddItem(motion, _imgModelChange);
				if (itemAdd != null) {
					// show modechange activity
					_adapter.openLabel(_locateType, _lblBean, null);
					hideCircleMenu();
				} else {
					if (_lblBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK && isHitView(motion, _btnAllTaskClose)) {
						TrinitySync sync = new TrinitySync(_context);
						RunningTaskAdapter adapter = new RunningTaskAdapter(_context, sync);
						adapter.closeAllTask(_context);
						hideCircleMenu();
					} else {
						_lblName.setText("");
					}
				}
			}
		}
	}

	/**
	 * The flag is set before posting so the runnable sees it; a press within _prefStartAppWait
	 * clears it and the open is dropped. While the flag is set, the hideCircleMenu call that
	 * follows on release does nothing, so the panel stays until the runnable opens the item and
	 * hides it.
	 */
	private void openLabel1Action(final ApplicationBean bean) {
		_runnable = new Runnable() {
			public void run() {
				if (_wait1SwipeStartActivity) {
					_wait1SwipeStartActivity = false;
					_adapter.openLabel(_locateType, bean, _lblBean);
					hideCircleMenu();
				}
			}
		};
		_wait1SwipeStartActivity = true;
		_handler.postDelayed(_runnable, _prefStartAppWait);
	}

	/**
	 * Updates the header text with whatever is under the finger: an item name, the settings-mode
	 * title, or the close-all text, and clears it over empty space; the long-touch timer resets
	 * whenever no item is hit.
	 */
	private void onTouchCircleView(MotionEvent motion) {
		ApplicationBean bean = getTouchCircleItem(motion);
		if (bean != null) {
			if (_pref1SwipeVisibleCurrentItem) {
				setLblText(_lblName, bean.getDisplayName());
			}
		} else {
			_touchCircleItemTime = 0;

			View itemAdd = getTouchCircleAddItem(motion, _imgModelChange);
			if (itemAdd != null) {
				if (_pref1SwipeVisibleCurrentItem) {
					setLblText(_lblName, _context.getString(R.string.change_label_setting_mode_title));
				}
			} else {
				if (_lblBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK && isHitView(motion, _btnAllTaskClose)) {
					if (_pref1SwipeVisibleCurrentItem) {
						setLblText(_lblName, _context.getString(R.string.kill_all_task));
					}
				} else {
					if (_pref1SwipeVisibleCurrentItem) {
						if (_lblName.getText().toString() != "") {
							_lblName.setText("");
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the widget activity with the collected ids; FLAG_ACTIVITY_NEW_TASK is required when
	 * starting an activity from a non-activity context.
	 */
	private void showWidget() {
		// show widget
		if (_isShowWidget) {
			if (_widgetIds.size() != 0) {
				Intent intent = new Intent(_context, WidgetViewActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				intent.putExtra(SystemConst.EXTRAS_WIDGET_ID_LIST, _widgetIds);
				intent.putExtra(SystemConst.EXTRAS_LABEL_ID, _lblBean.getKeyNum());
				intent.putExtra(SystemConst.EXTRAS_BEAN_ID_LIST, _widgetBeanIds);
				_context.startActivity(intent);

			}
		}
	}

	/**
	 * Applies the label effect only when the text actually changes, so repeated moves over the
	 * same item don't restart it.
	 */
	private void setLblText(TextView lblView, String lbnName) {
		if (lblView.getText().toString().equals(lbnName) == false) {
			LabelFolderAdapter.setLabelEffect(_context, _pref, lblView, lbnName);
		}
	}

	/**
	 * The first call records the time and later calls show the notice once more than 1000 ms have
	 * passed; a hover starting at 0 ms shows it on any call after 1000 ms.
	 */
	private void onLongTouchCircleView(MotionEvent motion, ApplicationBean bean) {
		if (_touchCircleItemTime == 0) {
			_touchCircleItemTime = System.currentTimeMillis();
		} else {
			if ((System.currentTimeMillis() - _touchCircleItemTime) > 1000) {
				Dialog.showAlert(_context, R.string.info_notice_cnt, R.drawable.skyfish, R.string.ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});

			}
		}
	}

	private void scrollCircle(MotionEvent motion) {

	}

	/**
	 * Highlights v and returns it when the touch is inside it; otherwise clears its background and
	 * returns null.
	 */
	private View getTouchCircleAddItem(MotionEvent motion, View v) {
		if (isHitView(motion, v)) {
			v.setBackgroundResource(R.drawable.select_swipe_item);
		} else {
			v.setBackgroundColor(Color.TRANSPARENT);
			v = null;
		}
		return v;
	}

	private void alwaysUpdateView(MotionEvent motion) {
		updateFingerView(motion);
		if (_pref1swipeAction) {
			scrollCircle(motion);
		}
	}

	/**
	 * Called on every move past the threshold. updateCircleView runs before
	 * updateStanbyCircleView, so the move that first sets the standby tag only shows the panel and
	 * hit testing starts on the following move; the grid tag stays unset until the grid has laid
	 * out children.
	 */
	public void startStandbyView(MotionEvent motion) {
		updateStanbyView();
		if (_pref1swipeAction) {
			try {
				// Direct jump opens the only item once per gesture. The circle is still updated below.
				if (_prefDirectJump && _boot_start_bean != null && !_isStandLabel) {
					_isStandLabel = true;
					_adapter.openLabel(_locateType, _boot_start_bean, null);
				}

				updateCircleView(motion);
				updateStanbyCircleView(motion);
			} catch (Exception ex) {
				Log.d(ex);
			}
		}
	}

	/**
	 * Skipped while an item open is pending, so the pending runnable can hide the panel itself
	 * after opening; otherwise resets the animation counter and long-touch timer.
	 */
	private void hideCircleMenu() {
		if (_wait1SwipeStartActivity == false) {
			if (_circleRootLayout != null) {
				_circleRootLayout.setVisibility(FrameLayout.GONE);
			}
			isUpdateCircleView = false;
			_updateCircleStartAnimationCnt = 0;
			_touchCircleItemTime = 0;
		}
	}

	/**
	 * Returns true when the orientation differs from the one seen on the previous call and stores
	 * the new one; orientations other than landscape count as portrait.
	 */
	private boolean isRotate() {
		boolean isPortrait = true;
		boolean isChangeRotate = false;
		Configuration config = _context.getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			isPortrait = false;
		} else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			isPortrait = true;
		}

		if (_isPortait != isPortrait) {
			isChangeRotate = true;
		}
		_isPortait = isPortrait;
		return isChangeRotate;
	}

	/**
	 * State tags go on the finger image, the grid body and the trigger's animated child, the same
	 * views the getters and start methods read.
	 */
	private void setAnimationFinger(String type) {
		if (_fingerRootLayout != null) {
			_fingerRootLayout.getChildAt(0).setTag(type);
		}
	}

	private void setAnimationCircle(String type) {
		if (_circleRootLayout != null) {
			_circleBody.setTag(type);
		}
	}

	private void setAnimationTrigger(String type) {
		if (_triggerRootlayout != null) {
			_triggerRootlayout.getChildAt(0).setTag(type);
		}
	}

	/**
	 * hide trigger menu
	 */
	private void hideTriggerMenu() {
		startHideTriggerAnimation();
		startHideFingerAnimation();
		if (_lblName != null) {
			_lblName.setText("");
		}
	}

	/**
	 * open swipemenu
	 */
	private void openSwipeMenu() {
		startHideTriggerAnimation();
		if (_prefVisibleFinger && !_pref1swipeAction) {
			if (_fingerRootLayout != null) {
				final View view = _fingerRootLayout.getChildAt(0);
				AnimationSet setAnimation = getHideFingerAnimation();
				setAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						_fingerRootLayout.setVisibility(FrameLayout.GONE);
						view.setVisibility(FrameLayout.GONE);
						_adapter.openSwipeMenu(_locateType);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				view.startAnimation(setAnimation);
			}
		} else {
			_adapter.openSwipeMenu(_locateType);
		}

	}

	/**
	 * is move swipe area
	 */
	private boolean isMoveSwipeArea(MotionEvent motion) {
		boolean isResult = false;
		_restMove = getRestSwipeArea(motion);
		if (_restMove < 0) {
			isResult = true;
		}

		if (_pref1swipeAction) {
			if (_circleRootLayout != null) {
				if (_circleRootLayout.getVisibility() == FrameLayout.VISIBLE) {
					isResult = true;
				}
			}
		}
		return isResult;
	}

	/**
	 * get rest swipearea
	 */
	private float getRestSwipeArea(MotionEvent motion) {
		float restMove = 1.0f;
		if (_locateType == SwipeMenuAdapter.FILE_INDEX_BOTTOM) {
			restMove = motion.getRawY() - (_monitorInfo.heightPixels - _prefAdustSwipeArea);
		} else if (_locateType == SwipeMenuAdapter.FILE_INDEX_RIGHT) {
			restMove = motion.getRawX() - (_monitorInfo.widthPixels - _prefAdustSwipeArea);
		} else if (_locateType == SwipeMenuAdapter.FILE_INDEX_LEFT) {
			restMove = _prefAdustSwipeArea - (motion.getRawX());
		}
		return restMove;
	}

	/**
	 * Used on the first handled move of a gesture that is still inside the swipe area.
	 */
	public void startWaitView() {
		startWaitTriggerAnimation();
		startWaitFingerAnimation();
		if (_pref1swipeAction) {
			hideCircleMenu();
		}
	}

	/**
	 * Used on later moves inside the swipe area to return from standby to wait. The != checks
	 * compare references; they match because every tag is assigned from these same constant
	 * objects.
	 */
	private void restartWaitView() {
		if (getTriggerAnimStatus() != null) {
			if (getTriggerAnimStatus() != ANIMATION_WAIT) {
				restartWaitTriggerAnimation();
			}
		}
		if (getFingerAnimStatus() != null) {
			if (getFingerAnimStatus() != ANIMATION_WAIT && getFingerAnimStatus() != ANIMATION_STANDBY_TO_WAIT) {
				restartWaitFingerAnimation();
			}
		}
		if (_pref1swipeAction) {
			if (getTriggerAnimStatus() != null) {
				if (getTriggerAnimStatus() != ANIMATION_WAIT) {
					restartWaitTriggerAnimation();
				}
			}
		}
	}

	/**
	 * get finger animation status
	 */
	private Object getFingerAnimStatus() {
		return _fingerRootLayout == null ? null : _fingerRootLayout.getChildAt(0).getTag();
	}

	/**
	 * get trigger animation Status
	 */
	private Object getTriggerAnimStatus() {
		return _triggerRootlayout == null ? null : _triggerRootlayout.getChildAt(0).getTag();
	}

	/**
	 * restart wait finger animation
	 */
	private void restartWaitFingerAnimation() {
		if (_fingerRootLayout != null) {
			final View view = _fingerRootLayout.getChildAt(0);
			view.setVisibility(FrameLayout.VISIBLE);
			_fingerRootLayout.setVisibility(FrameLayout.VISIBLE);
			if (view.getTag().toString().equals(ANIMATION_WAIT) == false && view.getTag().toString().equals(ANIMATION_STANDBY_TO_WAIT) == false) {
				view.setTag(ANIMATION_STANDBY_TO_WAIT);

				AnimationSet setAnimation = new AnimationSet(true);
				ScaleAnimation scale = new ScaleAnimation(ANIMATION_STANDBY_FINGER_SCALE_MAX, ANIMATION_STANDBY_FINGER_SCALE_MAX, ANIMATION_STANDBY_FINGER_SCALE_MAX,
						ANIMATION_STANDBY_FINGER_SCALE_MAX, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				setAnimation.addAnimation(scale);

				scale.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						startWaitFingerAnimation();
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});

				RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				setAnimation.addAnimation(rotate);

				setAnimation.setInterpolator(new DecelerateInterpolator());
				setAnimation.setDuration(2000);
				if (_prefAnimationFinger) {
					view.startAnimation(setAnimation);
				}
			}
		}
	}

	/**
	 * restart wait trigger animation
	 */
	private void restartWaitTriggerAnimation() {
		setAnimationTrigger(ANIMATION_WAIT);
		startWaitTriggerAnimation();
	}

	/**
	 * update standby view
	 */
	private void updateStanbyView() {
		startStandbyTrigerAnimation();
		startStandbyFingerAnimation();
	}

	/**
	 * update standby circleview
	 */
	private void updateStanbyCircleView(MotionEvent motion) {
		if (_circleBody == null) {
			return;
		} else if (_circleBody.getChildCount() == 0) {
			return;
		}

		if (_circleBody.getTag().toString().equals(ANIMATION_STANDBY) == false) {
			setAnimationCircle(ANIMATION_STANDBY);
			_circleBody.setVisibility(View.VISIBLE);
			showWidget();
		}
	}

	/**
	 * Pops all children in at once from the last to the first, each fading in and scaling down
	 * from 2.2x over 50 ms, with start offsets 0, 5, 10 ms and so on.
	 */
	private void updateStanbyCircleViewAnimation() {
		if (_circleBody != null) {
			if (_circleBody.getChildCount() > 0) {
				int max = _circleBody.getChildCount() - 1;
				int animationOffset = 0;
				for (int i = max; i >= 0; i--) {
					final View v = _circleBody.getChildAt(i);
					AnimationSet setAnimation = new AnimationSet(true);
					AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
					alpha.setDuration(50);
					alpha.setInterpolator(new AccelerateInterpolator());
					setAnimation.addAnimation(alpha);

					ScaleAnimation scale = new ScaleAnimation(2.2f, 1f, 2.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
					scale.setDuration(50);
					scale.setInterpolator(new AccelerateInterpolator());
					setAnimation.addAnimation(scale);
					setAnimation.setStartOffset(animationOffset * 5);

					setAnimation.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationStart(Animation animation) {
							v.setVisibility(View.VISIBLE);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationEnd(Animation animation) {
						}
					});

					v.startAnimation(setAnimation);
					animationOffset++;
				}
			}
		}
	}

	/**
	 * Animates children one after another from index max down to 0, each starting when the
	 * previous one ends and raising _updateCircleStartAnimationCnt; the chain stops at -1 or at a
	 * missing child.
	 */
	private void updateStanbyCircleViewAnimations(final int max) {
		if (max == -1) {
			return;
		}
		final View v = _circleBody.getChildAt(max);
		if (v == null) {
			return;
		}

		AnimationSet setAnimation = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
		alpha.setDuration(100);
		alpha.setInterpolator(new AccelerateInterpolator());
		setAnimation.addAnimation(alpha);

		ScaleAnimation scale = new ScaleAnimation(1.2f, 1f, 1.2f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scale.setDuration(100);
		scale.setInterpolator(new AccelerateInterpolator());
		setAnimation.addAnimation(scale);

		setAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				_updateCircleStartAnimationCnt++;
				v.setVisibility(View.VISIBLE);
				updateStanbyCircleViewAnimations(max - 1);
			}
		});
		v.startAnimation(setAnimation);
	}

	/**
	 * Clears the previous highlight, then highlights the first child that contains the mapped
	 * touch point and returns the adapter item at that child index; it returns null when nothing
	 * is hit or the grid is empty.
	 */
	private ApplicationBean getTouchCircleItem(MotionEvent motion) {
		ApplicationBean selectBean = null;
		if (_circleBody != null) {
			if (_circleBody.getChildCount() > 0) {
				if (_prevSelectItem != null) {
					_prevSelectItem.setBackgroundColor(Color.TRANSPARENT);
				}
				for (int i = 0; i < _circleBody.getChildCount(); i++) {
					View v = _circleBody.getChildAt(i);
					if (isHitView(motion, v)) {
						_circleBody.getChildAt(i).setBackgroundResource(R.drawable.select_swipe_item);
						_prevSelectItem = _circleBody.getChildAt(i);
						selectBean = (ApplicationBean) _circleBody.getAdapter().getItem(i);
						break;
					}
				}
			}
		}
		return selectBean;
	}

	/**
	 * return hit view
	 */
	private boolean isHitView(MotionEvent motion, View v) {
		if (v == null) {
			return false;
		}
		Point point = getSwipePoint(motion);
		if (point == null) {
			return false;
		}

		Rect rectGlobal = new Rect();
		v.getGlobalVisibleRect(rectGlobal);
		return rectGlobal.contains(point.x, point.y);
	}

	/**
	 * return touch y location
	 */
	private int getTouchY(MotionEvent motion, View v, int adjust) {
		int y = (int) motion.getRawY();

		Rect rectHit = new Rect();
		v.getHitRect(rectHit);

		Rect rectGlobal = new Rect();
		v.getGlobalVisibleRect(rectGlobal);

		int adjustTop = (_monitorInfo.heightPixels - _circleRootLayout.getBottom()) / 2;
		int adjustBottom = (_monitorInfo.heightPixels - _circleRootLayout.getBottom()) / 2;
		if (_prefGravity != (Gravity.LEFT | Gravity.TOP) && _prefGravity != Gravity.TOP) {

		}

		if (_prefGravity == Gravity.CENTER) {
			y = y + adjustTop;
		} else if (_prefGravity == Gravity.LEFT) {
			y = y + adjustTop;
		} else if (_prefGravity == Gravity.RIGHT) {
			y = y + adjustTop;
		} else if (_prefGravity == Gravity.BOTTOM) {
			y = y + (adjustTop + adjustBottom);
		} else if (_prefGravity == (Gravity.BOTTOM | Gravity.LEFT)) {
			y = y + (adjustTop + adjustBottom);
		} else if (_prefGravity == (Gravity.RIGHT | Gravity.BOTTOM)) {
			y = y + (adjustTop + adjustBottom);
		}

		return y;
	}

	private int getTouchX(MotionEvent motion, View v) {
		return (int) motion.getRawX();
	}

	/**
	 * start standby trigger animation
	 */
	private void startStandbyTrigerAnimation() {
		if (_prefVisibleTrigger) {
			_triggerAnimationLayout.setBackgroundResource(R.drawable.swip_trigger_on);
		} else {
			_triggerAnimationLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		setAnimationTrigger(ANIMATION_STANDBY);
	}

	/**
	 * start standby finger animation
	 */
	private void startStandbyFingerAnimation() {
		if (_fingerRootLayout != null) {
			final View view = _fingerRootLayout.getChildAt(0);
			view.setVisibility(FrameLayout.VISIBLE);
			if (view.getTag().toString().equals(ANIMATION_STANDBY) == false) {
				AnimationSet setAnimation = new AnimationSet(true);
				AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				setAnimation.addAnimation(alpha);

				ScaleAnimation scale = new ScaleAnimation(1f, 0.5f, 1f, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
				scale.setDuration(700);
				setAnimation.addAnimation(scale);

				RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				setAnimation.addAnimation(rotate);
				setAnimation.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						AnimationSet setAnimation = new AnimationSet(true);
						ScaleAnimation scale = new ScaleAnimation(0.5f, 1.1f, 0.5f, 1.1f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
						scale.setRepeatCount(Animation.INFINITE);
						scale.setDuration(2500);
						scale.setRepeatMode(Animation.REVERSE);
						setAnimation.addAnimation(scale);
						RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
						rotate.setRepeatCount(Animation.INFINITE);
						setAnimation.addAnimation(rotate);
						setAnimation.setInterpolator(new LinearInterpolator());
						setAnimation.setDuration(1800);
						view.startAnimation(setAnimation);
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});

				setAnimation.setInterpolator(new DecelerateInterpolator());
				setAnimation.setDuration(700);
				if (_prefAnimationFinger) {
					view.startAnimation(setAnimation);
				}
				setAnimationFinger(ANIMATION_STANDBY);
			}
		}
	}

	/**
	 * Hides only the animated child and keeps the strip window so it still catches touches;
	 * nothing changes when the trigger should stay visible.
	 */
	private void hideTrigger() {
		if (_triggerRootlayout != null) {
			if (_prefVisibleTriggerEverytime == false) {
				View view = _triggerRootlayout.getChildAt(0);
				if (view != null) {
					view.setVisibility(FrameLayout.GONE);
				}
			}
		}
	}

	private void hideFingger() {
		if (_fingerRootLayout != null) {
			View view = _fingerRootLayout.getChildAt(0);
			if (view != null) {
				view.setVisibility(FrameLayout.GONE);
			}
		}
	}

	/**
	 * Not animated: hides the child unless it should stay visible, and resets its background to
	 * the idle drawable or transparent.
	 */
	private void startHideTriggerAnimation() {
		View view = _triggerRootlayout.getChildAt(0);
		if (_prefVisibleTriggerEverytime == false) {
			view.setVisibility(View.GONE);
		}

		if (_prefVisibleTrigger) {
			view.setBackgroundResource(R.drawable.swip_trigger_off);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	/**
	 * When the hide animation ends, both the window and the image are hidden.
	 */
	private void startHideFingerAnimation() {
		if (_fingerRootLayout != null) {
			final View view = _fingerRootLayout.getChildAt(0);
			AnimationSet setAnimation = getHideFingerAnimation();
			setAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					_fingerRootLayout.setVisibility(FrameLayout.GONE);
					view.setVisibility(FrameLayout.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			view.startAnimation(setAnimation);
		}
	}

	/**
	 * Fades out and shrinks to zero; AnticipateInterpolator first moves slightly the other way, so
	 * the image grows a little before it collapses.
	 */
	private AnimationSet getHideFingerAnimation() {
		AnimationSet setAnimation = new AnimationSet(true);
		AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
		alpha.setDuration(1);
		setAnimation.addAnimation(alpha);
		ScaleAnimation scale = new ScaleAnimation(1f, 0f, 1f, 0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		alpha.setDuration(1);
		setAnimation.addAnimation(scale);
		setAnimation.setInterpolator(new AnticipateInterpolator());
		return setAnimation;
	}

	/**
	 * start wait trigger animation
	 */
	private void startWaitTriggerAnimation() {
		LinearLayout view = (LinearLayout) _triggerRootlayout.getChildAt(0);
		view.setVisibility(View.VISIBLE);

		if (_prefVisibleTrigger) {
			view.setBackgroundResource(R.drawable.swip_trigger_off);
		} else {
			view.setBackgroundColor(Color.TRANSPARENT);
		}
		if (view.getTag().toString().equals(ANIMATION_WAIT) == false) {
			AnimationSet setAnimation = new AnimationSet(true);
			AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
			setAnimation.addAnimation(alpha);

			ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			setAnimation.addAnimation(scale);

			setAnimation.setDuration(10);

			setAnimation.setInterpolator(new DecelerateInterpolator());
			if (_prefAnimationTrigger) {
				view.startAnimation(setAnimation);
			}

			setAnimationTrigger(ANIMATION_WAIT);
		}
	}

	/**
	 * Display metrics must be read again before loadLayout, since the trigger geometry is computed
	 * from them.
	 */
	public void ReloadScreenRoatate() {
		clean();
		_handler = new Handler();
		// load monitor position data
		DisplayMetrics dm = new DisplayMetrics();
		_windowManager.getDefaultDisplay().getMetrics(dm);
		_monitorInfo = dm;

		loadLayout();
	}

	/**
	 * test dispTriggerLayout
	 */
	public void testDispTriggerLayout() {
		View view = _triggerRootlayout.getChildAt(0);
		view.setVisibility(LinearLayout.VISIBLE);
		view.setBackgroundResource(R.drawable.swip_trigger_off);
		AnimationSet setAnimation = new AnimationSet(true);
		if (_prefAnimationTrigger) {
			AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
			setAnimation.addAnimation(alpha);
			ScaleAnimation scale = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
			setAnimation.addAnimation(scale);
		} else {
			AlphaAnimation alpha = new AlphaAnimation(0.5f, 1.0f);
			setAnimation.addAnimation(alpha);
		}
		setAnimation.setDuration(400);

		setAnimation.setInterpolator(new AccelerateInterpolator());
		setAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationEnd(Animation animation) {

				AlphaAnimation close = new AlphaAnimation(1.0f, 0.0f);
				close.setDuration(300);
				close.setAnimationListener(new Animation.AnimationListener() {
					public void onAnimationEnd(Animation animation) {
						if (_prefVisibleTriggerEverytime == false) {
							LinearLayout view = (LinearLayout) _triggerRootlayout.getChildAt(0);
							view.setVisibility(LinearLayout.GONE);
						}
					}

					public void onAnimationRepeat(Animation animation) {
					}

					public void onAnimationStart(Animation animation) {
					}
				});
				_triggerRootlayout.getChildAt(0).startAnimation(close);

			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationStart(Animation animation) {
			}
		});
		view.startAnimation(setAnimation);
	}

	/**
	 * Starting from an empty or off tag it plays the first wait animation, which chains into the
	 * loop; coming from ANIMATION_STANDBY_TO_WAIT it goes straight to the loop. The tag becomes
	 * ANIMATION_WAIT even when animation is off.
	 */
	private void startWaitFingerAnimation() {
		if (_fingerRootLayout != null) {
			final View view = _fingerRootLayout.getChildAt(0);
			view.setVisibility(FrameLayout.VISIBLE);
			_fingerRootLayout.setVisibility(FrameLayout.VISIBLE);
			if (view.getTag().toString().equals(ANIMATION_WAIT) == false) {
				AnimationSet setAnimation;
				if (view.getTag().toString().equals(ANIMATION_STANDBY_TO_WAIT) == false) {
					setAnimation = getFingerWaitFirstAnim(view);
				} else {

					setAnimation = getFingerWaitAnim();
				}
				if (_prefAnimationFinger) {
					view.startAnimation(setAnimation);
				}
				setAnimationFinger(ANIMATION_WAIT);
			}
		}
	}

	/**
	 * get fingerWaitFirstAnim
	 */
	private AnimationSet getFingerWaitFirstAnim(final View view) {
		return getFingerWaitFirstAnim(view, false);
	}

	/**
	 * Fades in from 0.4 while making one turn; unless isOnce is true, the end listener on the
	 * scale step chains into the looping wait animation. The preview passes true so that chain is
	 * left out.
	 */
	private AnimationSet getFingerWaitFirstAnim(final View view, boolean isOnce) {
		AnimationSet setAnimation = new AnimationSet(true);

		AlphaAnimation alpha = new AlphaAnimation(0.4f, 1.0f);
		alpha.setDuration(300);
		setAnimation.addAnimation(alpha);

		RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(500);
		setAnimation.addAnimation(rotate);

		ScaleAnimation scale = new ScaleAnimation(ANIMATION_STANDBY_FINGER_SCALE_MAX, ANIMATION_STANDBY_FINGER_SCALE_MAX,
				ANIMATION_STANDBY_FINGER_SCALE_MAX, ANIMATION_STANDBY_FINGER_SCALE_MAX, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(500);
		setAnimation.addAnimation(scale);

		if (isOnce == false) {
			scale.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					AnimationSet setAnimation = getFingerWaitAnim();
					view.startAnimation(setAnimation);

				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
		}
		setAnimation.setInterpolator(new DecelerateInterpolator());
		return setAnimation;
	}

	/**
	 * get finger wait anim
	 */
	private AnimationSet getFingerWaitAnim() {
		AnimationSet setAnimation = new AnimationSet(true);

		RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setDuration(1800);
		setAnimation.addAnimation(rotate);

		AlphaAnimation alpha = new AlphaAnimation(1.0f, 1.0f);
		setAnimation.addAnimation(alpha);

		ScaleAnimation scale = new ScaleAnimation(ANIMATION_STANDBY_FINGER_SCALE_MAX, 0.5f, ANIMATION_STANDBY_FINGER_SCALE_MAX, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		scale.setRepeatMode(Animation.REVERSE);
		scale.setRepeatCount(Animation.INFINITE);
		scale.setDuration(2050);
		setAnimation.addAnimation(scale);
		setAnimation.setInterpolator(new LinearInterpolator());
		return setAnimation;
	}

	/**
	 * dispTriggerLayout
	 */
	public void dispTriggerLayout() {
		startWaitTriggerAnimation();
	}

	public void hideTriggerLayout() {
		startHideTriggerAnimation();
	}

	public void testDispTargetLayout() {
		testDispTriggerLayout();
	}

	/**
	 * test dispFingerLayout
	 */
	public void testDispFingerLayout() {
		if (_fingerRootLayout != null) {
			_fingerRootLayout.setVisibility(FrameLayout.VISIBLE);
			_fingerLayoutParams.x = (int) ((_monitorInfo.widthPixels / 2) - (_fingerLayoutParams.width / 2d));
			_fingerLayoutParams.y = (int) ((_monitorInfo.heightPixels / 2) - (_fingerRootLayout.getHeight() / 1.5d));
			_windowManager.updateViewLayout(_fingerRootLayout, _fingerLayoutParams);

			final View view = _fingerRootLayout.getChildAt(0);
			view.setVisibility(FrameLayout.VISIBLE);
			_fingerRootLayout.setVisibility(FrameLayout.VISIBLE);

			AnimationSet setAnimation;
			if (_prefAnimationFinger) {
				setAnimation = getFingerWaitFirstAnim(view, true);

				RotateAnimation rotate = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				rotate.setDuration(1000);
				setAnimation.addAnimation(rotate);
			} else {
				setAnimation = new AnimationSet(true);

				AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
				alpha.setDuration(500);
				setAnimation.addAnimation(alpha);
			}
			setAnimation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {

					AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
					alpha.setDuration(500);
					alpha.setAnimationListener(new Animation.AnimationListener() {
						public void onAnimationEnd(Animation animation) {

							view.setVisibility(FrameLayout.GONE);
						}

						public void onAnimationRepeat(Animation animation) {
						}

						public void onAnimationStart(Animation animation) {
						}
					});
					view.startAnimation(alpha);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}
			});
			view.startAnimation(setAnimation);
		}

	}

	/**
	 * Receives every touch on the trigger strip; any exception during handling removes all windows
	 * through clean.
	 */
	private class OnTouchTriggerListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motion) {
			try {
				// A press cancels any pending item open, vibrates for the configured milliseconds,
				// and resets all three state tags to off so the animations of the new gesture
				// start fresh.
				if (motion.getAction() == MotionEvent.ACTION_DOWN) {
					_isMouseDown = true;
					if (_wait1SwipeStartActivity) {
						_wait1SwipeStartActivity = false;
					}
					if (_pref.getBoolean(_context.getResources().getString(R.string.cb_swipe_enable_vibration), true)) {
						int time = Integer.valueOf(_pref.getString(_context.getResources().getString(R.string.lst_vibration_time), "20"));
						Manager.vibrate(_context, time);
					}

					if (_pref1swipeAction) {
						// labels 4 and 6 are reloaded on every touch
						if (_lblBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK || _lblBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_CLIP_TEXT) {
							_labelDatas = _adapter.loadJumperData(_lblBean);
							LabelFolderAdapter adapter = new LabelFolderAdapter(_context, R.layout.label_folder_row, _labelDatas, _lblBean.getTextColor());
							adapter._lblKey = _lblBean.getKeyNum();
							_circleBody.setAdapter(adapter);
							if (_lblBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK
									&& _pref.getBoolean(_context.getString(R.string.ids_pref_special_label_running_app_dsp_all_task_close), true)) {
								double memory = Manager.getFreeMemoryDouble(_context);
								_btnAllTaskClose.setText(String.format(_context.getString(R.string.kill_all_task_and_memory), Double.toString(memory)));
							}
						}
					}

					_isFirstDrag = true;
					setAnimationTrigger(ANIMATION_OFF);
					setAnimationFinger(ANIMATION_OFF);
					setAnimationCircle(ANIMATION_OFF);
				} else if (motion.getAction() == MotionEvent.ACTION_MOVE) {
					// Moves before _prefWait milliseconds since the press are ignored; with a 200
					// ms wait, a move at 150 ms does nothing.
					long elapsedTime = motion.getEventTime() - motion.getDownTime();
					if (elapsedTime >= _prefWait) {
						alwaysUpdateView(motion);
						if (isMoveSwipeArea(motion)) {
							startStandbyView(motion);
						} else {
							// The first handled move starts the wait animations; later moves
							// inside the area return from standby through the restart path.
							if (_isFirstDrag == false) {
								restartWaitView();
							} else {
								startWaitView();
							}
						}
						_isFirstDrag = false;
					}
				} else if (motion.getAction() == MotionEvent.ACTION_UP) {
					_isMouseDown = false;
					// Outside one-swipe mode the menu opens only if the release is past the
					// threshold and at least one move was handled; otherwise the trigger and
					// finger are hidden.
					if (_pref1swipeAction == false) {
						if (isMoveSwipeArea(motion)) {
							if (_adapter != null) {
								if (_isFirstDrag == false) {
									openSwipeMenu();
								}
							}
						} else {
							hideTriggerMenu();
						}
					} else {
						try {
							onUpCircleView(motion);
							hideTriggerMenu();
							hideCircleMenu();
							_isStandLabel = false;
						} catch (Exception ex) {
							Log.d(ex);
						}
					}
					_isFirstDrag = false;
				} else if (motion.getAction() == MotionEvent.ACTION_OUTSIDE || motion.getAction() == MotionEvent.ACTION_CANCEL) {
					_isMouseDown = false;
					hideTriggerMenu();
					if (_pref1swipeAction) {
						hideCircleMenu();
					}
					_isFirstDrag = false;
					_isStandLabel = false;
				}
			} catch (Exception e) {
				clean();
			}
			// Returning false lets the view's own touch handling continue, which is what allows
			// the long-click listener to fire.
			return false;
		}
	}
}
