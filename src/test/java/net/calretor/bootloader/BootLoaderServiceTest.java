/*
 * Exercises the background side of the launcher from end to end: notice notifications, the
 * app-icon notification, the swipe edge windows, filing of installed and removed packages, and the
 * boot receiver. Each test starts from a running launcher with two fake apps and changes
 * preferences or saved pages through the app's own adapters. It then starts the service through
 * startService and checks notifications, started activities, saved files and window views. Saving
 * a page through LaunchAdapter is itself expected to update the notifications, so several tests
 * act only by saving.
 */
package net.calretor.bootloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelFolderActivity;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.launcher.launch.LaunchActivity;
import net.calretor.trinity.launcher.launch.LaunchAdapter;
import net.calretor.trinity.trinity.SwipeMenuAdapter;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** J31 to J35: what BootLoaderService and the boot receiver run in the background. */
@RunWith(RobolectricTestRunner.class)
public class BootLoaderServiceTest {
	private Application app;
	private TrinitySync sync;

	@Before
	public void startApp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Both apps are installed before the launcher starts, so its first scan already sees them.
		installApp("com.example.notes", "Notes");
		installApp("com.example.mail", "Mail");
		Host.startLauncher();
		// sync is the application object itself, shared by the service, the adapters and the
		// screens under test.
		sync = (TrinitySync) app;
	}

	// J31
	@Test
	public void noticeLabelItemsArePostedTapStartsItemAndRemovalCancelsThem() {
		ApplicationBean notes = Host.appBean("com.example.notes", "Notes");
		ApplicationBean mail = Host.appBean("com.example.mail", "Mail");
		saveNoticeLabel(notes, mail);
		// as after a reboot: the notifications are gone and the service posts them again
		((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE)).cancelAll();
		startService();

		ShadowNotificationManager nm = notices();
		// Notices are keyed by each item's getKeyNum, one notification per item.
		Notification posted = nm.getNotification(notes.getKeyNum());
		assertNotNull(posted);
		assertNotNull(nm.getNotification(mail.getKeyNum()));
		// The tap intent must target the item's launcher activity, pkg + ".Main", as Host.appBean
		// builds it.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals("com.example.notes.Main", tap.getComponent().getClassName());

		// Saving an empty notice page must cancel both notices and empty the list that TrinitySync
		// keeps.
		saveNoticeLabel();
		assertNull(nm.getNotification(notes.getKeyNum()));
		assertNull(nm.getNotification(mail.getKeyNum()));
		assertTrue(sync.getNoticeLaunchers().isEmpty());
	}

	// rule of J31: the service posts only up to the limit, the first entries, with the priority's flag
	@Test
	public void noticeLimitAndPriority() {
		// Limit "1" keeps only the first saved item, and priority "2" is expected to give a notice
		// that is auto-cancelled and not ongoing.
		pref().edit().putString(app.getString(R.string.lst_disp_notice_launch), "1")
				.putString(app.getString(R.string.lst_notice_priority), "2").commit();
		ApplicationBean notes = Host.appBean("com.example.notes", "Notes");
		ApplicationBean mail = Host.appBean("com.example.mail", "Mail");
		saveNoticeLabel(notes, mail);
		// The limit already applies when the page is saved, before the service runs.
		assertEquals(1, sync.getNoticeLaunchers().size());
		startService();

		ShadowNotificationManager nm = notices();
		assertNull(nm.getNotification(mail.getKeyNum()));
		Notification posted = nm.getNotification(notes.getKeyNum());
		assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertFalse((posted.flags & Notification.FLAG_ONGOING_EVENT) != 0);
	}

	// J32
	@Test
	public void appIconNotificationTapTogglesSwipeMenu() {
		pref().edit().putBoolean(app.getString(R.string.cb_show_notice_icon), true).commit();
		BootLoaderService service = startService();

		Notification icon = shadowOf(service).getLastForegroundNotification();
		// The test expects the foreground notification under id 1231882, and the restart below
		// must post again under the same id.
		assertEquals(1231882, shadowOf(service).getLastForegroundNotificationId());
		Intent tap = shadowOf(icon.contentIntent).getSavedIntent();
		assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());
		assertTrue(tap.getBooleanExtra("FROM_NOTIFICATION", false));
		// restarting the notice launcher (as the launcher does after edits) shows it again
		new LaunchAdapter(app, sync).restartNoticeLauncher();
		assertNotNull(notices().getNotification(1231882));

		assertTrue(sync.getSwipeAdapter().isSwipeStart);
		// The edge windows are counted before the first tap, so the check after the second tap can
		// require the same count.
		int shown = overlays();
		// Each start is a fresh LaunchActivity with the saved tap intent. The first one hides the
		// swipe menu and removes its windows, and the second brings them back.
		Host.start(LaunchActivity.class, tap);
		assertFalse(sync.getSwipeAdapter().isSwipeStart);
		assertEquals(0, overlays());
		Host.start(LaunchActivity.class, tap);
		assertTrue(sync.getSwipeAdapter().isSwipeStart);
		assertEquals(shown, overlays());

		// In action mode "1" a tap is expected to leave the swipe menu running instead of toggling
		// it.
		pref().edit().putString(app.getString(R.string.lst_notice_app_action_mode), "1").commit();
		Host.start(LaunchActivity.class, tap);
		assertTrue(sync.getSwipeAdapter().isSwipeStart);
	}

	// J33; direct jump (a one-app label starts its app) keeps an emptied label a folder
	@Test
	public void swipeFromBottomEdgeOpensItsLabelFolder() {
		// With the visible finger off and direct jump on, the first label is emptied, so the
		// bottom-edge swipe has to open that label's folder.
		pref().edit().putBoolean(app.getString(R.string.cb_swipe_visible_finger), false)
				.putBoolean(app.getString(R.string.cb_swipe_direct_jump), true).commit();
		ApplicationBean firstLabel = new LabelAdapter(app).load("label.dat").get(0);
		new LabelAdapter(app).save(firstLabel.getBeanFilename(), new ArrayList<ApplicationBean>());
		startService();
		// The bottom edge window is taken straight from the adapter's _swipes by its slot index.
		View bottom = sync.getSwipeAdapter()._swipes.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM).getLayout();
		int height = app.getResources().getDisplayMetrics().heightPixels;

		long down = SystemClock.uptimeMillis();
		// The swipe starts 2 px above the bottom edge and drags to mid-screen; on an 800 px high
		// display that is y 798 to 400.
		bottom.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, height - 2, 0));
		bottom.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, height / 2, 0));
		bottom.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, 100, height / 2, 0));
		Host.settle();

		Intent folder = shadowOf(app).getNextStartedActivity();
		assertEquals(LabelFolderActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals(firstLabel.getKeyNum(), folder.getIntExtra("EXTRAS_SERIAL_LABEL_KEY_DATA", 0));
		assertEquals(SwipeMenuAdapter.FILE_INDEX_BOTTOM, folder.getIntExtra("EXTRAS_SWIPE_ID", -1));
		// NEW_TASK is required because the folder is started from a service's context, not from an
		// activity.
		assertTrue((folder.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	// J33 long press, and the rule of the jumper slots the label manager sets
	@Test
	public void longPressOpensTheLabelSetInItsJumperSlot() {
		startService();
		SwipeMenuAdapter swipe = sync.getSwipeAdapter();
		ApplicationBean newApps = new LabelAdapter(app).getLabelBean(124);
		// The flag array picks the slots that get the label. The test expects the fourth flag to
		// fill the bottom long-click slot and to leave the plain bottom slot alone.
		swipe.setLabel(new boolean[] {false, false, false, true}, newApps);
		assertTrue(swipe.getSwipePositionMulti(124, 6)[SwipeMenuAdapter.FILE_INDEX_BOTTOM_LONG_CLICK]);
		assertFalse(swipe.getSwipePositionMulti(124, 6)[SwipeMenuAdapter.FILE_INDEX_BOTTOM]);

		View bottom = swipe._swipes.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM).getLayout();
		long down = SystemClock.uptimeMillis();
		// A DOWN before performLongClick gives the edge window a touch point, as a real press
		// would.
		bottom.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 790, 0));
		bottom.performLongClick();
		Host.settle();

		Intent folder = shadowOf(app).getNextStartedActivity();
		assertEquals(LabelFolderActivity.class.getName(), folder.getComponent().getClassName());
		assertEquals(124, folder.getIntExtra("EXTRAS_SERIAL_LABEL_KEY_DATA", 0));
		assertEquals(SwipeMenuAdapter.FILE_INDEX_BOTTOM_LONG_CLICK, folder.getIntExtra("EXTRAS_SWIPE_ID", -1));
	}

	// J34 and its auto-label modes 0, 1 and 2
	@Test
	public void newPackageIsFiledPerAutoLabelMode() {
		startService();
		// Each install comes before its broadcast, so the package manager already lists the app
		// when the receiver looks it up.
		installApp("com.example.game", "Game");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.game");
		// With the mode left at its default, the new app is filed as the last entry of 124.dat.
		assertEquals("com.example.game", last(new LabelAdapter(app).load("124.dat")).getPkgName());

		pref().edit().putString(app.getString(R.string.lst_install_label_setting), "2").commit();
		installApp("com.example.maps", "Maps");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.maps");
		// Mode "2" asks the user instead: LabelListActivity starts with the new app's bean.
		Intent ask = shadowOf(app).getNextStartedActivity();
		assertEquals(LabelListActivity.class.getName(), ask.getComponent().getClassName());
		ApplicationBean asked = (ApplicationBean) ask.getSerializableExtra("EXTRAS_SERIAL_APP_BEAN_DATA");
		assertEquals("com.example.maps", asked.getPkgName());

		pref().edit().putString(app.getString(R.string.lst_install_label_setting), "0").commit();
		installApp("com.example.chess", "Chess");
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.chess");
		// Mode "0" neither asks nor files, so 124.dat still ends with the game from the first
		// step.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals("com.example.game", last(new LabelAdapter(app).load("124.dat")).getPkgName());
	}

	// J34 removal with the cache setting on
	@Test
	public void removedPackageLeavesCachesLabelsAliveAndNoticeLists() {
		pref().edit().putBoolean(app.getString(R.string.cb_install_cache_setting), true).commit();
		ApplicationBean notes = Host.appBean("com.example.notes", "Notes");
		ApplicationBean mail = Host.appBean("com.example.mail", "Mail");
		LaunchAdapter adapter = new LaunchAdapter(app, sync);
		ArrayList<ApplicationBean> both = list(notes, mail);
		adapter.save("application.dat", both);
		adapter.save("124.dat", both);
		// The same two items go to every page that the removal must clean.
		adapter.save("alive.dat", both);
		saveNoticeLabel(notes, mail);
		startService();

		// Both the launcher activity and the package are removed before the broadcast, as the
		// system removes them before sending it.
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.notes", "com.example.notes.Main"));
		shadowOf(app.getPackageManager()).removePackage("com.example.notes");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");

		// Each file must keep exactly the mail item. The file name is the assert message, so a
		// failure names the page.
		for (String file : new String[] {"application.dat", "124.dat", "122.dat", "alive.dat", "notice_launcher.dat"}) {
			ArrayList<ApplicationBean> left = adapter.load(file);
			assertEquals(file, 1, left.size());
			assertEquals(file, "com.example.mail", left.get(0).getPkgName());
		}
	}

	// J34: the next service start does not post a removed app's notice again
	@Test
	public void removedPackageIsNotPostedAgain() {
		pref().edit().putBoolean(app.getString(R.string.cb_install_cache_setting), true).commit();
		ApplicationBean notes = Host.appBean("com.example.notes", "Notes");
		saveNoticeLabel(notes, Host.appBean("com.example.mail", "Mail"));
		startService();
		shadowOf(app.getPackageManager()).removeActivity(new ComponentName("com.example.notes", "com.example.notes.Main"));
		shadowOf(app.getPackageManager()).removePackage("com.example.notes");
		broadcast(Intent.ACTION_PACKAGE_REMOVED, "com.example.notes");

		// A second service start reads the notice list again and must not post the removed app.
		startService();
		assertNull(notices().getNotification(notes.getKeyNum()));
	}

	// J35
	@Test
	public void bootStartsServiceOnlyWithAutoTaskClose() {
		// Earlier starts are cleared, so getNextStartedService sees only what the boot broadcast
		// starts.
		shadowOf(app).clearStartedServices();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle();
		assertNull(shadowOf(app).getNextStartedService());

		// With auto task close on, the same boot broadcast must start BootLoaderService.
		pref().edit().putBoolean(app.getString(R.string.cb_auto_task_kill), true).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		Host.settle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(BootLoaderService.class.getName(), started.getComponent().getClassName());
	}

	private BootLoaderService startService() {
		// create followed by startCommand(0, 1) runs onCreate and then onStartCommand with no
		// flags and start id 1, as a first system start does.
		BootLoaderService service = Robolectric.buildService(BootLoaderService.class,
				new Intent(app, BootLoaderService.class)).create().startCommand(0, 1).get();
		Host.settle();
		// Activities started while the service starts are dropped, so each test's
		// getNextStartedActivity sees only what its own action started.
		shadowOf(app).clearNextStartedActivities();
		return service;
	}

	/** An installed app whose icon is a bitmap, as the host's icons were in the app's day. */
	private void installApp(String pkg, String label) {
		Host.installApp(pkg, label);
		// The icon is a plain 48 by 48 bitmap drawable, so code that reads icons as BitmapDrawable
		// gets one.
		shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg,
				new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
	}

	private void broadcast(String action, String pkg) {
		// The "package:" uri matches the data scheme that the package receivers' filters require.
		app.sendBroadcast(new Intent(action, Uri.parse("package:" + pkg)));
		Host.settle();
	}

	/** Saves the notice label's page as the launcher does when its rows change. */
	private void saveNoticeLabel(ApplicationBean... items) {
		// Writing 122.dat through LaunchAdapter.save runs the same notice update as an edit in the
		// launcher. Calling it with no items writes an empty page.
		new LaunchAdapter(app, sync).save("122.dat", list(items));
	}

	private static ArrayList<ApplicationBean> list(ApplicationBean... items) {
		ArrayList<ApplicationBean> list = new ArrayList<ApplicationBean>();
		for (ApplicationBean item : items) {
			list.add(item);
		}
		return list;
	}

	private static ApplicationBean last(ArrayList<ApplicationBean> list) {
		// Throws IndexOutOfBoundsException on an empty list.
		return list.get(list.size() - 1);
	}

	private ShadowNotificationManager notices() {
		return shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));
	}

	/** The swipe menu's edge windows (plain layouts; screens have decor views). */
	private int overlays() {
		int count = 0;
		ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE));
		for (View view : wm.getViews()) {
			// The exact class comparison counts only plain LinearLayout windows. Screen windows
			// have decor views, and subclasses are not counted either.
			count += view.getClass() == LinearLayout.class ? 1 : 0;
		}
		return count;
	}

	private SharedPreferences pref() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	// J32: the app icon notification carries the ticker it is built with
	@Test
	public void appIconNotificationCarriesItsTicker() {
		pref().edit().putBoolean(app.getString(R.string.cb_show_notice_icon), true).commit();
		Notification icon = shadowOf(startService()).getLastForegroundNotification();
		// The foreground notification's ticker must be the startSkyfish string.
		assertEquals(app.getString(R.string.startSkyfish), String.valueOf(icon.tickerText));
	}

	// J31: removing all notices keeps them gone when the list is read again
	@Test
	public void removedNoticesStayRemoved() {
		ApplicationBean notes = Host.appBean("com.example.notes", "Notes");
		saveNoticeLabel(notes);
		startService();
		// removeAllNotifyLauncher must cancel the posted notice and empty TrinitySync's list.
		new LaunchAdapter(app, sync).removeAllNotifyLauncher();
		assertNull(notices().getNotification(notes.getKeyNum()));
		assertTrue(sync.getNoticeLaunchers().isEmpty());
	}

	// rule of the jumper slots: setting one slot leaves a cleared slot and the others in place
	@Test
	public void settingASlotKeepsTheOthersInPlace() {
		startService();
		SwipeMenuAdapter swipe = sync.getSwipeAdapter();
		// The slots are read in before they are edited, so the edits below act on the loaded set.
		swipe.loadJumper();
		swipe.removeLabel(SwipeMenuAdapter.FILE_INDEX_RIGHT);
		swipe.setLabel(new boolean[] {false, false, false, true}, new LabelAdapter(app).getLabelBean(124));
		// jumper.dat holds one entry per slot, indexed by the FILE_INDEX constants, and a cleared
		// slot reads back as null.
		ArrayList<ApplicationBean> slots = new LabelAdapter(app).load("jumper.dat");
		assertNotNull(slots.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM));
		assertNull(slots.get(SwipeMenuAdapter.FILE_INDEX_RIGHT));
		assertNotNull(slots.get(SwipeMenuAdapter.FILE_INDEX_LEFT));
		assertEquals(124, slots.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM_LONG_CLICK).getKeyNum());
	}
}
