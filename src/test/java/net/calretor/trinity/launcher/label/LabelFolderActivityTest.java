/*
 * Drives LabelFolderActivity, a ViewPager with one page per saved label, through its pages,
 * dialogs, popup and activity results. openFolder repeats the first run and saves Notes as the
 * only item of the first label through LabelAdapter. It then opens the folder with the launch
 * intent nested in that label's home-screen shortcut. page() finds a page by the title text among
 * the pager's children. Each test acts only through real views and dialogs, then checks
 * LabelAdapter's saved files, the activities started for a result and whether the folder finishes.
 * Dialog items are chosen by index, so reordering a dialog's items breaks these tests.
 */
package net.calretor.trinity.launcher.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentTabActivity;
import net.calretor.trinity.trinity.TrinitySync;
import net.calretor.trinity.trinity.page.PageAdapterItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** J23: the label folder, a ViewPager page per label. */
@RunWith(RobolectricTestRunner.class)
public class LabelFolderActivityTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The first-run label (page 0), named "Label". */
	static ApplicationBean first() {
		// labels() reloads label.dat on every call, so after a rename this bean carries the new
		// name.
		return LabelListActivityTest.labels().get(0);
	}

	/** After the first run, files Notes into the first label and opens it from its home-screen shortcut. */
	static LabelFolderActivity openFolder() throws Exception {
		// Without this, a second openFolder within one test would show pages cached by the first
		// folder.
		LabelFolderActivity.ClearChache(); // a new process starts with empty folder caches
		Host.installApp("com.example.notes", "Notes");
		// The launcher's first run creates label.dat, which first() and the save below both depend
		// on.
		Host.startLauncher();
		ArrayList<ApplicationBean> items = new ArrayList<ApplicationBean>();
		items.add(Host.appBean("com.example.notes", "com.example.notes"));
		// The folder reads a label's items from the file named by getBeanFilename(), so this makes
		// Notes the page's only item.
		new LabelAdapter(app()).save(first().getBeanFilename(), items);
		// The home-screen shortcut wraps the real launch intent in EXTRA_SHORTCUT_INTENT;
		// unwrapping it opens the folder exactly as a tap on that shortcut would.
		Intent shortcut = new PageAdapterItem().getCreateShorcut(app(), first());
		Intent open = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		return Host.start(LabelFolderActivity.class, open).get();
	}

	/** The pager's page showing the label with this name. */
	static View page(LabelFolderActivity folder, String name) {
		// Only pages the pager has already created are its children, so a page beyond its
		// offscreen range is not found.
		ViewGroup pager = (ViewGroup) folder.findViewById(R.id.viewpager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			TextView title = (TextView) pager.getChildAt(i).findViewById(R.id.txtTitleLabelName);
			if (name.equals(title.getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		// A miss returns null, and callers chain findViewById on the result, so a missing page
		// fails as a NullPointerException.
		return null;
	}

	@Test
	public void pagesStartItemsAndTheItemDialogRemoves() throws Exception {
		LabelFolderActivity folder = openFolder();
		ViewPager pager = (ViewPager) folder.findViewById(R.id.viewpager);
		// Each saved label has a page, and the first label's shortcut opens on page 0.
		assertEquals(LabelListActivityTest.labels().size(), pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		GridView grid = (GridView) page(folder, first().getDisplayName())
				.findViewById(R.id.gvLabelItem);
		assertEquals(1, grid.getAdapter().getCount());

		// Calls the long-click listener directly with a cell from the adapter, which opens the
		// item dialog; item 0 of that dialog launches the app.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent started = shadowOf(folder).getNextStartedActivity();
		assertEquals("com.example.notes.Main", started.getComponent().getClassName());
		// Launching an item also finishes the folder.
		assertTrue(folder.isFinishing());

		// The first folder has finished, so a new one is opened for the remove case; openFolder
		// saves Notes again.
		folder = openFolder();
		grid = (GridView) page(folder, first().getDisplayName()).findViewById(R.id.gvLabelItem);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Dialog item 2 removes the item from the label's saved file, leaving it empty.
		assertEquals(0, new LabelAdapter(app()).load(first().getBeanFilename()).size());
	}

	@Test
	public void headerButtonsMenuAndPopupLabelEdit() throws Exception {
		LabelFolderActivity folder = openFolder();
		// popup: the new-app label's option -> edit label; each rename shows in that label's page header
		for (String name : new String[] { "Fresh apps", "New ones" }) {
			// The first page's icon opens a popup that lists the labels; label 124's row is found
			// by its current name, which changes on each pass.
			page(folder, first().getDisplayName()).findViewById(R.id.icon).performClick();
			View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
			ArrayList<View> found = new ArrayList<View>();
			popup.findViewsWithText(found, LabelListActivityTest.label(124).getDisplayName(), View.FIND_VIEWS_WITH_TEXT);
			((View) found.get(0).getParent()).findViewById(R.id.option).performClick();
			// Item 2 of the option dialog is edit label.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
			Dialog labelEdit = ShadowDialog.getLatestDialog();
			((EditText) labelEdit.findViewById(R.id.txtLabelName)).setText(name);
			labelEdit.findViewById(R.id.btnAdd).performClick();
			Host.settle();
			assertEquals(name, LabelListActivityTest.label(124).getDisplayName());
			ViewPager pager = (ViewPager) folder.findViewById(R.id.viewpager);
			// Selecting page 2 makes the pager build that page so that page() can find its header;
			// returning to page 0 keeps the next pass's lookup on the first label.
			pager.setCurrentItem(2); // the new-app label's page
			assertNotNull(page(folder, name));
			pager.setCurrentItem(0);
		}

		View page = page(folder, first().getDisplayName());
		// Both the page's add button and the menu's add item open ContentTabActivity for a result.
		page.findViewById(R.id.imgAddItem).performClick();
		assertEquals(ContentTabActivity.class.getName(),
				shadowOf(folder).getNextStartedActivityForResult().intent.getComponent().getClassName());
		page.findViewById(R.id.imgEditLabel).performClick();
		Intent edit = shadowOf(folder).getNextStartedActivityForResult().intent;
		assertEquals(LabelListActivity.class.getName(), edit.getComponent().getClassName());
		// The edit button passes the label's key as LABEL_ID; 0 is only the default used when the
		// extra is absent.
		assertEquals(first().getKeyNum(), edit.getIntExtra("LABEL_ID", 0));

		RoboMenu menu = new RoboMenu(folder);
		folder.onCreateOptionsMenu(menu);
		assertEquals(4, menu.size());
		shadowOf(folder).clickMenuItem(LabelFolderActivity.MENU_ID_ADD_ITEM);
		assertEquals(ContentTabActivity.class.getName(),
				shadowOf(folder).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The close button on the page finishes the folder.
		page(folder, first().getDisplayName()).findViewById(R.id.imgClose).performClick();
		assertTrue(folder.isFinishing());
	}

	@Test
	public void popupLabelEditTakesAGalleryIcon() throws Exception {
		LabelFolderActivity folder = openFolder();
		page(folder, first().getDisplayName()).findViewById(R.id.icon).performClick();
		View popup = shadowOf(app()).getLatestPopupWindow().getContentView();
		ArrayList<View> found = new ArrayList<View>();
		popup.findViewsWithText(found, LabelListActivityTest.label(124).getDisplayName(), View.FIND_VIEWS_WITH_TEXT);
		((View) found.get(0).getParent()).findViewById(R.id.option).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2); // edit label
		Dialog edit = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.lblOtherIcon).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // gallery
		Intent gallery = shadowOf(folder).getNextStartedActivityForResult().intent;
		// The gallery's result Uri must lead straight to a crop request.
		shadowOf(folder).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/cat.png")));
		Intent crop = shadowOf(folder).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		// The crop returns its bitmap in the "data" extra, and the folder must pass it on to the
		// still-open edit dialog, which shows that very bitmap.
		shadowOf(folder).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView icon = (ImageView) edit.findViewById(R.id.imgLabel);
		assertSame(cropped, ((BitmapDrawable) icon.getDrawable()).getBitmap());
	}

	@Test
	public void uninstallAllReloadsTheFolder() throws Exception {
		LabelFolderActivity folder = openFolder();
		// Clears the activities started so far, so the next one read here is the uninstall
		// request.
		shadowOf(folder).clearNextStartedActivities();
		// A long press on the uninstall button asks about the page's items; the positive button
		// confirms.
		page(folder, first().getDisplayName()).findViewById(R.id.imgUninstall).performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		Intent delete = shadowOf(folder).getNextStartedActivityForResult().intent;
		assertEquals("package:com.example.notes", delete.getDataString());
		// The package is removed before the result arrives, as the system uninstaller would do, so
		// the folder's reload finds Notes gone.
		shadowOf(app().getPackageManager()).deletePackage("com.example.notes");
		shadowOf(folder).receiveResult(delete, Activity.RESULT_OK, null);
		Host.settle();
		GridView grid = (GridView) page(folder, first().getDisplayName()).findViewById(R.id.gvLabelItem);
		// After the reload the first label's page lists no items.
		assertEquals(0, grid.getAdapter().getCount());
	}

	/** A label deleted in the label manager while the folder is open: its page closes the folder. */
	@Test
	public void pageOfADeletedLabelClosesTheFolder() throws Exception {
		LabelFolderActivity folder = openFolder();
		Intent manager = new Intent(app(), LabelListActivity.class).putExtra("EXTRAS_BOOL_START_SHORTCUT", false);
		// Row-dialog item 1 deletes label 124 while the folder still holds a page for it.
		LabelListActivityTest.longClick(Host.start(LabelListActivity.class, manager).get(), 124, 1);
		((ViewPager) folder.findViewById(R.id.viewpager)).setCurrentItem(2);
		// Showing the page of the deleted label must finish the folder.
		Host.settle();
		assertTrue(folder.isFinishing());
	}

	/** The all-apps page after the app list's reload: styled app names, and rows reused while an icon loads. */
	@Test
	public void allAppsPageListsStyledNamesAndReusedRowsGetTheirIcon() throws Exception {
		LabelListActivity list = LabelListActivityTest.openLabelManager();
		// Dialog item 0 adds the all-apps special label, whose page lists every app.
		list.findViewById(R.id.lblAddSpecialLabel).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // all apps
		// Installs App 10 to App 19 so that the grid reaches position 10.
		for (int i = 10; i < 20; i++) {
			Host.installApp("com.example.app" + i, "App " + i);
		}
		// App 10's activity gets a SpannableString label, so the all-apps page has to produce the
		// plain name "App 10" from a styled CharSequence.
		shadowOf(app().getPackageManager()).addActivityIfNotPresent(new ComponentName("com.example.app10",
				"com.example.app10.Main")).nonLocalizedLabel = new SpannableString("App 10");
		// the app list's reload
		app().deleteFile("application.dat");
		((TrinitySync) app()).clearApps();
		((TrinitySync) app()).clearResolves();
		// With application.dat and both caches gone, the folder opened from the all-apps label's
		// shortcut builds the app list again.
		Intent shortcut = new PageAdapterItem().getCreateShorcut(app(), LabelListActivityTest.label(LabelAdapter.ALL_APP_LABEL_KEY));
		LabelFolderActivity folder = Host.start(LabelFolderActivity.class,
				(Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT)).get();
		GridView grid = (GridView) page(folder, app().getString(R.string.all_app_label)).findViewById(R.id.gvLabelItem);
		// App 10 is item 0, with its styled label read as plain text.
		assertEquals("App 10", ((ApplicationBean) grid.getAdapter().getItem(0)).getDisplayName());

		// a fast scroll reuses the row of App 10 for this app's own entry (off screen so far) while
		// App 10's icon is still loading
		View row = grid.getAdapter().getView(0, null, grid);
		// Passing row as convertView binds the same view to position 10 while position 0's icon is
		// still loading.
		grid.getAdapter().getView(10, row, grid);
		// Once pending work has run, the reused row must show position 10's icon rather than App
		// 10's late one.
		Host.settle();
		ApplicationBean own = (ApplicationBean) grid.getAdapter().getItem(10);
		assertNotNull(own.getImage());
		assertSame(own.getImage(), ((ImageView) row.findViewById(R.id.imgLabel)).getDrawable());
	}
}
