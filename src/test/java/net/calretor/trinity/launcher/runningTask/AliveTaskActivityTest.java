/*
 * Robolectric test that opens AliveTaskActivity with two apps installed, ticks the Mail row with a
 * tap and presses OK. It then reads the saved list back through a new AliveTaskAdapter and checks
 * that only Mail was stored. It also checks that the result code is RESULT_OK and that the screen
 * finishes. Starting goes through RunningTaskActivityTest.start, so list loads that other loads
 * started have settled before the rows are read.
 */
package net.calretor.trinity.launcher.runningTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J27: the alive list from the settings: tick apps, OK saves alive.dat. */
@RunWith(RobolectricTestRunner.class)
public class AliveTaskActivityTest {
	@Test
	public void okSavesTheTickedApps() {
		Application app = RuntimeEnvironment.getApplication();
		Host.installApp("com.example.mail", "Mail");
		Host.installApp("com.example.maps", "Maps");
		// the settings' alive list item sends this intent
		Intent intent = new Intent(app, AliveTaskActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Activity screen = RunningTaskActivityTest.start(AliveTaskActivity.class, intent);
		ListView list = (ListView) screen.findViewById(android.R.id.list);
		// The Mail row is searched for rather than assumed at a fixed position, because this test
		// does not set the list order. If Mail is missing, mail stays -1 and the assertion below
		// fails.
		int mail = -1;
		for (int i = 0; i < list.getCount(); i++) {
			if ("Mail".equals(((ApplicationBean) list.getItemAtPosition(i)).getDisplayName())) {
				mail = i;
			}
		}
		assertTrue(mail >= 0);

		list.performItemClick(RunningTaskActivityTest.row(screen, list, mail), mail, mail); // a tap ticks it
		screen.findViewById(R.id.btnOK).performClick();

		// A new adapter reads what OK saved, so this checks the stored list rather than the
		// screen's in-memory state.
		ArrayList<ApplicationBean> alive = new AliveTaskAdapter(app).load();
		assertEquals(1, alive.size());
		assertEquals("com.example.mail", alive.get(0).getPkgName());
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertTrue(screen.isFinishing());
	}
}
