/*
 * Common base for broadcast-driven actions: it stores the context and TrinitySync, the receiver
 * types an action listens for, and a start-enable flag. The constructor calls
 * initializeReceiverType and then enableAction before any subclass constructor body runs, so those
 * overrides may only use _context, _sync and receiverTypes.
 */
package net.calretor.bootloader.receiverAction;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

import net.calretor.bootloader.EnmReceiverType;
import net.calretor.trinity.trinity.TrinitySync;

public abstract class ReceiverActionBase {
	protected Context _context;
	protected TrinitySync _sync;
	protected ArrayList<EnmReceiverType> receiverTypes = null;
	private boolean enable = false;

	public ReceiverActionBase(Context context, TrinitySync sync) {
		this._context = context;
		this._sync = sync;

		receiverTypes = new ArrayList<EnmReceiverType>();

		initializeReceiverType();
		setStartEnable(enableAction());
	}

	public ArrayList<EnmReceiverType> getReceiverTypes() {
		return receiverTypes;
	}

	public boolean isStartEnable() {
		return enable;
	}

	public void setStartEnable(boolean enable) {
		this.enable = enable;
	}

	public abstract void action(Context context, Intent intent);

	abstract boolean enableAction();

	abstract void initializeReceiverType();
}
