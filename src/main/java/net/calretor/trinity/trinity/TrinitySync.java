/*
 * Holds app-wide state for the launcher as an Android Application subclass. It keeps cached
 * launcher items for each page, installed apps, running tasks, notice launchers, resolve-info
 * maps, selections made in entry and label modes, and navigation state between label folders. Most
 * getters load lazily: when their cache is null or empty they build it through LaunchAdapter,
 * ApplicationListAdapter, AliveTaskAdapter, LabelAdapter or Manager, then return that same object
 * until a set or clear call replaces it. getLaunchers and getResolves first look for a marker file
 * in app-private storage; if it exists they delete it and drop their cache so the next load
 * rebuilds it. The lazy loaders read _context, so it must be set before they run.
 */
package net.calretor.trinity.trinity;

import android.app.Application;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.util.DateUtil;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelFolderActivity;
import net.calretor.trinity.launcher.launch.LaunchAdapter;
import net.calretor.trinity.launcher.runningTask.AliveTaskAdapter;
import net.calretor.trinity.trinity.page.PageAdapterItem;

/**
 * アプリケーションのグローバル情報を管理する。
 * 
 */
public class TrinitySync extends Application {

	/** Main のコンテキストオブジェクト */
	public Context _context = null;
	// ##################################
	/**
	 * スクリーンモード 0:ランチャーモード 1:ラベル選択モード 2:エントリーモード
	 */
	public int pageMode = 0;
	/** true;起動中 */
	private boolean _isStartBoot = false;

	private ArrayList<ApplicationBean> launchers = null;
	/** 画面毎に保持されているランチャーアイコン **/
	private HashMap<Integer, ArrayList<ApplicationBean>> pagelaunchers = null;

	/** 選択状態のランチャーアイコン **/
	private ArrayList<ApplicationBean> apps = null;
	/** 選択状態のランチャーアイコン **/
	private ArrayList<ApplicationBean> alives = null;

	/** 選択状態のコンタクトアイコン **/
	private ArrayList<ApplicationBean> contacts = null;
	/** 選択状態のファイルアイコン **/
	private ArrayList<ApplicationBean> files = null;
	/** 選択状態のミュージックアイコン **/
	private ArrayList<ApplicationBean> music = null;
	/** 選択状態のショートカットアイコン **/
	private ArrayList<ApplicationBean> shortCut = null;
	/** 選択状態のウィジットアイコン **/
	private ArrayList<ApplicationBean> widget = null;
	/** 選択状態のClipTextアイコン **/
	private ArrayList<ApplicationBean> clipText = null;
	/** 選択状態のMovieアイコン **/
	private ArrayList<ApplicationBean> movie = null;
	/** 選択状態のWebアイコン **/
	private ArrayList<ApplicationBean> urls = null;

	/**
	 * Launcher activities from Manager.getResolveInfoMap; rebuilt when empty, and emptied by
	 * clearResolves or by the reload marker file.
	 */
	private HashMap<String, ResolveInfo> resolves = null;
	/**
	 * The package-keyed map from Manager.getResolveInfoMapByKeyPkg; every rebuild refreshes it in
	 * the same step as resolves, so the two maps are reloaded together.
	 */
	private HashMap<String, ResolveInfo> resolvesByKeyPkg = null;

	/** 通知ランチャーの項目 通知の表示でのみ使用。 **/
	private ArrayList<ApplicationBean> noticeLaunchers = null;

	/***
	 * 選択したデータ(EntryModeの時にエントリーを選択して、ホームに戻る時に使用) {@link}EntryAdapter
	 *        よりアイテムがSetされる。
	 */
	private ArrayList<ApplicationBean> selectingData = null;
	/**
	 * ラベル設定時用に選択したアイテムを保持する。
	 */
	private HashMap<String, ApplicationBean> selectingData4LabelSetting = null;
	/** ラベル自動登録設定 */
	private ArrayList<ApplicationBean> autoLabelSetting = null;
	/***
	 * コンテント選択時のキー毎(例：EntryModeの時にエントリーを選択して、ホームに戻る時に使用)
	 */
	private ApplicationBean _bean = null;
	/** プリファレンス **/
	public SharedPreferences pref = null;

	/**
	 * Set through setSwipeAdapter; restartSwipe does nothing while it is null.
	 */
	SwipeMenuAdapter _swipeAdapter = null;

