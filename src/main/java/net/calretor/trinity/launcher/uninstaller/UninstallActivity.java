/*
 * Lists installed apps with their code, data and cache sizes, lets the user tick several, and
 * uninstalls them one after another through the system delete screen. buildListBean copies the app
 * list, asks the package manager for each package's sizes by reflection, waits until every lookup
 * has counted in, and then sorts by the saved uninstall sort preference. The OK button passes the
 * ticked beans to UninstallAll, which opens the first delete screen. Each result in
 * onActivityResult takes the handled bean off _selectUninstalleBeanList and opens the next, and
 * finishActivity runs once the queue is empty. The title shows internal and SD free and total
 * space, plus the size of the current selection.
 */
package net.calretor.trinity.launcher.uninstaller;

import android.content.Context;
import android.content.Intent;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.RemoteException;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.calretor.android.framework.system.Manager;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationBeanComparator;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class UninstallActivity extends ApplicationListActivity {

	/**
	 * One request code is used by every delete intent and by the app-details screen opened from
	 * the context menu, so onActivityResult treats both as one step of the uninstall chain.
	 */
	static final int REQUEST_UNINSTALL_ALL = 23122322;

	/**
	 * readSize counts beans whose size lookup has finished, failed or was skipped; isReadSize turns
	 * true once it reaches the list size. Size callbacks may come on several threads at once.
	 */
	final AtomicInteger readSize = new AtomicInteger();
	volatile boolean isReadSize = false;

	public UninstallActivity() {
		super(R.layout.uninstaller_list, false);
	}

	/**
	 * Read from preferences on each OK click; when true, onActivityResult skips the label and
	 * saved-list cleanup, and finishActivity skips clearing the reload caches.
	 */
	private boolean _isAutoUpdateCache = false;
	/**
	 * Queue of beans still to uninstall; the first non-null entry is the one whose delete screen
	 * is open, and onActivityResult removes it before starting the next.
	 */
	private ArrayList<ApplicationBean> _selectUninstalleBeanList = null;

	@Override
	protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem) {

		ArrayList<ApplicationBean> apps = _sync.getApps(this);
		// clone copies only the list, so sorting leaves the synced list's order alone, while the
		// size setters write to the same bean objects.
		ArrayList<ApplicationBean> appsCopy = (ArrayList<ApplicationBean>) apps.clone();
		Method getPackageSizeInfo = null;
		final int size = appsCopy.size();
		try {
			// If the lookup fails, getPackageSizeInfo stays null and every bean is counted as read
			// with its sizes left unchanged.
			getPackageSizeInfo = _pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);

		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}
		// Reset on each build so that counts left over from a previous build cannot end this wait
		// early.
		readSize.set(0);
		isReadSize = false;
		for (int index = 0; index < size; index++) {

			final ApplicationBean bean = appsCopy.get(index);

			try {
				if (getPackageSizeInfo == null) {
					readSize.incrementAndGet();
					continue;
				}
				// invoke may return before the sizes arrive; the stub, at once or later, stores the
				// three sizes on the bean and increments readSize.
				getPackageSizeInfo.invoke(_pm, bean.getPkgName(), new IPackageStatsObserver.Stub() {
					@Override
					public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {

						long appSize = pStats.codeSize;
						bean.setAppSize(appSize);
						long dataSize = pStats.dataSize;
						bean.setDataSize(dataSize);
						long cacheSize = pStats.cacheSize;
						bean.setCacheSize(cacheSize);
						// With 3 apps, whichever callback makes the third increment sees 3 >= 3
						// and sets the flag.
						if (readSize.incrementAndGet() >= size) {
							isReadSize = true;
						}
					}
				});
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				readSize.incrementAndGet();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				readSize.incrementAndGet();
			} catch (InvocationTargetException e) {
				// the lookup failed for this package (no sizes given); it counts as read
				e.printStackTrace();
				readSize.incrementAndGet();
			}

		}
		// nothing left to wait for when no callbacks are pending
		if (readSize.get() >= size) {
			isReadSize = true;
		}
		// wait until every size callback has arrived
		for (;;) {
			try {
				// Polls every 500 ms with no time limit; the loop ends only when isReadSize is
				// set. An interrupt is logged and polling goes on.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
				continue;
			}
			if (isReadSize)
				break;
		}

		if (_pref == null) {
			loadPreference();
		}
		// Both preferences are stored integers, defaulting to 0, and are turned into a comparator
		// key by getSortType.
		final int sortIndex = _pref.getInt(getString(R.string.lst_uninstall_sort), 0);
		final int sortDesc = _pref.getInt(getString(R.string.lst_uninstall_sort_desc), 0);
		// The same SORT_TYPE_UNINSTALLER is passed to showSortDialog in this class; keep them in step.
		final String sortType = getSortType(sortIndex, sortDesc, SORT_TYPE_UNINSTALLER);

		Collections.sort(appsCopy, new ApplicationBeanComparator(sortType));
		return appsCopy;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// MENU_ID_SORT opens the dialog without saving; any other item goes to super. The item is
		// always reported as handled.
		switch (item.getItemId()) {
		case MENU_ID_SORT:
			super.showSortDialog(false, SORT_TYPE_UNINSTALLER);
			break;
		default:
			super.onOptionsItemSelected(item);
			break;
		}
		return true;
	}

	@Override
	protected void showSortDialog(boolean isSave, int sortType) {
		super.showSortDialog(isSave, sortType);
	}

	@Override
	public void onResume() {
		// The isLoad guard loads the list only on the first resume, not each time the user comes
		// back from a delete screen.
		if (!isLoad) {
			loadList();
			isLoad = true;
		}

		super.onResume();
		// サイズ情報更新
		loadTitleMsg();
	}

	/**
	 * Passes the formatted size of the ticked apps, while loadTitleMsg passes an empty string,
	 * which leaves the title ending in a space.
	 */
	private void loadTitleMsgSelected(final String removeSizeChar) {
		loadTitleMsgFullInfo(removeSizeChar);
	}

	public void loadTitleMsg() {
		final String removeSizeChar = "";
		loadTitleMsgFullInfo(removeSizeChar);
	}

	private void loadTitleMsgFullInfo(final String removeSizeChar) {
		// Manager.getFreeSize's list is read by index as total internal, free internal, total SD
		// and free SD. The format arguments reorder these so free comes before total.
		final String titleFormat = "In:%s(%s) SD:%s(%s) %s";

		final ArrayList<String> sizeInfo = Manager.getFreeSize();
		final String totalIn = sizeInfo.get(0);
		final String freeIn = sizeInfo.get(1);
		final String totalSd = sizeInfo.get(2);
		final String freeSd = sizeInfo.get(3);

		final String title = String.format(titleFormat, freeIn, totalIn, freeSd, totalSd, removeSizeChar);
		setTitle(title);
		removeSizeChar.equals("");
	}

	@Override
	protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> beans) {
		return new UninstallAdapter(this, R.layout.uninstaller_list_row, beans, _sync);
	}

	@Override
	protected void bindListener() {
		findViewById(R.id.btnSort).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSortDialog(false, SORT_TYPE_UNINSTALLER);
			}

		});
		final Button btnOk = (Button) findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Does nothing when no row is ticked.
				if (_adapterManager.getCurrentAdapter().getSelectingBeans() == null || _adapterManager.getCurrentAdapter().getSelectingBeans().size() < 1) {
					return;
				}
				_isAutoUpdateCache = _pref.getBoolean(getString(R.string.cb_install_cache_setting), false);
				final ArrayList<ApplicationBean> uninstallBeans = new ArrayList<ApplicationBean>();
				// The order follows the HashMap's values, so apps are uninstalled in no fixed
				// relation to their order on screen.
				for (ApplicationBean bean : _adapterManager.getCurrentAdapter().getSelectingBeans().values()) {
					uninstallBeans.add(bean);
				}
				UninstallAll(uninstallBeans);
			}
		});

		final Button btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}

	boolean _isUninstall = false;
	/**
	 * The saved app list is loaded on the first removal, edited across the whole chain, and
	 * written back once in finishActivity.
	 */
	ArrayList<ApplicationBean> _fileApplist = null;

	public void UninstallAll(ArrayList<ApplicationBean> uninstallBeans) {
		if (uninstallBeans == null || uninstallBeans.size() < 1) {
			return;
		}
		_selectUninstalleBeanList = uninstallBeans;

		// Only the first package is started here; each later one is started from onActivityResult.
		final String pkgName = _selectUninstalleBeanList.get(0).getPkgName();

		_isUninstall = true;
		final Uri uri = Uri.fromParts("package", pkgName, null);
		final Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		startActivityForResult(intent, REQUEST_UNINSTALL_ALL);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ApplicationBean uninstallBean = null;
		// resultCode is not checked, so the chain moves on whether the user confirmed or
		// cancelled. Whether the package is really gone is checked with isInstalledPackage
		// instead.
		if (requestCode == REQUEST_UNINSTALL_ALL && (_selectUninstalleBeanList != null && _selectUninstalleBeanList.size() > 0)) {
			final int size = _selectUninstalleBeanList.size();
			for (int index = 0; index < size; index++) {
				if (_selectUninstalleBeanList.get(index) != null) {
					uninstallBean = _selectUninstalleBeanList.get(index);
					break;
				}

			}

			if (uninstallBean == null) {
				finishActivity();
				return;
			}

			final String pkgName = uninstallBean.getPkgName();
			final ApplicationBean bean = uninstallBean;
			// The queue shrinks by one per result; remove(Object) drops the first equal element.
			_selectUninstalleBeanList.remove(bean);

			if (!_isAutoUpdateCache) {
				// Labels and the saved-list entry are removed only for a package that is no longer
				// installed, so a cancelled delete leaves them in place.
				if (!Manager.isInstalledPackage(this, pkgName)) {
					final LabelAdapter adapter = new LabelAdapter(this);
					adapter.deleteLabelItemAll(bean);

					if (_fileApplist == null) {
						_fileApplist = this._adapterManager.getCurrentAdapter().load(SystemConst.FILE_NAME_APP);
					}
					_adapterManager.getCurrentAdapter().removeBean(_fileApplist, bean);
				}
			}
			if (_selectUninstalleBeanList != null | _selectUninstalleBeanList.size() > 0) {

				// Picks the next head of the queue; when none is left, finishActivity ends the
				// chain.
				uninstallBean = null;
				final int remainSize = _selectUninstalleBeanList.size();
				for (int index = 0; index < remainSize; index++) {
					if (_selectUninstalleBeanList.get(index) != null) {
						uninstallBean = _selectUninstalleBeanList.get(index);
						break;
					}

				}

				if (uninstallBean == null) {
					finishActivity();
					return;
				}

				final Uri uri = Uri.fromParts("package", uninstallBean.getPkgName(), null);
				final Intent intent = new Intent(Intent.ACTION_DELETE, uri);
				startActivityForResult(intent, REQUEST_UNINSTALL_ALL);
			}

		}
	}

	/**
	 * Saves empty lists over the three reload-cache files and writes back the edited app list. It
	 * then sets RESULT_OK and reloads the list.
	 */
	private void finishActivity() {
		if (!_isAutoUpdateCache) {
			final ApplicationListAdapter appAdapter = new ApplicationListAdapter(this);

			appAdapter.save(SystemConst.FILE_NAME_RELOAD_CACHE_APP, new ArrayList<ApplicationBean>(), false);
			appAdapter.save(SystemConst.FILE_NAME_RELOAD_CACHE_RESOLVE, new ArrayList<ApplicationBean>(), false);
			appAdapter.save(SystemConst.FILE_NAME_RELOAD_CACHE_LAUNCHER, new ArrayList<ApplicationBean>(), false);
			if (_fileApplist != null) {
				this._adapterManager.getCurrentAdapter().save(SystemConst.FILE_NAME_APP, _fileApplist, false);
			}

		}

		setResult(RESULT_OK);

		super.loadList();
	}

	@Override
	protected void onListClickActionBase(View view, TrinityAdapterBase adapter, ApplicationBean bean, String messageResID, int positionType) {
		// After super updates the selection, the getAppTotalSize of every ticked bean is summed
		// for the title. For example, 1048576 + 524288 = 1572864 bytes shows as "1.5M".
		super.onListClickActionBase(view, adapter, bean, messageResID, positionType);

		// 合計サイズ計算
		long deleteSize = 0;

		final HashMap<String, ApplicationBean> selectList = adapter.getSelectingBeans();
		if (selectList != null) {
			for (ApplicationBean removeBean : selectList.values()) {
				deleteSize += removeBean.getAppTotalSize();
			}
		}
		String removeSizeChar = UninstallAdapter.ConvertFileSize(deleteSize);
		this.loadTitleMsgSelected(removeSizeChar);

		// The left icon is set again after the title changes.
		getWindow().setFeatureDrawable(Window.FEATURE_LEFT_ICON, getResources().getDrawable(R.drawable.skyfish));
	}

	@Override
	protected void onContextClick(View view, Context context, int id, ApplicationBean bean, CharSequence item, CharSequence[] copyItems) {

		// Relies on copyItems being the String array from buildContextMessage. The choice is
		// matched by text: index 0 queues the bean and opens its details with
		// REQUEST_UNINSTALL_ALL so that onActivityResult handles the return, 1 opens the store
		// page and 2 launches the app.
		final String[] resMsgs = (String[]) copyItems;
		for (int i = 0; i < resMsgs.length; i++) {
			final String resMsg = resMsgs[i];
			if (resMsg.equals(item)) {
				if (i == 0) {
					if (_selectUninstalleBeanList == null) {
						_selectUninstalleBeanList = new ArrayList<ApplicationBean>();
					}
					_selectUninstalleBeanList.add(bean);
					bean.showAppDetails(this, REQUEST_UNINSTALL_ALL);

				} else if (i == 1) {
					bean.showMarkt(this);
				} else if (i == 2) {
					// 起動
					super.startAction(bean);

				}

			}

		}

	}

	@Override
	protected CharSequence[] buildContextMessage(ApplicationBean bean) {
		// Every bean gets the same menu entries.
		return getResources().getStringArray(R.array.context_uninstaller_msg);
	}

}
