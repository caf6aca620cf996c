/*
 * Checks that showing the clip label's page files the current clipboard text into that label as a
 * single row and lists it. It also checks that starting the launcher again with the same clipboard
 * text adds no second row. The label files are seeded through LabelAdapter before the launcher
 * starts, so the clip label is the only label in the bar and sits at index 0.
 */
package net.calretor.trinity.launcher.launch;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: showing the clip label (key 6) files the clipboard text into it, once, and lists it. */
@RunWith(RobolectricTestRunner.class)
public class ClipLabelTest {
	@Test
	public void showingTheClipLabelTakesTheClipboardTextOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LabelAdapter labels = new LabelAdapter(app);
		// Creating INITIAL_RUNNER makes the launcher see an existing setup. Emptying label.dat
		// next leaves the clip label, added just after, as the only label in the bar.
		labels.save("INITIAL_RUNNER", new ArrayList<ApplicationBean>()); // not the first run
		labels.save("label.dat", new ArrayList<ApplicationBean>());
		labels.addSpecialLabelCliptext();
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("Meet at six");

		Activity launcher = Host.startLauncher().get();
		((ViewGroup) launcher.findViewById(R.id.llLabels)).getChildAt(0).performClick();
		Host.settle();
		// The page lists exactly one row, taken from the clipboard.
		assertEquals(1, ((ListView) launcher.findViewById(android.R.id.list)).getCount());
		ArrayList<ApplicationBean> saved = labels.load("6.dat");
		assertEquals(1, saved.size());
		// The filed row has type 5, and its package-name field holds the clipboard text itself.
		assertEquals(5, saved.get(0).getType());
		assertEquals("Meet at six", saved.get(0).getPkgName());

		// shown again with the same clipboard text: nothing is added twice
		((TrinitySync) app).clearLauncherAll();
		Host.startLauncher();
		// Still one row in 6.dat: the same clipboard text found on a second start is not filed
		// again.
		assertEquals(1, labels.load("6.dat").size());
	}
}
