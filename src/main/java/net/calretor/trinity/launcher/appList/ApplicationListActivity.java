/*
 * Shows the applications resolved through _sync as a sortable, selectable list on top of
 * TrinityActivityBase. buildListBeanBase drops the in-memory list when a reload marker file
 * exists. When no list is held, it reads the saved copy through ApplicationListAdapter and starts
 * LoadAppListTask if that copy is empty. The task builds one bean per resolved activity in the
 * background behind a progress dialog, sorts the beans by name, saves them, stores them in _sync
 * and reloads the view. buildListBean sorts a copy of that shared list by the stored sort
 * preference, and _sortWatcherType remembers the last code seen so a changed preference triggers a
 * reload in onResume.
 */
package net.calretor.trinity.launcher.appList;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class ApplicationListActivity extends
		net.calretor.trinity.trinity.TrinityActivityBase {

	public ApplicationListActivity() {
		super(R.layout.application_list, false);
	}

	public ApplicationListActivity(int layoutMainID) {
		super(layoutMainID, true);
	}

	public ApplicationListActivity(int layoutMainID, boolean isCreateLoad) {
		super(layoutMainID, isCreateLoad);
	}


	/**
	 * "-1" matches no sort code. onCreate replaces it only when a sort preference is saved, and
	 * while none is saved isValidSort reports a change on every call anyway.
	 */
	protected String _sortWatcherType = "-1";

	static final int MENU_ID_SELECT_CLEAR = Menu.FIRST + 1;
	static final int MENU_ID_RELOAD = Menu.FIRST + 3;
	static final int MENU_ID_SELECT_ALL = Menu.FIRST + 4;
	static final int MENU_ID_DELETE = Menu.FIRST + 8;
	
	protected static final int MENU_ID_SORT = Menu.FIRST + 2;
	protected Class<PreferenceActivity> ApplicationLisPreferenceActivity;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Seeds the watcher with the saved code, so isValidSort reports a change only after the
		// preference differs from this value.
		if(_pref.contains(getString(R.string.lst_app_sort)))
			_sortWatcherType = _pref.getString(getString(R.string.lst_app_sort), "0");
	}

	/**
	 * Set after onResume loads the list and never reset here, so the first condition in onResume
	 * fires at most once per activity instance.
	 */
	protected boolean isLoad = false;
	/**
	 * isValidSort updates _sortWatcherType as a side effect. Because || short-circuits, it runs
	 * only when neither earlier condition holds, so a load triggered by those conditions leaves
	 * the watcher unchanged.
	 */
	@Override
	public void onResume() {
		// Loads on first resume once apps are available, on every resume while the app list is
		// null or empty, and when isValidSort finds a saved sort other than the one shown.
		if ((_sync.getApps(this) != null && !isLoad)
			|| (_sync.getApps() == null ||  _sync.getApps().size()< 1)
			|| isValidSort(_pref.getString(getString(R.string.lst_app_sort), ApplicationBeanComparator.APP_NAME_ASC))
				) {
			loadList();
			isLoad = true;
		}
		super.onResume();
	}
	protected void loadImage() {
				
	}
	
	@Override
	protected void loadExtras() {
		// 選択解除
		super.loadExtras();
		_sync.clearSelectingData();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, MENU_ID_SORT, 0, R.string.sort).setIcon(
				android.R.drawable.ic_menu_sort_alphabetically);
		menu.add(0, MENU_ID_RELOAD, 0, R.string.reload).setIcon(
				android.R.drawable.ic_menu_rotate);
		menu.add(0, MENU_ID_SELECT_ALL, 0, R.string.select_all).setIcon(
				android.R.drawable.ic_menu_set_as);
		menu.add(0, MENU_ID_SELECT_CLEAR, 0, R.string.select_all_clear)
				.setIcon(android.R.drawable.ic_menu_revert);
		menu.add(0, MENU_ID_SETTING, 0, R.string.menu_setting).setIcon(
				android.R.drawable.ic_menu_preferences);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ID_SORT:
			super.showSortDialog(false, SORT_TYPE_APP);
			break;
		case MENU_ID_DELETE:
			crearCashe();
			break;

		case MENU_ID_SELECT_ALL: {
			// 全選択
			_adapterManager.getCurrentAdapter().selectAll();
			// The adapter's selection changed, so the list is redrawn to refresh the row check
			// marks.
			reDrawList();
			break;
		}

		case MENU_ID_SELECT_CLEAR: {
			// 選択解除
			_adapterManager.getCurrentAdapter().clearSelectingBeans();
			reDrawList();
			break;
		}
		
		case MENU_ID_RELOAD:
			// reloadList runs only if the user confirms the dialog; dismissing it leaves the list
			// as it is.
			Dialog.showConfirm(this, R.string.menu_reload, android.R.drawable.ic_dialog_info, R.string.reload_msg, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					reloadList();
				}
			});
			break;

		case MENU_ID_SETTING: {
			// 設定画面を開く
			Intent i = new Intent(this, ApplicationLisPreferenceActivity.class);
			startActivity(i);
			break;
		}
		}
		return true;
	}

	@Override
	protected CharSequence[] buildContextMessage(ApplicationBean bean) {
		// onContextClick maps these entries by position: index 0 toggles the row's check and index
		// 1 starts the bean's action.
		return getResources().getStringArray(R.array.context_content_msg);
	}

	@Override
	protected void onContextClick(View view, Context context, int which,
			ApplicationBean clickBean, CharSequence msg, CharSequence[] params) {
		// params is the array from buildContextMessage. Each entry whose text equals msg runs the
		// action for its index, and entries past index 1 do nothing.
		String[] result = (String[]) params;
		for (int i = 0; i < result.length; i++) {
			String temp = result[i];
			if (temp.equals(msg)) {
				if(i == 0){
					super.rowItemCheckedChange(view);
				}else if(i == 1){
					super.startAction(clickBean);
				}
			}
		}
	}

	protected void onListClickAction(View view, TrinityAdapterBase mAdapter,
			ApplicationBean bean, int identify) {

	}

	@Override
	protected String getDefaultClickActionID() {
		return getString(R.string.lst_default_click_action_content);
	}

	@Override
	protected String getDefaultLongClickActionID() {
		return getString(R.string.lst_default_long_click_action_content);
	}

	@Override
	protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem page) {
		// ArrayList.clone is shallow, so sorting reorders only this copy while the beans,
		// including their checked flags, stay shared with _sync.
		ArrayList<ApplicationBean> newClone = (ArrayList<ApplicationBean>)_sync.getApps(this).clone();
		Collections.sort(newClone, new ApplicationBeanComparator(_pref.getString(getString(R.string.lst_app_sort), ApplicationBeanComparator.APP_NAME_ASC)));
		
		return newClone;
	}
	
	@Override
	protected ArrayList<ApplicationBean> buildListBeanBase(PageAdapterItem page) {
		// 再読み込み要求ファイルがあればアプリ一覧を破棄
		try {
			// openFileInput throws FileNotFoundException when the marker is absent, which is
			// caught below and keeps the cached list. When the marker is present it is deleted
			// before the apps are cleared, so one marker causes one reload.
			FileInputStream marker = this.openFileInput(SystemConst.FILE_NAME_RELOAD_CACHE_APP);
			if(marker != null) {
				this.deleteFile(SystemConst.FILE_NAME_RELOAD_CACHE_APP);
				_sync.clearApps();
				marker.close();
			}
		} catch(FileNotFoundException ignore) {
		} catch(IOException ignore) {}
		
		// アプリキャッシュ読み込み
		ArrayList<ApplicationBean> beans  = new ArrayList<ApplicationBean>();
		
		// Applies only when _sync holds no apps. If the saved copy is also empty, the background
		// task is started and an empty list is returned, and the task's onPostExecute fills _sync
		// and calls loadList later.
		if ((_sync.getApps() == null ||  _sync.getApps().size()< 1)
				) {
			ApplicationListAdapter mAdapter = new ApplicationListAdapter(this);
			beans = mAdapter.load();
			if(beans == null || beans.size() < 1) {
				loadList = new LoadAppListTask(this);
				// The task is kept in loadList so that onDestroy can cancel it.
				loadList.execute((Void[]) null);
				return beans;
			}
		}
		return super.buildListBeanBase(page);
	}
	
	public void initialLoad(TrinityActivityBase activity) {
		// In initialization mode the finished task calls initiAsyncResult on the given activity
		// instead of redrawing this list.
		loadList = new LoadAppListTask(activity, true);
		loadList.execute((Void[]) null);
	}
	
	// 終了時に読み込み中の場合キャンセル
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled AsyncTask calls onCancelled instead of onPostExecute, so the progress dialog
		// is dismissed there and no result is saved.
		if(loadList != null)
			loadList.cancel(true);
	}

	public class LoadAppListTask extends AsyncTask<Void, Integer, ArrayList<ApplicationBean>> {
		ProgressDialog _dlgProgress =  null;
		TrinityActivityBase _activity =  null;
		public ArrayList<ApplicationBean> loadBeans =  null;
		ListView _lstView=  null;
		boolean isInitialize=  false;
		
		public LoadAppListTask(TrinityActivityBase activity) {
			super();
			_activity =  activity;
		}

		public LoadAppListTask(TrinityActivityBase activity, boolean isInitialize) {
			this(activity);
			this.isInitialize=  isInitialize;
		}

		@Override
		protected void onPreExecute() {
			// Recreated on each execution and filled only in doInBackground.
			loadBeans =  new ArrayList<ApplicationBean>();
			_dlgProgress =  new ProgressDialog(_activity);
			// The user cannot dismiss the dialog while the list loads; only onPostExecute or
			// onCancelled closes it.
			_dlgProgress.setCancelable(false);
			
			_dlgProgress.setTitle(_activity.getString(R.string.loading_title_app));
			_dlgProgress.setMessage(String.format(_activity.getString(R.string.loading_msg_app), ""));
			_dlgProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			// The maximum is the number of resolved activities, and doInBackground publishes one
			// step per entry of the same map, so the bar reaches its maximum when the last bean is
			// built.
			_dlgProgress.setMax(getResolves(_activity).size());
			_dlgProgress.setIndeterminate(false);
			_dlgProgress.show();
		}

		protected ArrayList<ApplicationBean> doInBackground(Void... v) {
			int loadCnt=  0;
			PackageManager pm=  _activity.getPackageManager();
			// HashMap iteration order is arbitrary, which is why the beans are sorted by name
			// before returning.
			HashMap<String, ResolveInfo> appList=  getResolves();
			for (ResolveInfo info : appList.values()) {
				ApplicationBean bean=  new ApplicationBean();
				bean.setDisplayName(info.loadLabel(pm).toString());
				bean.setPkgName(info.activityInfo.packageName);
				bean.setClassName(info.activityInfo.name);
				bean.setImageResource(info.activityInfo.getIconResource());

				File srcDic=  new File(info.activityInfo.applicationInfo.publicSourceDir);
				// The install date is the last-modified time of the package's public source file.
				// File.lastModified returns 0 when the file cannot be read, so such apps sort as
				// the oldest.
				bean.setInstallDate(srcDic.lastModified());
				bean.setType(ApplicationBean.TYPE_APPLICATION);

				

				// The UI thread reads this field in onProgressUpdate, so the message can show a
				// name later than the published count.
				_loadingName =  bean.getDisplayName();

				loadBeans.add(bean);

				loadCnt++ ;
				// After the third bean, for example, progress is set to 3.
				publishProgress(loadCnt);
			}

			// Always sorted by name here. buildListBean later sorts a copy by the stored
			// preference.
			Collections.sort(loadBeans, new ApplicationBeanComparator(ApplicationBeanComparator.APP_NAME_ASC));
			return loadBeans;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			_dlgProgress.setProgress(progress[0]);
			_dlgProgress.setMessage(String.format(_activity.getString(R.string.loading_msg_app), _loadingName));
		}

		protected void onPostExecute(ArrayList<ApplicationBean> result) {
			if(!isInitialize) {
				asyncResult(result);
			} else {
				initiAsyncResult(result, _activity);
			}

			_dlgProgress.dismiss();
		}

		@Override
		protected void onCancelled() {
			if (_dlgProgress != null && _dlgProgress.isShowing())
				_dlgProgress.dismiss();
			super.onCancelled();
		}

		private String _loadingName =  "";

		private HashMap<String, ResolveInfo> getResolves() {
			return getResolves(_activity);
		}

		private HashMap<String, ResolveInfo> getResolves(Context context) {
			// _sync is the outer activity's field, so creating it here sets it for the whole
			// activity, not just the task.
			if(_sync==null)
				_sync =  new TrinitySync(context);
			return _sync.getResolves();
		}
	}
	
	LoadAppListTask loadList =  null;
	private boolean oneTimeFlag =  true;

	/**
	 * Returns true when no sort preference is saved or sortType differs from the watcher, and
	 * stores sortType on true. For example, with the watcher at "0" and the preference at "3", it
	 * returns true and the watcher becomes "3", and the next call with "3" returns false.
	 */
	protected boolean isValidSort(String sortType) {
		boolean isSort=  false;
		if(!_pref.contains(getString(R.string.lst_app_sort))) {
			isSort=  true;
		} else {
			if(!_sortWatcherType.equals(sortType)) {
				isSort=  true;
			}
		}
		
		if(isSort) {
			_sortWatcherType =  sortType;
			return true;
		}
		return false;
	}

	/**
	 * Saves the beans to file and stores them in _sync before loadList, so the rebuilt list reads
	 * the new data.
	 */
	protected void asyncResult(ArrayList<ApplicationBean> beans) {
		ApplicationListAdapter mAdapter=  new ApplicationListAdapter(getBaseContext());
		mAdapter.save(beans);

		_sync.setApps(beans);

		loadList();
		loadImage();
	}

	protected void initiAsyncResult(ArrayList<ApplicationBean> beans, TrinityActivityBase activity) {
		ApplicationListAdapter mAdapter=  new ApplicationListAdapter(activity);
		mAdapter.save(beans);

		activity._sync.setApps(beans);

		// commit writes the flag synchronously, before restartBootService is called on the same
		// activity.
		SharedPreferences.Editor e =  activity._pref.edit();
		e.putBoolean(activity.getString(R.string.cb_install_cache_setting), true);
		e.commit();

		activity.restartBootService();	
	}

	/**
	 * Removes from beans, in place, each app whose ID equals a bean on any page launcher. It
	 * iterates a clone so that removing from beans does not break the loop, and returns early when
	 * there are no launchers or no beans.
	 */
	private void dispachLaunchData(ArrayList<ApplicationBean> beans) {
		if (_sync.getPageLaunchers() == null
				|| _sync.getPageLaunchers().size() == 0 || beans == null
				|| beans.size() < 1) {
			return;
		}
		for (ArrayList<ApplicationBean> launcher : _sync.getPageLaunchers()
				.values()) {
			ArrayList<ApplicationBean> remove = (ArrayList<ApplicationBean>) beans
					.clone();

			for (ApplicationBean launch : launcher) {
				for (ApplicationBean app : remove) {
					if (launch.getID().equals(app.getID())) {
						beans.remove(app);
						break;
					}
				}
			}
		}
	}

	@Override
	protected void bindListener() {
	}

	@Override
	protected void crearCashe() {
		// Without a current adapter nothing is cleared, including the in-memory list.
		if (_adapterManager.getCurrentAdapter() == null)
			return;
		// Clears the saved file, the app list and the resolves together, so the next list build
		// has neither an in-memory nor a saved copy to reuse.
		_adapterManager.getCurrentAdapter().removeFile(SystemConst.FILE_NAME_APP);
		_sync.clearApps();
		_sync.clearResolves();
	}

	@Override
	protected TrinityAdapterBase initializeAdapter(int pageIndex,
			ArrayList<ApplicationBean> beans) {
		// Copies the old adapter's selected beans before it is replaced, so the selection survives
		// a rebuild.
		ArrayList<ApplicationBean> selecting=  null;
		if (_adapterManager.getCurrentAdapter() != null && _adapterManager.getCurrentAdapter().getSelectingBeans() != null) {
			selecting=  new ArrayList<ApplicationBean>();
			TrinityAdapterBase adapter=  _adapterManager.getCurrentAdapter();
			for(ApplicationBean bean : adapter.getSelectingBeans().values()) {
				selecting.add(bean);		
			}
		}
		
		TrinityAdapterBase adapter=  new ApplicationListAdapter(this, R.layout.application_list_row, beans,_sync);
		if(selecting != null) {
			adapter.setSelectingBeans(selecting);
			restoreSelecting(selecting);
		}
		return adapter;
	};
	
	protected void restoreSelecting(ArrayList<ApplicationBean> selecting) {
		// Each selected bean checks the first row with the same ID. With 5 selected and 200 rows
		// this is at most 1000 ID comparisons, and IDs with no row are ignored.
		ArrayList<ApplicationBean> listData=  this.getCurrentListData();
		if (listData != null) {
			for(int i= 0, size=selecting.size(); i< size; i++) {
				ApplicationBean selectBean=  selecting.get(i);
				for(int j= 0, sizeA=listData.size(); j< sizeA; j++) {
					ApplicationBean srcBean=  listData.get(j);
					if(selectBean.getID().equals(srcBean.getID())) {
						srcBean.setChecked(true);
						break;
					}
				}
			}
		}
	};

	@Override
	protected int getDefaultClickActionValue() {
		// Default click action value is 1, and the default long-click value below is 0.
		return 1;
	}

	@Override
	protected int getDefaultLongClickActionValue() {
		return 0;
	}

	
	/**
	 * Fills in missing icons by loading each app's icon resource from its own package context,
	 * then redraws the list once at the end.
	 */
	protected class LoadAppIconTask extends AsyncTask<Void, Void, Void> {

		ImageView _iconView=  null;
		HashMap<String, ResolveInfo> _infoes=  null;
		View _resultView=  null;
		public LoadAppIconTask() {
			super();

		}

		@Override
		protected void onPreExecute() {
			((Activity) getBaseContext()).setProgressBarIndeterminateVisibility(true);
		}

		protected Void doInBackground(Void... v) {
			int size=  _adapterManager.getCurrentAdapter().getCount();
			TrinityAdapterBase adapter=  _adapterManager.getCurrentAdapter();
			for(int i=0; i<size; i++) {
				final ApplicationBean bean=  adapter.getListData().get(i);
				
				if(bean.getImage() == null) {
					Context c;
					try {
						// A resource ID of 0 means no icon and is skipped. Any exception is
						// printed and the loop continues, so one failing package does not stop the
						// others.
						c=  createPackageContext(bean.getPkgName(), Context.CONTEXT_RESTRICTED);
						int resId=  bean.getImageResource();
						if(resId != 0) {
							Drawable drawable =  c.getResources().getDrawable(resId);
							bean.setImage(drawable);
						}
						publishProgress();	
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			
		}

		@Override
		protected void onPostExecute(Void v) {
			reDrawList();
		}

	}
}
