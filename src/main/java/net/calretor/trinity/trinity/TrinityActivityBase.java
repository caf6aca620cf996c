/*
 * Base screen for the launcher's list pages: it builds the window, wires shared state and
 * services, loads list rows in the background and routes taps on rows to actions or to its
 * subclasses. onCreate creates the page adapter manager, binds list listeners, links the
 * TrinitySync application object and preferences, starts the boot service and then starts the
 * first load. Loading follows one path: createList or buildListBeanBase starts LoadBeansTask,
 * which calls the subclass's buildListBean off the UI thread, fills in missing icons, and installs
 * the adapter from initializeAdapter. Taps go through onListClickActionBase, which reads the
 * configured action from preferences and either handles it here or hands it to onListClickAction.
 * Subclasses supply the abstract hooks for context menus, adapters, row data and preference keys.
 */
package net.calretor.trinity.trinity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.android.framework.view.dialog.Statusbar;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationBeanComparator;
import net.calretor.trinity.launcher.content.contact.ContactAccessorNewCome;
import net.calretor.trinity.launcher.content.text.TextClipaboardActivity;
import net.calretor.trinity.launcher.content.widget.WidgetViewActivity;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelFolderActivity;
import net.calretor.trinity.launcher.launch.LaunchActivity;
import net.calretor.trinity.launcher.launch.LaunchAdapter;
import net.calretor.trinity.launcher.runningTask.RunningTaskActivity;
import net.calretor.trinity.launcher.taskHistory.TaskHistoryActivity;
import net.calretor.trinity.launcher.uninstaller.UninstallAdapter;
import net.calretor.trinity.trinity.page.PageAdapterItem;
import net.calretor.trinity.trinity.page.PageAdapterManager;

/**
 * Subclasses pass their layout resource to a constructor; the same id is used both for
 * setContentView and for PageAdapterManager.loadLayout in onCreate.
 */
public abstract class TrinityActivityBase  extends ListActivity {
	public static final int MODE_SINGLE = 0;
	public static final int MODE_MULTI = 1;

	/** ソート種別 */
	public static final int SORT_TYPE_LAUNCH = 0;
	public static final int SORT_TYPE_APP = 1;
	public static final int SORT_TYPE_CONTENT = 2;
	public static final int SORT_TYPE_IMAGE = 3;
	public static final int SORT_TYPE_MUSIC = 4;
	public static final int SORT_TYPE_UNINSTALLER = 5;

	/** progression dialog */
	public ProgressDialog dialog = null;

	/**
	 * Default shared preferences, set by loadPreference during onCreate; most handlers here read
	 * it without a null check, so they rely on onCreate having run.
	 */
	public SharedPreferences _pref;

	/**
	 * The Application object cast to TrinitySync, shared by every activity built on this class;
	 * loadExtras points its _context at the latest activity.
	 */
	public TrinitySync _sync = null;
	protected boolean _isInitialRunner = false;
	protected boolean _isInitialCreateNewApp = false;
	protected boolean _isMakeContextMenuCommon = false;

	/** Page Adapter */
	protected PageAdapterManager _adapterManager = null;
	/**
	 * When false, onCreate skips the initial background load and the subclass must start it
	 * itself, for example through createList.
	 */
	private boolean _isOnCreateLoadList = true;

	protected PackageManager _pm = null;
	/**
	 * Sort choice shared between the radio list and the two buttons of the sort dialog; the
	 * buttons read whatever the radio listener stored last.
	 */
	int selectSortIndex = 0;
	/**
	 * Set only by the close menu item; onDestroy then kills this process.
	 */
	protected boolean isKillProcess = false;

	protected int _layoutID;

	public TrinityActivityBase(int layoutMainID){
		_layoutID = layoutMainID;
	}
	
