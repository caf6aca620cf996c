package net.calretor.trinity.launcher.launch;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: showing the clip label (key 6) files the clipboard text into it, once. */
@RunWith(RobolectricTestRunner.class)
public class ClipLabelTest {
	@Test
	public void showingTheClipLabelTakesTheClipboardTextOnce() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LabelAdapter labels = new LabelAdapter(app);
		labels.save("INITIAL_RUNNER", new ArrayList<ApplicationBean>()); // not the first run
		labels.save("label.dat", new ArrayList<ApplicationBean>());
		labels.addSpecialLabelCliptext();
		((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setText("Meet at six");

		Host.startLauncher();
		ArrayList<ApplicationBean> saved = labels.load("6.dat");
		assertEquals(1, saved.size());
		assertEquals(5, saved.get(0).getType());
		assertEquals("Meet at six", saved.get(0).getPkgName());

		// shown again with the same clipboard text: nothing is added twice
		((TrinitySync) app).clearLauncherAll();
		Host.startLauncher();
		assertEquals(1, labels.load("6.dat").size());
	}
}
