/*
 * Handles package install and uninstall broadcasts for the launcher. On an install it builds an
 * ApplicationBean from the package's main activity, then files it under the auto-label, opens the
 * label picker, or does neither, and may add it to the cached app list. On an uninstall it strips
 * the package from the cached app, label, alive and notice-launcher lists. After either, it
 * empties the in-memory caches in TrinitySync, writes empty reload-cache files and restarts swipe.
 * Two preferences drive this: the cache-reload checkbox and the install-label list, where "0"
 * means no labeling, "1" auto-label and "2" ask the user.
 */
package net.calretor.bootloader.receiverAction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.calretor.bootloader.EnmReceiverType;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationBeanComparator;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.trinity.TrinitySync;

public class PackageMnageAction extends ReceiverActionBase {
	public PackageMnageAction(Context context, TrinitySync sync) {
		super(context, sync);
	}

	@Override
	public void action(Context context, Intent intent) {
		try {
			if (enableAction()) {
				// Package broadcasts carry the package as a package: URI; without it there is
				// nothing to look up.
				if (intent.getData() == null) {
					return;
				}

				// replace package check.
				boolean isReplacing = intent.getBooleanExtra(
						Intent.EXTRA_REPLACING, false);
				// An update sends a removed and an added broadcast with EXTRA_REPLACING set; both
				// are ignored, so an updated app is neither relabeled nor dropped from the caches.
				if (isReplacing) {
					return;
				}

				SharedPreferences pref = PreferenceManager
						.getDefaultSharedPreferences(_context);
				ApplicationBean bean = getApplicationBean(context, intent
						.getData());

				boolean isCacheReload = pref.getBoolean(_context
						.getString(R.string.cb_install_cache_setting), false);
				String setLabelSetting = pref.getString(_context
						.getString(R.string.lst_install_label_setting), "1");

				// A null action throws here and is swallowed by the outer catch, as is any failure
				// below, which also skips the later steps such as the cache reload.
				if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
					if (!setLabelSetting.equals("0")) {
						setLabel(context, bean);
					}

					if (isCacheReload) {
						addApplist(context, bean);
					}
				} else if (intent.getAction().equals(
						Intent.ACTION_PACKAGE_REMOVED)) {
					if (isCacheReload) {
						removeCache(context, bean);
					}
				}

				// reload data
				if (isCacheReload || !setLabelSetting.equals("0")) {
					_sync.clearApps();
					_sync.clearResolves();
					_sync.clearLauncherAll();

					// Reload on next page.
					ApplicationListAdapter appAdapter = new ApplicationListAdapter(
							context);
					// Empty lists go to the three reload-cache files, matching the cleared
					// TrinitySync caches, before the swipe restart.
					appAdapter.save(SystemConst.FILE_NAME_RELOAD_CACHE_APP,
							new ArrayList<ApplicationBean>(), false);

					appAdapter.save(SystemConst.FILE_NAME_RELOAD_CACHE_RESOLVE,
							new ArrayList<ApplicationBean>(), false);

					appAdapter.save(SystemConst.FILE_NAME_RELOAD_CACHE_LAUNCHER,
							new ArrayList<ApplicationBean>(), false);

					_sync.restartSwipe();
				}
			}
		} catch (Exception e) {
			// Nothing OK to do.
		}
	}

	/**
	 * Order: main app list, every label holding the package, alive list, then the notice-launcher
	 * list, whose result is also pushed to TrinitySync.
	 */
	private void removeCache(Context context, ApplicationBean bean) {
		removeApplist(context, bean);
		removeLaunchlist(context, bean);
		removeAliveList(context, bean);
		removeNoticeLaunchList(context, bean);
	}

	private void removeNoticeLaunchList(Context context, ApplicationBean bean) {
		ApplicationListAdapter appAdapter = new ApplicationListAdapter(context);
		ArrayList<ApplicationBean> appList = appAdapter
				.load(SystemConst.FILE_NAME_NOTICE_LAUNCHER);
		ArrayList<ApplicationBean> result = appAdapter.removeBean(appList, bean);

		appAdapter.save(SystemConst.FILE_NAME_NOTICE_LAUNCHER, result, false);
		_sync.setNoticeLaunchers(result);
	}

	private void removeAliveList(Context context, ApplicationBean bean) {
		ApplicationListAdapter appAdapter = new ApplicationListAdapter(context);
		ArrayList<ApplicationBean> appList = appAdapter.load(SystemConst.FILE_NAME_ALIVE);
		ArrayList<ApplicationBean> result = appAdapter.removeBean(appList, bean);

		appAdapter.save(SystemConst.FILE_NAME_ALIVE, result, false);
	}

	private void removeLaunchlist(Context context, ApplicationBean bean) {
		LabelAdapter adapter = new LabelAdapter(context);
		adapter.deleteLabelItemAll(bean);
	}

	private void removeApplist(Context context, ApplicationBean bean) {
		ApplicationListAdapter appAdapter = new ApplicationListAdapter(context);
		ArrayList<ApplicationBean> appList = appAdapter.load();
		ArrayList<ApplicationBean> result = appAdapter.removeBean(appList, bean);

		appAdapter.save(result);
	}

	private void addApplist(Context context, ApplicationBean bean) {
		ApplicationListAdapter appAdapter = new ApplicationListAdapter(context);
		ArrayList<ApplicationBean> appList = appAdapter.load();
		// The insert position does not matter, since the list is re-sorted by application name
		// ascending before saving.
		appList.add(0, bean);
		Collections.sort(appList,
				new ApplicationBeanComparator(ApplicationBeanComparator.APP_NAME_ASC));

		appAdapter.save(appList);
	}

	private void setLabel(Context context, ApplicationBean bean) {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context);
		String labelSettingType = pref.getString(context
				.getString(R.string.lst_install_label_setting), "1");
		// Re-reads the caller's preference; the caller already excluded "0", and values other than
		// "1" and "2" do nothing.
		if (labelSettingType.equals("1")) {
			autoLabelSet(context, bean);
		} else if (labelSettingType.equals("2")) {
			showLabelSetting(context, bean);
		}
	}

	private void autoLabelSet(Context context, ApplicationBean bean) {
		TrinitySync sync = new TrinitySync(context);
		LabelAdapter adapter = new LabelAdapter(context, sync);
		ArrayList<ApplicationBean> beans = adapter.load(SystemConst.FILE_NAME_AUTO_LABEL);
		// The first entry of the auto-label file names the target label; with no entry there is
		// nothing to label into.
		if ((beans == null) || (beans.size() < 1)) {
			return;
		}

		ApplicationBean labelInfo = beans.get(0);
		// The bean is appended to the label's own list file (started empty if missing), its icon
		// saved under the label's key number, and the list pushed to a fresh TrinitySync at the
		// label's index.
		ArrayList<ApplicationBean> labelData = adapter.load(labelInfo.getBeanFilename());
		if (labelData == null) {
			labelData = new ArrayList<ApplicationBean>();
		}
		labelData.add(bean);
		adapter.saveImage(labelInfo.getKeyNum(), bean);
		adapter.save(labelInfo.getBeanFilename(), labelData);
		sync.setLaunchers(labelInfo.getIndex(), labelData);
	}

	private void showLabelSetting(Context context, ApplicationBean bean) {
		try {
			Intent intent = new Intent(context, LabelListActivity.class);
			// NEW_TASK is required because the receiver context is not an activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, bean);
			// The cast holds because setImage gives every icon as a BitmapDrawable.
			if (bean.getImage() != null) {
				intent.putExtra("icon", ((BitmapDrawable) bean.getImage())
						.getBitmap());
			}

			// Launch failures are swallowed, leaving the app unlabeled.
			context.startActivity(intent);
		} catch (Exception e) {
			// Nothing OK to do.
		}
	}

	private ApplicationBean getApplicationBean(Context context, Uri data) {
		ApplicationBean bean = null;
		if (data == null) {
			return null;
		}

		// For a URI such as package:com.example.app this yields com.example.app.
		String pkgName = data.getSchemeSpecificPart();
		List<ResolveInfo> listResult = null;
		PackageManager manager = context.getApplicationContext()
				.getPackageManager();
		ActivityInfo activity = null;

		bean = new ApplicationBean();
		// Only ACTION_MAIN is matched, with no launcher category, and the first resolved activity
		// is used.
		Intent intent = new Intent(Intent.ACTION_MAIN, null);

		intent.setPackage(pkgName);
		listResult = manager.queryIntentActivities(intent, 0);
		// When nothing resolves, as for a package that is no longer installed, the bean carries
		// only the package name.
		if ((listResult == null) || (listResult.size() < 1)) {
			bean.setPkgName(pkgName);
			return bean;
		}

		activity = listResult.get(0).activityInfo;

		bean.setPkgName(pkgName);
		bean.setClassName(activity.name);
		bean.setType(ApplicationBean.TYPE_APPLICATION);
		bean.setDisplayName(activity.applicationInfo.loadLabel(manager)
				.toString());
		bean.setImage(activity.applicationInfo.loadIcon(manager));
		bean.setImageResource(activity.getIconResource());
		// The install date is the last-modified time of the package's public APK file.
		File srcDic = new File(activity.applicationInfo.publicSourceDir);
		bean.setInstallDate(srcDic.lastModified());

		return bean;
	}

	@Override
	boolean enableAction() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		boolean isCacheReload = pref.getBoolean(_context
				.getString(R.string.cb_install_cache_setting), false);
		String setLabelSetting = pref.getString(_context
				.getString(R.string.lst_install_label_setting), "1");

		// With default preferences this is true: cache reload is off, but the label setting "1"
		// (auto-label) enables it.
		return isCacheReload || !setLabelSetting.equals("0");
	}

	@Override
	void initializeReceiverType() {
		receiverTypes.add(EnmReceiverType.PackageAdd);
		receiverTypes.add(EnmReceiverType.PackageRemove);
	}
}
