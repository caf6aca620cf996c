/*
 * Drives the edge swipe menus through touch events sent straight to a menu's trigger view, then
 * checks which activities the application started. The helper oneSwipeBottom is the shared setup:
 * it files the given items into the first label, turns on the bottom one-swipe preference, starts
 * BootLoaderService and clears recorded starts. Every caller starts the launcher before it. The
 * tests reach the adapter through the application cast to TrinitySync and read package-level
 * fields of SwipeMenu and SwipeMenuAdapter, so they have to stay in this package.
 */
package net.calretor.trinity.trinity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelFolderActivity;
import net.calretor.trinity.launcher.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J33, the one-swipe panel: the swipe shows the edge's label as a panel, releasing on an item starts it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuTest {
	@Test
	public void oneSwipePanelStartsTheItemReleasedOn() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.startLauncher();
		Application app = RuntimeEnvironment.getApplication();
		SwipeMenu menu = oneSwipeBottom(app, Host.appBean("com.example.notes", "Notes"));
		View trigger = menu.getLayout();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		long down = SystemClock.uptimeMillis();
		// The down lands two pixels above the bottom of the screen, and the move goes to half the
		// screen height; the two asserts expect that gesture to have opened the panel before any
		// release.
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, height - 2, 0));
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, height / 2, 0));
		Host.settle();
		assertEquals(View.VISIBLE, menu._circleRootLayout.getVisibility());
		// There is one child because oneSwipeBottom filed only the Notes item into the label.
		assertEquals(1, menu._circleBody.getChildCount());

		// the panel is centred, so a screen point lies half the free space off its window point
		Rect item = new Rect();
		menu._circleBody.getChildAt(0).getGlobalVisibleRect(item);
		// For example, on a 480-pixel-wide screen with the panel's right edge at 400 in its
		// window, 40 is added to the item's centre x.
		int x = item.centerX() + (width - menu._circleRootLayout.getRight()) / 2;
		int y = item.centerY() + (height - menu._circleRootLayout.getBottom()) / 2;
		// The release at the item's screen point is what starts the item; the move alone is only
		// expected to open the panel.
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();

		// getNextStartedActivity gives null when nothing was started, so the not-null check guards
		// the component read below.
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.example.notes.Main", started.getComponent().getClassName());
	}

	/** J32: a menu switched off from the icon notification stays off when an app is installed. */
	@Test
	public void menuSwitchedOffStaysOffWhenAnAppIsInstalled() throws Exception {
		Host.startLauncher();
		Application app = RuntimeEnvironment.getApplication();
		// The notice icon is switched on before the service starts, so the service has a
		// foreground notification whose content intent the next line replays.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.cb_show_notice_icon), true).commit();
		BootLoaderService service = Robolectric.buildService(BootLoaderService.class).create().startCommand(0, 1).get();
		// Opens LaunchActivity with the intent saved in that notification's PendingIntent, the
		// path the test uses to switch the menu off.
		Host.start(LaunchActivity.class, shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
		Host.installApp("com.example.game", "Game");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		Host.settle();

		SwipeMenuAdapter swipe = ((TrinitySync) app).getSwipeAdapter();
		assertFalse(swipe.isSwipeStart);
		// A null parent means the package broadcast did not attach the bottom trigger layout to
		// any view hierarchy again.
		assertNull(swipe._swipes.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM).getLayout().getParent());
	}

	/** Files the items into the first label, switches on the bottom one-swipe panel and starts the service. */
	static SwipeMenu oneSwipeBottom(Application app, ApplicationBean... items) throws Exception {
		ApplicationBean firstLabel = new LabelAdapter(app).load("label.dat").get(0);
		ArrayList<ApplicationBean> list = new ArrayList<ApplicationBean>();
		for (ApplicationBean item : items) {
			list.add(item);
		}
		// The items are written to the file named by the first label's getBeanFilename.
		new LabelAdapter(app).save(firstLabel.getBeanFilename(), list);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.cb_swipe_1acition_bottom), true).commit();
		// The service is started only after the label file and the preference are written, so that
		// it builds its menus from them.
		Robolectric.buildService(BootLoaderService.class).create().startCommand(0, 1);
		Host.settle();
		// Starts recorded during setup are dropped, so later getNextStartedActivity calls see only
		// what the test's own gestures start.
		shadowOf(app).clearNextStartedActivities();
		return ((TrinitySync) app).getSwipeAdapter()._swipes.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM);
	}

	/** A reload for a rotation keeps the panel's button size and the trigger's long press. */
	@Test
	@Config(qualifiers = "xhdpi")
	public void reloadKeepsTheButtonSizeAndTheLongPress() throws Exception {
		Host.startLauncher();
		Application app = RuntimeEnvironment.getApplication();
		ApplicationBean firstLabel = new LabelAdapter(app).load("label.dat").get(0);
		new SwipeMenuAdapter(app).setLabel(new boolean[] {true, true, true, true, false, false}, firstLabel);
		SwipeMenu menu = oneSwipeBottom(app, Host.appBean("com.example.notes", "Notes"));
		// The xhdpi qualifier gives a density of 2, so a size kept in dp differs from its pixel
		// value (30 dp would be 60 px); the width must be the same before and after
		// ReloadScreenRoatate.
		int size = menu._imgModelChange.getLayoutParams().width;
		menu.ReloadScreenRoatate();
		assertEquals(size, menu._imgModelChange.getLayoutParams().width);

		View trigger = menu.getLayout();
		long down = SystemClock.uptimeMillis();
		// The down comes before the long click, as in a real press; after the reload the long
		// press must still start LabelFolderActivity.
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, 10, 0));
		trigger.performLongClick();
		Host.settle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals(LabelFolderActivity.class.getName(), started.getComponent().getClassName());
	}

	/** Direct jump starts a label's only item once per swipe and tells it the edge. */
	@Test
	public void directJumpStartsTheOnlyItemOnceWithTheEdge() throws Exception {
		Host.startLauncher();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.cb_swipe_direct_jump), true).commit();
		// The single filed item copies the third label's key number and display name and has empty
		// package and class names; the assertions expect it to open LabelFolderActivity.
		ApplicationBean newApps = new LabelAdapter(app).load("label.dat").get(2);
		ApplicationBean item = new ApplicationBean();
		item.setType(6);
		item.setKeyNum(newApps.getKeyNum());
		item.setPkgName("");
		item.setClassName("");
		item.setDisplayName(newApps.getDisplayName());
		SwipeMenu menu = oneSwipeBottom(app, item);

		View trigger = menu.getLayout();
		int height = app.getResources().getDisplayMetrics().heightPixels;
		long down = SystemClock.uptimeMillis();
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, height - 2, 0));
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, height / 2, 0));
		// A second move 10 pixels further tests "once per swipe": a second start would leave an
		// activity behind, and the last assert needs null there.
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down + 150, MotionEvent.ACTION_MOVE, 100, height / 2 - 10, 0));
		Host.settle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(LabelFolderActivity.class.getName(), started.getComponent().getClassName());
		// The default of -1 tells a missing extra apart from any edge index.
		assertEquals(SwipeMenuAdapter.FILE_INDEX_BOTTOM, started.getIntExtra("EXTRAS_SWIPE_ID", -1));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
