/*
 * Drives the launcher screen: a list of items for the page chosen from a bar of labels, with a
 * quick-action popup, a multi-select mode, drag sorting, moving rows onto labels, import and
 * export of the app's private files, and single or batched uninstall. onCreate runs setUp to seed
 * first-run data before the base class loads, and onResume then positions the label bar; label
 * views and the popup are rebound by bindListenerLabelManage whenever loadLabelLayout rebuilds
 * them. State is shared through inherited fields: _adapterManager holds one adapter per label page
 * plus the current page, _sync caches launcher lists, page mode, selection and beans handed
 * between activities, and _pref holds settings. Activities started here report back through
 * onActivityResult, which dispatches on request code and, for results not returned early, merges
 * _sync's selecting data into the current page and saves it.
 */
package net.calretor.trinity.launcher.launch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;

import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.util.BitmapResizable;
import net.calretor.android.framework.util.FileUtil;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentTabActivity;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.launcher.runningTask.RunningTaskActivity;
import net.calretor.trinity.launcher.taskHistory.TaskHistoryActivity;
import net.calretor.trinity.launcher.uninstaller.UninstallActivity;
import net.calretor.trinity.trinity.AboutActivity;
import net.calretor.trinity.trinity.SwipeMenuAdapter;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinityPreferenceActivity;
import net.calretor.trinity.trinity.TrinitySync;
import net.calretor.trinity.trinity.page.PageAdapterItem;

/**
 * Fields used below but not declared here, such as _pref, _sync, _adapterManager, _currentPage,
 * _layoutID, REQUEST_PREFERENCE, the MENU_ID_SETTING, MENU_ID_ABOUT and MENU_ID_CLOSE IDs and the
 * LIST_CLICK_* action IDs, are inherited from TrinityActivityBase.
 */
public class LaunchActivity extends TrinityActivityBase {
	static final int CATEGORY_LAUNCHER = 0;
	static final int CATEGORY_CONTACT = 1;
	static final int CATEGORY_URL = 2;
	/**
	 * Menu IDs are offsets from Menu.FIRST. onOptionsItemSelected passes every item to super
	 * before switching on the same ID, so these values must stay distinct from the base's menu
	 * IDs, or one press would run two actions.
	 */
	static final int MENU_ID_ADD = Menu.FIRST + 1;
	static final int MENU_ID_DELETE = Menu.FIRST + 3;
	static final int MENU_ID_AUTO_LABEL_MANAGE = Menu.FIRST + 4;
	static final int MENU_ID_SELECT_ALL_CLEAR = Menu.FIRST + 5;
	static final int MENU_ID_SORT = Menu.FIRST + 6;
	static final int MENU_ID_LABEL_EDIT = Menu.FIRST + 7;
	static final int MENU_ID_RELOAD = Menu.FIRST + 8;
	static final int MENU_ID_EXPORT = Menu.FIRST + 9;
	static final int MENU_ID_INPORT = Menu.FIRST + 10;
	static final int MENU_ID_MULTI_SELECT = Menu.FIRST + 11;
	static final int MENU_ID_ALL_DELETE = Menu.FIRST + 19;
	/**
	 * onActivityResult matches these in an if-else chain that also tests REQUEST_PREFERENCE and
	 * LabelListActivity's codes, so each must differ from all of them; the first matching branch
	 * wins. REQUEST_CONTENT has no branch of its own, so results from ContentTabActivity fall
	 * through to the merge step at the end of onActivityResult.
	 */
	private static final int REQUEST_GALLERY = 2229;
	private static final int REQUEST_LABEL_LIST = 292;
	private static final int REQUEST_LABEL_SETTING = 2981;
	private static final int REQUEST_CONTENT = 0;
	private static final int REQUEST_UNINSTALLER = 951;
	static final int REQUEST_UNINSTALL = 21212;
	static final int REQUEST_UNINSTALL_ALL = 23122322;

	/**
	 * Painted on the label under a dragged row. Each touch pass first resets every label to
	 * label_selector and ACTION_UP resets the held label, so only the current target keeps this
	 * color.
	 */
	private static final int LABEL_HOVER_COLOR = Color.RED;

	/**
	 * Bitmaps released in onDestroy; bm receives the cropped image in onActivityResult, and resize
	 * is set to null there once its image is on screen.
	 */
	Bitmap bmp = null;
	Bitmap bm = null;
	Bitmap resize = null;

	/**
	 * Popup for the jump-menu image. createQuickActions replaces it each time
	 * bindListenerLabelManage runs, and the listeners read the field when clicked, so they act on
	 * the newest instance.
	 */
	private QuickAction _qa = null;
	PopupWindow mPopupWindow = null;

	/**
	 * Layout of the drag overlay window. Built on the first hoverRow and reused; sortDrag writes x
	 * and y into it and hands it to updateViewLayout on each move.
	 */
	WindowManager.LayoutParams mWindowParams;

	boolean isShowCreateNewLabel = false;
	ListView lstView = null;

	boolean isLoadApp = false;
	int _selectSwipeLocate = 0;
	SwipeMenuAdapter _swipAdapter = null;
	/**
	 * Bean whose package is being uninstalled or shown in app details; set in onListClickAction
	 * just before the activity starts and read when REQUEST_UNINSTALL returns.
	 */
	private ApplicationBean _selectUninstalleBean = null;
	/**
	 * Queue for uninstalling the applications of a label. Filled by option 6 of the label dialog
	 * in onLabelClick and drained one package per REQUEST_UNINSTALL_ALL result; created lazily, so
	 * it stays null until first used.
	 */
	private ArrayList<ApplicationBean> _selectUninstalleBeanList = null;

	/**
	 * Drag-to-label state: holdLabelView is the highlighted label view, _moveDestLabelBean its tag
	 * bean, and _moveLabelIndex its child position in llLabels, which moveLabel uses as the _sync
	 * page index. isSortMode is set only by the move action of onListClickAction and cleared on
	 * ACTION_UP or ACTION_OUTSIDE; while false, the touch listener leaves events to the list.
	 */
	LinearLayout holdLabelView = null;
	Boolean isSortMode = false;
	ApplicationBean _moveDestLabelBean = null;
	int _moveLabelIndex = 0;

	public LaunchActivity() {
		super(R.layout.launcher, true);
	}

	/**
	 * attachBaseContext makes this instance's Context calls, such as getString or getResources,
	 * delegate to _context.
	 */
	public LaunchActivity(Context _context) {
		super(R.layout.launcher, true);
		this.attachBaseContext(_context);
	}

