/*
 * Handles screen-off broadcasts: the service's attached actions get them, and with none attached
 * each broadcast builds and runs a new AutoTaskCloseAction.
 */
package net.calretor.bootloader.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.calretor.bootloader.receiverAction.AutoTaskCloseAction;
import net.calretor.trinity.trinity.TrinitySync;

public class ScreenStatusReceiverOff extends ReceiverBase {

	public ScreenStatusReceiverOff(){
		super();
	}
	
	public IntentFilter getIntentFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		return filter;
	}

	@Override
	protected void BroadcastAction(Context context, Intent intent,
			TrinitySync sync) {
		AutoTaskCloseAction taskClose
			= new AutoTaskCloseAction(context, sync);
		taskClose.action(context, intent);
	}
}
