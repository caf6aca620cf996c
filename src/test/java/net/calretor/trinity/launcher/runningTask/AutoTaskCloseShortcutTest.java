/*
 * Robolectric test of both roles of AutoTaskCloseShortcut. First it answers CREATE_SHORTCUT with a
 * result that carries a name, an icon resource and a launch intent. Then, when that launch intent
 * is started, it closes running tasks. A running Mail task is set on the shadow ActivityManager,
 * and the shortcut intent is taken from the first activity's result and used to start a second
 * one. The app's auto task close log must then show Mail closed, and the tapped activity must be
 * finishing.
 */
package net.calretor.trinity.launcher.runningTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import net.calretor.Host;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J30: the task-close shortcut a home screen creates, and tapping it. */
@RunWith(RobolectricTestRunner.class)
public class AutoTaskCloseShortcutTest {
	@Test
	public void createsTheShortcutWhoseTapClosesTasks() {
		Application app = RuntimeEnvironment.getApplication();
		Host.installApp("com.example.mail", "Mail");
		// Registering a running Mail task gives the tapped shortcut something to close; without it
		// the log check below would find nothing.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Arrays.asList(RunningTaskActivityTest.task("com.example.mail")));

		// a home screen's shortcut picker sends CREATE_SHORTCUT
		Intent create = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName(app, AutoTaskCloseShortcut.class.getName());
		Activity creator = Host.start(AutoTaskCloseShortcut.class, create).get();
		assertEquals(Activity.RESULT_OK, shadowOf(creator).getResultCode());
		Intent result = shadowOf(creator).getResultIntent();
		assertEquals("Task close", result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent.ShortcutIconResource icon = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
		assertEquals("net.calretor.skyfishfree:drawable/auto_taskclose", icon.resourceName);
		// This is the intent a home screen would store and fire on a tap, so starting it below
		// runs the close path instead of the creation path.
		Intent shortcut = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

		Activity tapped = Host.start(AutoTaskCloseShortcut.class, shortcut).get();
		String log = ((TrinitySync) app).getAutoTaskCloseLog().toString();
		assertTrue(log, log.contains("Task closed:Mail"));
		assertTrue(tapped.isFinishing());
	}
}