	/**
	 * Bitmaps are released before super.onDestroy; the catch only prints, so a failure here does
	 * not stop the base teardown.
	 */
	@Override
	public void onDestroy() {
		try {
			if (bmp != null) {
				if (!bmp.isRecycled()) {
					bmp.recycle();
				}
				bmp = null;
			}
			if (bm != null) {
				bm.isRecycled();
				bm = null;
			}
			if (resize != null) {
				if (!resize.isRecycled()) {
					resize.recycle();
				}
				resize = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();

	}

	/**
	 * setUp runs before super.onCreate so the initial-runner file, the default labels and the
	 * first app list already exist when the base loads pages. switchMode runs after it because it
	 * looks up views of the layout handed to the base constructor and reads _sync's page mode.
	 */
	public void onCreate(Bundle savedInstanceState) {
		setUp();
		super.onCreate(savedInstanceState);
		switchMode();
		lstView = (ListView) this.findViewById(android.R.id.list);
		if (lstView != null) {
			// The list keeps no scrolling cache and draws no divider between rows.
			lstView.setScrollingCacheEnabled(false);
			lstView.setDividerHeight(0);
		}
	}

	/**
	 * Moves the label bar by rewriting RelativeLayout rules from the label-bar position setting,
	 * default "1". With "0" the task controls sit top right, the history strip to their left, and
	 * llCategorys fills the space from below the strip down to the spacer view. With "1" the task
	 * controls and strip sit just above the spacer and llCategorys runs from the top down to the
	 * strip. Any other value keeps the rules from the layout XML.
	 */
	private void loadLayout() {
		String labelPosition = _pref.getString(this
				.getString(R.string.lst_label_bar_position), "1");
		LinearLayout llCategorys = (LinearLayout) findViewById(R.id.llCategorys);

		LinearLayout llCategorysTask = (LinearLayout) findViewById(R.id.llCategorysTask);
		LinearLayout llCategoryTaskHitorys = (LinearLayout) findViewById(R.id.llCategoryTaskHitorys);
		if (labelPosition.equals("0")) {
			RelativeLayout.LayoutParams rlCategorys = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llCategorysTask.setLayoutParams(rl);
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rl1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl1.addRule(RelativeLayout.LEFT_OF, R.id.llCategorysTask);
			llCategoryTaskHitorys.setLayoutParams(rl1);
			RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rl2.addRule(RelativeLayout.BELOW, R.id.llCategoryTaskHitorys);
			rl2.addRule(RelativeLayout.ABOVE, R.id.admob_spacer);
			llCategorys.setLayoutParams(rl2);

		} else if (labelPosition.equals("1")) {
			RelativeLayout.LayoutParams rlCategorys = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

			RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rl.addRule(RelativeLayout.ABOVE, R.id.admob_spacer);
			rl.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			llCategorysTask.setLayoutParams(rl);
			RelativeLayout.LayoutParams rl1 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rl1.addRule(RelativeLayout.ABOVE, R.id.admob_spacer);
			rl1.addRule(RelativeLayout.LEFT_OF, R.id.llCategorysTask);
			llCategoryTaskHitorys.setLayoutParams(rl1);
			RelativeLayout.LayoutParams rl2 = new RelativeLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			rl2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rl2.addRule(RelativeLayout.ABOVE, R.id.llCategoryTaskHitorys);
			llCategorys.setLayoutParams(rl2);

		}


	}

	/**
	 * First-run seeding. loadInitialRunner sets _isInitialRunner only when its marker file is
	 * missing; then an empty label, the notice label and the new-app label are added through
	 * LabelAdapter, the about dialog is shown and ApplicationListActivity.initialLoad fills the
	 * first app list. isLoadApp limits initialLoad to one call per instance.
	 */
	private void setUp() {
		loadInitialRunner();

		if (_isInitialRunner) {
			LabelAdapter adaptLabel = new LabelAdapter(this
					.getApplicationContext());


			adaptLabel.addEmptyLabel();
			adaptLabel.addSpecialLabelNotice();
			adaptLabel.addSpecialLabelNewApp();

			showAboutDialog();

			try {
				Thread.sleep(0);
			} catch (InterruptedException e) {
			}
			if (_isInitialRunner && !isLoadApp) {
				ApplicationListActivity activityAppList = new ApplicationListActivity();
				activityAppList.initialLoad(this);
				isLoadApp = true;
			}
		}
	}

	/**
	 * Writes a single new label, with a fresh key from newKeyNum and the generic label icon, into
	 * the label file through LabelAdapter.save(bean, file).
	 */
	private void createEmptyLauncher() {
		ApplicationBean beanLaunch = new ApplicationBean();
		beanLaunch.newKeyNum();
		beanLaunch.setDisplayName(getString(R.string.label));
		beanLaunch.setImage(this.getResources().getDrawable(R.drawable.images));
		beanLaunch.setType(ApplicationBean.TYPE_LABEL);
		LabelAdapter adapter = new LabelAdapter(this);
		ArrayList<ApplicationBean> labels = new ArrayList<ApplicationBean>();
		labels.add(beanLaunch);
		adapter.setListData(labels);
		adapter.save(beanLaunch, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 * Inserts the new-app label at position 1 of the saved label list, so that list must already
	 * hold at least one label; an empty list makes add(1, ...) throw IndexOutOfBoundsException.
	 * The label and its icon are saved, the install-label setting becomes "1", the auto-label file
	 * is rewritten to hold only this label, and _isInitialCreateNewApp is cleared.
	 */
	private void createNewAppLabel() {
		ApplicationBean newAppLabelBean = new ApplicationBean();
		newAppLabelBean.setKeyNum(LabelAdapter.NEW_APP_LABEL_KEY);
		newAppLabelBean.setImage(this.getResources().getDrawable(
				R.drawable.label_3_));
		newAppLabelBean
				.setImageResource(R.drawable.label_3_);
		newAppLabelBean.setDisplayName(this.getString(R.string.new_app_label));
		newAppLabelBean.setType(ApplicationBean.TYPE_LABEL);

		LabelAdapter adaptLabel = new LabelAdapter(this.getBaseContext(), _sync);

		ArrayList<ApplicationBean> labels = adaptLabel
				.load(SystemConst.FILE_NAME_LABEL);
		labels.add(1, newAppLabelBean);
		adaptLabel.save(SystemConst.FILE_NAME_LABEL, labels, false);
		adaptLabel.saveImage(newAppLabelBean.getKeyNum(), newAppLabelBean);

		// _pref is loaded here if still null, because the edit below needs it.
		if (this._pref == null) {
			super.loadPreference();
		}
		SharedPreferences.Editor e = this._pref.edit();
		e.putString(this.getString(R.string.lst_install_label_setting), "1");
		e.commit();

		ArrayList<ApplicationBean> beansAutoLabel = new ArrayList<ApplicationBean>();
		beansAutoLabel.add(newAppLabelBean);
		new LabelAdapter(this.getBaseContext()).save(
				SystemConst.FILE_NAME_AUTO_LABEL, beansAutoLabel);

		_isInitialCreateNewApp = false;

	}

	/**
	 * Appends the notice label, keyed by NOTICE_LAUNCH_KEY, after the labels already saved and
	 * writes it through save(bean, file).
	 */
	private void createNoticeLauncher() {
		ApplicationBean beanLaunch = new ApplicationBean();
		beanLaunch.setKeyNum(LabelAdapter.NOTICE_LAUNCH_KEY);
		beanLaunch.setDisplayName(getString(R.string.label_noticeLauncher));
		beanLaunch
				.setImage(this.getResources().getDrawable(R.drawable.chat));
		beanLaunch.setType(ApplicationBean.TYPE_LABEL);
		LabelAdapter adapter = new LabelAdapter(this);
		ArrayList<ApplicationBean> labels = adapter
				.load(SystemConst.FILE_NAME_LABEL);

		labels.add(beanLaunch);
		adapter.setListData(labels);
		adapter.save(beanLaunch, SystemConst.FILE_NAME_LABEL);
	}

	/**
	 * A null result from load is taken as the first run: the flag is set and an empty list is
	 * written under the same name, so later starts get a non-null list and skip seeding.
	 */
	private void loadInitialRunner() {
		LaunchAdapter adapter = new LaunchAdapter(this);
		if (adapter
				.load(SystemConst.FILE_NAME_INITIAL_RUNNER) == null) {
			_isInitialRunner = true;

			adapter.save(SystemConst.FILE_NAME_INITIAL_RUNNER,
					new ArrayList<ApplicationBean>());
		}

	}

	/**
	 * loadLayout runs before super.onResume so the label bar is already positioned when the base
	 * resumes; the swipe adapter is fetched from _sync afterwards.
	 */
	public void onResume() {
		loadLayout();
		showOptionView();
		super.onResume();
		_sync.getSwipeAdapter();
	}

	/**
	 * Rebuilds the label bar: clears _sync's cached launcher lists, has _adapterManager recreate
	 * the label views, rebinds their listeners because the new views have none, and refreshes the
	 * title.
	 */
	public void loadLabelLayout() {
		_sync.clearLauncherAll();
		_adapterManager.loadLayout(_layoutID, this);
		this.bindListenerLabelManage();
		setWindowLabelTile();
	}

	/**
	 * Resolves the current page and updates the title. With no current page it loads page 0 and
	 * calls loadLabelLayout, which calls back into this method; that recursion ends once a current
	 * page exists. Otherwise both _adapterManager and _sync are reset to the index held by the
	 * current label image's tag, returning early if the page has no image view.
	 */
	private void setWindowLabelTile() {

		if (this._adapterManager.getCurrentPageAdapterItem() == null) {
			ImageView imgView = _adapterManager.getPageAdapterItem(0)
					.getImgView();
			this.loadLabel(imgView);
			loadLabelLayout();
		} else {
			ImageView imgView = this._adapterManager
					.getCurrentPageAdapterItem().getImgView();
			if (imgView == null) {
				return;
			}
			ApplicationBean labelBean = (ApplicationBean) imgView.getTag();
			_adapterManager.setCurrentPage(labelBean.getIndex());
			_sync.setCurrentPage(labelBean.getIndex());
		}

		ApplicationBean bean = (ApplicationBean) this._adapterManager
				.getCurrentPageAdapterItem().getImgView().getTag();

		setWindowLabelTile(bean);
	}

	/**
	 * Builds the options menu; Add and Delete All are enabled or disabled per page in
	 * onPrepareOptionsMenu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		menu.add(0, MENU_ID_ADD, 0, R.string.add).setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(0, MENU_ID_LABEL_EDIT, 0, R.string.label_edit).setIcon(
				android.R.drawable.ic_menu_set_as);
		menu.add(0, MENU_ID_SETTING, 0,
				R.string.menu_setting).setIcon(
				android.R.drawable.ic_menu_preferences);

		menu
				.add(0, MENU_ID_ALL_DELETE, 0, R.string.delete_all)
				.setIcon(android.R.drawable.ic_menu_delete);

		menu.add(0, MENU_ID_RELOAD, 0, R.string.menu_reload).setIcon(
				android.R.drawable.ic_menu_rotate);

		menu.add(0, MENU_ID_INPORT, 0, R.string.imports);

		menu.add(0, MENU_ID_EXPORT, 0, R.string.exports);
		menu.add(0, MENU_ID_SORT, 0, R.string.sort).setIcon(
				android.R.drawable.ic_menu_sort_alphabetically);

		menu.add(0, MENU_ID_ABOUT, 0, R.string.about)
				.setIcon(android.R.drawable.ic_menu_help);

		menu.add(0, MENU_ID_CLOSE, 0, R.string.finish)
				.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;

	}

	/**
	 * Add and Delete All are disabled on pages whose label key is NOT_LABEL_APP_LABEL_KEY or
	 * ALL_APP_LABEL_KEY; createQuickActions leaves out its add item on the same two pages.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		if (this._adapterManager.getCurrentPageAdapterItem().getLabelBean()
				.getKeyNum() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY
				|| this._adapterManager.getCurrentPageAdapterItem()
						.getLabelBean().getKeyNum() == LabelAdapter.ALL_APP_LABEL_KEY) {
			menu.findItem(MENU_ID_ALL_DELETE).setEnabled(false);
			menu.findItem(MENU_ID_ADD).setEnabled(false);
		} else {
			menu.findItem(MENU_ID_ALL_DELETE).setEnabled(true);
			menu.findItem(MENU_ID_ADD).setEnabled(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * super handles the item first, then the local switch runs; IDs not listed fall through, and
	 * true is returned for every item.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);
		switch (menuItem.getItemId()) {
		case MENU_ID_LABEL_EDIT:
			Intent intent = new Intent(getApplicationContext(),
					LabelListActivity.class);
			intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
			startActivityForResult(intent, REQUEST_LABEL_LIST);
			break;
		case MENU_ID_ADD:
			redirecAppList();
			break;
		case MENU_ID_RELOAD:
			this.reloadList();
			break;
		case MENU_ID_DELETE:
			removeCheckedApp();
			break;
		case MENU_ID_ALL_DELETE:
			removeAll();
			break;
		case MENU_ID_SELECT_ALL_CLEAR:
			this._adapterManager.getCurrentAdapter().clearSelectingBeans();
			reDrawList();
			break;
		case MENU_ID_EXPORT:
			exportConfig();
			break;
		case MENU_ID_INPORT:
			importConfig();
			break;
		case MENU_ID_MULTI_SELECT:
			setMultiMode();
			break;
		case MENU_ID_SORT:
			showSortDialog(true, SORT_TYPE_LAUNCH);
			break;
		}
		return true;
	}

	/**
	 * Flips page mode between 0 and 1, the multi-select mode. Selection is cleared before the flip
	 * so nothing selected in one mode carries into the other; switchMode then animates the bars
	 * and the list is redrawn for the new mode.
	 */
	private void setMultiMode() {
		_sync.clearSelectingData();

		if (_sync.getPageMode() == 1) {
			_sync.setPageMode(0);
		} else {
			_sync.setPageMode(1);
		}
		switchMode();
		super.reDrawList();

	}

	/**
	 * Export runs only after the confirm dialog: it needs usable external storage, deletes any
	 * previous export folder, recreates it and copies the app's private files directory into it.
	 * The success alert appears only after the copy; an IOException is printed and no alert is
	 * shown.
	 */
	private void exportConfig() {

		final Activity activity = this;

		DialogInterface.OnClickListener invokeClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isValidExternal()) {
					DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;

						}
					};
					Dialog.showAlert(activity, R.string.valid_external_title,
							android.R.drawable.ic_dialog_info,
							R.string.valid_external_msg, alertClickListener);
					return;
				}

				String path = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/"
						+ "net.calretor.skyfish"
						+ "/export/";

				File exportFile = new File(path);
				// The old folder goes first so files from an earlier export that no longer exist
				// in the private directory do not survive in the new one.
				if (exportFile.exists()) {
					FileUtil.delete(exportFile);
				}

				exportFile.mkdirs();
				File configFile = getFilesDir();
				try {
					FileUtil.copyDirectory(configFile, exportFile);

					DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					};
					Dialog.showAlert(activity, R.string.export_comp_title,
							android.R.drawable.ic_dialog_info,
							R.string.export_comp_msg, alertClickListener);
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		};

		DialogInterface.OnClickListener cancelclickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		};
		Dialog.showConfirm(this, R.string.export_title,
				android.R.drawable.ic_dialog_info, R.string.export_msg,
				invokeClickListener, cancelclickListener);

	}

	/**
	 * Import copies the export folder back over the private files directory after confirmation. If
	 * the folder does not exist, an alert says so and nothing is copied.
	 */
	private void importConfig() {
		final Activity activity = this;

		DialogInterface.OnClickListener invokeClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (!isValidExternal()) {
					DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							return;

						}
					};
					Dialog.showAlert(activity, R.string.valid_external_title,
							android.R.drawable.ic_dialog_info,
							R.string.valid_external_msg, alertClickListener);
					return;
				}

				String path = Environment.getExternalStorageDirectory()
						.getPath()
						+ "/net.calretor.skyfish/export/";

				File exportFile = new File(path);
				if (!exportFile.exists()) {
					DialogInterface.OnClickListener alertClickListener = null;
					Dialog.showAlert(activity, R.string.export_file_not_found,
							android.R.drawable.ic_dialog_info,
							R.string.export_file_not_found, alertClickListener);
				} else {

					File configFile = getFilesDir();
					try {
						// A failed copy ends here, without the restart prompt below.
						FileUtil.copyFile(exportFile, configFile);
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}

					// Dismissing this alert resets _sync's caches and the notice launcher and
					// finishes the activity, so this instance reuses nothing loaded before the
					// import.
					DialogInterface.OnClickListener alertClickListener = new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							_sync.clearNoticeLaunchers();
							_sync.clearLauncherAll();
							_adapterManager.getCurrentAdapter()
									.restartNoticeLauncher();
							finish();

						}
					};
					Dialog.showAlert(activity, R.string.end_activity_title,
							android.R.drawable.ic_dialog_info,
							R.string.end_activity_msg, alertClickListener);

				}

			}

		};

		DialogInterface.OnClickListener cancelclickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}

		};
		Dialog.showConfirm(this, R.string.import_title,
				android.R.drawable.ic_dialog_info, R.string.import_msg,
				invokeClickListener, cancelclickListener);

	}

	/**
	 * Animates between the two bars by page mode. Mode 0 fades the multi-select bar out over 400
	 * ms, then hides it and shows the label scroller; if that bar is not found nothing animates
	 * and visibility stays as it was. Mode 1 slides the label scroller 250 px left while fading it
	 * over 250 ms, then hides it and slides the multi-select bar in from -250 px to 0 with
	 * deceleration.
	 */
	private void switchMode() {

		AnimationSet setAnimation = new AnimationSet(true);

		if (_sync.getPageMode() == 0) {
			final View multi = this.findViewById(R.id.llMultiSelect);
			final View labels = this.findViewById(R.id.HorizontalScrollView01);

			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			setAnimation.addAnimation(alpha);
			setAnimation.setInterpolator(new AnticipateInterpolator());
			setAnimation.setDuration(400);
			setAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							multi.setVisibility(View.GONE);
							labels.setVisibility(View.VISIBLE);

						}
					});

			if (multi != null) {
				multi.startAnimation(setAnimation);

			}
		} else {
			final View labels = this.findViewById(R.id.HorizontalScrollView01);

			TranslateAnimation trans = new TranslateAnimation(0.0f,
					-1.0f * 250.0f, 0.0f, 0f);
			setAnimation.addAnimation(trans);

			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			setAnimation.addAnimation(alpha);

			setAnimation.setInterpolator(new AnticipateInterpolator());
			setAnimation.setDuration(250);
			setAnimation
					.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							labels.setVisibility(View.GONE);

							final View multi = findViewById(R.id.llMultiSelect);
							TranslateAnimation trans = new TranslateAnimation(
									-250.0f, 0.0f, 0.0f, 0f);
							trans.setDuration(250);
							trans.setInterpolator(new DecelerateInterpolator());
							multi.startAnimation(trans);

							multi.setVisibility(View.VISIBLE);

						}
					});

			labels.startAnimation(setAnimation);
		}

	}

	/**
	 * Clears every row of the current page after confirmation; a null or empty list returns
	 * without a dialog. The adapter is cleared by label key and page index, then
	 * onLoadBeanComplete refreshes the title count.
	 */
	private void removeAll() {
		if (super.getCurrentListData() == null
				|| super.getCurrentListData().size() < 1) {
			return;
		}

		DialogInterface.OnClickListener invokeClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				((LaunchAdapter) _adapterManager.getCurrentAdapter())
						.clear(_adapterManager.getCurrentAdapter()
								.getLabelBean().getKeyNum(), _adapterManager
								.getCurrentPage());
				onLoadBeanComplete();

			}
		};

		Dialog.showConfirm(this, R.string.delete_all,
				android.R.drawable.ic_dialog_info,
				R.string.all_delete_dialog_msg, invokeClickListener);

	}

	/**
	 * Removes the selected rows of the current page after confirmation; with no selection it
	 * returns without a dialog. After removal the title is refreshed and setMultiMode toggles the
	 * page mode, clearing the selection.
	 */
	private void removeCheckedApp() {

		if (_adapterManager.getCurrentAdapter().getSelectingBeans() == null
				|| _adapterManager.getCurrentAdapter().getSelectingBeans()
						.size() == 0) {
			return;
		}

		DialogInterface.OnClickListener invokeClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((LaunchAdapter) _adapterManager.getCurrentAdapter())
						.removeSelectRow(_adapterManager.getCurrentAdapter()
								.getLabelBean().getKeyNum());

				onLoadBeanComplete();
				setMultiMode();

			}
		};

		Dialog.showConfirm(this, R.string.delete,
				android.R.drawable.ic_dialog_info,
				R.string.delete_launcher_dialog_msg, invokeClickListener);

	}

	/**
	 * Wires the fixed controls: the multi-select bar's delete, label-setting and cancel buttons,
	 * the add and edit-label shortcuts, the jump-menu image that shows _qa, the list's sort touch
	 * listener, and last the label bar.
	 */
	protected void bindListener() {
		View.OnClickListener clickDelete = new View.OnClickListener() {
			public void onClick(View view) {
				removeCheckedApp();
			}
		};

		View.OnClickListener clickLabelSetting = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (_adapterManager.getCurrentAdapter().getSelectingBeans() == null
						|| _adapterManager.getCurrentAdapter()
								.getSelectingBeans().size() == 0) {
					return;
				}

				// The whole selection reaches LabelListActivity through _sync; only one selected
				// bean, the first the map's entry iterator yields, travels as the intent extra.
				_sync.SetselectingData4LabelSetting(_adapterManager
						.getCurrentAdapter().getSelectingBeans());
				ApplicationBean multi = null;

				for (Iterator<Map.Entry<String, ApplicationBean>> multiBeans = _adapterManager
						.getCurrentAdapter().getSelectingBeans().entrySet()
						.iterator(); multiBeans.hasNext();) {
					Map.Entry<String, ApplicationBean> multiBean = multiBeans
							.next();
					multi = multiBean.getValue();
					break;
				}
				Intent intent = new Intent(view.getContext(),
						LabelListActivity.class);
				intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, multi);
				startActivityForResult(intent, REQUEST_LABEL_LIST);

			}

		};

		View.OnClickListener clickCancel = new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				setMultiMode();
			}
		};

		findViewById(R.id.llMultiSelectDelete).setOnClickListener(clickDelete);

		findViewById(R.id.llMultiSelectLabelSetting).setOnClickListener(
				clickLabelSetting);
		findViewById(R.id.llMultiSelectCancel).setOnClickListener(clickCancel);

		OnClickListener addApplicationAction = new OnClickListener() {

			@Override
			public void onClick(View v) {
				redirecAppList();

			}
		};
		((ImageView) this.findViewById(R.id.imgAddItem))
				.setOnClickListener(addApplicationAction);

		((TextView) this.findViewById(R.id.txtAddItem))
				.setOnClickListener(addApplicationAction);

		OnClickListener labelEditAction = new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						LabelListActivity.class);
				intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
				startActivityForResult(intent, REQUEST_LABEL_LIST);
			}
		};
		((ImageView) this.findViewById(R.id.imgEditLabel))
				.setOnClickListener(labelEditAction);

		((TextView) this.findViewById(R.id.txtEditLabel))
				.setOnClickListener(labelEditAction);



		ImageView imgJumpMenu = (ImageView) this.findViewById(R.id.imgJunmpMenu);
		Toast toast = new Toast(this);
		// The listener reads _qa at click time, so it shows whichever popup createQuickActions
		// built last.
		imgJumpMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_qa.setAnimStyle(QuickAction.ANIM_GROW_FROM_RIGHT);
				_qa.setLayoutStyle(QuickAction.STYLE_BUTTON);
				_qa.show();
			}
		});


		bindListenerListSort();
		HorizontalScrollView view = (HorizontalScrollView) this
				.findViewById(R.id.HorizontalScrollView01);


		bindListenerLabelManage();

	}

	/**
	 * Rebuilds _qa, then for each page adds a popup item and binds the page's label view: a click
	 * loads that label, and a long click or the item's option button opens the label dialog of
	 * onLabelClick. The loop stops at the first page without a layout view, so later pages get
	 * neither a popup item nor listeners.
	 */
	private void bindListenerLabelManage() {

		createQuickActions();

		for (PageAdapterItem adapterItem : this._adapterManager.getAdapters()
				.values()) {
			final ImageView imgIcon = adapterItem.getImgView();
			LinearLayout llLabel = adapterItem.getLayoutView();
			if (llLabel == null) {
				break;
			}
			ApplicationBean bean = (ApplicationBean) imgIcon.getTag();
			final ActionItem qiLabel = new ActionItem();
			qiLabel.setTitle(bean.getDisplayName());
			qiLabel.setIcon(bean.getImage());
			// The bean is kept on the item so its click can load the label without going through
			// the image view.
			qiLabel.bean = bean;
			qiLabel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					loadLabel(qiLabel.bean);
					_qa.dismiss();
				}
			});

			qiLabel.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {

					return onLabelClick(v, imgIcon);

				}
			});

			qiLabel.setOnOptionClickListener(new OnClickListener() {
				public void onClick(View v) {
					onLabelClick(v, imgIcon);
				}

			});

			_qa.addLabelItem(qiLabel);

			llLabel.setOnLongClickListener(new OnLongClickListener() {

				@Override
				public boolean onLongClick(View view) {
					return onLabelClick(view, imgIcon);

				}

			});
			llLabel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					loadLabel(imgIcon);
				}
			});
		}

	}

	/**
	 * Builds a fresh popup anchored on the jump-menu image. Items are added in this order: add
	 * (not on the all-apps and not-labelled pages), label edit, settings, running tasks (setting,
	 * default on), task history (setting, default off), uninstaller (setting, default on), mode
	 * switch and about. A long press or option button on settings, running tasks, history,
	 * uninstaller or about offers to add that screen as a row on the current label.
	 */
	private void createQuickActions() {
		ImageView imgJumpMenu = (ImageView) findViewById(R.id.imgJunmpMenu);

		_qa = new QuickAction(imgJumpMenu);

		final ActionItem qiAddItem = new ActionItem();

		qiAddItem.setTitle(this.getString(R.string.add));
		qiAddItem.setIcon(this.getResources().getDrawable(R.drawable.label_8_));
		qiAddItem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				redirecAppList();
				_qa.dismiss();
			}
		});

		final ActionItem qiEditLabel = new ActionItem();

		qiEditLabel.setTitle(this.getString(R.string.title_label_edit));
		qiEditLabel.setIcon(this.getResources()
				.getDrawable(R.drawable.label_4_));
		qiEditLabel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						LabelListActivity.class);
				intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
				startActivityForResult(intent, REQUEST_LABEL_LIST);
				_qa.dismiss();
			}
		});

		final ActionItem qiPreference = new ActionItem();

		qiPreference.setTitle(this.getString(R.string.menu_setting));
		qiPreference.setIcon(this.getResources().getDrawable(
				R.drawable.pre_title_common));
		qiPreference.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showContextPreference(v);

			}
		});
		qiPreference.setOnOptionClickListener(new OnClickListener() {
			public void onClick(View v) {
				showContextPreference(v);
			}
		});

		qiPreference.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent i = new Intent(LaunchActivity.this.getBaseContext(),
						TrinityPreferenceActivity.class);
				startActivityForResult(i, REQUEST_PREFERENCE);
				_qa.dismiss();
			}
		});

		final ActionItem qiMultiMode = new ActionItem();

		qiMultiMode.setTitle(this.getString(R.string.mode_switch));
		qiMultiMode.setIcon(this.getResources().getDrawable(R.drawable.label_27_));
		qiMultiMode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				_qa.dismiss();
				setMultiMode();
			}
		});

		final ActionItem qiHelp = new ActionItem();

		qiHelp.setTitle(this.getString(R.string.about));
		qiHelp.setIcon(this.getResources().getDrawable(R.drawable.skyfish));
		qiHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				_qa.dismiss();
				showAboutDialog();
			}
		});

		qiHelp.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// msgs[0] is a format string; the current label's display name fills its
				// placeholder before the dialog shows.
				CharSequence[] msgs = getResources().getStringArray(
						R.array.select_qa_dialog);
				String labelName = _adapterManager.getCurrentPageAdapterItem()
						.getLabelBean().getDisplayName();
				msgs[0] = String.format((String) msgs[0], labelName);

				// The listener ignores which, so choosing any entry adds the about screen as a row
				// on the current label.
				Dialog.showSelectDialog(v.getContext(), R.string.about,
						R.drawable.skyfish, msgs,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ApplicationBean bean = new ApplicationBean();
								bean.setType(ApplicationBean.TYPE_APPLICATION);
								bean.setClassName(AboutActivity.class
										.getName());
								bean.setPkgName(LaunchActivity.this
										.getPackageName());
								bean.setImageResource(R.drawable.skyfish);
								bean.setDisplayName(LaunchActivity.this
										.getString(R.string.about));

								// Same steps as the create*Shortcut methods: append at the end,
								// store the icon under the current label key, save the page,
								// refresh the notice launcher when this is the notice label, and
								// reload.
								_adapterManager.getCurrentAdapter().insert(
										bean,
										_adapterManager.getCurrentAdapter()
												.getCount());

								int labelKey = _adapterManager
										.getCurrentPageAdapterItem()
										.getLabelBean().getKeyNum();

								_adapterManager.getCurrentAdapter().saveImage(
										labelKey, bean);

								((LaunchAdapter) _adapterManager
										.getCurrentAdapter()).syncSave(
										_adapterManager.getCurrentPage(),
										_adapterManager.getCurrentAdapter()
												.getListData(), false);

								reBuildNoticeLauncher(_adapterManager
										.getCurrentAdapter().getListData());
								reloadList();

							}

						}

				);
				return true;
			}
		});

		final ActionItem qiRunningTask = new ActionItem();

		qiRunningTask.setTitle(this.getString(R.string.tab_runningtask_title));
		qiRunningTask.setIcon(this.getResources().getDrawable(
				R.drawable.task_close));
		qiRunningTask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LaunchActivity.this.getBaseContext(),
						RunningTaskActivity.class);
				startActivity(intent);
				_qa.dismiss();
			}
		});
		qiRunningTask.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showContextRunningTask(v);

			}
		});
		qiRunningTask.setOnOptionClickListener(new OnClickListener() {
			public void onClick(View v) {
				showContextRunningTask(v);
			}
		});

		final ActionItem qiTaskHistory = new ActionItem();

		qiTaskHistory.setTitle(this.getString(R.string.tab_taskhistory_title));
		qiTaskHistory.setIcon(this.getResources().getDrawable(
				R.drawable.task_history));
		qiTaskHistory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LaunchActivity.this.getBaseContext(),
						TaskHistoryActivity.class);
				startActivity(intent);
				_qa.dismiss();
			}
		});
		qiTaskHistory.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showContextHistory(v);

			}
		});
		qiTaskHistory.setOnOptionClickListener(new OnClickListener() {
			public void onClick(View v) {
				showContextHistory(v);
			}
		});
		final ActionItem qiUninstaller = new ActionItem();

		qiUninstaller.setTitle(this.getString(R.string.uninstaller));
		qiUninstaller.setIcon(this.getResources().getDrawable(
				R.drawable.dustbox));
		qiUninstaller.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LaunchActivity.this.getBaseContext(),
						UninstallActivity.class);
				startActivity(intent);
				_qa.dismiss();
			}
		});
		qiUninstaller.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return showContextUninstaller(v);

			}
		});
		qiUninstaller.setOnOptionClickListener(new OnClickListener() {
			public void onClick(View v) {
				showContextUninstaller(v);
			}
		});


		if (this._adapterManager.getCurrentPageAdapterItem().getLabelBean()
				.getKeyNum() != LabelAdapter.NOT_LABEL_APP_LABEL_KEY
				&& this._adapterManager.getCurrentPageAdapterItem()
						.getLabelBean().getKeyNum() != LabelAdapter.ALL_APP_LABEL_KEY) {
			_qa.addActionItem(qiAddItem);
		}

		_qa.addActionItem(qiEditLabel);

		_qa.addActionItem(qiPreference);

		// _pref may still be null here, and the visibility settings below read it.
		if (this._pref == null) {
			loadPreference();
		}

		if (this._pref.getBoolean(this
				.getString(R.string.cb_enable_running_task), true)) {
			_qa.addActionItem(qiRunningTask);
		}
		if (this._pref.getBoolean(this
				.getString(R.string.cb_enable_task_history), false)) {
			_qa.addActionItem(qiTaskHistory);
		}
		if (this._pref.getBoolean(this.getString(R.string.cb_enable_uninstaller),
				true)) {
			_qa.addActionItem(qiUninstaller);
		}
		_qa.addActionItem(qiMultiMode);
		_qa.addActionItem(qiHelp);
	}

	/**
	 * Appends an uninstaller row to the current page. The icon is saved under the current label's
	 * key before syncSave persists the page list; reBuildNoticeLauncher then republishes the list
	 * when the page is the notice label, and reloadList redraws.
	 */
	private void createUninstallerShortcut() {
		ApplicationBean bean = new ApplicationBean();
		bean.setType(ApplicationBean.TYPE_APPLICATION);
		bean.setClassName(UninstallActivity.class.getName());
		bean.setPkgName(this.getPackageName());
		bean.setImageResource(R.drawable.dustbox);
		bean.setDisplayName(this.getString(R.string.uninstaller));

		_adapterManager.getCurrentAdapter().insert(bean,
				_adapterManager.getCurrentAdapter().getCount());

		int labelKey = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getKeyNum();

		_adapterManager.getCurrentAdapter().saveImage(labelKey, bean);

		((LaunchAdapter) _adapterManager.getCurrentAdapter()).syncSave(
				_adapterManager.getCurrentPage(), _adapterManager
						.getCurrentAdapter().getListData(), false);

		reBuildNoticeLauncher(_adapterManager.getCurrentAdapter()
				.getListData());
		reloadList();
	}

	/**
	 * Same steps as createUninstallerShortcut, for the task history screen.
	 */
	private void createHistoryShortcut() {
		ApplicationBean bean = new ApplicationBean();
		bean.setType(ApplicationBean.TYPE_APPLICATION);
		bean.setClassName(TaskHistoryActivity.class.getName());
		bean.setPkgName(this.getPackageName());
		bean.setImageResource(R.drawable.task_history);
		bean.setDisplayName(this.getString(R.string.tab_taskhistory_title));

		_adapterManager.getCurrentAdapter().insert(bean,
				_adapterManager.getCurrentAdapter().getCount());

		int labelKey = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getKeyNum();

		_adapterManager.getCurrentAdapter().saveImage(labelKey, bean);

		((LaunchAdapter) _adapterManager.getCurrentAdapter()).syncSave(
				_adapterManager.getCurrentPage(), _adapterManager
						.getCurrentAdapter().getListData(), false);

		reBuildNoticeLauncher(_adapterManager.getCurrentAdapter()
				.getListData());
		reloadList();
	}

	/**
	 * Same steps as createUninstallerShortcut, for the running-task screen.
	 */
	private void createRunningTaskShortcut() {
		ApplicationBean bean = new ApplicationBean();
		bean.setType(ApplicationBean.TYPE_APPLICATION);
		bean.setClassName(RunningTaskActivity.class.getName());
		bean.setPkgName(this.getPackageName());
		bean.setImageResource(R.drawable.task_close);
		bean
				.setDisplayName(this
						.getString(R.string.tab_runningtask_title));

		_adapterManager.getCurrentAdapter().insert(bean,
				_adapterManager.getCurrentAdapter().getCount());

		int labelKey = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getKeyNum();

		_adapterManager.getCurrentAdapter().saveImage(labelKey, bean);

		((LaunchAdapter) _adapterManager.getCurrentAdapter()).syncSave(
				_adapterManager.getCurrentPage(), _adapterManager
						.getCurrentAdapter().getListData(), false);

		reBuildNoticeLauncher(_adapterManager.getCurrentAdapter()
				.getListData());
		reloadList();
	}

	/**
	 * Offers to add the running-task screen to the current label; any entry of the select dialog
	 * adds it, and true marks the long press as handled.
	 */
	private boolean showContextRunningTask(View v) {
		CharSequence[] msgs = getResources().getStringArray(
				R.array.select_qa_dialog);
		String labelName = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getDisplayName();
		msgs[0] = String.format((String) msgs[0], labelName);

		Dialog.showSelectDialog(v.getContext(),
				R.string.tab_runningtask_title, R.drawable.task_close, msgs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createRunningTaskShortcut();
					}
				});
		return true;
	}

	/**
	 * Offers to add the uninstaller screen to the current label; any entry adds it.
	 */
	private boolean showContextUninstaller(View v) {
		CharSequence[] msgs = getResources().getStringArray(
				R.array.select_qa_dialog);
		String labelName = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getDisplayName();
		msgs[0] = String.format((String) msgs[0], labelName);

		Dialog.showSelectDialog(v.getContext(), R.string.uninstaller,
				R.drawable.dustbox, msgs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createUninstallerShortcut();
					}
				});
		return true;
	}

	/**
	 * Offers to add the task history screen to the current label; any entry adds it.
	 */
	private boolean showContextHistory(View v) {
		CharSequence[] msgs = getResources().getStringArray(
				R.array.select_qa_dialog);
		String labelName = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getDisplayName();
		msgs[0] = String.format((String) msgs[0], labelName);

		Dialog.showSelectDialog(v.getContext(),
				R.string.tab_taskhistory_title, R.drawable.task_history, msgs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createHistoryShortcut();
					}
				});
		return true;
	}

	/**
	 * Offers to add the settings screen to the current label; any entry adds it.
	 */
	private boolean showContextPreference(View v) {
		CharSequence[] msgs = getResources().getStringArray(
				R.array.select_qa_dialog);
		String labelName = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getDisplayName();
		msgs[0] = String.format((String) msgs[0], labelName);

		Dialog.showSelectDialog(v.getContext(), R.string.menu_setting,
				R.drawable.pre_title_common, msgs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						createSettingShortcut();
					}
				});
		return true;
	}

	/**
	 * Appends the settings screen as a row on the current page, saves its icon under the current
	 * label key and persists the page before reloading.
	 */
	private void createSettingShortcut() {
		ApplicationBean bean = new ApplicationBean();
		bean.setType(ApplicationBean.TYPE_APPLICATION);
		bean.setClassName(TrinityPreferenceActivity.class.getName());
		bean.setPkgName(this.getPackageName());
		bean.setImageResource(R.drawable.pre_title_common);
		bean.setDisplayName(this.getString(R.string.menu_setting));

		_adapterManager.getCurrentAdapter().insert(bean,
				_adapterManager.getCurrentAdapter().getCount());

		int labelKey = _adapterManager.getCurrentPageAdapterItem()
				.getLabelBean().getKeyNum();

		_adapterManager.getCurrentAdapter().saveImage(labelKey, bean);

		((LaunchAdapter) _adapterManager.getCurrentAdapter()).syncSave(
				_adapterManager.getCurrentPage(), _adapterManager
						.getCurrentAdapter().getListData(), false);

		reloadList();

	}

	/**
	 * Switches only when the label's index differs from the current page, so tapping the current
	 * label does nothing. Both _adapterManager and _sync get the new index before the title and
	 * list are rebuilt.
	 */
	private void loadLabel(ApplicationBean labelBean) {
		if (this._adapterManager.getCurrentPage() != labelBean.getIndex()) {
			this._adapterManager.setCurrentPage(labelBean.getIndex());
			this._sync.setCurrentPage(labelBean.getIndex());

			setWindowLabelTile(labelBean);

			loadList();
		}

	}

	/**
	 * The label bean travels as the image view's tag.
	 */
	private void loadLabel(ImageView imgIcon) {

		final ApplicationBean labelBean = (ApplicationBean) imgIcon.getTag();

		loadLabel(labelBean);

	}

	/**
	 * Label menu for long clicks and option buttons: which 0 calls createShorcut on the page, 1
	 * edits swipe positions, 2 passes the page's launchers to shareAppList, 3 opens
	 * LabelListActivity with the label, 4 shows the label edit dialog, 5 deletes the label, 6
	 * uninstalls its applications. Returning false leaves a long press unconsumed, so the view's
	 * click listener may also run when the press ends.
	 */
	private boolean onLabelClick(View view, ImageView imgIcon) {
		final ApplicationBean bean = (ApplicationBean) imgIcon.getTag();

		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(view
				.getContext());

		dlgBuilder.setTitle(bean.getDisplayName());
		dlgBuilder.setIcon(bean.getImage());

		dlgBuilder.setItems(R.array.context_label_manage,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							_adapterManager.getPageAdapterItem(
									bean.getIndex()).createShorcut(
									view.getContext());
						} else if (which == 1) {

							// _swipAdapter is fetched from _sync once and then reused; loadJumper
							// runs before the current positions are read.
							if (_swipAdapter == null) {

								_swipAdapter = _sync.getSwipeAdapter();

							}
							_swipAdapter.loadJumper();

							// One flag per entry of swipe_menu_list, filled for this label's key;
							// the check list edits the array in place, and OK passes it to
							// setLabel and restarts the swipe handler.
							final boolean[] selectValues = _swipAdapter
									.getSwipePositionMulti(
											bean.getKeyNum(),
											getResources()
													.getStringArray(
															R.array.swipe_menu_list).length);

							DialogInterface.OnMultiChoiceClickListener multiChoiceClickListener = new DialogInterface.OnMultiChoiceClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which, boolean isChecked) {
									selectValues[which] = isChecked;

								}
							};

							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									_swipAdapter.setLabel(selectValues, bean);
									_sync.restartSwipe();

								}
							};

							Dialog.showCheckListDialog(view.getContext(),
									R.string.swipe_select,
									android.R.drawable.ic_dialog_info,
									R.array.swipe_menu_list, selectValues,
									multiChoiceClickListener, clickListener);

						} else if (which == 2) {
							LaunchActivity.this.shareAppList(_sync.getLaunchers(
									_adapterManager.getPageAdapterItem(bean.getIndex())));
						} else if (which == 3) {
							Intent intent = new Intent(view.getContext(),
									LabelListActivity.class);
							intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA,
									bean);

							_sync.setBean(bean);
							LaunchActivity.this.startActivity(intent);
						} else if (which == 4) {

							// A new LabelListActivity instance serves only to show its edit
							// dialog, with the calling activity and _sync passed in.
							LabelListActivity activity = new LabelListActivity();
							activity.showLabelEditDialog(bean, true, view
									.getContext(), null,
									(TrinityActivityBase) view.getContext(),
									_sync);

						} else if (which == 5) {
							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

									// Labels are reloaded from file before the delete so it works
									// on the saved list; _sync's launchers at this index are
									// replaced, then the bar falls back to page 0 and is rebuilt.
									LabelAdapter adaptLoad = new LabelAdapter(
											view.getContext(), _sync);

									LabelAdapter adapt = new LabelAdapter(view
											.getContext(), 0, adaptLoad
											.load(SystemConst.FILE_NAME_LABEL),
											_sync);

									adapt.delete(bean);

									_sync
											.setLaunchers(bean.getIndex(), adapt
													.getListData());

									ImageView imgView = _adapterManager
											.getPageAdapterItem(0).getImgView();
									loadLabel(imgView);

									loadLabelLayout();

								}

							};

							Dialog.showConfirm(view.getContext(),
									R.string.delete_all,
									android.R.drawable.ic_dialog_info,
									R.string.all_delete_label_dialog_msg,
									clickListener);

						} else if (which == 6) {

							final LabelAdapter adapter = new LabelAdapter(view
									.getContext(), _sync);

							// Option 6 proceeds only when the label's own file holds items.
							// Confirming appends its application-type beans to the uninstall
							// queue, after any entries still in it, and starts the system
							// uninstall for the queue's first package; onActivityResult handles
							// the rest one by one.
							final ArrayList<ApplicationBean> labelList = adapter
									.load(bean.getBeanFilename());
							if (labelList == null || labelList.size() < 1) {
								return;
							}

							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									int size = labelList.size();
									for (int i = 0; i < size; i++) {
										ApplicationBean bean = labelList.get(i);
										if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {

											if (_selectUninstalleBeanList == null) {
												_selectUninstalleBeanList = new ArrayList<ApplicationBean>();
											}

											_selectUninstalleBeanList.add(bean);
										}
									}

									if ((_selectUninstalleBeanList != null && _selectUninstalleBeanList
											.size() > 0)) {
										String pkgName = _selectUninstalleBeanList
												.get(0).getPkgName();

										Uri uri = Uri.fromParts("package",
												pkgName, null);
										Intent intent = new Intent(
												Intent.ACTION_DELETE, uri);

										startActivityForResult(intent,
												REQUEST_UNINSTALL_ALL);

									}

								}

							};
							Dialog.showConfirm(view.getContext(),
									R.string.all_uninstall,
									android.R.drawable.ic_dialog_info,
									R.string.all_uninstall_dialog_msg,
									clickListener);

						}

					}
				});

		dlgBuilder.show();

		return false;
	}

	/**
	 * True unless the label is the notice label or the new-app label.
	 */
	private boolean isValideRemove(ApplicationBean bean) {
		return (bean.getKeyNum() != LabelAdapter.NOTICE_LAUNCH_KEY && bean
				.getKeyNum() != LabelAdapter.NEW_APP_LABEL_KEY);
	}

	/**
	 * Title is the label name, then the row count in parentheses when the page has rows, then in
	 * multi-select mode the selected count after a bar. A label named Tools with 12 rows and 3
	 * selected in mode 1 gives "Tools(12)|(3)"; with no rows and no selection it is just "Tools".
	 * The label's image becomes the window's left icon.
	 */
	protected void setWindowLabelTile(ApplicationBean labelBean) {
		StringBuffer sb = new StringBuffer();

		sb.append(labelBean.getDisplayName());

		if (this._adapterManager.getCurrentAdapter() != null
				&& this._adapterManager.getCurrentAdapter().getListData() != null
				&& this._adapterManager.getCurrentAdapter().getListData()
						.size() != 0) {

			sb.append("(");
			sb.append(this._adapterManager.getCurrentAdapter().getListData()
					.size());
			sb.append(")");

		}

		if (this._sync.getPageMode() == 1
				&& this._adapterManager.getCurrentAdapter() != null
				&& this._adapterManager.getCurrentAdapter()
						.getSelectingBeans() != null
				&& this._adapterManager.getCurrentAdapter()
						.getSelectingBeans().size() != 0) {

			sb.append("|(");
			sb
					.append(this._adapterManager.getCurrentAdapter()
							.getSelectingBeans().size());
			sb.append(")");

		}

		this.setTitle(sb.toString());

		this.getWindow().setFeatureDrawable(
				Window.FEATURE_LEFT_ICON, labelBean.getImage());

	}

	/**
	 * Attaches the sort touch listener to the list when the layout has one.
	 */
	private void bindListenerListSort() {
		ListView lstView = (ListView) findViewById(android.R.id.list);

		if (lstView != null) {
			lstView.setOnTouchListener(new onListTouchLister());
		}
	}

	/**
	 * Drives drag sorting while isSortMode is set and returns false otherwise, leaving the list's
	 * own touch handling in place. ACTION_DOWN captures the row, ACTION_MOVE moves the overlay and
	 * reorders, ACTION_UP drops onto a label or saves the new order. Any exception is swallowed
	 * and the event reported as consumed.
	 */
	public class onListTouchLister implements OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionevent) {
			try {

				if (isSortMode) {

					LinearLayout ll_rowDrag = (LinearLayout) findViewById(R.id.ll_rowDrag);
					ImageView imgDrag = (ImageView) findViewById(R.id.imgDrag);

					if (mDragView == null) {

						float imageLeft = motionevent.getRawX();
						int labelRight = ll_rowDrag.getRight();
						int imageWidth = imgDrag.getWidth();
						int imagePaddingRight = imgDrag.getPaddingRight();
						int imagePaddingLeft = imgDrag.getPaddingLeft();

					}

					int action = motionevent.getAction();

					// The pointer is mapped to a row index of the list field found in onCreate;
					// INVALID_POSITION means it is outside the rows.
					int position = lstView.pointToPosition((int) motionevent
							.getX(), (int) motionevent.getY());

					// outside the list: highlight the label the row is dragged onto
					if (position == ListView.INVALID_POSITION
							&& _moveRow != null
							&& _moveRow.getType() != ApplicationBean.TYPE_LABEL) {
						LinearLayout llLabels = (LinearLayout) findViewById(R.id.llLabels);

						final int x = (int) motionevent.getX();
						int y = (int) motionevent.getY();

						Rect rect = new Rect();

						Point globalOffset = new Point();

						llLabels.getGlobalVisibleRect(rect, globalOffset);

						int size = llLabels.getChildCount();

						for (int i = 0; i < size; i++) {
							LinearLayout llHoverView = (LinearLayout) llLabels
									.getChildAt(i);

							llHoverView.getGlobalVisibleRect(rect, globalOffset);

							llHoverView
									.setBackgroundResource(R.drawable.label_selector);

							final String labelPosition = _pref
									.getString(
											LaunchActivity.this
													.getString(R.string.lst_label_bar_position),
											"1");
							// The hit test shifts y down by one label height, or by two when the
							// bar is at the top ("0"). With y = -30 and labels 48 px high it tests
							// y = 18 for setting "1" and y = 66 for "0".
							int yContains = y + llHoverView.getHeight();

							if (labelPosition.equals("0")) {
								yContains = y + llHoverView.getHeight() * 2;
							}

							if (rect.contains(x, yContains)) {
								// Vibration happens only on the first hit of a drag, while no
								// target is set. The target then stays set even after the pointer
								// leaves every label, so a release anywhere moves the row to the
								// last label hovered.
								if (_moveDestLabelBean == null) {
									Manager.vibrate(getBaseContext());
								}

								_moveLabelIndex = i;
								holdLabelView = llHoverView;
								holdLabelView
										.setBackgroundColor(LABEL_HOVER_COLOR);

								_moveDestLabelBean = (ApplicationBean) holdLabelView
										.getTag();

							}

						}

					}
					switch (action) {

					// A press starts a drag on the row under the finger, snapshotting it into a
					// hidden overlay.
					case MotionEvent.ACTION_DOWN:
						sortStart(view, position);
						break;

					// An outside touch removes the overlay and ends sort mode without moving or
					// saving anything.
					case MotionEvent.ACTION_OUTSIDE:

						WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						if (mDragView != null) {
							wm.removeView(mDragView);
						}

						mDragView = null;

						isSortMode = false;

						break;

					// Release tears down the overlay and its bitmap, moves the row if a label was
					// hit, saves the page order, restores the label background, refreshes the
					// notice launcher, resets the drag fields, redraws and restarts the swipe
					// handler.
					case MotionEvent.ACTION_UP:

						wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
						if (mDragView != null) {

							if (!_hoverBitmap.isRecycled()) {
								_hoverBitmap.recycle();
							}
							_hoverBitmap = null;
							mDragView.setVisibility(View.GONE);
							wm.removeView(mDragView);

						}

						mDragView = null;

						isSortMode = false;


						if (_moveDestLabelBean != null) {
							moveLabel(_moveDestLabelBean, _moveRow);
						}

						((LaunchAdapter) _adapterManager.getCurrentAdapter())
								.syncSave(_adapterManager.getCurrentPage(),
										_adapterManager.getCurrentAdapter()
												.getListData(), false);

						if (holdLabelView != null) {
							holdLabelView
									.setBackgroundResource(R.drawable.label_selector);
							holdLabelView = null;
						}

						reBuildNoticeLauncher(_adapterManager
								.getCurrentAdapter().getListData());

						// When the target is the notice label its launcher restarts;
						// validNoticeCount is given the size of page 0's list.
						if (_moveDestLabelBean != null) {
							if (_moveDestLabelBean.getKeyNum() == LabelAdapter.NOTICE_LAUNCH_KEY) {

								_adapterManager.getCurrentAdapter()
										.restartNoticeLauncher();
							}
							if (_adapterManager.getAdapters() != null
									&& _adapterManager.getAdapters().size() > 0
									&& _adapterManager.getAdapter(0)
											.getListData() != null) {
								validNoticeCount(_moveDestLabelBean,
										_adapterManager.getAdapter(0)
												.getListData().size());

							}
						}

						_moveDestLabelBean = null;
						holdLabelView = null;

						_moveLabelIndex = 0;

						lstView.invalidate();
						lstView.invalidateViews();

						if (_sync != null) {
							_sync.restartSwipe();
						}

						break;

					case MotionEvent.ACTION_MOVE:

						// Moves within 500 ms of the press are not handled, so a short press does
						// not drag. Pressed at 1000 ms, a move at 1300 ms returns false, while one
						// at 1600 ms shows the overlay and drags.
						if ((motionevent.getEventTime() - motionevent
								.getDownTime()) < 500l) {
							return false;
						}

						int listTop = lstView.getTop()
								+ lstView.getPaddingTop() + 0;
						int listBottom = lstView.getBottom()
								+ lstView.getPaddingBottom() + 0;

						if (mDragView != null) {
							mDragView.setVisibility(View.VISIBLE);
						}

						sortDrag(view, position, motionevent);

						break;

					default:
						break;
					}

					return true;
				}
			} catch (Exception ex) {
				return true;
			}
			return false;

		}
	}

	/**
	 * Acts only for the notice label's adapter: the list is saved to the notice file, given to
	 * _sync, and the notice launcher is stopped and started again. For any other page it does
	 * nothing.
	 */
	private void reBuildNoticeLauncher(ArrayList<ApplicationBean> noticeBean) {
		reBuildNoticeLauncher(noticeBean, _adapterManager.getCurrentAdapter());
	}

	private void reBuildNoticeLauncher(ArrayList<ApplicationBean> noticeBean,
			TrinityAdapterBase adapter) {
		if (adapter.getLabelBean().getKeyNum() == LabelAdapter.NOTICE_LAUNCH_KEY) {
			adapter.save(SystemConst.FILE_NAME_NOTICE_LAUNCHER, noticeBean);

			if (_sync != null) {
				_sync.setNoticeLaunchers(noticeBean);
			}

			adapter.stopNoticeLauncher();
			adapter.startNoticeLauncher();

		}
	}

	/**
	 * Called here after rows are removed; refreshes the title and its counts.
	 */
	protected void onLoadBeanComplete() {
		setWindowLabelTile();
	}

	/**
	 * Opens the content picker under request code 0, whose result reaches the merge step of
	 * onActivityResult that appends _sync's selecting data to the current page.
	 */
	private void redirecAppList() {
		Intent intent = new Intent(this, ContentTabActivity.class);

		startActivityForResult(intent, REQUEST_CONTENT);
	}

	/**
	 * Moves item into the label given by moveDestLabelBean. The target's saved list is loaded,
	 * empty if none; a bean with the same ID already there shows a toast and stops. If isValidFree
	 * allows it, item is appended, the first current-page row with its ID is removed, both lists
	 * are saved along with the item's icon under the target key, and _sync's cached list at
	 * _moveLabelIndex is replaced.
	 */
	public void moveLabel(ApplicationBean moveDestLabelBean,
			ApplicationBean item) {
		LabelAdapter lblAdapter = new LabelAdapter(this, _sync);

		ArrayList<ApplicationBean> labels = lblAdapter
				.load(moveDestLabelBean.getBeanFilename());

		if (labels == null) {
			labels = new ArrayList<ApplicationBean>();
		}

		int sizeContains = labels.size();

		for (int i = 0; i < sizeContains; i++) {
			if (item.getID().equals(labels.get(i).getID())) {
				Dialog.showToast(this, String.format(
						getString(R.string.registered_label), item
								.getDisplayName()), Toast.LENGTH_SHORT);
				return;
			}
		}

		if (isValidFree(labels, item)) {
			labels.add(item);

			int size = _adapterManager.getCurrentAdapter().getListData().size();

			for (int i = 0; i < size; i++) {
				ApplicationBean adapterBean = _adapterManager
						.getCurrentAdapter().getItem(i);
				if (adapterBean.getID().equals(item.getID())) {
					_adapterManager.getCurrentAdapter().remove(adapterBean);
					break;
				}
			}

			lblAdapter.save(moveDestLabelBean.getBeanFilename(), labels);
			lblAdapter.saveImage(moveDestLabelBean.getKeyNum(), item);

			((LaunchAdapter) _adapterManager.getCurrentAdapter()).syncSave(
					_adapterManager.getCurrentPage(), _adapterManager
							.getCurrentAdapter().getListData());

			_sync.setLaunchers(_moveLabelIndex, labels);

		}
	}

	private void showOptionView() {

	}

	
	/**
	 * Branches by request code: preferences, label list, label setting and both uninstall codes
	 * return early. Gallery, crop and icon-pack results, and any other code, go on to the shared
	 * tail below.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_PREFERENCE) {
			this.showOptionView();
			this.loadLabelLayout();
			loadList();
			return;

		} else if (requestCode == REQUEST_LABEL_LIST) {
			// Returning from the label list leaves multi-select mode and rebuilds both the bar and
			// the list.
			_sync.CleareSelectingData4LabelSetting();
			if (_sync.getPageMode() == 1) {
				setMultiMode();
			}
			this.loadLabelLayout();
			this.loadList();
			return;
		} else if (requestCode == REQUEST_LABEL_SETTING) {
			if (resultCode == RESULT_OK) {
				loadList();
			}
			return;
		} else if (requestCode == REQUEST_UNINSTALL) {
			// Labels are cleaned only when the package is really gone, so leaving the uninstaller
			// without removing it changes nothing.
			if (!Manager.isInstalledPackage(this, _selectUninstalleBean
					.getPkgName())) {
				LabelAdapter adapter = new LabelAdapter(this);
				adapter.deleteLabelItemAll(_selectUninstalleBean);
				this.reloadList();
			}
			return;

		} else if (requestCode == REQUEST_UNINSTALL_ALL) {
			// One step of the batch uninstall: the first non-null bean is taken off the queue and
			// its label entries deleted if its package is gone, then the next is launched under
			// the same request code. With queue [A, B], the first result handles A and starts B;
			// the second handles B, finds no bean left and reloads the list.
			if (_selectUninstalleBeanList != null
					&& _selectUninstalleBeanList.size() > 0) {
				ApplicationBean uninstallBean = null;

				int size = _selectUninstalleBeanList.size();

				for (int i = 0; i < size; i++) {
					if (_selectUninstalleBeanList.get(i) != null) {
						uninstallBean = _selectUninstalleBeanList.get(i);
						break;
					}

				}

				if (uninstallBean == null) {
					this.reloadList();
					return;
				}

				String pkgName = uninstallBean.getPkgName();

				_selectUninstalleBeanList.remove(uninstallBean);

				if (!Manager.isInstalledPackage(this, pkgName)) {
					LabelAdapter adapter = new LabelAdapter(this);
					adapter.deleteLabelItemAll(uninstallBean);
				}
				// continue with the next package of the batch
				if (_selectUninstalleBeanList != null
						| _selectUninstalleBeanList.size() > 0) {
					uninstallBean = null;
					size = _selectUninstalleBeanList.size();

					for (int i = 0; i < size; i++) {
						if (_selectUninstalleBeanList.get(i) != null) {
							uninstallBean = _selectUninstalleBeanList.get(i);
							break;
						}

					}

					if (uninstallBean == null) {
						this.reloadList();
						return;
					}

					Uri uri = Uri.fromParts("package", uninstallBean
							.getPkgName(), null);
					Intent intent = new Intent(Intent.ACTION_DELETE, uri);

					startActivityForResult(intent, REQUEST_UNINSTALL_ALL);

				}

			}
			return;
		} else if (resultCode == RESULT_OK && requestCode == REQUEST_GALLERY) {
			onActivityCropImage(data, LabelListActivity.REQUEST_CROP_PICK);
		} else if (resultCode == RESULT_OK && requestCode == LabelListActivity.REQUEST_GALLERY_APP_ICON) {
			onActivityCropImage(data, LabelListActivity.REQUEST_CROP_PICK_APP_ICON);
		} else if (resultCode == RESULT_OK && requestCode == LabelListActivity.REQUEST_CROP_PICK_APP_ICON) {
			if (data == null || data.getExtras().getParcelable("data") == null) {
				return;
			}

			bm = (Bitmap) data.getExtras().getParcelable("data");

			ApplicationBean bean = _sync.getBean();
			bean.setImage(new BitmapDrawable(bm));

			int labelKey = _adapterManager.getCurrentPageAdapterItem()
					.getLabelBean().getKeyNum();

			_adapterManager.getCurrentAdapter().saveImage(labelKey, bean);

		} else if (resultCode == RESULT_OK && requestCode == LabelListActivity.REQUEST_CROP_PICK) {

			if (data == null) {
				return;
			}

			try {

				bm = (Bitmap) data.getExtras().getParcelable("data");
				if (bm == null) {
					return;
				}

				if (_sync == null) {
					_sync = new TrinitySync(this);
				}

				_sync.getImageResultBean().setImage(new BitmapDrawable(bm));
				_sync.getImgLabelIcon().setImageDrawable(
						_sync.getImageResultBean().getImage());

				resize = null;

			} catch (Exception e) {

				e.printStackTrace();
			}
		} else if (resultCode == RESULT_OK && requestCode == LabelListActivity.REQUEST_ICON_PACK) {
			Bitmap resize = null;
			try {

				ApplicationBean returnBean = _sync.getBean();
				_sync.ClearBean();

				if (returnBean != null && returnBean.getImage() != null) {
					BitmapResizable bmpResize = new BitmapResizable(
							((BitmapDrawable) returnBean.getImage())
									.getBitmap(), this);
					resize = bmpResize.resize(64f, 64f);


					if (_sync == null) {
						_sync = new TrinitySync(this);
					}


					_sync.getImageResultBean()
							.setImage(new BitmapDrawable(resize));
					_sync.getImgLabelIcon().setImageDrawable(
							_sync.getImageResultBean().getImage());

					// the resized bitmap is now displayed and must not be recycled
					resize = null;

				} else {
					return;
				}

			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				try {
					if (resize != null) {
						if (!resize.isRecycled())
							resize.recycle();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}


		// Runs for every result not returned above. A cancel clears the selection; otherwise, when
		// _sync holds selected beans, they are appended to the current page.
		if (resultCode == RESULT_CANCELED) {
			_sync.clearSelectingData();
		} else if (resultCode == RESULT_OK
				&& requestCode == REQUEST_UNINSTALL_ALL) {

			this.loadLabelLayout();
		} else if (_sync != null && _sync.getSelectingData() != null) {

			// If the page was empty before the merge, the base listeners are bound again
			// afterwards.
			int rowCount = _adapterManager.getCurrentAdapter().getCount();
			boolean isReBindListerner = false;

			if (rowCount == 0) {
				isReBindListerner = true;
			}

			ArrayList<ApplicationBean> targetBeans = _adapterManager
					.getCurrentAdapter().getListData();

			boolean isLimitShortcut = false;
			boolean isLimitWidget = false;

			if (R.class.getPackage().getName().equals(
							"net.calretor.skyfishfree")) {
				for (ApplicationBean bean : targetBeans) {

					if (bean.getType() == 11) {
						isLimitWidget = true;
						continue;

					} else if (bean.getType() == 10) {
						isLimitShortcut = true;
						continue;

					}

					if (isLimitShortcut && isLimitWidget) {
						break;
					}
				}

			}


			super.isFreeVersion();

			// Each selected bean is appended in order; a missing image is loaded first so
			// saveImage can store it under the current label key. The page is then saved once, the
			// swipe handler restarted, the notice launcher refreshed and its count checked, and
			// the selection cleared before the list reloads.
			for (int i = 0; i < _sync.getSelectingData().size(); i++) {
				ApplicationBean insertBean = _sync.getSelectingData().get(i);

				_adapterManager.getCurrentAdapter().insert(insertBean,
						_adapterManager.getCurrentAdapter().getCount());

				if (insertBean.isEmptyImage()) {
					insertBean.loadImage(this);
				}

				if (insertBean.getImage() != null) {
					int labelKey = _adapterManager.getCurrentPageAdapterItem()
							.getLabelBean().getKeyNum();

					_adapterManager.getCurrentAdapter().saveImage(labelKey,
							insertBean);

				}

			}
			((LaunchAdapter) _adapterManager.getCurrentAdapter()).syncSave(
					_adapterManager.getCurrentPage(), _adapterManager
							.getCurrentAdapter().getListData(), false);

			_sync.restartSwipe();

			reBuildNoticeLauncher(_adapterManager.getCurrentAdapter()
					.getListData());
			this.validNoticeCount(_adapterManager.getCurrentPageAdapterItem()
					.getLabelBean(), _adapterManager.getCurrentAdapter()
					.getListData().size());

			_sync.clearSelectingData();
			if (isReBindListerner) {
				super.bindListenerBase();
			}

			this.loadList();

		}
	}

	/**
	 * Sends the picked image's URI to the crop action, asking for a 64 x 64 square returned
	 * inline; the crop branches of onActivityResult read it from the "data" extra, and result_code
	 * routes it to the right one.
	 */
	private void onActivityCropImage(Intent data, int result_code) {
		Uri uri = data.getData();

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setData(uri);
		intent.putExtra("outputX", 64);
		intent.putExtra("outputY", 64);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, result_code);
	}

	/**
	 * Runs only while the overlay exists. Off the rows, INVALID_POSITION gives a negative child
	 * index, getChildAt returns null and the overlay just follows the pointer's y. Over a row, the
	 * overlay snaps to the row's left and sits half a row below or above the row's bottom by bar
	 * position; a row with top 100 and height 60 gives y = 190 for "0" and 130 for "1".
	 */
	private void sortDrag(View view, int position, MotionEvent motionevent) {

		if (mDragView != null) {

			ListView lstView = (ListView) view;

			int firstRow = lstView.getFirstVisiblePosition();
			View viewRow = lstView.getChildAt(position - firstRow);

			if (viewRow == null) {

				mWindowParams.y = (int) motionevent.getY();
				WindowManager wm = ((WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE));
				wm.updateViewLayout(mDragView, mWindowParams);

			} else {

				mWindowParams.x = viewRow.getLeft();
				mWindowParams.y = (int) motionevent.getY();

				String labelPosition = _pref
						.getString(
								this
										.getString(R.string.lst_label_bar_position),
								"1");

				if (labelPosition.equals("0")) {

					mWindowParams.y = viewRow.getBottom()
							+ viewRow.getHeight() / 2;

				} else {
					mWindowParams.y = viewRow.getBottom()
							- viewRow.getHeight() / 2;

				}

				WindowManager wm = (WindowManager) this
						.getSystemService(Context.WINDOW_SERVICE);
				wm.updateViewLayout(mDragView, mWindowParams);

				// tmpY is the row's centre; with top 100 and height 60 it is 130, so pointer y
				// from 70 to 190 counts as over this row.
				int space = viewRow.getHeight();
				int tmpY = viewRow.getTop() + viewRow.getHeight() / 2;

				// move the row once the pointer is within one row height of this row's center
				if ((int) motionevent.getY() >= tmpY - space
						&& (int) motionevent.getY() <= tmpY + space) {

					// The dragged bean needs a class name, and a target row with the same class
					// name is skipped. The first bean with the dragged row's display name is
					// removed before the row is inserted at position, so rows sharing a name are
					// matched by the first one.
					if (_moveRow.getClassName() == null) {
						return;
					}

					if (_moveRow.getClassName().equals(
							_adapterManager.getCurrentAdapter().getItem(
									position).getClassName())) {
						return;
					}

					int size = _adapterManager.getCurrentAdapter()
							.getListData().size();

					for (int i = 0; i < size; i++) {
						ApplicationBean bean = _adapterManager
								.getCurrentAdapter().getListData().get(i);

						if (bean.getDisplayName().equals(
								_moveRow.getDisplayName())) {
							_adapterManager.getCurrentAdapter().remove(bean);
							break;
						}

					}

					_adapterManager.getCurrentAdapter().insert(_moveRow,
							position);

					tmpY = viewRow.getTop();

				}

			}
		}

	}

	/**
	 * Starts a drag: vibrates, shows a toast and snapshots the row into the overlay.
	 */
	private void sortStart(View view, int rowIndex) {

		Manager.vibrate(this);

		Dialog.showToast(getBaseContext(), getBaseContext().getString(
				R.string.moved_start), Toast.LENGTH_SHORT, Gravity.BOTTOM);

		hoverRow(view, rowIndex);

	}

	/**
	 * _hoverBitmap holds the snapshot shown by the overlay and is recycled on ACTION_UP; _moveRow
	 * is the dragged bean, read by sortDrag, moveLabel and the drop handling.
	 */
	Bitmap _hoverBitmap = null;
	ApplicationBean _moveRow = null;
	boolean _up = false;

	/**
	 * Draws the visible row at rowIndex into a new ARGB_8888 bitmap of the row's size and puts it
	 * in an overlay window. The window is neither focusable nor touchable, so touches keep
	 * reaching the list beneath, and it starts GONE until ACTION_MOVE shows it. Any previous
	 * overlay is removed first so only one exists. If the row is not on screen, nothing changes,
	 * not even _moveRow.
	 */
	private void hoverRow(View view, int rowIndex) {
		dragCurrentPosition = rowIndex;

		Canvas canvas = new Canvas();
		Bitmap.Config c = Bitmap.Config.ARGB_8888;

		ListView lstView = (ListView) view;
		int firstRow = lstView.getFirstVisiblePosition();


		if (firstRow == -1) {
			firstRow = 0;
		}

		View rowView = lstView.getChildAt(rowIndex - firstRow);

		if (rowView == null) {
			return;
		}

		_hoverBitmap = Bitmap.createBitmap(rowView.getWidth(), rowView
				.getHeight(), c);
		canvas.setBitmap(_hoverBitmap);
		rowView.draw(canvas);

		if (mWindowParams == null) {

			mWindowParams = new WindowManager.LayoutParams();
			mWindowParams.gravity = Gravity.TOP | Gravity.LEFT;
			mWindowParams.height = LayoutParams.WRAP_CONTENT;
			mWindowParams.width = LayoutParams.WRAP_CONTENT;
			mWindowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
					| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
					| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
			mWindowParams.format = PixelFormat.TRANSLUCENT;
			mWindowParams.windowAnimations = 0;

		}


		ImageView v = new ImageView(this);
		// Translucent tint, alpha 150 of 255, drawn behind the snapshot.
		int backgroundColor = Color.argb(150, 0x00, 0x3f, 0xff);
		v.setBackgroundColor(backgroundColor);
		v.setImageBitmap(_hoverBitmap);
		v.setVisibility(View.GONE);

		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

		if (mDragView != null) {
			wm.removeView(mDragView);
		}

		wm.addView(v, mWindowParams);
		mDragView = v;


		_moveRow = _adapterManager.getCurrentAdapter().getItem(rowIndex);

	}

	/**
	 * mDragView is the overlay; non-null means a drag is in progress, which sortDrag requires.
	 */
	int dragCurrentPosition = -1;
	int dragRemovePosition = -1;
	ImageView mDragView = null;

	/**
	 * Each page gets a LaunchAdapter sharing _sync; the LaunchAdapter casts throughout this class
	 * depend on it.
	 */
	protected TrinityAdapterBase initializeAdapter(int index,
			ArrayList<ApplicationBean> beans) {

		return new LaunchAdapter(this, R.layout.launcher_row, beans, _sync);
	}

	/**
	 * Gives the page's adapter its label bean, attaches it to the list and paints the list and
	 * main layout black, or the label's own color when isWithListColor is set. A failure while
	 * attaching is printed and leaves the colors unchanged.
	 */
	protected void setListAdapter() {
		ListView lstView = (ListView) this.findViewById(android.R.id.list);

		if (lstView != null) {
			try {
				((LaunchAdapter) this._adapterManager.getAdapter(_currentPage))
						.setLauncLabelBean(_adapterManager.getAdapter(
								_currentPage).getLabelBean());

				lstView.setAdapter(_adapterManager.getAdapter(_currentPage));
			} catch (Exception ex) {
				ex.printStackTrace();

				return;
			}

			lstView.setBackgroundColor(Color.BLACK);
			this.findViewById(R.id.rlMain).setBackgroundColor(Color.BLACK);

			if (_adapterManager.getAdapter(_currentPage).getLabelBean() != null
					&& _adapterManager.getAdapter(_currentPage).getLabelBean()
							.isWithListColor()) {

				int color = _adapterManager.getAdapter(_currentPage)
						.getLabelBean().getBgColor();

				lstView.setBackgroundColor(color);
				this.findViewById(R.id.rlMain).setBackgroundColor(color);

			}

		}
	}

	/**
	 * Shows the empty panel instead of the list when there is no adapter manager, the current page
	 * index is past the last adapter, or the page has no rows.
	 */
	protected void dispEmpyList() {
		if (_adapterManager != null
				&& _adapterManager.getAdapters().size() > _currentPage
				&& _adapterManager.getAdapter(_currentPage).getCount() > 0) {

			RelativeLayout empty = (RelativeLayout) this
					.findViewById(R.id.empty_list);

			empty.setVisibility(View.GONE);
			lstView.setVisibility(View.VISIBLE);

		} else {

			RelativeLayout empty = (RelativeLayout) this
					.findViewById(R.id.empty_list);

			empty.setVisibility(View.VISIBLE);
			lstView.setVisibility(View.GONE);

			((TextView) this.findViewById(R.id.txtNoData)).setText("");

		}

	}

	/**
	 * Builds the row context menu from context_launcher_msg; entry 3 is removed first for every
	 * type. Applications keep the rest, with an alive-on or alive-off text at the new index 3 in
	 * place of the original e4. Most other types then remove at 3, 4, 5 and 5; each removal shifts
	 * later entries left, so with e3 gone this drops the original e4, e6, e8 and e9.
	 */
	protected CharSequence[] buildContextMessage(ApplicationBean bean) {
		String[] msgs = getResources().getStringArray(
				R.array.context_launcher_msg);

		ArrayList<String> lstMsg = new ArrayList<String>(Arrays.asList(msgs));
		lstMsg.remove(3);

		if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {
			if (bean.isAlive()) {
				lstMsg.set(3, this.getString(R.string.context_alive_off));
			} else {
				lstMsg.set(3, this.getString(R.string.context_alive_on));
			}
		} else if (bean.getType() == ApplicationBean.TYPE_CONTACT) {
			lstMsg.set(1, this.getString(R.string.open_dialer));
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);

		} else if (bean.getType() == ApplicationBean.TYPE_SHORTCUT) {
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);
		} else if (bean.getType() == ApplicationBean.TYPE_WIDGET) {
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);
		} else if (bean.getType() == ApplicationBean.TYPE_FILE) {
			lstMsg.set(1, this.getString(R.string.open_image));
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);
		} else if (bean.getType() == ApplicationBean.TYPE_URL) {
			lstMsg.set(1, this.getString(R.string.open_url));
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);
		} else if (bean.getType() == ApplicationBean.TYPE_CONFIG) {
			lstMsg.set(1, this.getString(R.string.open_sysconfig));
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);
		} else if (bean.getType() == ApplicationBean.TYPE_TEXT) {
			// The edit-clip text replaces index 6, the original e7, before the removals, which
			// leave it at index 4.
			lstMsg.set(1, this.getString(R.string.copy));
			lstMsg.set(6, this.getString(R.string.edit_clip_text));
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);

		} else if ((bean.getType() == ApplicationBean.TYPE_MUSIC)
				|| (bean.getType() == ApplicationBean.TYPE_MOVIE)
				|| (bean.getType() == ApplicationBean.TYPE_MUSIC_PLAYLIST)) {

			lstMsg.set(1, this.getString(R.string.play));
			lstMsg.remove(3);
			lstMsg.remove(4);
			lstMsg.remove(5);
			lstMsg.remove(5);

		} else if (bean.getType() == ApplicationBean.TYPE_LABEL) {
			// The descending removals 6, 5 and 4 do not disturb one another. After them, index 3
			// is removed five times as later entries slide into it. With the array's e0..e11 (e3
			// already gone) this drops e7, e6, e5, then e4, e8, e9, e10, e11, so a label keeps only
			// e0, e1, e2.
			lstMsg.set(1, this.getString(R.string.openLabel));
			lstMsg.remove(6);
			lstMsg.remove(5);
			lstMsg.remove(4);
			lstMsg.remove(3);
			lstMsg.remove(3);
			lstMsg.remove(3);
			lstMsg.remove(3);
			lstMsg.remove(3);
		}

		return lstMsg.toArray(new String[0]);
	}

	/**
	 * In multi-select mode a tap only toggles the row's check box and refreshes the title counts;
	 * in mode 0 the base handles the tap.
	 */
	protected void onListClickActionBase(View view,
			TrinityAdapterBase adapter, ApplicationBean bean,
			String defaultActionKey, int defaultValue) {


		if (this._sync.getPageMode() == 1) {

			CheckBox cbItem = (CheckBox) view.findViewById(R.id.cb_checkedItem);

			if (cbItem.isChecked()) {

				cbItem.setChecked(false);

			} else {

				cbItem.setChecked(true);

			}

			this.setWindowLabelTile();

		} else {
			super.onListClickActionBase(view, adapter, bean, defaultActionKey,
					defaultValue);

		}

	}

	/**
	 * The chosen text is matched against msgs to recover its index, and what an index means
	 * depends on the bean type, because buildContextMessage removes different entries per type.
	 * Index 2 toggles alive for an application but runs action 10, which opens LabelListActivity
	 * for the bean, for other types. Entries with equal text would each fire their action.
	 */
	protected void onContextClick(View view, Context context, int which,
			ApplicationBean bean, CharSequence msg, CharSequence[] msgs) {
		String[] resMsgs = (String[]) msgs;

		// map the chosen entry to the action IDs handled by onListClickAction
		for (int i = 0; i < resMsgs.length; i++) {
			String resMsg = resMsgs[i];

			if (resMsg.equals(msg)) {
				if (i == 0) {
					onListClickAction(view, _adapterManager.getCurrentAdapter(),
							bean, LIST_CLICK_ACTION_START_ACTION);

				} else if (i == 1) {

					onListClickAction(view, _adapterManager.getCurrentAdapter(),
							bean, 3);
				} else if (i == 2) {

					if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, LIST_CLICK_ACTION_ALIVE_CHANGE);

					} else {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, 10);

					}
				} else if (i == 3) {

					if (bean.getType() != ApplicationBean.TYPE_APPLICATION) {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, LIST_CLICK_CHANGE_TITLE);
					} else {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, 10);

					}
				} else if (i == 4) {

					if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, LIST_CLICK_ACTION_DETAIL);

					} else {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, LIST_CLICK_ICON);

					}
				} else if (i == 5) {

					if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, LIST_CLICK_CHANGE_TITLE);

					} else {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, LIST_CLICK_HOME);

					}
				} else if (i == 6) {

					if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {
						onListClickAction(view, _adapterManager
								.getCurrentAdapter(), bean, LIST_CLICK_ACTION_UNINSTALL);

					}
				} else if (i == 7) {

					onListClickAction(view, _adapterManager.getCurrentAdapter(),
							bean, LIST_CLICK_MARKET);

				} else if (i == 8) {

					onListClickAction(view, _adapterManager.getCurrentAdapter(),
							bean, LIST_CLICK_ICON);
				} else if (i == 9) {

					onListClickAction(view, _adapterManager.getCurrentAdapter(),
							bean, LIST_CLICK_HOME);
				}

			}

		}

	}

	/**
	 * Saves the list position, then runs the action. Start launches the bean, or switches to the
	 * page of a label bean; action 3 removes the bean from this label and restarts the notice
	 * launcher; move enters sort mode and starts a drag at the bean's index; action 10 opens
	 * LabelListActivity for the bean under REQUEST_LABEL_SETTING.
	 */
	protected void onListClickAction(View view, TrinityAdapterBase adapter,
			ApplicationBean bean, int defaultActionID) {
		saveListLocation();

		if (defaultActionID == LIST_CLICK_ACTION_START_ACTION) {

			if (bean.getType() != ApplicationBean.TYPE_LABEL) {
				super.startAction(bean);
			} else {
				PageAdapterItem page = _adapterManager.getPageAdapterItem(bean);

				if (page != null) {
					final ImageView imgIcon = page.getImgView();
					this.loadLabel(imgIcon);
				}
			}

		} else if (defaultActionID == 3) {

			((LaunchAdapter) adapter).removeLauncher(_adapterManager
					.getCurrentAdapter().getLabelBean().getKeyNum(), bean, true);

			_adapterManager.getCurrentAdapter().restartNoticeLauncher();
			onLoadBeanComplete();

		} else if (defaultActionID == LIST_CLICK_ACTION_ALIVE_CHANGE) {
			if (bean.isAlive()) {

				_adapterManager.getCurrentAdapter().removeAlive(bean);

			} else {
				_adapterManager.getCurrentAdapter().addAlive(bean);
			}
		} else if (defaultActionID == LIST_CLICK_ACTION_MOVE) {
			ListView lstView = (ListView) findViewById(android.R.id.list);
			this.isSortMode = true;
			sortStart(lstView, bean.getIndex());
		}

		else if (defaultActionID == 10) {
			Intent intent = new Intent(this, LabelListActivity.class);
			intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, bean);
			_sync.setBean(bean);
			this.startActivityForResult(intent, REQUEST_LABEL_SETTING);

		} else if (defaultActionID == LIST_CLICK_CHANGE_TITLE) {
			this.showChangeTitleDialog(bean);
		}

		else if (defaultActionID == LIST_CLICK_ACTION_UNINSTALL) {
			if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {
				_selectUninstalleBean = bean;

				Uri uri = Uri.fromParts("package", bean.getPkgName(), null);
				Intent intent = new Intent(Intent.ACTION_DELETE, uri);

				this.startActivityForResult(intent, REQUEST_UNINSTALL);

			}
		} else if (defaultActionID == LIST_CLICK_ACTION_DETAIL) {
			try {
				_selectUninstalleBean = bean;

				// From API 9 the app-details settings action is used; older releases open the
				// settings component directly, with the package under a different extra key up to
				// API 7. Both go out as REQUEST_UNINSTALL, so on return the package is checked
				// again and its rows removed if it is gone.
				if (Build.VERSION.SDK_INT >= 9) {
					Intent i = new Intent(
							Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
					Uri uri = Uri.fromParts("package", bean.getPkgName(), null);
					i.setData(uri);
					startActivityForResult(i, REQUEST_UNINSTALL);

				} else {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setClassName("com.android.settings",
							"com.android.settings.InstalledAppDetails");
					String pkgName = "pkg";
					if (Build.VERSION.SDK_INT <= 7) {
						pkgName = "com.android.settings.ApplicationPkgName";
					}

					i.putExtra(pkgName, bean.getPkgName());
					startActivityForResult(i, REQUEST_UNINSTALL);

				}

			} catch (ActivityNotFoundException err) {
			}
		} else if (defaultActionID == LIST_CLICK_MARKET) {

			Uri uri = Uri.parse("market://details?id=" + bean.getPkgName());
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);

		} else if (defaultActionID == LIST_CLICK_ICON) {
			int labelKey = _adapterManager.getCurrentPageAdapterItem()
					.getLabelBean().getKeyNum();
			bean.showChangeIcon(this, _sync, labelKey);

		} else if (defaultActionID == LIST_CLICK_HOME) {
			// Builds the launch intent for the bean and lets a PageAdapterItem made over the
			// current page create the shortcut.
			Intent intent = this.getStartActionIntent(bean);

			PageAdapterItem pageItem = new PageAdapterItem(_adapterManager
					.getCurrentAdapter(), _adapterManager.getCurrentAdapter()
					.getListData());

			pageItem.createAppShorcut(this, intent, bean);

		}
	}

	/**
	 * Edits a row's title; text items also get the clip field, filled from the bean's package
	 * name, where they keep it. Saving needs a non-empty title, and for text items a non-empty
	 * clip; text items copy the title into the class name too. The bean is written to the
	 * adapter's file, _sync's cached list for the page is replaced, the reload-cache file is
	 * emptied, and the list reloads.
	 */
	private void showChangeTitleDialog(ApplicationBean bean) {
		LayoutInflater factory = LayoutInflater.from(this);
		final View inputView = factory.inflate(R.layout.change_title, null);

		if (bean.getType() == ApplicationBean.TYPE_TEXT) {
			inputView.findViewById(R.id.lblClipValue).setVisibility(
					View.VISIBLE);
			inputView.findViewById(R.id.txtClipText)
					.setVisibility(View.VISIBLE);
			((EditText) inputView.findViewById(R.id.txtClipText)).setText(bean
					.getPkgName());
		}

		final android.app.Dialog editView = new android.app.Dialog(this);
		editView.setContentView(inputView);

		((EditText) inputView.findViewById(R.id.txtTitle)).setText(bean
				.getDisplayName());

		((Button) inputView.findViewById(R.id.btnAdd))
				.setOnClickListener(new View.OnClickListener() {

					public void onClick(View view) {
						if (!isValid(inputView)) {
							return;
						}

						bean.setDisplayName(((EditText) inputView
								.findViewById(R.id.txtTitle)).getText()
								.toString());
						if (bean.getType() == ApplicationBean.TYPE_TEXT) {
							bean.setClassName(((EditText) inputView
									.findViewById(R.id.txtTitle)).getText()
									.toString());
							bean.setPkgName(((EditText) inputView
									.findViewById(R.id.txtClipText)).getText()
									.toString());
						}

						String fileName = ((LaunchAdapter) _adapterManager
								.getCurrentAdapter()).getFileName();

						_adapterManager.getCurrentAdapter().update(bean,
								fileName);

						_sync.setLaunchers(_adapterManager.getCurrentPage(),
								_adapterManager.getCurrentAdapter()
										.getListData());

						_adapterManager.getCurrentAdapter().save(
								SystemConst.FILE_NAME_RELOAD_CACHE_LAUNCHER,
								new ArrayList<ApplicationBean>(), false);

						editView.dismiss();

						loadList();
					}

					private boolean isValid(View inputView) {

						boolean valid = true;

						if (((EditText) inputView.findViewById(R.id.txtTitle))
								.getText().toString().equals("")) {
							valid = false;

							Dialog.showToast(inputView.getContext(),
									getString(R.string.valid_msg_title));
						} else if (bean.getType() == ApplicationBean.TYPE_TEXT
								&& ((EditText) inputView
										.findViewById(R.id.txtClipText))
										.getText().toString().equals("")) {
							valid = false;

							Dialog.showToast(inputView.getContext(),
									getString(R.string.valid_msg_title));
						}

						return valid;

					}
				});

		((Button) inputView.findViewById(R.id.btnClose))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						editView.dismiss();
					}
				});
		editView.setTitle(this.getString(R.string.EditTitle));
		editView.show();
	}

	protected String getDefaultClickActionID() {

		return this.getString(R.string.lst_default_click_action_launcher);

	}

	protected String getDefaultLongClickActionID() {
		return this
				.getString(R.string.lst_default_long_click_action_launcher);

	}

	/**
	 * Page rows are read from _sync's cached launcher lists.
	 */
	protected ArrayList<ApplicationBean> buildListBean(
			PageAdapterItem adapterItem) {
		return this._sync.getLaunchers(adapterItem);
	}

	protected void crearCashe() {
		_sync.clearLauncherAll();
	}

	protected int getDefaultClickActionValue() {
		return 0;
	}

	protected int getDefaultLongClickActionValue() {
		return 9;
	}


	/**
	 * On the not-labelled page _sync's launcher cache is cleared before the base reloads the list.
	 */
	public void loadList() {
		if (this._adapterManager.getCurrentPageAdapterItem().getLabelBean()
				.getKeyNum() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY) {
			this.crearCashe();
		}
		super.loadList();
	}



}
