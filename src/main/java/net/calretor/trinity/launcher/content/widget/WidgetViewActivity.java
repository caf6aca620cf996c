/*
 * Builds one host view per requested widget id and stacks the views in llMain. The ids come as a
 * list or, failing that, as a single id wrapped into a one-item list, so one loop serves both
 * cases. Host views are created through the AppWidgetHost kept on TrinitySync, and that host
 * listens for widget updates only between onStart and onStop.
 */
package net.calretor.trinity.launcher.content.widget;

import android.app.Activity;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetProviderInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.trinity.TrinitySync;

/**
 * Shows app widgets through the application's AppWidgetHost. A widget item started from a list
 * gives one widget (EXTRAS_WIDGET_ID with its bean key EXTRAS_BEAN_ID); an opened label gives all
 * of its widgets (EXTRAS_WIDGET_ID_LIST and EXTRAS_BEAN_ID_LIST, index i of both for the same
 * item) together with its key EXTRAS_LABEL_ID. A widget item's id is its bean key, so the widget
 * ids alone say what to show.
 */
public class WidgetViewActivity extends Activity {
	private TrinitySync _sync = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_view);
		// The application object must be the TrinitySync; it owns the widget manager and the host
		// that the rest of the launcher shares.
		_sync = (TrinitySync) getApplication();

		ArrayList<String> widgetIds = getIntent().getStringArrayListExtra(SystemConst.EXTRAS_WIDGET_ID_LIST);
		if (widgetIds == null) {
			widgetIds = new ArrayList<String>();
			widgetIds.add(getIntent().getStringExtra(SystemConst.EXTRAS_WIDGET_ID));
		}

		LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
		for (String widgetId : widgetIds) {
			// Ids travel as decimal strings, so "42" becomes widget id 42.
			int appWidgetId = Integer.parseInt(widgetId);
			AppWidgetProviderInfo info = _sync.getAppWidgetManager().getAppWidgetInfo(appWidgetId);
			// A widget whose provider was removed has no info any more and is left out.
			if (info == null) {
				continue;
			}
			AppWidgetHostView hostView = _sync.getAppWidgetHost().createView(this, appWidgetId, info);
			// Each widget spans the full width and takes the provider's minimum height, in pixels,
			// as its height.
			llMain.addView(hostView, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, info.minHeight));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// While listening, the host receives the update views for the widgets shown. Listening
		// stops in onStop, so a hidden screen does not take updates.
		_sync.startAppWidgetListening();
	}

	@Override
	protected void onStop() {
		super.onStop();
		_sync.stopAppWidgetListening();
	}
}
