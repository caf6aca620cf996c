/*
 * A Preference subclass that adds only a constructor passing the context to Preference.
 */
package net.calretor.trinity.trinity;

import android.content.Context;
import android.preference.Preference;

public class TrinityPreferenceScreen extends Preference {

	public TrinityPreferenceScreen(Context context) {
		super(context);
	}

}
