/*
 * Runs the screen-off auto task close in Robolectric from the broadcast to the report. The setup
 * installs Mail and Maps, fakes a running-task list holding both and a recent-task list headed by
 * Maps, turns the auto-kill preference on and creates BootLoaderService. Each test then sends
 * ACTION_SCREEN_OFF and calls Host.settle before any check. The result is read from the
 * application's auto-close log, from the report notification or from the latest toast, depending
 * on the report-type preference.
 */
package net.calretor.bootloader.receiverAction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.Arrays;

import net.calretor.Host;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.launcher.runningTask.AutoTaskCloseLogReport;
import net.calretor.trinity.launcher.runningTask.RunningTaskActivityTest;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J30: screen off closes the running tasks (the front one kept) and reports it; the log screen shows it. */
@RunWith(RobolectricTestRunner.class)
public class AutoTaskCloseActionTest {
	/**
	 * The one Application serves as the context, the broadcast target and the log holder, so the
	 * cast in log() needs the test application to be a TrinitySync.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private NotificationManager nm;

	@Before
	public void runMailAndMapsWithMapsInFront() {
		Host.installApp("com.example.mail", "Mail");
		Host.installApp("com.example.maps", "Maps");
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setTasks(Arrays.asList(RunningTaskActivityTest.task("com.example.mail"),
				RunningTaskActivityTest.task("com.example.maps")));
		// The only recent task is read as the front one: its base intent names the Maps package,
		// which is why the log expects Maps skipped and Mail closed.
		ActivityManager.RecentTaskInfo front = new ActivityManager.RecentTaskInfo();
		front.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(
				new ComponentName("com.example.maps", "com.example.maps.Main"));
		shadowOf(am).setRecentTasks(Arrays.asList(front));
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.cb_auto_task_kill), true).commit();
		// the boot service registers the screen-off receiver with this action
		Robolectric.buildService(BootLoaderService.class).create();
	}

	/**
	 * The whole auto-close log as text, empty when nothing ran; the tests also pass it as the
	 * assertion message so a failure prints the log.
	 */
	private String log() {
		return ((TrinitySync) app).getAutoTaskCloseLog().toString();
	}

	@Test
	public void screenOffClosesTasksAndTheNoticeOpensTheLog() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.settle();
		assertTrue(log(), log().contains("Task closed:Mail"));
		assertTrue(log(), log().contains("Task close skip(FrontTask):Maps"));

		// The notice's remote view is inflated into a throwaway FrameLayout only to read its
		// title, which must start with the auto_task_close_result_min string.
		Notification notice = shadowOf(nm).getNotification(AutoTaskCloseAction.AUTO_TASK_REPORT_NOTICE_ID);
		TextView title = (TextView) notice.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.txtReportTitle);
		assertTrue(title.getText().toString().startsWith(app.getString(R.string.auto_task_close_result_min)));
		// The notice's pending intent has to name AutoTaskCloseLogReport, and starting the report
		// with that same intent must show exactly the log text.
		Intent open = shadowOf(notice.contentIntent).getSavedIntent();
		assertEquals(AutoTaskCloseLogReport.class.getName(), open.getComponent().getClassName());

		Activity report = Host.start(AutoTaskCloseLogReport.class, open).get();
		assertEquals(log(), ((TextView) report.findViewById(R.id.txtLog)).getText().toString());
		// Opening the report cancels the notice, so the manager no longer holds it.
		assertNull(shadowOf(nm).getNotification(AutoTaskCloseAction.AUTO_TASK_REPORT_NOTICE_ID));
		report.findViewById(R.id.btnOK).performClick();
		assertTrue(report.isFinishing());
	}

	@Test
	public void reportTypeZeroShowsAToastInstead() {
		// Report type "0" gives the result as a toast, and then no notification is posted at all.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.lst_auto_task_report_type), "0").commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.settle();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(app.getString(R.string.auto_task_close_result)));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}

	@Test
	public void theReportKeepsTheSpaceAfterEachCaption() {
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.settle();
		// Under Robolectric nothing is really freed, so the figure reads 0.0M; the checks need the
		// space kept after each caption's colon.
		assertTrue(log(), log().contains("Memory freed: 0.0M") && log().contains("Closed tasks: "));
	}

	@Test
	public void nothingIsClosedWithAutoCloseOff() {
		// Auto close was on when the service started and is switched off only here, so an empty
		// log shows the setting is read when the broadcast arrives.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putBoolean(app.getString(R.string.cb_auto_task_kill), false).commit();
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		Host.settle();
		assertEquals("", log());
	}
}
