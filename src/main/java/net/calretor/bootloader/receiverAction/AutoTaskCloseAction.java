/*
 * Registered for the screen-off receiver type and gated by the auto-kill preference, this action
 * closes every running task through RunningTaskAdapter, waits one second, then measures free
 * memory and the running-task count again and reports the difference. The report goes out as a
 * toast or as a custom notification, chosen by a stored preference. The same text is appended to
 * the task-close log kept in the shared TrinitySync held by ReceiverActionBase.
 */
package net.calretor.bootloader.receiverAction;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.RemoteViews;

import net.calretor.android.framework.notify.NotifyBuilder;
import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.util.DateUtil;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.bootloader.EnmReceiverType;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.launcher.runningTask.AutoTaskCloseLogReport;
import net.calretor.trinity.launcher.runningTask.RunningTaskAdapter;
import net.calretor.trinity.trinity.TrinitySync;

public class AutoTaskCloseAction extends ReceiverActionBase {
	public final static int AUTO_TASK_REPORT_NOTICE_ID = 98412;

	public AutoTaskCloseAction(Context context, TrinitySync sync) {
		super(context, sync);
	}

	@Override
	public void action(Context context, Intent intent) {
		// The preference is read again on each event, so turning the setting off takes effect
		// without rebuilding the action.
		if (enableAction()) {
			taskClose(context);
		}
	}

	public void taskClose(Context context) {
		double befMemory = Manager.getFreeMemoryDouble(context);
		int befTaskCount = Manager.getRunnningTask(context);

		RunningTaskAdapter adapter = new RunningTaskAdapter(context, _sync);
		adapter.closeAllTask(context, false);
		try {
			// The one-second pause blocks the calling thread so the after-close readings are taken
			// after a delay; an interrupt only shortens the wait.
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// nothing OK to do.
		}

		double aftMemory = Manager.getFreeMemoryDouble(context);
		int aftTaskCount = Manager.getRunnningTask(context);

		double freeMemory = aftMemory - befMemory;
		// Gains below 1 are clamped to 0, so a drop or small jitter is reported as none; for
		// example 120.5 before and 121.2 after gives 0.7, shown as 0.
		if (freeMemory < 1) {
			freeMemory = 0;
		}

		String freememoryResult = (context
				.getString(R.string.free_memory_close_result)
				+ freeMemory
				+ "M" + "(" + String.valueOf(aftMemory) + "|"
				+ String.valueOf(befMemory) + "M)");

		String currentMemory = context
				.getString(R.string.free_memory_now_result)
				+ aftMemory
				+ "M";

		// The count is before minus after, e.g. 12 tasks before and 9 after reports 3.
		String endTask = context.getString(R.string.close_task_result)
				+ (befTaskCount - aftTaskCount);

		String reportType = getReportType();
		// Only "0" and "1" produce a report; any other stored value skips both the report and the
		// log entry. A missing preference defaults to "1", the notification.
		if (reportType.equals("0")) {
			// toast report
			StringBuffer sb = new StringBuffer();
			sb.append(context.getString(R.string.auto_task_close_result));
			sb.append(System.getProperty("line.separator"));
			sb.append("------------------");
			sb.append(System.getProperty("line.separator"));
			sb.append(freememoryResult);
			sb.append(System.getProperty("line.separator"));
			sb.append(currentMemory);
			sb.append(System.getProperty("line.separator"));
			sb.append(endTask);

			Dialog.showToast(context, Gravity.BOTTOM, sb.toString());

			_sync.appendTaskCloseLog(sb.toString());
		} else if (reportType.equals("1")) {
			// notify bar report
			StringBuffer sb = new StringBuffer();
			sb.append(freememoryResult);
			sb.append(System.getProperty("line.separator"));
			sb.append(endTask);

			NotifyBuilder notify = new NotifyBuilder(context);
			Intent intentNotice = new Intent(context,
					AutoTaskCloseLogReport.class);
			// NEW_TASK is needed to start an activity from a non-activity context; the report
			// screen is also kept out of recents.
			intentNotice.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			notify.initialize(AUTO_TASK_REPORT_NOTICE_ID, -1, "", Notification.FLAG_AUTO_CANCEL,
					intentNotice);

			RemoteViews contentView = new RemoteViews(context.getPackageName(),
					R.layout.notification_taskclose_result);
			contentView.setTextViewText(R.id.txtReport, sb.toString());
			// The title carries a short timestamp of this run.
			contentView
					.setTextViewText(
							R.id.txtReportTitle,
							context.getString(R.string.auto_task_close_result_min)
									+ "("
									+ DateUtil.ToDateTimeVeryShorFormat() + ")");
			contentView.setTextColor(R.id.txtReport, Color.BLACK);
			contentView.setTextColor(R.id.txtReportTitle, Color.BLACK);
			// The notification body holds only the freed-memory and closed-task lines, not the
			// current-memory line the toast shows.
			notify.updateNotice(contentView, -1,
					R.drawable.auto_taskclose, freememoryResult);
			_sync.appendTaskCloseLog(sb.toString());
		}
	}

	private String getReportType() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		return pref.getString(
				_context.getString(R.string.lst_auto_task_report_type), "1");
	}

	@Override
	boolean enableAction() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		return pref.getBoolean(_context
				.getString(R.string.cb_auto_task_kill), false);
	}

	@Override
	void initializeReceiverType() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		pref.getString(
				_context.getString(R.string.lst_auto_task_kill_type), "0");

		receiverTypes.add(EnmReceiverType.ScreenStatusOff);
	}
}
