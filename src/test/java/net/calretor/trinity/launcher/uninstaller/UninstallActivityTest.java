/*
 * Robolectric tests for UninstallActivity. Apps are installed with package stats, and the list
 * loads on a real background thread while the main looper is idled. The first test checks a row's
 * total size, sorts by total size descending, ticks both apps and follows the chain of
 * ACTION_DELETE requests, answering one with RESULT_OK and one with RESULT_CANCELED. Afterwards
 * both the list and the cached application list must hold Mail but not Maps. The second test uses
 * a shadow that returns no sizes at once, and only checks that the load still finishes with the
 * rows listed.
 */
package net.calretor.trinity.launcher.uninstaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.RemoteException;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.launcher.runningTask.RunningTaskActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** J29: the uninstaller from the launcher popup: sizes, sort, batch uninstall. */
@RunWith(RobolectricTestRunner.class)
public class UninstallActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** Installs an app whose package stats the host reports. */
	private void install(String pkg, String label, long code, long data) throws Exception {
		Host.installApp(pkg, label);
		// The row adds code size and data size together; for example, 2048 + 1024 bytes is shown
		// as 3.0K.
		PackageStats stats = new PackageStats(pkg);
		stats.codeSize = code;
		stats.dataSize = data;
		ShadowPackageManager pm = shadowOf(app.getPackageManager());
		pm.addPackage(app.getPackageManager().getPackageInfo(pkg, 0), stats);
		// adding the stats drops the launcher activity; put it back
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		// The label is set on the re-added activity so the row still shows the app's name.
		pm.addActivityIfNotPresent(main).nonLocalizedLabel = label;
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		// MAIN with LAUNCHER lets a query for launchable activities find the app again.
		pm.addIntentFilterForActivity(main, filter);
	}

	/**
	 * Host.start runs list loads inline, but the uninstaller's load waits for package sizes that
	 * the host delivers on the main looper; so here loads run on AsyncTask's own thread, as on a
	 * device, and the main looper is idled until the loads are done and the list has the given count.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent, int rows) throws Exception {
		// Must come before the activity is built; otherwise its first load would already have run
		// under the override.
		ShadowPausedAsyncTask.overrideExecutor(null);
		ShadowChoreographer.setPaused(true);
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		waitForRows(activity, rows);
		return activity;
	}

	private static void waitForRows(Activity activity, int rows) throws Exception {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Polls at most 200 times with 50 ms sleeps, about 10 seconds, idling the main looper each
		// time so size callbacks and load results can run. A matching count is not enough on its
		// own while a load's progress dialog is still showing.
		for (int i = 0; i < 200 && (list.getCount() != rows || loading()); i++) {
			Thread.sleep(50);
			Host.settle();
		}
		// If the loop ran out of tries, this fails and shows the last count.
		assertEquals(rows, list.getCount());
	}

	/** A load shows its progress dialog until its result is in. */
	private static boolean loading() {
		// Any showing dialog counts, so a sort dialog left open would also read as loading.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	private static String name(ListView list, int position) {
		return ((ApplicationBean) list.getItemAtPosition(position)).getDisplayName();
	}

	@Test
	public void showsSizesSortsAndUninstallsTheTickedApps() throws Exception {
		install("com.example.mail", "Mail", 2048, 1024);
		install("com.example.maps", "Maps", 1048576, 0);
		// the launcher popup's uninstaller item sends this intent
		Activity screen = start(UninstallActivity.class, new Intent(app, UninstallActivity.class), 3);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// Mail is expected at row 1 or row 2 of the default order; anything other than row 1 is
		// taken to be row 2.
		int mail = name(list, 1).equals("Mail") ? 1 : 2;
		TextView total = (TextView) RunningTaskActivityTest.row(screen, list, mail).findViewById(R.id.txtTotalSize);
		// 2048 code bytes plus 1024 data bytes make 3072 bytes, shown as 3.0K.
		assertEquals("3.0K", total.getText().toString());

		screen.findViewById(R.id.btnSort).performClick();
		AlertDialog sort = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(sort).clickOnItem(2); // total size
		sort.getButton(AlertDialog.BUTTON_NEUTRAL).performClick(); // descending
		Host.settle();
		// Maps totals 1048576 bytes against Mail's 3072, so the descending sort puts Maps first
		// and Mail second.
		assertEquals("Maps", name(list, 0));
		assertEquals("Mail", name(list, 1));

		list.performItemClick(RunningTaskActivityTest.row(screen, list, 0), 0, 0); // taps tick them
		list.performItemClick(RunningTaskActivityTest.row(screen, list, 1), 1, 1);
		// OK starts one ACTION_DELETE at a time, beginning with the first ticked row, Maps; the
		// next request starts only after the previous result arrives.
		screen.findViewById(R.id.btnOK).performClick();
		Intent delete = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:com.example.maps"), delete.getData());
		// the package installer removes Maps, then the user cancels for Mail
		// (removing the whole package makes the host's query for its activities fail)
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.maps", "com.example.maps.Main"));
		// RESULT_OK reports the removal and makes the screen ask for the next ticked app.
		shadowOf(screen).receiveResult(delete, Activity.RESULT_OK, null);
		delete = shadowOf(screen).getNextStartedActivity();
		assertEquals(Uri.parse("package:com.example.mail"), delete.getData());
		// Cancelling Mail leaves it installed; it is the last ticked app, and the list then
		// reloads to the two rows awaited below.
		shadowOf(screen).receiveResult(delete, Activity.RESULT_CANCELED, null);

		waitForRows(screen, 2);
		ArrayList<String> cached = new ArrayList<String>();
		// A new ApplicationListAdapter reads the cached app list, which shows the uninstaller
		// updated that cache as well as its own rows.
		for (ApplicationBean bean : new ApplicationListAdapter(app).load()) {
			cached.add(bean.getPkgName());
		}
		assertTrue(cached.toString(), cached.contains("com.example.mail") && !cached.contains("com.example.maps"));
		// RESULT_OK is expected even though one of the two uninstalls was cancelled.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}

	/** The host as Android 8.0 and later answers an app with this old target: no sizes, at once. */
	@Implements(className = "android.app.ApplicationPackageManager", isInAndroidSdk = false)
	public static class NoPackageSizes extends ShadowApplicationPackageManager {
		@Implementation
		protected void getPackageSizeInfoAsUser(String pkg, int user, IPackageStatsObserver observer) throws RemoteException {
			// Null stats with success false are delivered before the call returns, so the load
			// must cope both with a missing size and with a callback on the calling thread.
			observer.onGetStatsCompleted(null, false);
		}
	}

	@Test
	@Config(shadows = NoPackageSizes.class)
	public void listsTheAppsWhenTheHostGivesNoSizes() throws Exception {
		Host.installApp("com.example.mail", "Mail");
		// Two rows are expected with only Mail installed; the test passes if waitForRows reaches
		// that count without any sizes.
		start(UninstallActivity.class, new Intent(app, UninstallActivity.class), 2);
	}
}
