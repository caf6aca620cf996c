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
import net.calretor.trinity.launcher.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J33, the one-swipe panel: the swipe shows the edge's label as a panel, releasing on an item starts it. */
@RunWith(RobolectricTestRunner.class)
public class SwipeMenuTest {
	@Test
	public void oneSwipePanelStartsTheItemReleasedOn() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.startLauncher();
		Application app = RuntimeEnvironment.getApplication();
		ApplicationBean notes = new ApplicationBean();
		notes.setPkgName("com.example.notes");
		notes.setClassName("com.example.notes.Main");
		notes.setDisplayName("Notes");
		notes.setType(0);
		ApplicationBean firstLabel = new LabelAdapter(app).load("label.dat").get(0);
		ArrayList<ApplicationBean> items = new ArrayList<ApplicationBean>();
		items.add(notes);
		new LabelAdapter(app).save(firstLabel.getBeanFilename(), items);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.cb_swipe_1acition_bottom), true).commit();
		Robolectric.buildService(BootLoaderService.class).create().startCommand(0, 1);
		Host.settle();
		shadowOf(app).clearNextStartedActivities();

		SwipeMenu menu = ((TrinitySync) app).getSwipeAdapter()._swipes.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM);
		View trigger = menu.getLayout();
		int width = app.getResources().getDisplayMetrics().widthPixels;
		int height = app.getResources().getDisplayMetrics().heightPixels;
		long down = SystemClock.uptimeMillis();
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 100, height - 2, 0));
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_MOVE, 100, height / 2, 0));
		Host.settle();
		assertEquals(View.VISIBLE, menu._circleRootLayout.getVisibility());
		assertEquals(1, menu._circleBody.getChildCount());

		// the panel is centred, so a screen point lies half the free space off its window point
		Rect item = new Rect();
		menu._circleBody.getChildAt(0).getGlobalVisibleRect(item);
		int x = item.centerX() + (width - menu._circleRootLayout.getRight()) / 2;
		int y = item.centerY() + (height - menu._circleRootLayout.getBottom()) / 2;
		trigger.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertNotNull(started);
		assertEquals("com.example.notes.Main", started.getComponent().getClassName());
	}

	/** J32: a menu switched off from the icon notification stays off when an app is installed. */
	@Test
	public void menuSwitchedOffStaysOffWhenAnAppIsInstalled() throws Exception {
		Host.startLauncher();
		Application app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.cb_show_notice_icon), true).commit();
		BootLoaderService service = Robolectric.buildService(BootLoaderService.class).create().startCommand(0, 1).get();
		Host.start(LaunchActivity.class, shadowOf(shadowOf(service).getLastForegroundNotification().contentIntent).getSavedIntent());
		Host.installApp("com.example.game", "Game");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
		Host.settle();

		SwipeMenuAdapter swipe = ((TrinitySync) app).getSwipeAdapter();
		assertFalse(swipe.isSwipeStart);
		assertNull(swipe._swipes.get(SwipeMenuAdapter.FILE_INDEX_BOTTOM).getLayout().getParent());
	}
}
