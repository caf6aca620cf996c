/*
 * Drives LaunchActivity through what a user touches: the label bar, the add picker, the row
 * dialog, multi-select, the quick-action popup, the options menu, drag sorting and hardware-key
 * intents. Each test checks both the rows on screen and the per-label files that LabelAdapter
 * reads back. Every test begins from the first run made in the @Before method, with two installed
 * apps and the three default labels. Results of started activities are injected with receiveResult
 * on the same shadow that recorded the start. Dialogs are reached as the latest AlertDialog, so
 * each step relies on the previous click having left exactly that dialog open.
 */
package net.calretor.trinity.launcher.launch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentTabActivity;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.launcher.runningTask.RunningTaskActivity;
import net.calretor.trinity.launcher.uninstaller.UninstallActivity;
import net.calretor.trinity.trinity.AboutActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J02-J08, J36: the launcher screen as the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	/**
	 * Set up anew before every test; screen is the shadow that records the launcher's started
	 * activities and injects their results.
	 */
	Application app;
	LaunchActivity launcher;
	ShadowActivity screen;

	@Before
	public void startLauncher() throws Exception {
		Host.installApp("com.example.notes", "Notes");
		Host.installApp("com.example.maps", "Maps");
		app = RuntimeEnvironment.getApplication();
		launcher = (LaunchActivity) Host.startLauncher().get();
		screen = shadowOf(launcher);
		// Without this, the welcome AboutActivity intent would be the first one read by a test
		// that expects its own started intent.
		screen.clearNextStartedActivities(); // the first run's welcome page
	}

	/**
	 * Builds an app row of type 0 with a fresh key and an 8x8 icon, so saving it also writes an
	 * icon file.
	 */
	static ApplicationBean appBean(String pkg, String name) {
		ApplicationBean bean = new ApplicationBean();
		bean.setType(0);
		bean.setPkgName(pkg);
		bean.setClassName(pkg + ".Main");
		bean.setDisplayName(name);
		bean.newKeyNum();
		bean.setImage(new BitmapDrawable(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
		return bean;
	}

	/** Add -> the content picker -> its OK hands the ticked rows back. */
	void addThroughPicker(ApplicationBean... rows) {
		screen.clickMenuItem(LaunchActivity.MENU_ID_ADD);
		Intent picker = screen.getNextStartedActivityForResult().intent;
		// The picker's choice comes back through launcher._sync's selecting list, not through the
		// result Intent, which is null. The list is cleared first so rows from an earlier add are
		// not added again.
		launcher._sync.clearSelectingData();
		for (ApplicationBean row : rows) {
			launcher._sync.addSelectingData(row);
		}
		// On RESULT_OK the launcher reads the rows from _sync and saves them into the label shown.
		screen.receiveResult(picker, Activity.RESULT_OK, null);
		Host.settle();
	}

	ListView list() {
		return (ListView) launcher.findViewById(android.R.id.list);
	}

	ArrayList<String> rowNames() {
		ArrayList<String> names = new ArrayList<String>();
		// The list has no adapter before any page is filled, so the loop guard returns an empty
		// list instead of failing.
		for (int i = 0; list().getAdapter() != null && i < list().getAdapter().getCount(); i++) {
			names.add(((ApplicationBean) list().getAdapter().getItem(i)).getDisplayName());
		}
		return names;
	}

	ViewGroup labelBar() {
		return (ViewGroup) launcher.findViewById(R.id.llLabels);
	}

	ApplicationBean label(int index) {
		// Each child of the label bar carries its label bean as its view tag, in the bar's order.
		return (ApplicationBean) labelBar().getChildAt(index).getTag();
	}

	static AlertDialog dialog() {
		// The most recent AlertDialog shown anywhere, so the helpers below act on whichever dialog
		// the last click opened.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void clickItem(String text) {
		ShadowAlertDialog shadow = shadowOf(dialog());
		CharSequence[] items = shadow.getItems();
		// Items are matched by their exact shown text. The failure message lists the real items,
		// so a renamed item shows up at once.
		int index = Arrays.asList(items).indexOf(text);
		assertTrue(text + " in " + Arrays.toString(items), index >= 0);
		shadow.clickOnItem(index);
		Host.settle();
	}

	static void ok() {
		// Confirms the open dialog through its positive button.
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
	}

	@Test
	public void j02LabelBarShowsEachLabelsPage() {
		addThroughPicker(appBean("com.example.notes", "Notes"));
		// label edit: the label manager adds the special labels, the launcher rebuilds its bar
		screen.clickMenuItem(LaunchActivity.MENU_ID_LABEL_EDIT);
		Intent labels = screen.getNextStartedActivityForResult().intent;
		assertEquals(LabelListActivity.class.getName(), labels.getComponent().getClassName());
		new LabelAdapter(app).addSpecialLabelAllApp();
		new LabelAdapter(app).addSpecialLabelNoLabelApp();
		new LabelAdapter(app).addSpecialLabelRunningApp();
		screen.receiveResult(labels, Activity.RESULT_OK, null);
		Host.settle();
		// Six labels: the three default ones plus the three special labels added while the label
		// manager was open.
		assertEquals(6, labelBar().getChildCount());

		labelBar().getChildAt(3).performClick(); // all apps (key 2)
		Host.settle();
		assertEquals(2, label(3).getKeyNum());
		assertTrue(rowNames().toString(), rowNames().containsAll(Arrays.asList("Maps", "Notes")));
		// The title is the label's name followed by its row count in brackets; for example, two
		// rows give "Name(2)".
		assertEquals(label(3).getDisplayName() + "(" + rowNames().size() + ")", launcher.getTitle());

		labelBar().getChildAt(4).performClick(); // apps in no label (key 3)
		Host.settle();
		assertTrue(rowNames().contains("Maps"));
		// Notes was added to label 0 through the picker, so of the two apps only Maps counts as
		// being in no label.
		assertFalse(rowNames().contains("Notes"));

		ActivityManager.RunningTaskInfo maps = new ActivityManager.RunningTaskInfo();
		maps.baseActivity = new ComponentName("com.example.maps", "com.example.maps.Main");
		maps.numRunning = maps.numActivities = 1;
		// Only Maps is reported as a running task, so the running page lists Maps alone.
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(maps));
		labelBar().getChildAt(5).performClick(); // running tasks and history (key 4)
		Host.settle();
		assertEquals(Arrays.asList("Maps"), rowNames());

		labelBar().getChildAt(0).performClick();
		Host.settle();
		assertEquals(Arrays.asList("Notes"), rowNames());
		// Back on label 0, the page holds only the one row the picker added, and the title count
		// follows it.
		assertEquals(label(0).getDisplayName() + "(1)", launcher.getTitle());
	}

	@Test
	public void j03AddedRowsAreSavedWithTheirIcons() {
		launcher.findViewById(R.id.imgAddItem).performClick(); // the empty page's add button
		Intent picker = screen.getNextStartedActivityForResult().intent;
		assertEquals(ContentTabActivity.class.getName(), picker.getComponent().getClassName());
		screen.receiveResult(picker, Activity.RESULT_CANCELED, null); // cancel adds nothing
		Host.settle();
		// A cancelled picker leaves the page empty.
		assertEquals(0, rowNames().size());

		ApplicationBean notes = appBean("com.example.notes", "Notes");
		ApplicationBean maps = appBean("com.example.maps", "Maps");
		addThroughPicker(notes, maps);
		assertEquals(Arrays.asList("Notes", "Maps"), rowNames());
		// Rows of a label are saved in a file named by the label's key; for example, key 7 gives
		// 7.dat.
		int key = label(0).getKeyNum();
		ArrayList<String> saved = new ArrayList<String>();
		for (ApplicationBean row : new LabelAdapter(app).load(key + ".dat")) {
			saved.add(row.getDisplayName());
		}
		assertEquals(Arrays.asList("Notes", "Maps"), saved);
		// Each row's icon is written to its own file, named from the bean and the label key.
		assertTrue(app.getFileStreamPath(notes.getImageFileName(key)).exists());
		assertTrue(app.getFileStreamPath(maps.getImageFileName(key)).exists());
	}

	/** Taps row i (the default click action opens the row dialog). */
	void tapRow(int i) {
		Host.settle(); // lays the rows out
		// Position and id are both i. The rows must be laid out first, or getChildAt returns null.
		list().performItemClick(list().getChildAt(i), i, i);
		Host.settle();
	}

	ArrayList<String> savedNames(String file) {
		ArrayList<String> names = new ArrayList<String>();
		for (ApplicationBean row : new LabelAdapter(app).load(file)) {
			names.add(row.getDisplayName());
		}
		return names;
	}

	@Test
	public void j04RowDialogStartsKeepsAliveAndRenames() {
		addThroughPicker(appBean("com.example.notes", "Notes"), appBean("com.example.maps", "Maps"));
		tapRow(0);
		// An app row's dialog offers these ten items in this fixed order; a label row offers
		// fewer, as a later test shows.
		assertEquals(Arrays.asList("Start", "Remove from label", "Keep alive: on", "Label setting",
				"App details", "Rename", "Uninstall", "Market page", "Change icon", "Home screen shortcut"),
				Arrays.asList(shadowOf(dialog()).getItems()));
		clickItem("Start");
		assertEquals("com.example.notes.Main", screen.getNextStartedActivity().getComponent().getClassName());

		tapRow(0);
		clickItem("Keep alive: on");
		// Keep alive files the row in alive.dat, apart from the label's own file.
		assertEquals(Arrays.asList("Notes"), savedNames("alive.dat"));

		tapRow(1);
		clickItem("Rename");
		// The rename dialog is a plain Dialog, not an AlertDialog, so it is fetched through
		// ShadowDialog.
		android.app.Dialog rename = ShadowDialog.getLatestDialog();
		((EditText) rename.findViewById(R.id.txtTitle)).setText("Atlas");
		rename.findViewById(R.id.btnAdd).performClick();
		Host.settle();
		assertEquals(Arrays.asList("Notes", "Atlas"), rowNames());
		// The new name reaches both the page and the label's saved file, and the row keeps its
		// place.
		assertEquals(Arrays.asList("Notes", "Atlas"), savedNames(label(0).getBeanFilename()));

		tapRow(0);
		clickItem("Remove from label");
		// Removing Notes from the label deletes it from the saved file, and Atlas stays.
		assertEquals(Arrays.asList("Atlas"), savedNames(label(0).getBeanFilename()));
	}

	@Test
	public void j04RowDialogHandsOutsideAppsTheirIntents() {
		addThroughPicker(appBean("com.example.notes", "Notes"), appBean("com.example.maps", "Maps"));
		tapRow(0);
		clickItem("Market page");
		assertEquals("market://details?id=com.example.notes", screen.getNextStartedActivity().getDataString());
		tapRow(0);
		clickItem("App details");
		// App details is started for a result and Market page is not, so the two are read from
		// different queues.
		assertEquals("package:com.example.notes", screen.getNextStartedActivityForResult().intent.getDataString());
		tapRow(0);
		clickItem("Home screen shortcut");
		// The shortcut goes out as a broadcast, so the last recorded broadcast is the one just
		// sent.
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Notes", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// change icon: gallery -> crop -> the cropped bitmap becomes the saved icon
		tapRow(0);
		clickItem("Change icon");
		// Item 0 of the change-icon dialog leads to the gallery picker.
		shadowOf(dialog()).clickOnItem(0);
		Intent gallery = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		screen.receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/cat.png")));
		Host.settle();
		// The gallery result is handed on to a crop request, and the cropped bitmap comes back in
		// the "data" extra.
		Intent crop = screen.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		screen.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		Host.settle();
		int key = label(0).getKeyNum();
		ApplicationBean notes = new LabelAdapter(app).load(label(0).getBeanFilename()).get(0);
		// The saved icon is now the 64-wide cropped bitmap, not the 8x8 one that appBean set.
		assertEquals(64, ((BitmapDrawable) new LaunchAdapter(app).loadImage(key, notes)).getBitmap().getWidth());

		// uninstall: the package installer removes it, the launcher drops it from every label
		tapRow(1);
		clickItem("Uninstall");
		Intent delete = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.example.maps", delete.getDataString());
		// The package is removed from the shadow package manager before the result arrives, as the
		// installer would remove it.
		shadowOf(app.getPackageManager()).deletePackage("com.example.maps");
		screen.receiveResult(delete, Activity.RESULT_OK, null);
		Host.settle();
		// Only Maps was uninstalled, so only its row leaves the label file.
		assertEquals(Arrays.asList("Notes"), savedNames(label(0).getBeanFilename()));
	}

	@Test
	public void j03AppWithTheHostsDefaultIconGoesIntoTheNoticeLabel() {
		labelBar().getChildAt(1).performClick(); // the notice label (key 122)
		Host.settle();
		addThroughPicker(Host.appBean("com.example.notes", "Notes")); // no image: the host's icon
		assertEquals(Arrays.asList("Notes"), savedNames("122.dat"));
	}

	@Test
	public void j04LabelRowDialogOffersOpenAndRemoveOnly() {
		// A type 6 row that points at label 2 is written straight into label 0's file, and the
		// reload makes the launcher list it.
		ArrayList<ApplicationBean> rows = new ArrayList<ApplicationBean>(Arrays.asList(labelItem(label(2))));
		new LabelAdapter(app).save(label(0).getBeanFilename(), rows);
		screen.clickMenuItem(LaunchActivity.MENU_ID_RELOAD);
		Host.settle();
		tapRow(0);
		// A label row's dialog has just two items, the first taken from the openLabel string
		// resource.
		assertEquals(Arrays.asList(app.getString(R.string.openLabel), "Remove from label"),
				Arrays.asList(shadowOf(dialog()).getItems()));
	}

	@Test
	public void j05CancelledMultiSelectLabelSettingLeavesNoSelection() {
		addThroughPicker(appBean("com.example.notes", "Notes"), appBean("com.example.maps", "Maps"));
		quickAction("Multi-select").performClick();
		tapRow(1);
		launcher.findViewById(R.id.llMultiSelectLabelSetting).performClick();
		screen.receiveResult(screen.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		Host.settle();
		tapRow(0);
		// After a cancelled label setting in multi-select, Label setting on row 0 must carry only
		// Notes, not the Maps row ticked earlier.
		clickItem("Label setting");
		// The launcher's intent is fed to a started LabelListActivity to read which row it
		// received.
		LabelListActivity labels = Host.start(LabelListActivity.class, screen.getNextStartedActivityForResult().intent).get();
		assertEquals("Notes", ((TextView) labels.findViewById(R.id.txtTitle_setting)).getText().toString());
	}

	@Test
	public void j05MultiSelectDeletesTheTickedRows() {
		addThroughPicker(appBean("com.example.notes", "Notes"), appBean("com.example.maps", "Maps"));
		quickAction("Multi-select").performClick();
		Host.settle();
		// Page mode 1 is multi-select; the asserts after delete and cancel show that 0 is the
		// normal page.
		assertEquals(1, launcher._sync.getPageMode());
		tapRow(1);
		// In multi-select the title also shows the ticked count: two rows with one ticked give
		// "(2)|(1)".
		assertEquals(label(0).getDisplayName() + "(2)|(1)", launcher.getTitle());

		launcher.findViewById(R.id.llMultiSelectLabelSetting).performClick();
		Intent labels = screen.getNextStartedActivityForResult().intent;
		assertEquals(LabelListActivity.class.getName(), labels.getComponent().getClassName());
		// The single ticked row goes to the label list as a serializable bean extra.
		assertEquals("Maps", ((ApplicationBean) labels.getSerializableExtra("EXTRAS_SERIAL_APP_BEAN_DATA")).getDisplayName());

		launcher.findViewById(R.id.llMultiSelectDelete).performClick();
		// Delete asks first; confirming removes the ticked row from the page and the file and
		// leaves multi-select.
		ok();
		assertEquals(Arrays.asList("Notes"), rowNames());
		assertEquals(Arrays.asList("Notes"), savedNames(label(0).getBeanFilename()));
		assertEquals(0, launcher._sync.getPageMode());

		quickAction("Multi-select").performClick();
		launcher.findViewById(R.id.llMultiSelectCancel).performClick();
		assertEquals(0, launcher._sync.getPageMode());
	}

	/** Opens the quick-action popup (imgJunmpMenu) and finds an item by its title. */
	View quickAction(String title) {
		launcher.findViewById(R.id.imgJunmpMenu).performClick();
		Host.settle();
		// The popup is the application's latest PopupWindow. The item is the parent of the view
		// that shows the title, since that parent is the clickable item.
		View popup = shadowOf(app).getLatestPopupWindow().getContentView();
		ArrayList<View> found = new ArrayList<View>();
		popup.findViewsWithText(found, title, View.FIND_VIEWS_WITH_TEXT);
		assertFalse(title, found.isEmpty());
		return (View) found.get(0).getParent();
	}

	@Test
	public void j07QuickActionPopup() {
		quickAction("Add").performClick();
		assertEquals(ContentTabActivity.class.getName(),
				screen.getNextStartedActivityForResult().intent.getComponent().getClassName());
		quickAction("Edit labels").performClick();
		assertEquals(LabelListActivity.class.getName(),
				screen.getNextStartedActivityForResult().intent.getComponent().getClassName());
		quickAction("Running tasks").performClick();
		assertEquals(RunningTaskActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		quickAction("Uninstaller").performClick();
		assertEquals(UninstallActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());

		// a label item opens its page; its long press opens the label management dialog
		quickAction(label(2).getDisplayName()).performClick();
		Host.settle();
		assertEquals(label(2).getDisplayName(), launcher.getTitle());
		quickAction(label(2).getDisplayName()).performLongClick();
		clickItem("Home screen shortcut");
		Intent shortcut = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
		assertEquals(label(2).getDisplayName(), shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		// The shortcut's inner intent carries the label's key, so the shortcut opens that label.
		assertEquals(label(2).getKeyNum(), ((Intent) shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT))
				.getIntExtra("EXTRAS_SERIAL_LABEL_KEY_DATA", 0));

		// the option icon of Settings adds a settings shortcut row to the current label
		quickAction("Settings").findViewById(R.id.option).performClick();
		// The offer names the label being shown, here label 2, and adding puts a Settings row on
		// its page.
		clickItem("Add to " + label(2).getDisplayName());
		assertEquals(Arrays.asList("Settings"), rowNames());

		// share the list of the label's apps, then delete the label
		addThroughPicker(appBean("com.example.notes", "Notes"));
		quickAction(label(2).getDisplayName()).performLongClick();
		clickItem("Share the list");
		// Item 0 of the share dialog sends the list as ACTION_SEND text.
		shadowOf(dialog()).clickOnItem(0);
		Intent share = screen.getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// Each app is written as "name,market link" followed by a newline.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Notes,market://details?id=com.example.notes\n"));
		String deleted = label(2).getDisplayName();
		quickAction(deleted).performLongClick();
		clickItem("Delete label");
		ok();
		// Deleting label 2 leaves two labels, both in the bar and in label.dat.
		assertEquals(2, labelBar().getChildCount());
		assertEquals(2, new LabelAdapter(app).load("label.dat").size());
	}

	@Test
	public void j07ShareTheListSendsTheDialogsLabel() {
		labelBar().getChildAt(2).performClick();
		Host.settle();
		addThroughPicker(appBean("com.example.maps", "Maps"));
		labelBar().getChildAt(0).performClick();
		Host.settle();
		addThroughPicker(appBean("com.example.notes", "Notes"));
		quickAction(label(2).getDisplayName()).performLongClick(); // the page shown is label 0's
		clickItem("Share the list");
		shadowOf(dialog()).clickOnItem(0);
		// The text holds only label 2's Maps row, even though the page shown lists Notes.
		assertEquals("Maps,market://details?id=com.example.maps\n",
				screen.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void j08OptionsMenuSortsDeletesAllAndFinishes() {
		addThroughPicker(appBean("com.example.notes", "Notes"), appBean("com.example.maps", "Maps"));
		screen.clickMenuItem(LaunchActivity.MENU_ID_SORT);
		dialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick(); // by name, descending
		Host.settle();
		// Sorting writes the new order into the label file, so the file is checked and not just
		// the page.
		assertEquals(Arrays.asList("Notes", "Maps"), savedNames(label(0).getBeanFilename()));
		screen.clickMenuItem(LaunchActivity.MENU_ID_SORT);
		ok(); // ascending
		assertEquals(Arrays.asList("Maps", "Notes"), savedNames(label(0).getBeanFilename()));
		assertEquals(Arrays.asList("Maps", "Notes"), rowNames());

		screen.clickMenuItem(LaunchActivity.MENU_ID_RELOAD);
		Host.settle();
		// Reload reads the file back and keeps the ascending order.
		assertEquals(Arrays.asList("Maps", "Notes"), rowNames());

		screen.clickMenuItem(LaunchActivity.MENU_ID_ALL_DELETE);
		ok();
		assertEquals(0, savedNames(label(0).getBeanFilename()).size());
		// Delete all empties both the saved file and the page.
		assertEquals(0, rowNames().size());

		screen.clickMenuItem(18); // about
		assertEquals(AboutActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		screen.clickMenuItem(19); // finish stops the service
		assertTrue(launcher.isFinishing());
		// Finishing the launcher also stops BootLoaderService.
		assertEquals(BootLoaderService.class.getName(),
				shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void j36CallButtonWithStatusBarSettingFinishesAtOnce() {
		// With the phone-button setting at "1", a CALL_BUTTON start finishes the launcher at once.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.lst_click_hard_button_phone), "1").commit();
		Intent call = new Intent("android.intent.action.CALL_BUTTON").setClass(app, LaunchActivity.class);
		assertTrue(Host.start(LaunchActivity.class, call).get().isFinishing());
		Intent search = new Intent("android.intent.action.SEARCH_LONG_PRESS").setClass(app, LaunchActivity.class);
		assertFalse(Host.start(LaunchActivity.class, search).get().isFinishing()); // its setting is "0"
	}

	/** A held finger on the list: moves come 600 ms after the press, past the 500 ms drag wait. */
	void touchList(int action, float x, float y) {
		// Down time stays 0, so all events belong to one gesture. Only ACTION_DOWN is at time 0,
		// and every other action is at 600.
		MotionEvent event = MotionEvent.obtain(0, action == MotionEvent.ACTION_DOWN ? 0 : 600, action, x, y, 0);
		list().dispatchTouchEvent(event);
		Host.settle();
	}

	void longPressRow(int i) {
		Host.settle();
		// The long-click listener is called directly rather than held out by touch; the touches
		// that follow move and drop the row.
		list().getOnItemLongClickListener().onItemLongClick(list(), list().getChildAt(i), i, i);
	}

	@Test
	public void j06DragSortsRowsAndDropsOneOnALabel() {
		addThroughPicker(appBean("com.example.notes", "Notes"), appBean("com.example.maps", "Maps"));
		longPressRow(0); // the default long press starts the drag
		View second = list().getChildAt(1);
		touchList(MotionEvent.ACTION_MOVE, 10, second.getTop() + second.getHeight() / 2);
		// Releasing over the middle of row 1 swaps the two rows, and the new order is saved.
		touchList(MotionEvent.ACTION_UP, 10, second.getTop() + second.getHeight() / 2);
		assertEquals(Arrays.asList("Maps", "Notes"), savedNames(label(0).getBeanFilename()));

		// drag Maps onto the new-app label in the label bar
		longPressRow(0);
		View target = labelBar().getChildAt(2);
		Rect onScreen = new Rect();
		target.getGlobalVisibleRect(onScreen);
		float y = onScreen.centerY() - target.getHeight(); // the code shifts list y by a label height
		touchList(MotionEvent.ACTION_MOVE, onScreen.centerX(), y);
		touchList(MotionEvent.ACTION_UP, onScreen.centerX(), y);
		assertEquals(Arrays.asList("Notes"), savedNames(label(0).getBeanFilename()));
		// The dropped row moves out of label 0's file and into the target label's file.
		assertEquals(Arrays.asList("Maps"), savedNames(label(2).getBeanFilename()));
	}

	static ApplicationBean labelItem(ApplicationBean label) {
		ApplicationBean item = new ApplicationBean();
		// Type 6 marks a row that refers to another label by key; it has empty package and class
		// names.
		item.setType(6);
		item.setKeyNum(label.getKeyNum());
		item.setPkgName("");
		item.setClassName("");
		item.setDisplayName(label.getDisplayName());
		return item;
	}

	@Test
	public void freeBuildAllowsOneLabelItemPerLabel() {
		ApplicationBean target = label(2);
		launcher.moveLabel(target, labelItem(label(0)));
		assertEquals(1, savedNames(target.getBeanFilename()).size());
		// A second label item is refused: the file still holds one row, and the limit message is
		// shown.
		launcher.moveLabel(target, labelItem(label(1)));
		assertEquals(1, savedNames(target.getBeanFilename()).size());
		assertEquals(app.getString(R.string.limit_free_msg), shadowOf(dialog()).getMessage().toString());
	}

	@Test
	public void exportThenImportRestoresTheLabels() {
		addThroughPicker(appBean("com.example.notes", "Notes"));
		String file = label(0).getBeanFilename();
		screen.clickMenuItem(LaunchActivity.MENU_ID_EXPORT);
		ok();
		// With external storage not mounted, export stops with valid_external_msg; once storage is
		// mounted, it completes.
		assertEquals(app.getString(R.string.valid_external_msg), shadowOf(dialog()).getMessage().toString());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		screen.clickMenuItem(LaunchActivity.MENU_ID_EXPORT);
		ok();
		assertEquals(app.getString(R.string.export_comp_msg), shadowOf(dialog()).getMessage().toString());

		screen.clickMenuItem(LaunchActivity.MENU_ID_ALL_DELETE);
		ok();
		// Emptying the label first shows that the import, not earlier state, brings Notes back.
		assertEquals(0, savedNames(file).size());

		screen.clickMenuItem(LaunchActivity.MENU_ID_INPORT);
		ok();
		ok(); // the restart notice closes the launcher
		assertTrue(launcher.isFinishing());
		assertEquals(Arrays.asList("Notes"), savedNames(file));
	}

	/** With tap set to start and long press to the dialog, a held press opens the dialog and its release starts nothing. */
	@Test
	public void longPressRunsOnlyTheLongPressAction() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.lst_default_click_action_launcher), "2")
				.putString(app.getString(R.string.lst_default_long_click_action_launcher), "0").commit();
		addThroughPicker(appBean("com.example.notes", "Notes"));
		screen.clearNextStartedActivities();
		Host.settle();
		View row = list().getChildAt(0);
		float x = row.getWidth() / 2f;
		float y = row.getTop() + row.getHeight() / 2f;
		list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// The looper runs a full second with the finger down, so the long press fires before the
		// release.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list().dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		Host.settle();
		assertTrue(dialog().isShowing());
		// Nothing was started: the release that follows a long press does not also run the tap
		// action.
		assertNull(screen.getNextStartedActivity());
	}

	/** A playlist row hands the viewer the playlist's id. */
	@Test
	public void playlistRowOpensThePlaylistById() {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString(app.getString(R.string.lst_default_click_action_launcher), "2").commit();
		ApplicationBean playlist = appBean("", "Road trip");
		playlist.setType(9);
		playlist.setClassName("");
		// Type 9 with empty package and class names and key 7 makes the playlist row.
		playlist.setKeyNum(7);
		addThroughPicker(playlist);
		tapRow(0);
		Intent started = screen.getNextStartedActivity();
		// The key number becomes the playlist id appended to the external playlists URI; key 7
		// gives that URI plus "/7".
		assertEquals(Uri.withAppendedPath(android.provider.MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, "7"), started.getData());
	}

	@Test
	@Config(qualifiers = "h1200dp") // room above the label bar for the whole popup
	public void quickActionPopupsClearTheirAnchorAndPointAtIt() {
		View anchor = launcher.findViewById(R.id.imgJunmpMenu);
		anchor.performClick();
		Host.settle();
		View content = shadowOf(app).getLatestPopupWindow().getContentView();
		int[] at = new int[2];
		int[] top = new int[2];
		anchor.getLocationOnScreen(at);
		content.getLocationOnScreen(top);
		boolean below = top[1] >= at[1] + anchor.getHeight();
		assertTrue(top[1] + "+" + content.getHeight() + " over " + at[1],
				below || top[1] + content.getHeight() <= at[1]);
		// The arrow that points back at the anchor is visible: arrow_up when the popup is below,
		// arrow_down when it is above.
		assertEquals(View.VISIBLE, content.findViewById(below ? R.id.arrow_up : R.id.arrow_down).getVisibility());

		// the list style with more items than the screen holds
		QuickAction list = new QuickAction(anchor, R.layout.popup, QuickAction.STYLE_LIST);
		// Sixty items are more than the screen holds; the check is only that the list style still
		// shows.
		for (int i = 0; i < 60; i++) {
			ActionItem item = new ActionItem();
			item.setTitle("Item " + i);
			list.addActionItem(item);
		}
		list.show();
		Host.settle();
		assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
	}

	@Test
	public void uninstallAllResultReachesALauncherMadeAnew() throws Exception {
		addThroughPicker(appBean("com.example.notes", "Notes"));
		// A long press on a label in the bar opens the label dialog, which offers uninstalling all
		// its apps.
		labelBar().getChildAt(0).performLongClick();
		clickItem("Uninstall all apps");
		ok();
		Intent delete = screen.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		// the package installer answers a launcher Android has made anew meanwhile
		LaunchActivity again = (LaunchActivity) Host.startLauncher().get();
		shadowOf(again).receiveResult(delete, Activity.RESULT_OK, null);
		Host.settle();
		// Notes was never removed from the package manager, so its row must stay in label 0's
		// file.
		assertEquals(Arrays.asList("Notes"), savedNames(label(0).getBeanFilename()));
	}
}