	/** 現在のページ */
	private int _currentPage = 0;
	/** コンテント毎 選択されたアイテムを保持する */
	private HashMap<String, Map<String, ApplicationBean>> contentSelectingData = null;

	/** 自動タスククローズのレポート **/
	private StringBuffer _autoTaskCloseReport = null;
	/**
	 * Built by appendTaskCloseLog; each entry is a line separator, a short timestamp, ">" and a
	 * message.
	 */
	private StringBuffer _autoTaskCloseLog = null;
	/** ラベルの開きの履歴を残す為に、ラベルの開きをKey=ChildId～ Value||Parent として保持する。 **/
	private HashMap<Integer, ApplicationBean> _openLabelHistory = null;
	/**
	 * Kept between setImageResultBean and getImageResultBean; nothing in this class clears it.
	 */
	private ApplicationBean imgResultBean = null;
	private ImageView _imgLabelIcon = null;

	/** 通知ランチャーが上限にいている通知表示 **/
	private boolean _isAlertNoticeLimitCount = false;

	/** 開いてるラベルフォルダ **/
	public LabelFolderActivity _openLblFolder = null;
	/**
	 * Static, so one AppWidgetManager is shared by every instance for the life of the process; it
	 * is created on the first getAppWidgetManager call.
	 */
	private static AppWidgetManager _appWidgetManager = null;
	/**
	 * Static widget host, created on the first getAppWidgetHost call; stopAppWidgetListening does
	 * nothing while it is still null.
	 */
	private static AppWidgetHost _appWidgetHost = null;

	/**
	 * Target label key of a pending move between labels; getReturnLabelKey sets it to -1 once
	 * matched.
	 */
	int _toLblKey; // 遷移する先のラベルKey
	/**
	 * Label to return to; getReturnLabelKey hands it out only while its argument matches
	 * _toLblKey.
	 */
	ApplicationBean _returnLbl = null; // 遷移先のラベルからもどる際のラベルBean
	/** ラベル並びきGruopIndex順 */
	boolean _isLabelSort = false;

	// ##################################
	/***
	 * コンストラクタ
	 * 
	 */
	public TrinitySync() {
		// Creates the collections that the getters and clear methods use right away; files, music,
		// contacts and the other content lists stay null until their setters run, and _context
		// stays null here.
		pagelaunchers = new HashMap<Integer, ArrayList<ApplicationBean>>();
		contentSelectingData = new HashMap<String, Map<String, ApplicationBean>>();
		launchers = new ArrayList<ApplicationBean>();
		pagelaunchers = new HashMap<Integer, ArrayList<ApplicationBean>>();
		apps = new ArrayList<ApplicationBean>();
		alives = new ArrayList<ApplicationBean>();
		resolves = new HashMap<String, ResolveInfo>();
		resolvesByKeyPkg = new HashMap<String, ResolveInfo>();
		noticeLaunchers = new ArrayList<ApplicationBean>();
		selectingData = new ArrayList<ApplicationBean>();
		selectingData4LabelSetting = new HashMap<String, ApplicationBean>();
		_autoTaskCloseReport = new StringBuffer();
		_autoTaskCloseLog = new StringBuffer();
	}

	// ************************************

	/***
	 * コンストラクタ
	 * 
	 * @param context
	 *            　ActivityContext
	 */
	public TrinitySync(Context context) {
		// Runs the default constructor first so every collection exists before the context is
		// stored.
		this();
		_context = context;
	}

	// //////////////////////////////////////////////////////////////////
	// / page関連
	// ////////////////////////////////////////////////////////////////
	public HashMap<Integer, ArrayList<ApplicationBean>> getPageLaunchers() {
		// Returns the live map, so a caller's changes alter the cache directly.
		return pagelaunchers;
	}

	/**
	 * ページ番号を指定して、ランチャーを取得する
	 * 
	 * @param pageNo
	 *            ページ番号
	 * @return 該当ページのランチャー
	 */
	public ArrayList<ApplicationBean> getPageLaunchers(int pageNo) {
		// Null when no page is cached at all; otherwise get can still return null for a page never
		// loaded or one reset by clearLaunchers.
		if (pagelaunchers == null || pagelaunchers.size() < 1)
			return null;
		return pagelaunchers.get(pageNo);
	}
	/**
	 * Replaces the map reference; CleareSelectingData4LabelSetting later clears whichever map was
	 * last set here, including one the caller still holds.
	 */
	public void SetselectingData4LabelSetting(HashMap<String, ApplicationBean> beans){
			this.selectingData4LabelSetting =beans;
	}
	public HashMap<String, ApplicationBean> getSetSelectionData4LabelSettng() {
		return this.selectingData4LabelSetting;
	}

