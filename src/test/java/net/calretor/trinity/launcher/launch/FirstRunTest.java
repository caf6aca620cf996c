/*
 * Starts the launcher with no saved files and one installed app, then checks everything the first
 * start produces. It expects label.dat with three labels, including keys 122 and 124, and the
 * INITIAL_RUNNER marker file. It also expects an application.dat scan that contains the installed
 * package, the AboutActivity welcome page carrying welcome.html, and a started BootLoaderService.
 */
package net.calretor.trinity.launcher.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.trinity.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J01: the first start writes the labels, scans the apps, shows the welcome page and starts the service. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunTest {
	@Test
	public void firstRunSetsUpLabelsAppsWelcomeAndService() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Activity activity = Host.startLauncher().get();
		Application app = RuntimeEnvironment.getApplication();

		ArrayList<ApplicationBean> labels = new LabelAdapter(app).load("label.dat");
		assertEquals(3, labels.size());
		ArrayList<Integer> keys = new ArrayList<Integer>();
		for (ApplicationBean label : labels) {
			keys.add(label.getKeyNum());
		}
		// The key list is the failure message, so a wrong set of keys shows at once; the third
		// label's key is not checked.
		assertTrue(keys.toString(), keys.contains(122) && keys.contains(124));
		assertTrue(app.getFileStreamPath("INITIAL_RUNNER").exists());

		boolean scanned = false;
		for (ApplicationBean bean : new LabelAdapter(app).load("application.dat")) {
			// With |= the flag stays true once any scanned row matches, so the order of rows in
			// application.dat does not matter.
			scanned |= "com.example.notes".equals(bean.getPkgName());
		}
		assertTrue(scanned);

		// The welcome page is the first activity the launcher starts, so the first entry of the
		// started-activity queue is the one checked.
		Intent about = shadowOf(activity).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		assertEquals("welcome.html", about.getStringExtra("EXTRAS_INTE_ABOUT"));
		Intent service = shadowOf(app).getNextStartedService();
		assertNotNull(service);
		assertEquals(BootLoaderService.class.getName(), service.getComponent().getClassName());
	}
}
