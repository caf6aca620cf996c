/*
 * Loads one bundled help page into the WebView under a line with the app name and version.
 * getPageName turns the extra into an asset file name and checks that the asset opens, so a bad or
 * unknown name never reaches the WebView.
 */
package net.calretor.trinity.trinity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.IOException;

import net.calretor.android.framework.system.Manager;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;

/**
 * About / help screen. It shows an html page of the assets in a WebView, chosen by the
 * EXTRAS_INTE_ABOUT extra: a page name ("welcome.html" on the first run) or the class name of the
 * calling screen, whose page is "&lt;SimpleName&gt;.html". Without the extra, or when the asset is
 * missing, the welcome page is shown.
 */
public class AboutActivity extends Activity {
	private static final String DEFAULT_PAGE = "welcome.html";
	private static final String ASSET_URL = "file:///android_asset/";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);

		((TextView) findViewById(R.id.lblVer)).setText(getString(R.string.app_name) + " "
				+ Manager.getAppVersion(this));

		// A null extra is handled inside getPageName, so every start path loads some page.
		String page = getPageName(getIntent().getStringExtra(SystemConst.EXTRAS_INTE_ABOUT));
		((WebView) findViewById(R.id.webview)).loadUrl(ASSET_URL + page);
	}

	/**
	 * Returns the asset page for the extra; for example
	 * "net.calretor.trinity.launcher.launch.LaunchActivity" gives "LaunchActivity.html". The name
	 * of an inner class ("...TrinityPreferenceActivity$5") gives its outer class's page.
	 */
	private String getPageName(String about) {
		if (about == null) {
			return DEFAULT_PAGE;
		}
		String page = about;
		if (!page.endsWith(".html")) {
			// Inner class names carry "$n" after the outer name. Cutting there first keeps the
			// lastIndexOf('.') below on the outer class.
			if (page.indexOf('$') >= 0) {
				page = page.substring(0, page.indexOf('$'));
			}
			// A name with no dot gives lastIndexOf -1, so the whole name is kept: "Launch" becomes
			// "Launch.html".
			page = page.substring(page.lastIndexOf('.') + 1) + ".html";
		}
		try {
			// Opening and closing the stream only tests that the asset exists. A missing file
			// throws IOException, and the welcome page is used instead.
			getAssets().open(page).close();
		} catch (IOException e) {
			return DEFAULT_PAGE;
		}
		return page;
	}
}
