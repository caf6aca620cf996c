/*
 * Starts BootLoaderService only when a task-close action built with a fresh TrinitySync reports
 * itself enabled. If the service already runs, Android skips onCreate and only the empty onStart
 * runs.
 */
package net.calretor.bootloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.calretor.bootloader.BootLoaderService;
import net.calretor.bootloader.receiverAction.AutoTaskCloseAction;
import net.calretor.trinity.trinity.TrinitySync;

public class StraceRecoveryReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AutoTaskCloseAction taskClose
			= new AutoTaskCloseAction(context, new TrinitySync(context));
		if(taskClose.isStartEnable()){
			Intent i = new Intent(context, BootLoaderService.class);
			context.startService(i);			
		}
	}

}