	// 保持されているランチャーアイコン
	/**
	 * ページ項目のラベルに対応するランチャーを取得する
	 * 
	 * @param iPageItem
	 */
	public ArrayList<ApplicationBean> getLaunchers(PageAdapterItem iPageItem) {
		// A missing page item, or one without a label bean, gets a new empty list that is not
		// cached.
		if (iPageItem == null) {
			return new ArrayList<ApplicationBean>();
		} else if (iPageItem.getLabelBean() == null) {
			return new ArrayList<ApplicationBean>();
		}
		
		// The label bean's index is the key used for pagelaunchers below.
		ApplicationBean bean = iPageItem.getLabelBean();

		// Reload marker: if the file opens, it is closed and deleted and every page's cache is
		// emptied, so the loader below runs. A missing file throws FileNotFoundException, an
		// IOException, which is ignored and leaves the cache as is.
		try {
			FileInputStream input = this._context.openFileInput(SystemConst.FILE_NAME_RELOAD_CACHE_LAUNCHER);
			if (input != null) {
				input.close();
				this._context.deleteFile(SystemConst.FILE_NAME_RELOAD_CACHE_LAUNCHER);
				pagelaunchers.clear();
			}
		} catch (IOException e) {
		}
		
		// Example: with pages 0 and 1 cached (size 2), a label with index 2 gives 2 <= 2 and
		// loads; a label with index 1 whose entry clearLaunchers set to null loads through the
		// null test.
		if (pagelaunchers.size() <= bean.getIndex() || pagelaunchers.get(bean.getIndex()) == null) {
			ArrayList<ApplicationBean> tmp = new ArrayList<ApplicationBean>();
			// This adapter is given this object as well as the context; its load reads the items
			// for the given label bean.
			LaunchAdapter adapter = new LaunchAdapter(this._context, this);			
			tmp = adapter.load(iPageItem.getLabelBean());
			
			pagelaunchers.put(bean.getIndex(), tmp);
		}
		// Turns a null result from the loader into an empty cached list, so callers always get a
		// list they can add to.
		if (pagelaunchers.get(bean.getIndex()) == null) {
			pagelaunchers.put(bean.getIndex(), new ArrayList<ApplicationBean>());
		}
		// Returns the cached list itself; add and remove calls on it change the cache.
		return pagelaunchers.get(bean.getIndex());
	}

	public int getCurrentPage() {
		return _currentPage;
	}

	public void setCurrentPage(int currPage) {
		this._currentPage = currPage;
	}

	/**
	 * ページNo.に対しランチャーアイコンを登録する
	 * 
	 * @param pageNo
	 *            ページ番号
	 * @param launchers
	 *            ランチャーアイコン
	 */
	public void setLaunchers(int pageNo, ArrayList<ApplicationBean> launchers) {

		// Replaces the cached list for pageNo; storing null makes the next getLaunchers for that
		// page reload it.
		pagelaunchers.put(pageNo, launchers);
	}

	/**
	 * Loads through ApplicationListAdapter when the cache is null or empty; it reads _context, not
	 * the argument.
	 */
	public ArrayList<ApplicationBean> getApps(Context context) {
		if (apps == null || apps.size() == 0) {
			ApplicationListAdapter adapter = new ApplicationListAdapter(this._context);
			apps = adapter.load();
		}
		return apps;
	}

	/**
	 * Returns the cache as is, possibly null or empty, without loading.
	 */
	public ArrayList<ApplicationBean> getApps() {
		return apps;
	}

	public void setApps(ArrayList<ApplicationBean> apps) {

		this.apps = apps;
	}

	public ArrayList<ApplicationBean> getAlives() {
		// An empty list is treated as not loaded, so an empty result triggers a new load on every
		// call.
		if (alives == null || alives.size() < 1) {
			AliveTaskAdapter adapter = new AliveTaskAdapter(this._context);
			alives = adapter.load();
		}

		// A null result from the adapter becomes an empty list, so callers never get null.
		if (alives == null) {
			alives = new ArrayList<ApplicationBean>();
		}
		return alives;
	}

