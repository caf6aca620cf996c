/*
 * Robolectric tests for RunningTaskActivity, plus static helpers that the alive, shortcut, history
 * and uninstaller tests reuse. Before each test, Mail and Maps are set as running tasks and Game
 * as a running process, so the list starts with three rows. The tests close selected or all tasks,
 * or mark an app keep-alive from the long-press dialog. They then check the adapter count, the
 * package last killed through the shadow ActivityManager, and the app's auto task close log.
 */
package net.calretor.trinity.launcher.runningTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlertDialog;

/** J26: the running task list from the launcher popup: close selected, close all, context dialog. */
@RunWith(RobolectricTestRunner.class)
public class RunningTaskActivityTest {
	/**
	 * The application is cast to TrinitySync to read the close log and the alive list.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private ShadowActivityManager am;
	private Activity screen;
	private ListView list;

	@Before
	public void runMailMapsAndGame() {
		Host.installApp("com.example.mail", "Mail");
		Host.installApp("com.example.maps", "Maps");
		Host.installApp("com.example.game", "Game");
		// Kept as a shadow so tests can feed tasks in and also read which package was last killed.
		am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		am.setTasks(Arrays.asList(task("com.example.mail"), task("com.example.maps")));
		// Game runs only as a process, not as a task, yet it still appears as the third row.
		am.setProcesses(Arrays.asList(new ActivityManager.RunningAppProcessInfo("com.example.game", 1,
				new String[] { "com.example.game" })));
		// the launcher popup's "running tasks" item sends this intent
		screen = start(RunningTaskActivity.class, new Intent(app, RunningTaskActivity.class));
		list = (ListView) screen.findViewById(android.R.id.list);
	}

	/**
	 * Host.start, then settles again: a list's AsyncTask result posted during a settle (by a task
	 * started from another task's result) only runs on the next settle.
	 */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		T activity = Host.start(cls, intent).get();
		settle();
		return activity;
	}

	/**
	 * Two settles are needed because one settle runs only the results posted before it began; see
	 * start.
	 */
	public static void settle() {
		Host.settle();
		Host.settle();
	}

	public static ActivityManager.RunningTaskInfo task(String pkg) {
		// The base activity's package is what names the app; numRunning and numActivities are set
		// to 1 so the task is not empty.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(pkg, pkg + ".Main");
		task.numRunning = 1;
		task.numActivities = 1;
		return task;
	}

	/** Lays the list out and returns the row shown at a position. */
	public static View row(Activity activity, ListView list, int position) {
		// Without a measure and layout pass the ListView has no child views, so getChildAt would
		// return null. The child index is the position minus the first visible position; for
		// example, position 1 with first visible 0 gives child 1.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private String log() {
		return ((TrinitySync) app).getAutoTaskCloseLog().toString();
	}

	@Test
	public void closesTheSelectedTaskOnceThenAllTasks() {
		// The free amount after "(free " varies, so only the prefix is checked.
		assertTrue(screen.getTitle().toString(), screen.getTitle().toString().startsWith("Running tasks (free "));
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Mail", ((ApplicationBean) list.getItemAtPosition(0)).getDisplayName());

		list.performItemClick(row(screen, list, 0), 0, 0); // a tap ticks the row
		screen.findViewById(R.id.btnKillSelectTask).performClick();
		TrinityAdapterBase adapter = (TrinityAdapterBase) list.getAdapter();
		assertEquals(2, adapter.getCount());
		// getBackgroundPackage holds the package last passed to killBackgroundProcesses, which
		// shows Mail was killed through ActivityManager.
		assertEquals("com.example.mail", am.getBackgroundPackage());
		assertTrue(adapter.getSelectingBeans().isEmpty());
		// a closed app is no longer selected, so it is not closed again
		screen.findViewById(R.id.btnKillSelectTask).performClick();
		// With limit -1, split keeps trailing empty strings, so the number of pieces minus one
		// counts the matches. One match gives 2 pieces and 2 - 1 = 1, which proves the second
		// press closed nothing.
		assertEquals(1, log().split("Task closed:Mail", -1).length - 1);

		screen.findViewById(R.id.btnKillAllTask).performClick();
		assertEquals(0, adapter.getCount());
		// Close all covers both Maps, which is a task, and Game, which is only a process.
		assertTrue(log(), log().contains("Task closed:Maps") && log().contains("Task closed:Game"));
	}

	@Test
	public void aliveAppFromTheContextDialogIsNotClosed() {
		// The listener is called directly, as a long press on the Maps row at position 1.
		list.getOnItemLongClickListener().onItemLongClick(list, row(screen, list, 1), 1, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("Close task", "Keep alive: on", "Start", "Label setting", "App details", "Market page"),
				Arrays.asList(shadowOf(dialog).getItems()));
		// Item 1 is "Keep alive: on", which adds Maps to the app's alive list.
		shadowOf(dialog).clickOnItem(1);
		assertEquals("Maps", ((TrinitySync) app).getAlives().get(0).getDisplayName());

		screen.findViewById(R.id.btnKillAllTask).performClick();
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Maps", ((ApplicationBean) list.getItemAtPosition(0)).getDisplayName());
		// Maps stays in the list and is logged as skipped, so close all consults the alive list.
		assertTrue(log(), log().contains("Task close skip(Exclude):Maps"));
	}

	@Test
	public void keepAliveFromTheContextDialogIsSavedBesideTheOthers() {
		// Game is saved first, so the Maps entry from the dialog must be appended after it rather
		// than replace the file.
		new AliveTaskAdapter(app).save("alive.dat",
				new ArrayList<ApplicationBean>(Arrays.asList(Host.appBean("com.example.game", "Game"))));
		list.getOnItemLongClickListener().onItemLongClick(list, row(screen, list, 1), 1, 1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ArrayList<ApplicationBean> saved = new AliveTaskAdapter(app).load();
		assertEquals(2, saved.size());
		assertEquals("com.example.maps", saved.get(1).getPkgName());
	}
}
