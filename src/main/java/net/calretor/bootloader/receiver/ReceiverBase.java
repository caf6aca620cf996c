/*
 * Base for broadcast receivers that pass each broadcast to the actions attached with addAction, in
 * the order they were attached. When none are attached, the subclass handles it in BroadcastAction
 * with a TrinitySync taken from the application context.
 */
package net.calretor.bootloader.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;
import java.util.List;

import net.calretor.bootloader.receiverAction.ReceiverActionBase;
import net.calretor.trinity.trinity.TrinitySync;

public abstract class ReceiverBase extends BroadcastReceiver{
	protected IntentFilter _intentFileter = null;
	protected List<ReceiverActionBase> _actions = null;
	
	public ReceiverBase() {
		// Calls the subclass getIntentFilter before the subclass's own fields are set, so
		// overrides must not depend on them.
		_intentFileter = getIntentFilter();
		_actions = new ArrayList<ReceiverActionBase>();
	}
	
	public abstract IntentFilter getIntentFilter();
	public void onReceive(Context context, Intent intent){
		if(_actions.size() < 1){
			TrinitySync sync = null;
			try{
				sync = (TrinitySync)context.getApplicationContext();
				// If the cast throws, the exception is swallowed and sync stays null for
				// BroadcastAction.
				if(sync == null){
					sync = new TrinitySync(context);
				}
			}catch(Exception e){
				
			}
			BroadcastAction(context, intent, sync);
		}else{
			for (ReceiverActionBase action : _actions) {
				action.action(context, intent);
			}
		}
	}	

	public void addAction(ReceiverActionBase receiverAction) {
		_actions.add(receiverAction);
	}
	protected abstract void BroadcastAction(Context context, Intent intent, TrinitySync sync);
}
