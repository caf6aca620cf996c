/*
 * Supplies the filter for package-install broadcasts and passes each broadcast to
 * PackageMnageAction, together with the context and the shared TrinitySync.
 */
package net.calretor.bootloader.receiver;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import net.calretor.bootloader.receiverAction.PackageMnageAction;
import net.calretor.trinity.trinity.TrinitySync;

/**
 * Package-added broadcasts carry the package as a "package:" uri. Without added actions, each
 * broadcast builds a fresh PackageMnageAction.
 */
public class PackageAddedReceiver extends ReceiverBase {

	public PackageAddedReceiver(){
		super();
	}
	
	public IntentFilter getIntentFilter(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		// An intent filter with no scheme matches only intents that carry no data, so this scheme
		// is what lets install broadcasts through at all.
		filter.addDataScheme("package");
		return filter;
	}

	@Override
	protected void BroadcastAction(Context context, Intent intent,
			TrinitySync sync) {
		// Nothing is kept between broadcasts; each one gets its own action object.
		PackageMnageAction packageManage
			= new PackageMnageAction(context, sync);
		packageManage.action(context, intent);
	}
}