	public void setAlives(ArrayList<ApplicationBean> alives) {

		this.alives = alives;
	}

	public HashMap<String, ResolveInfo> getResolves() {

		// Defaults to the unsorted map.
		return this.getResolves(false);
	}

	/**
	 * DefaultでResolvesListByKeyPkgを返す。 但し、SortOrderを優先させたい場合のみGetResolvesすれば良い。
	 */
	public HashMap<String, ResolveInfo> getResolvesByKeyPkg() {

		// Rebuilds both maps, unsorted, when the package-keyed map is empty; unlike getResolves it
		// does not check the reload marker file.
		if (resolvesByKeyPkg == null || resolvesByKeyPkg.size() == 0) {
			resolves = Manager.getResolveInfoMap(_context, Intent.CATEGORY_LAUNCHER, false);
			resolvesByKeyPkg = Manager.getResolveInfoMapByKeyPkg();
		}
		return resolvesByKeyPkg;
	}

	public HashMap<String, ResolveInfo> getResolves(boolean SortList) {
		try {
			// Same reload-marker check as in getLaunchers, here for the resolve cache; a missing
			// file or any other exception leaves the cache untouched.
			FileInputStream input = this._context.openFileInput(SystemConst.FILE_NAME_RELOAD_CACHE_RESOLVE);
			if (input != null) {
				input.close();
				this._context.deleteFile(SystemConst.FILE_NAME_RELOAD_CACHE_RESOLVE);
				clearResolves();
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {

		}

		// SortList only matters when the map is rebuilt; once the map is filled, later calls
		// return it whatever the flag.
		if (resolves == null || resolves.size() == 0) {
			resolves = Manager.getResolveInfoMap(_context, Intent.CATEGORY_LAUNCHER, SortList);
			resolvesByKeyPkg = Manager.getResolveInfoMapByKeyPkg();
		}

		return resolves;
	}

	public void setResolves(HashMap<String, ResolveInfo> resolves) {

		this.resolves = resolves;
	}

	public ArrayList<ApplicationBean> getNoticeLaunchers() {
		// Notice launchers are read from the file named by SystemConst.FILE_NAME_NOTICE_LAUNCHER
		// and reloaded whenever the list is empty.
		if (noticeLaunchers == null || noticeLaunchers.size() < 1) {
			LaunchAdapter adapter = new LaunchAdapter(this._context);

			noticeLaunchers = adapter.load(SystemConst.FILE_NAME_NOTICE_LAUNCHER);
		}

		if (noticeLaunchers == null) {
			noticeLaunchers = new ArrayList<ApplicationBean>();
		}

		return noticeLaunchers;
	}

	public void setNoticeLaunchers(ArrayList<ApplicationBean> launchers) {

		this.noticeLaunchers = launchers;
	}

	/**
	 * getEntryData and getSelectingData return the same list; setEntryData and setSelectingData
	 * both replace it, and clearEntryDatas and clearSelectingData both empty it.
	 */
	public ArrayList<ApplicationBean> getEntryData() {

		return selectingData;
	}

	public void setEntryData(ArrayList<ApplicationBean> entrys) {

		this.selectingData = entrys;
	}

	public boolean isStartBoot() {

		return _isStartBoot;
	}

	public void setStartBoot(boolean b) {

		this._isStartBoot = b;
	}

	public int getPageMode() {

		return pageMode;
	}

	public void setPageMode(int i) {

		this.pageMode = i;
	}

	public void setSelectingData(ArrayList<ApplicationBean> beans) {
		selectingData = beans;
	}

	public ArrayList<ApplicationBean> getSelectingData() {
		return selectingData;
	}

	public void addSelectingData(ApplicationBean bean) {
		// Appends to the current list, which a setter may have replaced with null.
		selectingData.add(bean);
	}

	public void clearAlives() {

		alives.clear();
	}

	/**
	 * アプリ Beanをクリアーする
	 */
	public void clearApps() {
		if (apps != null) {
			apps.clear();
		}
	}

	/***
	 * PageNo.に対し保持されているランチャーアイテムをクリアする
	 * 
	 * @param pageNo
	 */
	public void clearLaunchers(int pageNo) {
		// Marks the page for reload by storing null instead of removing the key, then drops the
		// label-folder cache.
		if (pagelaunchers != null || pagelaunchers.size() > pageNo) {
			pagelaunchers.put(pageNo, null);
			LabelFolderActivity.ClearChache();
		}
	}

	/***
	 * アダプタに保持される、pagelauncher全ての/->非表示
	 */
	public void clearLauncherAll() {

		// Empties every page, so each later getLaunchers call reloads its page.
		pagelaunchers.clear();
		LabelFolderActivity.ClearChache();
	}

	public void clearNoticeLaunchers() {

		noticeLaunchers.clear();
	}

	public void clearEntryDatas() {

		selectingData.clear();
	}

	public void clearResolves() {

		resolves.clear();
	}

	/**
	 * ラベル選択時 選択されたアイテムを初期化する
	 */
	public void clearSelectingData() {

		selectingData.clear();
	}

	public void add(ArrayList<ApplicationBean> launchers, ApplicationBean newBean) {

		if (launchers == null) {
			launchers = new ArrayList<ApplicationBean>();
		}
		// Appends to the list passed in, usually a cached page list, and then clears the
		// label-folder cache so folders rebuild.
		launchers.add(newBean);

		LabelFolderActivity.ClearChache();
	}

	/***
	 * ApplicationBeanを削除する。
	 * 
	 * @param launchers
	 * @param deleteBean
	 */
	public ArrayList<ApplicationBean> remove(ArrayList<ApplicationBean> launchers, ApplicationBean deleteBean) {

		if (launchers == null) {
			return null;
		}

		// Removes only the first bean whose ID equals deleteBean's. Example: IDs [a, b, b] minus b
		// gives [a, b]. The label-folder cache is cleared even when nothing matched.
		int size = launchers.size();
		int removeNo = -1;
		for (int nIndex = 0; nIndex < size; nIndex++) {
			ApplicationBean bean = launchers.get(nIndex);
			if (bean.getID().equals(deleteBean.getID())) {
				removeNo = nIndex;
				break;
			}
		}

		if (removeNo > -1) {
			launchers.remove(removeNo);
		}
		LabelFolderActivity.ClearChache();

		return launchers;
	}

	public void setContacts(ArrayList<ApplicationBean> conatacts) {

		this.contacts = conatacts;
	}

	/**
	 * ラベル選択後のコンテント選択時、選択したコンテント毎ア初期化する。 例：Entry選択時、そのエントリーを表示するアダプタ毎に選択
	 * されたアイテムを初気化するとき
	 * 
	 */
	public void clearContentSelecting() {

		contentSelectingData.clear();
	}

	/***
	 * コンテント毎選択されたアイテムを取得する。
	 * 
	 * @param adaptName
	 *            アダプタ名
	 */
	public Map<String, ApplicationBean> getContentSelecting(String adaptName) {

		// Returns null for an adapter name with no saved selection.
		return contentSelectingData.get(adaptName);
	}

	/***
	 * コンテント選択時 カレント表示アダプタ毎に選択されたアイテムを保持する
	 * 
	 * @param adaptName
	 *            adapterのクラス名
	 * @param Beans
	 *            選択されたアイテム
	 */
	public void setContentSelecting(String adaptName, HashMap<String, ApplicationBean> Beans) {
		// Keyed by adapter class name; a second call for the same name replaces the earlier
		// selection.
		contentSelectingData.put(adaptName, Beans);
	}

	public HashMap<String, Map<String, ApplicationBean>> getContentSelectings() {

		return contentSelectingData;
	}

	public ArrayList<ApplicationBean> getFiles() {

		return files;
	}

	public ArrayList<ApplicationBean> getMusic() {

		return music;
	}

	public ArrayList<ApplicationBean> getShortcut() {

		return shortCut;
	}

	public ArrayList<ApplicationBean> getWidget() {

		return widget;
	}

	public ArrayList<ApplicationBean> getCliptext() {

		return clipText;
	}

	public ArrayList<ApplicationBean> getMovie() {

		return movie;
	}

	public void setFiles(ArrayList<ApplicationBean> files) {

		this.files = files;
	}

	public void setMusics(ArrayList<ApplicationBean> music) {

		this.music = music;
	}

	public void setMovie(ArrayList<ApplicationBean> movie) {

		this.movie = movie;
	}

	public void setShortCuts(ArrayList<ApplicationBean> shortcut) {

		this.shortCut = shortcut;
	}

	public void setWidgets(ArrayList<ApplicationBean> Widget) {

		this.widget = Widget;
	}

	public void setCliptexts(ArrayList<ApplicationBean> clipText) {

		this.clipText = clipText;
	}

	/***
	 * URL
	 */
	public ArrayList<ApplicationBean> getUrls() {

		return urls;
	}

	public void setUrls(ArrayList<ApplicationBean> urls) {

		this.urls = urls;
	}

	public ArrayList<ApplicationBean> getContacts() {

		return this.contacts;
	}

	public void setBean(ApplicationBean bean) {

		this._bean = bean;
	}

	public ApplicationBean getBean() {

		return this._bean;

	}

	public void ClearBean() {

		this._bean = null;
	}

	public void setAutoLabel(ArrayList<ApplicationBean> autoLabelSetting) {

		this.autoLabelSetting = autoLabelSetting;
	}

	public ArrayList<ApplicationBean> getAutoLabel() {

		// Loads only when null, so an empty loaded list stays cached.
		if (this.autoLabelSetting == null) {
			LabelAdapter adapter = new LabelAdapter(this._context);
			this.autoLabelSetting = adapter.load(SystemConst.FILE_NAME_AUTO_LABEL);
		}
		return this.autoLabelSetting;
	}

	public ApplicationBean getImageResultBean() {

		return this.imgResultBean;
	}

	public void setImageResultBean(ApplicationBean bean) {

		this.imgResultBean = bean;
	}

	public ImageView getImgLabelIcon() {

		return this._imgLabelIcon;
	}

	public void setImageLabelIcon(ImageView imgLblIcon) {

		this._imgLabelIcon = imgLblIcon;
	}

	/***
	 * 通知Tabが制限数に達した場合、一度だけアラート表示したい為フラグ。trueなら表示済み。
	 */
	public boolean isAlertNoticeLimitCount() {

		return this._isAlertNoticeLimitCount;
	}

	public void setAlertNoticeLimitCount(boolean b) {
		this._isAlertNoticeLimitCount = b;
	}

	public StringBuffer getAutoTaskCloseReport() {
		return this._autoTaskCloseReport;
	}

	public void setAutoTaskCloseReport(StringBuffer sbTaskCloseResult) {
		this._autoTaskCloseReport = sbTaskCloseResult;
	}

	public StringBuffer getAutoTaskCloseLog() {
		return this._autoTaskCloseLog;
	}

	public void setAutoTaskCloseLog(StringBuffer sbAutoTaskCloseLog) {
		this._autoTaskCloseLog = sbAutoTaskCloseLog;
	}

	public void appendTaskCloseLog(ApplicationBean target, String message) {
		// Example: message "close" for an app whose display name is "Mail" appends a line
		// separator, the timestamp, then ">close:Mail".
		this._autoTaskCloseLog.append(System.getProperty("line.separator"));
		this._autoTaskCloseLog.append(DateUtil.ToDateTimeVeryShorFormat());
		this._autoTaskCloseLog.append(">");
		this._autoTaskCloseLog.append(message);
		this._autoTaskCloseLog.append(":");
		this._autoTaskCloseLog.append(target.getDisplayName());
	}
	/**
	 * Same format without the ":" and display name.
	 */
	public void appendTaskCloseLog(String message) {
		this._autoTaskCloseLog.append(System.getProperty("line.separator"));
		this._autoTaskCloseLog.append(DateUtil.ToDateTimeVeryShorFormat());
		this._autoTaskCloseLog.append(">");
		this._autoTaskCloseLog.append(message);
		
	}

	public SwipeMenuAdapter getSwipeAdapter() {
		return _swipeAdapter;
	}

	public void setSwipeAdapter(SwipeMenuAdapter _swipeAdapter) {
		this._swipeAdapter = _swipeAdapter;
	}

	public void CleareSelectingData4LabelSetting() {

		// Clears the map in place, so any holder of the same reference sees it emptied.
		this.selectingData4LabelSetting.clear();
	}

	/**
	 * スワイプメニューを開始させる UIがrefleshしてしまった場合など
	 */
	public void restartSwipe() {

		if (_swipeAdapter != null) {
			// Restarts the swipe menu, for example after the UI has refreshed.
			_swipeAdapter.reStart();
		}
	}

	public AppWidgetManager getAppWidgetManager() {
		if (_appWidgetManager == null) {
			// Uses the application context rather than _context.
			_appWidgetManager = AppWidgetManager.getInstance(this.getApplicationContext());
		}
		return _appWidgetManager;
	}

	public AppWidgetHost getAppWidgetHost() {

		// The same fixed host id is used whenever the host is created.
		final int APPWIDGET_HOST_ID = 109;
		if (_appWidgetHost == null) {
			_appWidgetHost = new AppWidgetHost(this, APPWIDGET_HOST_ID);
		}
		return _appWidgetHost;
	}

	public void startAppWidgetListening() {
		// Creates the host on first use before starting it.
		getAppWidgetHost().startListening();
	}

	public void stopAppWidgetListening() {

		try {
			// Only stops a host that already exists, so calling this before any start does not
			// create one.
			if (_appWidgetHost != null) {
				getAppWidgetHost().stopListening();
			}
		} catch (NullPointerException e) {
		}

	}

	/***
	 * LON ;展開するラベル設定
	 * 
	 * @param labelFolder
	 */
	public void setOpenLabel(LabelFolderActivity labelFolder) {
		// Remembered so that containOpenLabelKey can compare a new request with this folder.
		this._openLblFolder = labelFolder;
	}

	/***
	 * 同じラベルフォルダを展開しようとした場合、今開いてるLabelFolderをCloseさせる。
	 * 
	 * @param labelFolder
	 */
	public boolean containOpenLabelKey(LabelFolderActivity labelFolder) {

		boolean isClose = false;
		if (this._openLblFolder != null) {
			// When both folders carry the same OpendLabelKey, the open one is closed and true
			// returned; otherwise nothing changes. The stored folder reference is kept after
			// close.
			if (this._openLblFolder.OpendLabelKey == labelFolder.OpendLabelKey) {
				this._openLblFolder.close();
				isClose = true;
			}
		}
		return isClose;
	}

	public void setOpenLabelKey(int nextLblKey, ApplicationBean returnLbl) {
		// The pair is held until getReturnLabelKey is called with a matching key.
		_toLblKey = nextLblKey;
		_returnLbl = returnLbl;
	}

	/***
	 * 遷移したラベルからの戻り先ラベルKeyを取得する。
	 * 
	 * @param nextLblKey
	 */
	public ApplicationBean getReturnLabelKey(int nextLblKey) {
		ApplicationBean rtnLbl = null;
		// Example: after setOpenLabelKey(5, L), getReturnLabelKey(5) returns L and sets _toLblKey
		// to -1, so a second call with 5 returns null; a different key returns null and keeps the
		// pending pair.
		if (nextLblKey == _toLblKey) {
			rtnLbl = _returnLbl;
			_toLblKey = -1;
		}
		return rtnLbl;
	}

	/***
	 * Labelの開きを履歴に残す
	 * 
	 * @param lblLauncher
	 * @param child
	 */
	public void setLabelHistory(ApplicationBean lblLauncher, ApplicationBean child) {
		// The history map is created on first use.
		if (this._openLabelHistory == null) {
			this._openLabelHistory = new HashMap<Integer, ApplicationBean>();
		}
		// Keyed by the child's key number, with the label launcher as value; opening the same
		// child again overwrites the entry.
		this._openLabelHistory.put(child.getKeyNum(), lblLauncher);
	}

	/***
	 * 指定Index(LabelRepositoryID)のLabelBeanを取得し、削除する。
	 * 
	 * @param index
	 */
	public ApplicationBean getLabelHistory(int index) {
		ApplicationBean lblBean = null;
		// Read once: returns the stored label and removes its entry, or null when the index is
		// absent.
		if (this._openLabelHistory != null && this._openLabelHistory.containsKey(index)) {
			lblBean = this._openLabelHistory.get(index);
			this._openLabelHistory.remove(index);
		}
		return lblBean;
	}

	public void setLabelSort(boolean isLabelSort) {
		this._isLabelSort = isLabelSort;
	}

	public boolean isLabelSort() {
		return _isLabelSort;
	}

}
