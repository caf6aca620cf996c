/*
 * Static helpers that drive the app the way the device would: they install fake apps into the
 * shadow package manager, resolve and start the launcher activity, and run queued main-looper
 * work. start makes AsyncTask work run inline and pauses the choreographer, so when it returns the
 * screen's start-up work has finished. settle is then called after each action that posts further
 * work.
 */
package net.calretor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.time.Duration;

import net.calretor.trinity.bean.ApplicationBean;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The host's part in tests: starts screens as Android does and lets their work finish. */
public final class Host {
	private Host() {
	}

	/** Resolves the manifest's MAIN/LAUNCHER activity and starts it, as a launcher tap does. */
	public static ActivityController<? extends Activity> startLauncher() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Takes the first MAIN/LAUNCHER activity in the app's own package. If none is declared,
		// get(0) throws IndexOutOfBoundsException.
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0).get(0);
		// The resolved component is written into the intent, so the started activity sees the same
		// explicit intent a launcher tap sends.
		main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		return start(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main);
	}

	/** Starts an activity with the given intent and lets its start-up work finish. */
	public static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
		// endless animations (the loading spinner) would keep an unpaused choreographer busy;
		// settle() runs the frames of a bounded time instead
		ShadowChoreographer.setPaused(true);
		// AsyncTask bodies run on the calling thread, so their results are in place before setup
		// returns, and settle runs what they post back.
		ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
		// setup drives create, start, postCreate and resume, and makes the window visible.
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		settle();
		return controller;
	}

	/** Installs an app with a launcher activity, as the host's package manager lists it. */
	public static void installApp(String pkg, String label) {
		ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		ComponentName activity = new ComponentName(pkg, pkg + ".Main");
		ApplicationInfo app = new ApplicationInfo();
		app.packageName = pkg;
		// The label is set both as the name and as the nonLocalizedLabel, so loadLabel returns it
		// without any resources.
		app.name = label;
		app.nonLocalizedLabel = label;
		app.sourceDir = app.publicSourceDir = "/data/app/" + pkg + "/base.apk";
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		info.applicationInfo = app;
		pm.installPackage(info);
		// The activity pkg + ".Main", with its MAIN/LAUNCHER filter, makes the app show up in
		// launcher queries. appBean uses the same class name, so beans point at this activity.
		pm.addActivityIfNotPresent(activity).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(activity, filter);
	}

	/** An app item as the app files it: type 0, the app's launcher activity and its name. */
	public static ApplicationBean appBean(String pkg, String name) {
		ApplicationBean bean = new ApplicationBean();
		bean.setPkgName(pkg);
		bean.setClassName(pkg + ".Main");
		bean.setDisplayName(name);
		bean.setType(0);
		return bean;
	}

	/** Runs what is queued on the main looper, frames for 100 ms included. */
	public static void settle() {
		// In paused looper mode this advances the clock by 100 ms and runs every task due by then,
		// posted frames included.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
