/*
 * Starts AboutActivity with its EXTRAS_INTE_ABOUT extra set to LaunchActivity's qualified class
 * name, then asks the Robolectric WebView shadow which URL the page last loaded.
 */
package net.calretor.trinity.trinity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.launcher.launch.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J38: the about screen shows the help page of the screen that opened it. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
	@Test
	public void showsThePageForItsExtra() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AboutActivity.class)
				.putExtra("EXTRAS_INTE_ABOUT", LaunchActivity.class.getName());
		AboutActivity about = Host.start(AboutActivity.class, intent).get();
		WebView page = (WebView) about.findViewById(R.id.webview);
		// The extra holds the full name with its package, but the expected asset file carries only
		// the simple name plus .html, so the package part must be dropped.
		assertEquals("file:///android_asset/LaunchActivity.html", shadowOf(page).getLastLoadedUrl());
	}
}
