/*
 * Starts BootLoaderService on screen-on when swipe is enabled, at most once while the shared
 * TrinitySync flag says it has not started.
 */
package net.calretor.bootloader.receiverAction;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import net.calretor.android.framework.Log;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.bootloader.EnmReceiverType;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.trinity.TrinitySync;

public class SwipeStartAction extends ReceiverActionBase {
	public SwipeStartAction(Context context, TrinitySync sync) {
		super(context, sync);
		// Overrides the flag computed in the base constructor, so this action reports itself
		// start-enabled whatever the preferences say; action still checks them on each event.
		super.setStartEnable(true);
	}

	@Override
	public void action(Context context, Intent intent) {
		if (!enableAction()) {
			return;
		}

		try {
			if (_sync == null) {
			} else {
				// Setting the flag after starting the service keeps later screen-on events from
				// starting it again; a null sync means nothing is started.
				if (!_sync.isStartBoot()) {
					Intent bootService = new Intent(context,
							BootLoaderService.class);
					context.startService(bootService);

					if (_sync != null) {
						_sync.setStartBoot(true);
					}
				}
			}
		} catch (Exception e) {
			// Nothing OK to do.
			Log.d(e);
		}
	}

	@Override
	boolean enableAction() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(_context);
		boolean isEnableSwipe = pref.getBoolean(_context
				.getString(R.string.cb_swipe_enable), true);

		// disabled when no swipe edge is enabled
		if (!pref.getBoolean(_context
				.getString(R.string.cb_swipe_enable_bottom), true)
				&& !pref.getBoolean(_context
						.getString(R.string.cb_swipe_enable_right), true)
				&& !pref.getBoolean(_context
						.getString(R.string.cb_swipe_enable_left), true)) {
			isEnableSwipe = false;
		}

		return isEnableSwipe;
	}

	@Override
	void initializeReceiverType() {
		receiverTypes.add(EnmReceiverType.ScreenStatusOn);
	}
}