	/**
	 * Use this constructor with false to stop onCreate from loading the list.
	 */
	public TrinityActivityBase(int layoutMainID, boolean isOnCreateLoadList){
		this(layoutMainID);
		_isOnCreateLoadList = isOnCreateLoadList;
	}

	
	/**
	 * Returns true only when all conditions hold and the swipe state was toggled; any exception is
	 * swallowed and yields false.
	 */
	private boolean setupNotification() {
		boolean result = false;
		try {
	
			// Matches by simple class name, so only an activity named LaunchActivity reacts to the
			// FROM_NOTIFICATION extra.
			if (getClass().getSimpleName().equals(LaunchActivity.class.getSimpleName())){
				if (getIntent() != null && getIntent().hasExtra("FROM_NOTIFICATION")){
					// The toggle runs only while the notification action preference is still "0",
					// its default when unset.
					if(PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.lst_notice_app_action_mode), "0").equals("0")){
						loadExtras();
								
						// Each notification tap flips the swipe menu: a running one is stopped, a
						// stopped one is started.
						SwipeMenuAdapter swip = _sync.getSwipeAdapter();
						if (swip != null){
							if (swip.isSwipeStart){ 
								swip.stop();
							} else {
								swip.start();
							}
						}
						result = true;
					}
				}
			}
		} catch (Exception ex){
		}

		return result;
	}

	/**
	 * Activity create の時の処理
	 */
	public void onCreate(Bundle savedInstanceState) {
		// The window features must be requested before setContentView, so the floating check and
		// request come first.
		super.onCreate(savedInstanceState);
		// Full-screen windows get the app icon on the left of the title; floating (dialog-style)
		// windows request the context-menu feature instead and get no icon.
		if(!this.getWindow().isFloating())
		{
			requestWindowFeature(Window.FEATURE_LEFT_ICON);
		}
		else
		{
			requestWindowFeature(Window.FEATURE_CONTEXT_MENU);
		}
		setContentView(_layoutID);
		if(!this.getWindow().isFloating())
		{
			getWindow().setFeatureDrawableResource(
			Window.FEATURE_LEFT_ICON,
			R.drawable.skyfish);
		}

		_pm = this.getPackageManager();

		// The adapter manager must exist before bindListenerBase, which walks its adapters.
		// loadExtras runs before loadPreference so _sync.pref receives the preferences, and both
		// run before startHardKey and startBootService, which read _pref and _sync. The
		// notification toggle follows startBootService, whose swipe restart would undo it.
		_adapterManager = new PageAdapterManager(this);
		_adapterManager.loadLayout(_layoutID, this);
		
		bindListenerBase();

		loadExtras();
		loadPreference();
		startBootService();
		setupNotification();
		startHardKey();

		// The adapter item passed here is the current page's, so the first load always fills the
		// page the manager starts on.
		if(_isOnCreateLoadList){
			buildListBeanBase(_adapterManager.getCurrentPageAdapterItem());
		}
	}

	/** 電話ボタンの設定されている場合 */
	private void startHardKey(){
		// Runs when the activity was opened by a call, camera or search long-press key; a key
		// preference of "1" opens the status bar and closes this activity, while any other value
		// leaves it open as normal.
		Intent intent = getIntent();
		if (intent != null && intent.getAction() !=null && (intent.getAction().equals(Intent.ACTION_CALL_BUTTON) 
				|| intent.getAction().equals(Intent.ACTION_CAMERA_BUTTON)
				|| intent.getAction().equals(Intent.ACTION_SEARCH_LONG_PRESS)
				)) {
			
			// Camera and search long-press share one preference; the call button has its own, and
			// both default to "0".
			String hardKey = "0"; 
			if(intent.getAction().equals(Intent.ACTION_CALL_BUTTON)){
				hardKey = _pref.getString(getString(R.string.lst_click_hard_button_phone), "0");
			} else if(intent.getAction().equals(Intent.ACTION_SEARCH_LONG_PRESS)||
					intent.getAction().equals(Intent.ACTION_CAMERA_BUTTON) ){
				hardKey = _pref.getString(getString(R.string.lst_click_hard_button_search), "0");
			}
			
			if (hardKey.equals("1")){
				Statusbar.toggle(this);	
				//何もなかったようにす
				this.finish();
			}
		}
	}

	/**
	 * 各アダタープのリッスナー登録初期化
	 */
	protected void bindListenerBase(){
		// The subclass binds its own listeners first, then the shared list listeners are set once
		// per page adapter.
		this.bindListener();
		for (PageAdapterItem adapterItem : _adapterManager.getAdapters().values()) {
			bindListenerList(adapterItem);
		}
	}


	/**
	 * ソートの設定ダイアログを表示する
	 * @param isSave
	 * @param type
	 */
	protected void showSortDialog(final boolean isSave, final int type ){
		//ソート内容ダイアログ
		int msgID = R.array.sort_contents;
		// Each list kind selects its own option array; an unknown type keeps the content array.
		if(type == SORT_TYPE_CONTENT){
			msgID = R.array.sort_contents;
		}else if(type == SORT_TYPE_APP){
			msgID = R.array.sort_app;
		}else if(type == SORT_TYPE_LAUNCH){
			msgID = R.array.sort_dialog;
		}else if(type == SORT_TYPE_IMAGE){
			msgID = R.array.sort_image;
		}else if(type == SORT_TYPE_MUSIC){
			msgID = R.array.sort_music;
		}else if(type == SORT_TYPE_UNINSTALLER){
			msgID = R.array.sort_uninstall;
		}

		int selectIndex = 0;
		// Only the uninstaller list remembers its last sort choice, so only it preselects a saved
		// index; every other type opens with the first option checked.
		if(type == SORT_TYPE_UNINSTALLER){
			if (_pref == null) loadPreference();
			selectIndex = _pref.getInt( getString(R.string.lst_uninstall_sort), selectIndex);
			selectSortIndex = selectIndex;
		}
		
	
		AlertDialog.Builder radioList = new AlertDialog.Builder(this);
		radioList.setTitle(R.string.sort);
		radioList.setIcon(android.R.drawable.ic_dialog_info);
		// Tapping an option only records it; sorting waits for the ascending or descending button.
		radioList.setSingleChoiceItems(msgID, selectIndex, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				selectSortIndex = which;
			}});
		radioList.setPositiveButton(R.string.sort_asc, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Ascending passes order 0 to getSortType; the resulting code picks the
				// comparator, and the current adapter's list is sorted in place.
				String sortType = TrinityActivityBase.this.getSortType(selectSortIndex, 0, type);
				Collections.sort(_adapterManager.getCurrentAdapter().getListData(), new ApplicationBeanComparator(sortType));
				// With isSave the sorted order is persisted by the adapter; otherwise it lasts
				// only until the list is rebuilt.
				if (isSave) _adapterManager.getCurrentAdapter().save();
				TrinityActivityBase.this.reDrawList();
				// For the uninstaller the index and the direction flag (0 ascending, 1 descending)
				// are stored so the next dialog preselects the same choice.
				if(type == SORT_TYPE_UNINSTALLER){
					((UninstallAdapter)_adapterManager.getCurrentAdapter())._sortIndex = selectSortIndex;
					if (_pref == null) loadPreference();
					SharedPreferences.Editor e = _pref.edit();
					e.putInt( getString(R.string.lst_uninstall_sort), selectSortIndex);
					e.putInt( getString(R.string.lst_uninstall_sort_desc), 0);
					e.commit();					
				}
			}} );
		radioList.setNeutralButton(R.string.sort_desc, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				String sortType = TrinityActivityBase.this.getSortType(selectSortIndex, 1, type);
				Collections.sort(_adapterManager.getCurrentAdapter().getListData(), new ApplicationBeanComparator(sortType));
				if (isSave) _adapterManager.getCurrentAdapter().save();
				TrinityActivityBase.this.reDrawList();
				if(type == SORT_TYPE_UNINSTALLER){
					((UninstallAdapter)_adapterManager.getCurrentAdapter())._sortIndex = selectSortIndex;
					if (_pref == null) loadPreference();
					SharedPreferences.Editor e = _pref.edit();
					e.putInt( getString(R.string.lst_uninstall_sort), selectSortIndex);
					e.putInt( getString(R.string.lst_uninstall_sort_desc), 1);
					e.commit();					
				}
			}});

		radioList.create();
		radioList.show();

	}

	/**
	 * 一覧の種類と選択によって選択されたソートに対応する　タイプを返す
	 * @param which 選択ソート番号
	 * @param order 0:昇順 1:降順
	 * @param type 一覧の種類
	 * @return ソートタイプ
	 */
	protected String getSortType(int which, int order, int type){
		// Maps dialog position, direction and list kind to a comparator code string. Example:
		// which 1, order 1, type SORT_TYPE_MUSIC gives "9"; which 2 with a list kind other than
		// music or uninstaller matches neither inner branch and returns "0".
		String sortType = "0";
		// The first option is shared by all lists: "0" ascending, "1" descending.
		if(which == 0){
			if(order == 0)
				sortType = "0";
			else
				sortType = "1";

		}else if(which == 1){
			if(type == SORT_TYPE_LAUNCH ){
				if(order == 0)
					sortType = "6";
				else
					sortType = "7";
			}else if(type == SORT_TYPE_IMAGE){
				if(order == 0)
					sortType = "6";
				else
					sortType = "7";
			}else if(type == SORT_TYPE_MUSIC){
				if(order == 0){
					sortType = "8";
				}else{
					sortType = "9";
				}
			}else{
				if(order == 0)
					sortType = "2";
				else
					sortType = "3";
			}
		}else if (which == 2){
			 // The third option has codes only for music ("10"/"11") and the uninstaller
			 // ("12"/"13").
			 if (type == SORT_TYPE_MUSIC){

				 if(order == 0){
						sortType = "10";
					}else{
						sortType = "11";
					}
	
			}else if (type == SORT_TYPE_UNINSTALLER){
				
				if(order == 0){
					sortType = "12";
				}else{
					sortType = "13";
				}
			}
		} else if (which == 3){
			 // The fourth and fifth options use the same codes for every list kind.
			 if(order == 0){
					sortType = "14";
				}else{
					sortType = "15";
				}
		} else if (which == 4){
			 if(order == 0){
					sortType = "16";
				}else{
					sortType = "17";
				}
		}
		return sortType;
	}

	/**
	 * 指定の　ID　のコントロールにフォーカスを当てる
	 * @param id
	 */
	protected void setFocus(int id) {
		// Makes the view focusable in both key and touch mode before asking for focus, so
		// requestFocus can succeed; a missing id is ignored.
		View view = this.findViewById(id);
		if (view != null){
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.requestFocus();
		}
	}



	/**
	 * アダタープに対するリッスナー登録初期化
	 */
	protected void bindListenerList(PageAdapterItem adapterItem){
		// Every call sets the listeners on the same list view, replacing the earlier ones, and the
		// listeners look up the adapter when an event arrives.
		ListView lstView = (ListView) findViewById(android.R.id.list);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, android.view.View view, int index, long id) {
				// A tap takes the bean from the list's own adapter, and null rows are ignored; the
				// index is stored on the bean before dispatch so later handlers know which row was
				// hit.
				ApplicationBean bean = (ApplicationBean)parent.getItemAtPosition(index);
				if (bean != null){
					bean.setIndex(index);
					onListClickActionBase(view, (TrinityAdapterBase)parent.getAdapter(), bean, getDefaultClickActionID(), getDefaultClickActionValue());
				}
			}
		});
		lstView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// ロングクリックのリスナー
			public boolean onItemLongClick(AdapterView<?> parent, android.view.View view, int index,
					long id) {
				// A long press reads the bean from the current adapter's rowBeans instead, with no
				// null check.
				ApplicationBean bean = _adapterManager.getCurrentAdapter().rowBeans.get(index);
				bean.setIndex(index);
				onListClickActionBase(view, _adapterManager.getCurrentAdapter(), bean, getDefaultLongClickActionID(), getDefaultLongClickActionValue());
				// Returning true consumes the long click, so no click follows on release.
				return true;
			}
		});

	}


	/**
	 * 各App指定時の動きの種別によって動きを振り分ける
	 *
	 * @param view
	 *            選択されたView
	 * @param adapter
	 *            選択された一覧のアダプター
	 * @param bean
	 *            選択されたBean
	 * @param defaultActionKey
	 *            アクションの設定キー
	 * @param defaultValue
	 *            アクションの既定値
	 */
	protected void onListClickActionBase(View view, TrinityAdapterBase adapter, ApplicationBean bean, String defaultActionKey, int defaultValue) {
		// The stored value is a string in preferences, so it is parsed; when the key is missing
		// the subclass default is used. Example: no saved value and default 2 gives "2", which
		// starts the row's action.
		int defaultAction = Integer.valueOf(_pref.getString(defaultActionKey, Integer.toString(defaultValue)));
		// Actions 0, 1 and 2 are handled here; every other value goes to the subclass.
		if (defaultAction == LIST_CLICK_ACTION_OPEN_DIALOG) {
			showContextMenu(view, bean, buildContextMessageBase(bean));
		} else if (defaultAction == LIST_CLICK_ACTION_SELECT_CHANGE) {
			rowItemCheckedChange(view);
		} else if (defaultAction == LIST_CLICK_ACTION_START_ACTION) {
			startAction(bean);
		} else {
			onListClickAction(view, adapter, bean, defaultAction);
		}
	}


	/**
	 * メモの数が上限を超えたらシステムメッセージを表示する
	 * @param labelBean
	 * @param listNoticeCount
	 */
	protected void validNoticeCount(ApplicationBean labelBean,int listNoticeCount){
		// Warns at most once per TrinitySync instance, and only for the label whose key is
		// LabelAdapter.NOTICE_LAUNCH_KEY.
		if(labelBean != null &&
				labelBean.getKeyNum() == LabelAdapter.NOTICE_LAUNCH_KEY &&
				_sync != null &&
				!_sync.isAlertNoticeLimitCount()){
			// The limit comes from preferences and defaults to "10".
			int setNoticeCnt = Integer.valueOf(_sync.pref.getString(getString(R.string.lst_disp_notice_launch), "10"));
			// Example: limit 10 and 12 notes shows the toast with 12 and sets the flag, so later
			// calls stay silent; a limit of 15 sets the flag without a toast.
			if (setNoticeCnt < listNoticeCount){
				if (setNoticeCnt != 15){
					Dialog.showToast(this, String.format(this.getString(R.string.info_notice_cnt), listNoticeCount), Toast.LENGTH_LONG , Gravity.BOTTOM);
				}
				_sync.setAlertNoticeLimitCount(true);
			}
		}
	}


	/**
	 * 選択時のチェックボックスのON/OFF を切り替える
	 *
	 * @param view
	 */
	protected void rowItemCheckedChange(View view) {
		// Toggles only a checkbox that exists in the row, is visible and is enabled; otherwise the
		// tap does nothing.
		CheckBox checkedApp = (CheckBox) view.findViewById(R.id.cb_checkedItem);
		if ((checkedApp != null) && (checkedApp.getVisibility() == View.VISIBLE) && checkedApp.isEnabled()) {
			if (checkedApp.isChecked()) {
				checkedApp.setChecked(false);
			} else {
				checkedApp.setChecked(true);
			}
		}
	}

	/**
	 * 各App選択時に起動が可能なActionを起動する
	 * @param bean
	 */
	public void startAction(ApplicationBean bean){
		try{
			// Any failure while building or starting the intent ends in the not-found toast below.
			Intent intent = getStartActionIntent(bean);
			 // Widget launches also carry the current page's label key; if that lookup throws, the
			 // intent is started without it.
			 if (bean.getType() == ApplicationBean.TYPE_WIDGET){ 
	    		try{
	    			int labelKey = this._adapterManager.getCurrentPageAdapterItem().getLabelBean().getKeyNum();
	    			intent.putExtra(SystemConst.EXTRAS_LABEL_ID, labelKey);
	    		}catch(Exception ex){
	    			
	    		}
	    	}
			startActivity(intent);
		}catch(Exception ex){
			Dialog.showToast(this, String.format(this.getString(R.string.activity_not_found), bean.getClassName()), Toast.LENGTH_LONG);
		}
	}


	/**
	 * 各種アイテムの startActionIntent を取得
	 * @param bean
	 * @return
	 */
	public Intent getStartActionIntent(ApplicationBean bean){
		// Each bean type fills the intent differently; a type that matches no branch returns an
		// empty Intent.
		Intent intent = new Intent();

		// Beans from packages whose name contains the skyfish prefix take this branch first,
		// whatever their type, unless they are shortcuts.
		if(bean.getPkgName() != null && bean.getPkgName().indexOf("net.calretor.skyfish") > -1 && bean.getType() != ApplicationBean.TYPE_SHORTCUT){
			// 自社アプリケーションに対する制御
			String mainClassName = "";
			// The class name comes from the resolve map in TrinitySync keyed by package; without a
			// match, or without _sync, the bean's own class name is used.
			if (_sync != null){
				ResolveInfo info = _sync.getResolves().get(bean.getPkgName());
				if (info != null) mainClassName = info.activityInfo.name;
			}else{
				mainClassName = bean.getClassName();
			}

			if (mainClassName.equals("")){
				mainClassName = bean.getClassName();
			}
			intent.setClassName(bean.getPkgName(), mainClassName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setComponent(new ComponentName(bean.getPkgName(), bean.getClassName()));

		}else if (bean.getType() == ApplicationBean.TYPE_APPLICATION){
			// Same class lookup as above, then the intent is made a launcher MAIN intent.
			String mainClassName = "";
			if (_sync != null){
				ResolveInfo info = _sync.getResolves().get(bean.getPkgName());
				if (info != null) mainClassName = info.activityInfo.name;
			}else{
				mainClassName = bean.getClassName();
			}

			if (mainClassName.equals("")){
				mainClassName = bean.getClassName();
			}
			intent.setClassName(bean.getPkgName(), mainClassName );

			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(new ComponentName(bean.getPkgName(), bean.getClassName()));
			
			//連絡帳アプリなら CALL_BUTTON で起動する
			if ( bean.getPkgName().indexOf("com.android.contacts") > -1 ){ 
				// Contacts apps are opened through the call-button action rather than as a
				// launcher entry.
				intent.setAction(Intent.ACTION_CALL_BUTTON);
			}

		}else if (bean.getType() == ApplicationBean.TYPE_SHORTCUT){
			//Intent URI 文字列から起動する
			try {
				// For shortcuts the class name field holds an intent URI string; if parsing fails,
				// the stack trace is printed and the empty intent is returned.
				intent = Intent.getIntent(bean.getClassName());
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		}else if (bean.getType() == ApplicationBean.TYPE_WIDGET){
			//ウィジェット時の動き
			String pkgName = R.class.getPackage().getName();
			String clsName = WidgetViewActivity.class.getName();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName(pkgName, clsName);
			// The key number is set as the MIME type, so intents for different widgets differ; the
			// widget and bean ids travel as extras.
			intent.setType(String.valueOf( bean.getKeyNum()));
	        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.putExtra(SystemConst.EXTRAS_WIDGET_ID, bean.getID());
			intent.putExtra(SystemConst.EXTRAS_BEAN_ID, bean.getKeyNum());
		}else if (bean.getType() == ApplicationBean.TYPE_CONTACT){
			//連絡先時の動き
			intent.setAction(Intent.ACTION_VIEW);
			
			// SDK levels below 5 use the legacy people URI; newer levels build the URI from the
			// numeric contact id, and a failure is logged and leaves a VIEW intent with no data.
			int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
			if (sdkVersion < 5){
				intent.setData(Uri.parse("content://contacts/people/" + bean.getClassName()));
			}else{
		        try{
					long conId = Long.valueOf(bean.getClassName());
					ContactAccessorNewCome contract = new ContactAccessorNewCome(this);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent.setData(contract.getContractUri(conId));
		        }catch(Exception e){
		        	Log.d(e);
		        }
		        
			}
			
		}else if (bean.getType() == ApplicationBean.TYPE_URL){
			//URL時の動き
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(bean.getClassName()));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}else if (bean.getType() == ApplicationBean.TYPE_FILE) {
			String[] strs = bean.getClassName().split("\\.");
			String lastSegment = strs[strs.length - 1];

			intent.setAction(Intent.ACTION_VIEW);
			File file = new File(bean.getClassName());
			intent.setDataAndType(Uri.fromFile(file), "image/*");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}else if (bean.getType() == ApplicationBean.TYPE_CONFIG){
			intent.setAction(Intent.ACTION_MAIN);
			intent.setClassName(bean.getPkgName(), bean.getClassName());
		}else if (bean.getType() == ApplicationBean.TYPE_TEXT){
			//テキスト時の動き
			String pkgName = R.class.getPackage().getName();
			String clsName = TextClipaboardActivity.class.getName();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setClassName(pkgName, clsName);
			intent.setType( String.valueOf(bean.getKeyNum()));
			// For text beans the package name field carries the clipboard text.
			intent.putExtra(SystemConst.EXTRAS_STRING_CLIPBOARD, bean.getPkgName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		}else if (bean.getType() == ApplicationBean.TYPE_LABEL){
			//ラベル時の動き
			String pkgName = R.class.getPackage().getName();
			String clsName = LabelFolderActivity.class.getName();
			intent.setAction(Intent.ACTION_MAIN);
			intent.setClassName(pkgName, clsName);
			// As with widgets, the label key doubles as the MIME type; the label's colors, file
			// name and display name go along as extras.
			intent.setType(Integer.toString(bean.getKeyNum()));
			intent.putExtra(SystemConst.EXTRAS_SERIAL_LABEL_KEY_DATA, bean.getKeyNum());
			intent.putExtra(SystemConst.EXTRAS_SERIAL_BG_COLOR, bean.getBgColor());
			intent.putExtra(SystemConst.EXTRAS_SERIAL_TEXT_COLOR, bean.getTextColor());
			intent.putExtra(SystemConst.EXTRAS_SERIAL_FILENAME_DATA, bean.getBeanFilename());
			intent.putExtra(SystemConst.EXTRAS_SERIAL_DISPLAYNAME_DATA , bean.getDisplayName());
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		} else if (bean.getType() == ApplicationBean.TYPE_MUSIC) {
			//音楽時の動き

		    Uri uri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, Integer.toString(bean.getKeyNum()));
		    // Music, playlist and movie beans use their key number as the media store row id
		    // appended to the external content URI.
		    intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		} else if (bean.getType() == ApplicationBean.TYPE_MUSIC_PLAYLIST) {
			//プレイリスト時の動き
			Uri uri = Uri.withAppendedPath(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, Integer.toString(bean.getKeyNum()));
			// Playlist intents get no flags, unlike music and movie.
			intent = new Intent(Intent.ACTION_VIEW, uri); 
		} else if (bean.getType() == ApplicationBean.TYPE_MOVIE) {
			//ビデオ時の動き
		    Uri uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, Integer.toString(bean.getKeyNum()));
		    intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		
		return intent;
	}

	/**
	 * 各App選択時の Context Messageを表示する
	 * @param view
	 * @param bean
	 * @param msgs
	 */
	protected void showContextMenu(final View view, final ApplicationBean bean, final CharSequence[] msgs){
    	// Shows the row's name and icon as title, and lists msgs as the choices.
    	AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(view.getContext());
    	dlgBuilder.setTitle(bean.getDisplayName());
    	dlgBuilder.setIcon(bean.getImage());

    	int length = msgs.length;

    	dlgBuilder.setItems(msgs, new DialogInterface.OnClickListener() {
    		public void onClick(DialogInterface dialog, int which) {
    			// The subclass receives both the chosen index and its text, along with the full
    			// array.
    			onContextClick(view, getApplicationContext(), which, bean, msgs[which], msgs);
    		}
    	});

    	dlgBuilder.show();
    }


	/**
	 * Takes the subclass's menu entries and removes the first entry equal to the showContextDialog
	 * text, since that dialog is already open; null passes through unchanged.
	 */
	protected CharSequence[] buildContextMessageBase(ApplicationBean bean){
		CharSequence[] msgs = buildContextMessage(bean);
		if(msgs != null){
			ArrayList<CharSequence> lstMsg = new ArrayList<CharSequence>(Arrays.asList(msgs));
			lstMsg.remove(this.getString(R.string.showContextDialog));
			msgs = lstMsg.toArray(new String[0]);
		}

		return msgs;
	}
	
	/**
	 * Decides the edition by the package of the generated R class.
	 */
	public boolean isFreeVersion(){
		return R.class.getPackage().getName().equals("net.calretor.skyfishfree");
	}
	
	public boolean isValidFree(ArrayList<ApplicationBean> beans, ApplicationBean bean){
		boolean isValid = true;
		// Applies only in the free edition, only when the list is non-empty and only to beans of
		// type 6; then any other type-6 bean whose key isn't 124 shows the limit dialog and makes
		// the result false.
		if (beans != null && beans.size() >= 1 && isFreeVersion()){
			if (bean.getType() == 6){
				for(int i = 0, ii = beans.size(); i < ii; i++){
					ApplicationBean line = beans.get(i);
					if (line.getKeyNum() != 124 && line.getType() == 6){
						Dialog.showLimitDialog(this, R.string.limit_free_msg, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {}
							});
						isValid = false;
						break;
					}
				}
			}
		}

		return isValid;
	}


	/**
	 * call on Resume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Notice icons are refreshed on each resume so a preference change made elsewhere takes
		// effect.
		resume();
	}




	/** Activity on destroy */
	@Override
	public void onDestroy() {
		try{
			super.onDestroy();
			// The icon task is cancelled so it stops working on this activity after it is gone.
			if (loadIcon != null){
				loadIcon.cancel(true);
				loadIcon = null;
			}
			// Only the close menu path sets this, so only that path ends the whole process.
			if(isKillProcess) {
				android.os.Process.killProcess(android.os.Process.myPid());
				System.gc();
			}
		}catch(Exception ex){
		}
	}

	/** 通知アイコンの表示を設定に合わせる */
	private void resume(){
		if(_adapterManager.getCurrentAdapter() != null){
			// The preference defaults to false, so icons stay hidden until it is turned on.
			if (_pref.getBoolean(getResources().getString(R.string.cb_show_notice_icon), false)){
				_adapterManager.getCurrentAdapter().showAppNoticeIcon();
			}else{
				_adapterManager.getCurrentAdapter().hideAppNoticeIcon();
			}
		}
	}

	/** オプションメニューの作成 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Three items are added here; MENU_ID_WINDOW is handled in the switch but is not added by
		// this method.
		menu.add(0, MENU_ID_SETTING, 0, R.string.menu_setting).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, MENU_ID_ABOUT, 0, R.string.about).setIcon(android.R.drawable.ic_menu_help);
		menu.add(0, MENU_ID_CLOSE, 0, R.string.finish).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}




	/**
	 * メニュー選択時の処理
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);
		Intent i;
		switch (menuItem.getItemId()) {
		case MENU_ID_SETTING:
			i = new Intent(this, TrinityPreferenceActivity.class);
			startActivity(i);
			break;

		case MENU_ID_CLOSE:
			// The flag is set before finish so that onDestroy, which runs afterwards, kills the
			// process; the boot service is stopped first.
			isKillProcess = true;
			stopBootService();
			this.finish();
			break;
		 
		 
			case MENU_ID_WINDOW:

				AlertDialog diaTop = new AlertDialog.Builder(TrinityActivityBase.this)
				.setTitle(R.string.tab_switch)
				.setItems(R.array.launchDefaultShowTabText, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialoginterface, int i) {
						// Choices 0, 1 and 2 open the launch, task history and running task
						// screens in that order; other positions do nothing.
						if(i==0){
							Intent intent = new Intent(TrinityActivityBase.this.getApplicationContext(), LaunchActivity.class);
							startActivity(intent);
						}else if(i==1){
							Intent intent = new Intent(TrinityActivityBase.this.getApplicationContext(), TaskHistoryActivity.class);
							startActivity(intent);
						}else if(i==2){
							Intent intent = new Intent(TrinityActivityBase.this.getApplicationContext(), RunningTaskActivity.class);
							startActivity(intent);
						}
					}
				})
				.show();
				
				break;
			case MENU_ID_ABOUT:
				showAboutDialog();
				break;
			default:
				break;
		}
		return true;
	}

	public void showAboutDialog(){
		Intent intent = new Intent(this, AboutActivity.class);
		// On the first run the about screen shows welcome.html; otherwise it gets this activity's
		// class name.
		if(_isInitialRunner){
			 intent.putExtra(SystemConst.EXTRAS_INTE_ABOUT, "welcome.html");
		}else{
			 intent.putExtra(SystemConst.EXTRAS_INTE_ABOUT, this.getClass().getName());
		}
		startActivity(intent);
	}

	/** Activity Global Data */
	protected void loadExtras() {
		// Links the shared application object; a new TrinitySync is created only if the cast
		// yields null.
		_sync = (TrinitySync) this.getApplication();
		if (_sync == null) _sync = new TrinitySync(this);
		// The most recently created activity becomes the shared context.
		_sync._context = this;
	}


	private void saveExtras() {
	}
	private void startBootService() {
		// Any existing swipe menu is restarted every time an activity is created.
		if (_sync != null){
			SwipeMenuAdapter swip = _sync.getSwipeAdapter();
			if (swip != null){
				swip.reStart();
			}
		}
		// The running-service scan happens only while TrinitySync doesn't yet record the boot
		// service as started.
		if (!_sync.isStartBoot()){
			List<ActivityManager.RunningServiceInfo> service = Manager.getRunningServiceInfo(this, 20);

			//each running service
			for(int i = 0; i < service.size();i++)
			{
				//get the service class name
				String serviceName = service.get(i).service.getClassName();
				String bootServiceName = BootLoaderService.class.getName();
				// If BootLoaderService already runs, the flag is set and nothing is started.
				if( serviceName.equals(bootServiceName) )
				{
					_sync.setStartBoot(true);
					return;
				}
			}
			
			// Reached only when the scan found no running boot service; it is started and the flag
			// set.
			Intent bootService = new Intent(this, BootLoaderService.class);
			if (_sync.isStartBoot()){
				this.stopService(bootService);
			}
			startService(bootService);
			_sync.setStartBoot(true);
		}

	}


	/**
	 * Stops and starts the boot service without touching the started flag.
	 */
	public void restartBootService() {
		Intent bootService = new Intent(this, BootLoaderService.class);
		this.stopService(bootService);
		startService(bootService);
	}

	public void stopBootService() {
		Intent bootService = new Intent(this, BootLoaderService.class);
		this.stopService(bootService);
		// Clearing the flag lets the next startBootService check and start the service again.
		if (_sync != null) _sync.setStartBoot(false);
	}

	protected void loadPreference(){
		_pref = PreferenceManager.getDefaultSharedPreferences(this);
		// The same preferences object is shared through TrinitySync for code that reads
		// _sync.pref.
		if (_sync != null) _sync.pref = _pref;
	}

	/**
	 * 現在のリストに対して クリアをし、データを最新化したリストを再構築する
	 */
	public void reloadList() {
		// Clears the subclass cache and any selected rows before rebuilding, so the list shows
		// fresh data with nothing selected.
		crearCashe();
		if (_adapterManager.getCurrentAdapter() != null)_adapterManager.getCurrentAdapter().clearSelectingBeans();
		createList();
	}

	/**
	 * 現在のデータを元にリストを再構築する
	 */
	public void loadList(){
		createList();

		ListView list = (ListView) findViewById(android.R.id.list);
		// Restores the position recorded by saveListLocation, then resets it so the next rebuild
		// starts at the top.
		if(list != null) list.setSelectionFromTop(_lstTopPosition, _lstTopPositionY);
		_lstTopPosition = 0;
		_lstTopPositionY = 0;
	}

	/**
	 * Saved first visible row and its pixel offset, written by saveListLocation and read by
	 * loadList and reDrawList.
	 */
	int _lstTopPosition = 0;
	int _lstTopPositionY =0;

	protected void shareAppList(final ArrayList<ApplicationBean> beans){
		Dialog.showSelectDialog(this, R.string.url_select_title, android.R.drawable.ic_dialog_info, R.array.url_select_values, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				int urlType = which;
				StringBuffer shareText = new StringBuffer();
				int beanCnt = beans.size();
				for ( int current = 0; current < beanCnt; current++){
					ApplicationBean bean = beans.get(current);
					// Each bean becomes one line; beans that aren't applications return "" and are
					// left out. Example: two apps and one URL bean produce two lines.
					String appLine = shareAppList(bean, urlType);
					if (!appLine.equals("")){
						appLine += System.getProperty("line.separator");
						shareText.append(appLine);
					}
				}

				Intent intent=new Intent();
				intent.setAction(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, shareText.toString());
				// The joined text is sent as plain text to any app that accepts ACTION_SEND.
				TrinityActivityBase.this.startActivity(intent);

			}});

	}

	protected String shareAppList(ApplicationBean bean, int urlType){
		String line = "";
		// Only applications produce a line, formatted as display name, a comma, then the store URL
		// for the chosen URL type.
		if(bean.getType() != ApplicationBean.TYPE_APPLICATION) return line;

		StringBuffer appLine = new StringBuffer();
		appLine.append(bean.getDisplayName());
		appLine.append(",");
		appLine.append(bean.getMarketUrl(urlType));

		line = appLine.toString();

		return line;
	}


	protected void saveListLocation(){
		if (this.getBaseContext() != null){
			ListView list = (ListView) findViewById(android.R.id.list);
			if(list != null) {
				// The Y offset is updated only when the list has a selected view; otherwise the
				// previous offset is kept.
				_lstTopPosition = list.getFirstVisiblePosition();
				if (list.getSelectedView() != null)_lstTopPositionY = list.getSelectedView().getTop();
			}
		}
	}

	/**
	 * リストの再描画を行う
	 */
	public void reDrawList(){
		((ListView) findViewById(android.R.id.list)).invalidateViews();

		// Unlike loadList, the saved position is kept after restoring, so repeated redraws land on
		// the same place.
		ListView list = (ListView) findViewById(android.R.id.list);
		if(list != null) list.setSelectionFromTop(_lstTopPosition, _lstTopPositionY);
	}

	/**
	 * Ignores the bean and redraws the whole list; subclasses may override it.
	 */
	public void reDrawList(ApplicationBean bean){
		reDrawList();
	}


	/**
	 * Hook called after each background load installs its adapter; empty here.
	 */
	protected void dispEmpyList(){
	}


	/**
	 * リストの再作成をする 基本、create-》Adadter -》buildList-》Adapterの流れ
	 * (再クリエイトした場合 仮データが呼び出されるので注意)
	 */
	protected void createList(){
		// The current page is captured first because loadListData and the load task both key the
		// adapter by it.
		_currentPage = _adapterManager.getCurrentPage();
		loadListData();
		setListAdapter();
	}

	protected void loadImage(){
		// The task is kept in loadIcon so onDestroy can cancel it.
		loadIcon = new LoadIconTask();
		loadIcon.execute((Void[])null);
	}

	protected void setListAdapter(){
		setListAdapter(this._adapterManager.getCurrentAdapter());
	}




	/**
	 * ListViewの設定を行う（）
	 */
	private void loadListData() {
		// buildListBeanBase only starts the background load and returns an empty list, so the
		// adapter installed here starts empty and is replaced when LoadBeansTask finishes.
		ArrayList<ApplicationBean> source = buildListBeanBase(_adapterManager.getCurrentPageAdapterItem());
		_adapterManager.add(_currentPage, initializeAdapter(_currentPage, source));
	}

	protected ArrayList<ApplicationBean> buildListBeanBase(PageAdapterItem adapterItem){
		ArrayList<ApplicationBean> result = new ArrayList<ApplicationBean>();
		// The current page's label bean goes to the task; its key is used when loading icons.
		new LoadBeansTask(this, adapterItem.getLabelBean()).execute((Void[])null);
		return result;
	}

	/**
	 * Hook run after the loaded adapter is in place and the progress dialog is gone; empty here.
	 */
	protected void onLoadBeanComplete(){
	}

	public ArrayList<ApplicationBean> getCurrentListData(){
		return _adapterManager.getCurrentAdapterSource();
	}


	/**
	 * Entries for a row's context dialog; any entry equal to showContextDialog is dropped by
	 * buildContextMessageBase.
	 */
	abstract protected CharSequence[] buildContextMessage(ApplicationBean bean);

	/**
	 * バインドListener
	 */
	abstract protected void bindListener();

	/**
	 * 各一覧の選択時の処理定義
	 *
	 * @param view
	 * @param adapter
	 * @param bean
	 * @param action
	 */
	abstract protected void onListClickAction(View view, TrinityAdapterBase adapter, ApplicationBean bean, int action);

	abstract protected void onContextClick(View view, Context ctx, int which, ApplicationBean item, CharSequence msg, CharSequence[] msgs);

	/**
	 * 各一覧
	 * @param pageCount
	 * @param source
	 * @return
	 */
	abstract protected TrinityAdapterBase initializeAdapter(int pageCount, ArrayList<ApplicationBean> source);

	/**
	 * 各一覧
	 * @param adapterItem
	 * @return
	 */
	abstract protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem);

	/**
	 * キャシュクリア処理
	 */
	abstract protected void crearCashe();

	/**
	 * Preference keys and defaults for tap and long-press actions, read by onListClickActionBase.
	 */
	abstract protected String getDefaultClickActionID();

	abstract protected int getDefaultClickActionValue();

	abstract protected String getDefaultLongClickActionID();

	abstract protected int getDefaultLongClickActionValue();


	/**
	 * Action codes stored as strings in preferences; 0 to 2 are handled by onListClickActionBase
	 * and the rest by subclasses.
	 */
	protected static final int LIST_CLICK_ACTION_OPEN_DIALOG = 0;

	protected static final int LIST_CLICK_ACTION_SELECT_CHANGE = 1;

	protected static final int LIST_CLICK_ACTION_START_ACTION = 2;

	protected static final int LIST_CLICK_ACTION_LABEL_CHANGE = 3;

	protected static final int LIST_CLICK_ACTION_ALIVE_CHANGE = 5;

	protected static final int LIST_CLICK_ACTION_TASK_CLOSE = 6;

	protected static final int LIST_CLICK_ACTION_LABEL_EDIT = 7;

	protected static final int LIST_CLICK_ACTION_LABEL_DELETE = 8;

	protected static final int LIST_CLICK_ACTION_MOVE = 9;

	protected static final int LIST_CLICK_ACTION_LABEL_MOVE = 10;

	protected static final int LIST_CLICK_ACTION_UNINSTALL = 11;

	protected static final int LIST_CLICK_CHANGE_TITLE = 12;

	protected static final int LIST_CLICK_SWIPE_SETTING = 13;

	protected static final int LIST_CLICK_ADD_HOME = 14;

	protected static final int LIST_CLICK_ADD_NOTICE = 15;

	protected static final int LIST_CLICK_ACTION_DETAIL = 16;

	protected static final int LIST_CLICK_MARKET = 17;

	protected static final int LIST_CLICK_ICON = 18;

	public static final int REQUEST_PREFERENCE = 827231; 



    /**
     * Menu ids share values with some list click codes (15, 18 and 19), so the two groups must not
     * be compared with each other.
     */
    protected static final int MENU_ID_SETTING = 15;

    protected static final int MENU_ID_WINDOW = 16;
	protected static final int MENU_ID_ABOUT = 18;

	protected static final int MENU_ID_CLOSE = 19;

	protected final static int LIST_CLICK_HOME = 19;

	/**
	 * 現在のページNo
	 */
	protected int _currentPage = 0;

	/**
	 * 処理状況メッセージ
	 */
	protected String progressMsg = "";


	
	/**
	 * Does no background work; it only installs the current adapter once it runs on the UI thread.
	 */
	protected class CreateListTask extends AsyncTask<Void, Void, Void>{
		ProgressDialog _dlgProgress = null;
		Context _context = null;
		
		public CreateListTask(Context context){
			_context = context;
		}
		
		@Override
		protected void onPreExecute() {
		}
		@Override
		protected Void doInBackground(Void... params) {
			return null;
		}
		
		protected void onPostExecute(Void result){
			TrinityActivityBase.this.setListAdapter(TrinityActivityBase.this._adapterManager.getCurrentAdapter());
			
		}
	}

	/**
	 * Loads rows for the current page off the UI thread behind a spinning progress dialog, then
	 * installs an adapter built from them.
	 */
	private class LoadBeansTask extends AsyncTask<Void, Void, ArrayList<ApplicationBean>>{
		TrinityActivityBase _activity = null;
		ApplicationBean _labelManage = null;
		android.app.Dialog _dlgProcess = null;
		
		public LoadBeansTask(TrinityActivityBase activity, ApplicationBean labelManage){
			_activity = activity;
			_labelManage = labelManage;
		}
		
		@Override
		protected void onPreExecute() {
			if(_dlgProcess != null){
				_dlgProcess.dismiss();
			}
			// The dialog is translucent, centered, and has the dim-behind flag cleared through the
			// mask argument of setFlags.
			_dlgProcess = new android.app.Dialog(_activity);
			_dlgProcess.setContentView(R.layout.processing);
			_dlgProcess.getWindow().setBackgroundDrawableResource(R.drawable.status_back);
			_dlgProcess.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

			WindowManager.LayoutParams wmlp = _dlgProcess.getWindow().getAttributes();
			wmlp.gravity = Gravity.CENTER;
			wmlp.format = PixelFormat.TRANSLUCENT;

			_dlgProcess.getWindow().setAttributes(wmlp);
			
			
			ImageView img = (ImageView)_dlgProcess.findViewById(R.id.loading);

			// The loading image fades in over 500 ms and scales up from nothing over 300 ms while
			// spinning a full turn every 400 ms without end.
			final AlphaAnimation alpha = new AlphaAnimation(0, 1); 
		 	alpha.setDuration(500);
		 				
		 	final RotateAnimation rotate = new RotateAnimation( 0, 360,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f
		 	);
		 	rotate.setRepeatCount(Animation.INFINITE);
		 	rotate.setDuration(400);
		 	rotate.setInterpolator(new LinearInterpolator());
		 				
		 	ScaleAnimation scale = new ScaleAnimation(
		 			0.0f, 1.0f, 
		 			0.0f, 1.0f,
		 			Animation.RELATIVE_TO_SELF, 0.5f,
		 			Animation.RELATIVE_TO_SELF, 0.5f
		 			);
		 				
		 	scale.setDuration(300);
		 				
		 	final AnimationSet setAnimation = new AnimationSet(true);
		 	setAnimation.addAnimation(alpha);
		 	setAnimation.addAnimation(rotate);
		 	setAnimation.addAnimation(scale);		 	
			
			img.startAnimation(setAnimation);
			_dlgProcess.show();
		}
		
		@Override
		protected ArrayList<ApplicationBean> doInBackground(Void... params) {
			
			ArrayList<ApplicationBean> result = null;
			
			// Any exception is swallowed; the result then stays null if buildListBean itself
			// failed, and that null reaches initializeAdapter.
			try{
				// Calls the subclass for the current page's rows; it runs on a worker thread.
				result = buildListBean(_adapterManager.getCurrentPageAdapterItem());
				int size = result.size();
				// An empty list returns at once with no icon work.
				if (size ==0 ) return result;
				int labelKey = -1;
				// The label key comes from the label bean; without one it is taken from the first
				// row that needs an icon and kept for all later rows. Example: no label bean,
				// first such row key 7, so every icon loads with 7.
				if (this._labelManage != null ) labelKey = this._labelManage.getKeyNum();

				LaunchAdapter adapter = new LaunchAdapter(TrinityActivityBase.this.getBaseContext());
				
				for (int i = 0; i < size; i++){
					ApplicationBean bean;
					// Rows that vanish after the size was read throw and are skipped.
					try{
						bean = result.get(i);
					}catch(IndexOutOfBoundsException e){
						continue;
					}
					if (bean.getImage() == null){
						if (labelKey  == -1) labelKey = bean.getKeyNum();
						Drawable img = adapter.loadImage(labelKey, bean);
						if (img != null) bean.setImage(img);
					}
				}
			}catch(Exception e){
				
			}
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress){
		}
		
		protected void onPostExecute(ArrayList<ApplicationBean> beans){
			
			// _currentPage is read when the task finishes, so the adapter goes to whichever page
			// is current then.
			_adapterManager.add(_currentPage, initializeAdapter(_currentPage, beans));
			setListAdapter();
			dispEmpyList();
			
			// Dismissal errors are ignored so the completion hook still runs.
			try{
				_dlgProcess.dismiss();
				_dlgProcess = null;
			}catch(Exception e){
				
			}
			TrinityActivityBase.this.onLoadBeanComplete();
		}
	}
	
	/**
	 * アイコンロード処理
	 */
	private class LoadIconTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected void onPreExecute() {
			
		}
		
		@Override
		protected void onCancelled(){
			super.onCancelled();
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			try{
				// Fills missing icons in the adapter already installed for the current page; it
				// stops early with no adapter, no rows or no label bean.
				TrinityAdapterBase adapter = _adapterManager.getCurrentAdapter();
				if (adapter == null) return null;
				int size = adapter.getCount();
				if (size ==0 ) return null;
		
				ApplicationBean labelManage = adapter.getLabelBean();
				if (labelManage == null) return null;
				int labelKey = labelManage.getKeyNum();

				for (int i = 0; i < size; i++){
					ApplicationBean bean;
					try{
						bean = adapter.getListData().get(i);
					}catch(IndexOutOfBoundsException e){
						continue;
					}
					if (bean.getImage() == null){
						Drawable img = adapter.loadImage(labelKey, bean);
						// The loaded drawable is stored even when null, so the row stays without
						// an image.
						bean.setImage(img);
					}
				}
			}catch(Exception e){
				Log.d(e.getMessage());
			}
			
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Void... progress){
		}
		
		protected void onPostExecute(Void result){
		}
	}

	/**
	 * アイコンロードタスク
	 */
	LoadIconTask loadIcon = null;

	/**
	 * 外部ストレージが書き込み可能な状態でマウントされているか
	 */
    public boolean isValidExternal(){
    	boolean result = false;
    	String status = Environment.getExternalStorageState();

    	// Only a writable mount counts; a read-only mount and every other state return false.
    	if (Environment.MEDIA_MOUNTED.equals(status)) {
    		result = true;
    	} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(status)) {

    	}
    	return result;
    }
}
