/*
 * Robolectric test of TaskHistoryActivity. Recent tasks for the installed Mail and Maps apps are
 * fed to the shadow ActivityManager, then the screen's title and two rows are checked. Tapping a
 * row opens a dialog with Start, Label setting and Keep alive. Start on Mail must launch Mail's
 * main component, and Keep alive on Maps must put Maps first in the app's alive list.
 */
package net.calretor.trinity.launcher.taskHistory;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.calretor.Host;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.runningTask.RunningTaskActivityTest;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J28: the task history from the launcher popup and its context dialog. */
@RunWith(RobolectricTestRunner.class)
public class TaskHistoryActivityTest {
	@Test
	public void listsRecentAppsAndStartsOrKeepsThemAlive() {
		Application app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RecentTaskInfo> recent = new ArrayList<ActivityManager.RecentTaskInfo>();
		for (String name : new String[] { "Mail", "Maps" }) {
			// The package comes from the lowercased label; for example, Mail gives
			// com.example.mail, which matches the component checked after Start.
			String pkg = "com.example." + name.toLowerCase();
			Host.installApp(pkg, name);
			ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
			// The base intent names the installed app's main component, which Start is expected to
			// launch.
			task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName(pkg, pkg + ".Main"));
			recent.add(task);
		}
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(recent);

		// the launcher popup's "task history" item sends this intent
		Activity screen = RunningTaskActivityTest.start(TaskHistoryActivity.class, new Intent(app, TaskHistoryActivity.class));
		assertEquals("Task history", screen.getTitle().toString());
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		assertEquals(2, list.getCount());
		assertEquals("Mail", ((ApplicationBean) list.getItemAtPosition(0)).getDisplayName());

		list.performItemClick(RunningTaskActivityTest.row(screen, list, 0), 0, 0); // a tap opens the dialog
		assertEquals(Arrays.asList("Start", "Label setting", "Keep alive: on"),
				Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(new ComponentName("com.example.mail", "com.example.mail.Main"),
				shadowOf(screen).getNextStartedActivity().getComponent());

		// Clears the dialogs recorded by the first tap before the Maps row is tapped.
		ShadowDialog.reset();
		list.performItemClick(RunningTaskActivityTest.row(screen, list, 1), 1, 1);
		// In this dialog Keep alive is item 2, whereas in the running task dialog it is item 1.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("com.example.maps", ((TrinitySync) app).getAlives().get(0).getPkgName());
	}
}
