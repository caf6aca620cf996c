package net.calretor.trinity.launcher.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TabHost;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** J09-J17: the content picker as the launcher's Add opens it; OK hands the ticked rows back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ContentTabTest.RealTabActivity.class, ContentTabTest.RealActivityGroup.class,
		ContentTabTest.RealTabHost.class, ContentTabTest.RealTabSpec.class, ContentTabTest.NoSandbox.class})
public class ContentTabTest {
	// Robolectric's stock tab shadows fake the tab host; these let the framework's own tab code run.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Embedded tab activities are never SDK-sandbox ones (the host check needs a system service). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	static final Context app = RuntimeEnvironment.getApplication();

	/** Opens the picker with the intent LaunchActivity.redirecAppList sends. */
	static ContentTabActivity open() {
		ContentTabActivity tab = Host.start(ContentTabActivity.class, new Intent(app, ContentTabActivity.class)).get();
		Host.settle();
		return tab;
	}

	static Activity show(ContentTabActivity tab, int index) {
		tab.getTabHost().setCurrentTab(index);
		Host.settle();
		return tab.getLocalActivityManager().getCurrentActivity();
	}

	static TrinityAdapterBase rows(Activity tabActivity) {
		return (TrinityAdapterBase) ((ListView) tabActivity.findViewById(android.R.id.list)).getAdapter();
	}

	static ArrayList<String> names(Activity tabActivity) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(tabActivity).getCount(); i++) names.add(rows(tabActivity).getItem(i).getDisplayName());
		return names;
	}

	/** Taps a row (click action: tick) or long-presses it (context dialog), as the list does. */
	static View tap(Activity tabActivity, int row, boolean longPress) {
		ListView list = (ListView) tabActivity.findViewById(android.R.id.list);
		View view = list.getAdapter().getView(row, null, list);
		if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
		else list.performItemClick(view, row, row);
		Host.settle();
		return view;
	}

	static void contextItem(Activity tabActivity, int row, String item) {
		tap(tabActivity, row, true);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		ShadowAlertDialog shadow = shadowOf(dialog);
		for (int i = 0; i < shadow.getItems().length; i++) {
			if (shadow.getItems()[i].toString().equals(item)) shadow.clickOnItem(i);
		}
		Host.settle();
	}

	/** Presses OK and returns the rows handed back to the caller. */
	static ArrayList<ApplicationBean> ok(ContentTabActivity tab) {
		tab.findViewById(R.id.btnOK).performClick();
		Host.settle();
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) tab).getResultCode());
		assertTrue(tab.isFinishing());
		return ((TrinitySync) app).getSelectingData();
	}

	static ArrayList<String> names(ArrayList<ApplicationBean> beans) {
		ArrayList<String> names = new ArrayList<String>();
		for (ApplicationBean bean : beans) names.add(bean.getDisplayName());
		return names;
	}

	@Test
	public void appsTabScansTicksAndReturnsRows() {
		Host.installApp("com.example.bell", "Bell");
		Host.installApp("com.example.alarm", "Alarm");
		ContentTabActivity tab = open();
		Activity apps = tab.getLocalActivityManager().getCurrentActivity();
		// the scan lists every launcher app (this one too), sorted by name, and saves application.dat
		assertEquals(3, names(apps).size());
		assertEquals("[Alarm, Bell]", names(apps).subList(0, 2).toString());
		assertEquals(3, new net.calretor.trinity.launcher.appList.ApplicationListAdapter(app).load().size());

		tap(apps, 1, false);
		ArrayList<ApplicationBean> picked = ok(tab);
		assertEquals(1, picked.size());
		assertEquals("com.example.bell", picked.get(0).getPkgName());
		assertEquals(0, picked.get(0).getType());
	}
}
