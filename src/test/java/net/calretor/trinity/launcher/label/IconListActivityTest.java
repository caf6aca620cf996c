/*
 * Checks the icon-pack picker end to end. installIconPack writes a real zip apk holding one PNG
 * under assets/icons and points the package's source paths at it. The test then starts
 * IconListActivity, picks the pack from the app dialog by its label, and taps the first grid cell.
 * That tap must finish the activity with RESULT_OK and leave the chosen bean on the TrinitySync
 * application, which is where the label edit dialog reads it back.
 */
package net.calretor.trinity.launcher.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.widget.GridView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** J24: the icon-pack picker lists an app's asset images and hands the tapped one back. */
@RunWith(RobolectricTestRunner.class)
public class IconListActivityTest {
	/** An installed icon pack: a launcher app whose apk holds assets/icons/star.png. */
	static void installIconPack() throws Exception {
		// The app is installed first so that the package manager already holds a package info
		// whose applicationInfo can be repointed below.
		Host.installApp("com.example.icons", "Icons");
		File apk = File.createTempFile("icons", ".apk");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
		zip.putNextEntry(new ZipEntry("assets/icons/star.png"));
		// The PNG bytes go straight into the open zip entry, so the apk holds a blank 32 by 32
		// image that the picker can decode into a non-null image.
		Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, zip);
		zip.closeEntry();
		// Closing the stream writes the zip's central directory; without it the file could not be
		// read as an archive.
		zip.close();
		ApplicationInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.example.icons").applicationInfo;
		// Both source paths are set to the temp apk, so either one leads to assets/icons/star.png.
		info.sourceDir = info.publicSourceDir = apk.getPath();
	}

	@Test
	public void picksAnImageOfTheChosenApp() throws Exception {
		installIconPack();
		// the intent the label edit dialog's "icon pack" item sends
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), IconListActivity.class);
		IconListActivity icons = Host.start(IconListActivity.class, intent).get();
		AlertDialog apps = ShadowAlertDialog.getLatestAlertDialog();
		// The item is found by its label "Icons" rather than by a fixed index, so other apps
		// listed in the dialog do not shift the choice.
		shadowOf(apps).clickOnItem(Arrays.asList(shadowOf(apps).getItems()).indexOf("Icons"));
		GridView grid = (GridView) icons.findViewById(R.id.gvLabelItem);
		assertTrue(grid.getAdapter().getCount() >= 1);
		ApplicationBean star = (ApplicationBean) grid.getAdapter().getItem(0);
		assertNotNull(star.getImage());

		// performItemClick needs a child view, so the adapter builds a cell for position 0.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		assertTrue(icons.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(icons).getResultCode());
		// The bean handed back through the application must equal the grid's item 0.
		assertEquals(star, ((TrinitySync) RuntimeEnvironment.getApplication()).getBean());
	}
}
