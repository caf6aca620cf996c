/*
 * Supplies the filter for battery broadcasts, for registration in code, and its own action for
 * them does nothing.
 */
package net.calretor.bootloader.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.calretor.trinity.trinity.TrinitySync;

/**
 * Battery-changed broadcasts reach only receivers registered at runtime. They go to the actions
 * added for EnmReceiverType.BatteryStatus; there is no fallback action.
 */
public class BatteryStatusReceiver extends ReceiverBase {

	public BatteryStatusReceiver(){
		super();
	}
	
	/**
	 * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering with this filter also hands
	 * back the last battery state at once.
	 */
	public IntentFilter getIntentFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		return filter;
	}

	@Override
	protected void BroadcastAction(Context context, Intent intent,
			TrinitySync sync) {
		// バッテリー変化に対応する既定の処理はない
	}
}
