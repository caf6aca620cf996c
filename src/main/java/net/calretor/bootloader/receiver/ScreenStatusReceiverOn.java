/*
 * Handles screen-on broadcasts: the service's attached actions get them, and with none attached
 * each broadcast builds and runs a new SwipeStartAction.
 */
package net.calretor.bootloader.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.calretor.bootloader.receiverAction.SwipeStartAction;
import net.calretor.trinity.trinity.TrinitySync;

public class ScreenStatusReceiverOn extends ReceiverBase {

	public ScreenStatusReceiverOn(){
		super();
	}
	
	public IntentFilter getIntentFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		return filter;
	}

	@Override
	protected void BroadcastAction(Context context, Intent intent,
			TrinitySync sync) {
		SwipeStartAction swipeStart
			= new SwipeStartAction(context, sync);
		swipeStart.action(context, intent);
	}
}
