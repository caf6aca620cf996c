/*
 * Exercises LabelListActivity, the label manager, in each way it is opened: from the launcher's
 * edit-label button, with one app bean or a pending multi-selection to file, with shared text,
 * URLs or images, as a CREATE_SHORTCUT picker, and for colouring every label. The helpers reload
 * label.dat through LabelAdapter and find a label's list position by key. They also lay the window
 * out at 480 by 800 so that the ListView has real rows, then click or long-press those rows. The
 * asserts check what LabelAdapter saved (label.dat and a key-named .dat file), TrinitySync's
 * state, broadcasts, activities started for a result and dialogs. Labels 122 and 124 exist after
 * the first run.
 */
package net.calretor.trinity.launcher.label;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.calretor.Host;
import net.calretor.bootloader.BootLoaderService;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.ColorPickerDialog;
import net.calretor.trinity.trinity.SwipeMenuAdapter;
import net.calretor.trinity.trinity.TrinityPreferenceActivity;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J19 to J22 and J25: the label manager and the ways other screens and apps open it. */
@RunWith(RobolectricTestRunner.class)
public class LabelListActivityTest {
	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Starts the launcher (first run) and opens the label manager from its edit-label button. */
	static LabelListActivity openLabelManager() throws Exception {
		// The launcher may start other activities first, so started intents are drained until the
		// one for LabelListActivity, which is then started for real; if none is found, the null
		// intent ends the loop with a NullPointerException.
		Activity launcher = Host.startLauncher().get();
		launcher.findViewById(R.id.imgEditLabel).performClick();
		Intent intent;
		do {
			intent = shadowOf(launcher).getNextStartedActivity();
		} while (!LabelListActivity.class.getName().equals(intent.getComponent().getClassName()));
		return Host.start(LabelListActivity.class, intent).get();
	}

	static ArrayList<ApplicationBean> labels() {
		// A new LabelAdapter reads label.dat on each call, so callers see what has been saved so
		// far.
		return new LabelAdapter(app()).load("label.dat");
	}

	/**
	 * Returns null when no saved label has this key; the delete test relies on that.
	 */
	static ApplicationBean label(int key) {
		for (ApplicationBean label : labels()) {
			if (label.getKeyNum() == key) {
				return label;
			}
		}
		return null;
	}

	/**
	 * Searches the activity's own adapter, not label.dat, and returns -1 when no row has the key.
	 */
	static int position(LabelListActivity list, int key) {
		for (int i = 0; i < list.getListAdapter().getCount(); i++) {
			if (((ApplicationBean) list.getListAdapter().getItem(i)).getKeyNum() == key) {
				return i;
			}
		}
		return -1;
	}

	/** Lays the screen out at a phone's size, as a frame would, and returns a row's view. */
	static View row(LabelListActivity list, int position) {
		// Measuring and laying out the decor view makes the ListView create its child rows;
		// without this, getChildAt returns null.
		View decor = list.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 800);
		ListView lv = list.getListView();
		// Child indexes count from the first visible position, so a row scrolled out of view comes
		// back as null.
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	static void click(LabelListActivity list, int key) {
		int i = position(list, key);
		// performItemClick needs the row view; the position is passed as both the position and the
		// id.
		list.getListView().performItemClick(row(list, i), i, i);
	}

	/** Long press on a label row: the row dialog (context_label_list_msg). */
	static void longClick(LabelListActivity list, int key, int item) {
		int i = position(list, key);
		ListView lv = list.getListView();
		// Items used by these tests: 1 deletes the label, 3 opens the swipe positions and 4 sends
		// a home-screen shortcut.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(list, i), i, i);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		Host.settle();
	}

	static ArrayList<String> ids(ArrayList<ApplicationBean> beans) {
		// Reduces beans to IDs so that saved lists can be compared with containsAll regardless of
		// order.
		ArrayList<String> ids = new ArrayList<String>();
		for (ApplicationBean bean : beans) {
			ids.add(bean.getID());
		}
		return ids;
	}

	@Test
	public void addsAndEditsALabelWithGridIconAndColours() throws Exception {
		LabelListActivity list = openLabelManager();
		list.findViewById(R.id.btnAdd).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.txtLabelName)).setText("Work");
		GridView grid = (GridView) edit.findViewById(R.id.gvLabelImage);
		// Picks the first built-in image, which the save must then write to the label's image
		// file.
		grid.getAdapter().getView(0, null, grid).performClick();
		edit.findViewById(R.id.lblOtherColor).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// With white as the background, the saved text colour comes out black, as asserted below.
		picker.findViewById(R.id.lblWhite).performClick();
		picker.findViewById(R.id.btnOk).performClick();
		edit.findViewById(R.id.btnAdd).performClick();
		Host.settle();

		// A new label is appended as the last entry of label.dat.
		ApplicationBean work = labels().get(labels().size() - 1);
		assertEquals("Work", work.getDisplayName());
		assertEquals(Color.BLACK, work.getTextColor());
		assertEquals(Color.WHITE, work.getBgColor());
		assertTrue(app().getFileStreamPath(work.getImageFileName(work.getKeyNum())).exists());
		// The manager's list is refreshed to show the added label.
		assertEquals(labels().size(), list.getListAdapter().getCount());

		// a tap on the row edits it
		click(list, work.getKeyNum());
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.txtLabelName)).setText("Office");
		edit.findViewById(R.id.btnAdd).performClick();
		assertEquals("Office", label(work.getKeyNum()).getDisplayName());
		// Renaming keeps the background chosen when the label was added.
		assertEquals(Color.WHITE, label(work.getKeyNum()).getBgColor());
	}

	@Test
	public void renamingKeepsTheListColouring() throws Exception {
		LabelListActivity list = openLabelManager();
		click(list, 124);
		Dialog edit = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.lblOtherColor).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((CheckBox) picker.findViewById(R.id.cbWithList)).setChecked(true);
		picker.findViewById(R.id.btnOk).performClick();
		edit.findViewById(R.id.btnAdd).performClick();
		list.finish();

		list = Host.start(LabelListActivity.class, list.getIntent()).get();
		click(list, 124);
		edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.txtLabelName)).setText("Fresh apps");
		edit.findViewById(R.id.btnAdd).performClick();
		assertEquals("Fresh apps", label(124).getDisplayName());
		// The with-list flag survives a rename that never opens the colour picker.
		assertTrue(label(124).isWithListColor());
	}

	@Test
	public void otherIconComesFromGalleryAndCropOrAnIconPack() throws Exception {
		LabelListActivity list = openLabelManager();
		list.findViewById(R.id.btnAdd).performClick();
		Dialog edit = ShadowDialog.getLatestDialog();
		edit.findViewById(R.id.lblOtherIcon).performClick();
		// Item 0 of the other-icon dialog is the gallery, which asks for any image type.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		IntentForResult gallery = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		assertEquals("image/*", gallery.intent.getType());

		Uri picked = Uri.parse("file:///sdcard/DCIM/photo.jpg");
		shadowOf(list).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(list).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The crop request asks for an output 64 pixels wide.
		assertEquals(64, crop.intent.getIntExtra("outputX", 0));

		Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
		shadowOf(list).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		ImageView icon = (ImageView) edit.findViewById(R.id.imgLabel);
		// The dialog shows the very bitmap that the crop returned.
		assertSame(cropped, ((BitmapDrawable) icon.getDrawable()).getBitmap());

		edit.findViewById(R.id.lblOtherIcon).performClick();
		// Item 1 opens IconListActivity for a result.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pack = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(IconListActivity.class.getName(), pack.intent.getComponent().getClassName());
		// the picker hands its choice back through the application (IconListActivityTest)
		ApplicationBean chosen = new ApplicationBean();
		// A 32 by 32 image stands in for the picker's choice; setBean puts it on the application,
		// where the result handler reads it.
		chosen.setImage(new BitmapDrawable(app().getResources(), Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888)));
		((TrinitySync) app()).setBean(chosen);
		// The result carries no intent at all, since the choice travels through the application.
		shadowOf(list).receiveResult(pack.intent, Activity.RESULT_OK, null);
		// The 32-pixel pick is shown 64 pixels wide, the same width the crop asks for.
		assertEquals(64, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void deleteTakesTheLabelOutOfOtherLabelsAndSpecialLabelsComeOnce() throws Exception {
		LabelListActivity list = openLabelManager();
		// the new-app label (124) is filed as an item into the notice label (122), whose page is cached
		ApplicationBean nested = label(124);
		ArrayList<ApplicationBean> items = new ArrayList<ApplicationBean>();
		items.add(nested);
		// Files label 124 into 122.dat and also caches it as the items of 122's page, at 122's
		// list position.
		new LabelAdapter(app()).save("122.dat", items);
		TrinitySync sync = (TrinitySync) app();
		int page = position(list, 122);
		sync.setLaunchers(page, items);

		// Row-dialog item 1 deletes label 124.
		longClick(list, 124, 1);
		assertNull(label(124));
		assertEquals(0, new LabelAdapter(app()).load("122.dat").size());
		// Deleting also removes the label from 122.dat and drops that page's cached items, so no
		// stale copy remains.
		assertNull(sync.getPageLaunchers(page));
		assertEquals(labels().size(), list.getListAdapter().getCount());

		// Adds the all-apps label twice; the second attempt is refused with the label_not_add
		// toast, leaving one label with ALL_APP_LABEL_KEY.
		for (int i = 0; i < 2; i++) {
			list.findViewById(R.id.lblAddSpecialLabel).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			Host.settle();
		}
		int allApps = 0;
		for (ApplicationBean label : labels()) {
			allApps += label.getKeyNum() == LabelAdapter.ALL_APP_LABEL_KEY ? 1 : 0;
		}
		assertEquals(1, allApps);
		assertEquals(app().getString(R.string.label_not_add), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dragSortSavesTheNewOrder() throws Exception {
		LabelListActivity list = openLabelManager();
		ArrayList<ApplicationBean> before = labels();
		// The sort button switches the list into drag-sort mode, where each row has an llSort
		// handle.
		list.findViewById(R.id.btnSort).performClick();
		Host.settle();
		ListView lv = list.getListView();
		View first = row(list, 0);
		View handle = first.findViewById(R.id.llSort);
		// The drag starts at the centre of row 0's handle and ends at the centre of the last row.
		// Row tops are in list coordinates, and row() lays the window out again before each
		// lookup.
		float x = handle.getLeft() + handle.getWidth() / 2f;
		float from = first.getTop() + first.getHeight() / 2f;
		View last = row(list, before.size() - 1);
		float to = last.getTop() + last.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// One down, one move and one up at 0, 50 and 100 ms make a single drag; the new order is
		// saved on the drop.
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, to, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, to, 0));

		ArrayList<ApplicationBean> after = labels();
		// Row 0 moved to the end, so the old row 1 is now first in label.dat, and TrinitySync
		// records that the labels were sorted.
		assertEquals(before.get(0).getKeyNum(), after.get(after.size() - 1).getKeyNum());
		assertEquals(before.get(1).getKeyNum(), after.get(0).getKeyNum());
		assertTrue(((TrinitySync) app()).isLabelSort());
	}

	@Test
	public void rowDialogSendsAHomeScreenShortcut() throws Exception {
		LabelListActivity list = openLabelManager();
		// Row-dialog item 4 broadcasts INSTALL_SHORTCUT for label 122; the shortcut request is the
		// last broadcast sent.
		longClick(list, 122, 4);
		Intent install = shadowOf(app()).getBroadcastIntents().get(shadowOf(app()).getBroadcastIntents().size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent target = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LabelFolderActivity.class.getName(), target.getComponent().getClassName());
		// The nested launch intent carries the label's key under EXTRAS_SERIAL_LABEL_KEY_DATA, and
		// the broadcast includes an icon.
		assertEquals(122, target.getIntExtra("EXTRAS_SERIAL_LABEL_KEY_DATA", 0));
		assertNotNull(install.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON));
	}

	@Test
	public void rowDialogSetsTheSwipePositions() throws Exception {
		Robolectric.buildService(BootLoaderService.class).create().startCommand(0, 1);
		LabelListActivity list = openLabelManager();
		longClick(list, 124, 3);
		AlertDialog positions = ShadowAlertDialog.getLatestAlertDialog();
		// The positions dialog takes multiple choices; ticking the bottom index and confirming
		// saves it.
		shadowOf(positions).clickOnItem(SwipeMenuAdapter.FILE_INDEX_BOTTOM);
		positions.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		// A new SwipeMenuAdapter has to loadJumper before reading, so the flags checked come from
		// what was saved rather than from the dialog; only bottom is set, and left is not.
		SwipeMenuAdapter swipe = new SwipeMenuAdapter(app());
		swipe.loadJumper();
		boolean[] set = swipe.getSwipePositionMulti(124, 6);
		assertTrue(set[SwipeMenuAdapter.FILE_INDEX_BOTTOM]);
		assertFalse(set[SwipeMenuAdapter.FILE_INDEX_LEFT]);
	}

	/** J20: a multi-selection is filed into every ticked label; unticking takes an item out. */
	@Test
	public void filingSavesEveryTickedLabelAndUntickRemoves() throws Exception {
		// Runs the first run once, then closes the manager; later screens are started directly
		// with intents.
		openLabelManager().finish();
		TrinitySync sync = (TrinitySync) app();
		HashMap<String, ApplicationBean> selection = new HashMap<String, ApplicationBean>();
		ApplicationBean notes = Host.appBean("com.example.notes", "com.example.notes");
		ApplicationBean mail = Host.appBean("com.example.mail", "com.example.mail");
		selection.put(notes.getID(), notes);
		selection.put(mail.getID(), mail);
		// The IDs are copied before the hand-over because filing empties the pending selection, as
		// asserted below.
		ArrayList<String> both = new ArrayList<String>(selection.keySet());
		// as the launcher's multi-select "label setting" button hands the selection over
		sync.SetselectingData4LabelSetting(selection);
		// Only notes is passed as the bean extra, yet both selected apps must be filed while a
		// selection is pending.
		Intent intent = new Intent(app(), LabelListActivity.class).putExtra("EXTRAS_SERIAL_APP_BEAN_DATA", notes);
		LabelListActivity list = Host.start(LabelListActivity.class, intent).get();
		click(list, 122);
		click(list, 124);
		list.findViewById(R.id.btnAdd).performClick();
		// Saving also finishes the screen.
		assertTrue(list.isFinishing());
		LabelAdapter adapter = new LabelAdapter(app());
		assertTrue(ids(adapter.load("122.dat")).containsAll(both));
		assertTrue(ids(adapter.load("124.dat")).containsAll(both));
		// Filing uses up the pending selection.
		assertEquals(0, sync.getSetSelectionData4LabelSettng().size());

		// Second pass with no selection pending: label 122 already holds notes, so tapping it
		// unticks it, and saving removes notes but leaves mail.
		list = Host.start(LabelListActivity.class, intent).get();
		click(list, 122);
		list.findViewById(R.id.btnAdd).performClick();
		// The message lists the saved IDs if the size check fails.
		assertEquals(ids(adapter.load("122.dat")).toString(), 1, adapter.load("122.dat").size());
		assertEquals(mail.getID(), adapter.load("122.dat").get(0).getID());
	}

	@Test
	public void multiSelectionHeaderCountsTheItems() throws Exception {
		openLabelManager().finish();
		HashMap<String, ApplicationBean> selection = new HashMap<String, ApplicationBean>();
		ApplicationBean notes = Host.appBean("com.example.notes", "Notes");
		ApplicationBean mail = Host.appBean("com.example.mail", "Mail");
		selection.put(notes.getID(), notes);
		selection.put(mail.getID(), mail);
		((TrinitySync) app()).SetselectingData4LabelSetting(selection); // as the launcher's multi-select hands it over
		Intent intent = new Intent(app(), LabelListActivity.class).putExtra("EXTRAS_SERIAL_APP_BEAN_DATA", notes);
		LabelListActivity list = Host.start(LabelListActivity.class, intent).get();
		// The header counts the pending selection, two apps, rather than the single bean extra.
		assertEquals("2 items", ((TextView) list.findViewById(R.id.txtTitle_setting)).getText().toString());
	}

	/** The host's media provider: one image (7), no thumbnails. */
	public static class Media extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// The cursor's columns follow the caller's projection, and the row's values are
			// matched to them by position only.
			MatrixCursor cursor = new MatrixCursor(projection);
			// Only a query for image 7 that is not a thumbnail query gets a row; any other id, or
			// a thumbnail query, gets an empty cursor.
			if (!uri.getPathSegments().contains("thumbnails") && "7".equals(uri.getLastPathSegment())) {
				cursor.addRow(new Object[] { "beach.jpg", 7L, "beach", "DCIM", "/sdcard/DCIM/beach.jpg" });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** J21: text, images and http URLs shared by other apps become items of the ticked labels. */
	@Test
	public void sharedTextImagesAndUrlsBecomeItems() throws Exception {
		openLabelManager().finish();
		Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "milk, eggs");
		LabelListActivity share = Host.start(LabelListActivity.class, text).get();
		// The shared text pre-fills the item's title, which can be edited before saving.
		assertEquals("milk, eggs", ((EditText) share.findViewById(R.id.txtTitle)).getText().toString());
		((EditText) share.findViewById(R.id.txtTitle)).setText("Shopping");
		click(share, 122);
		share.findViewById(R.id.btnAdd).performClick();
		assertTrue(share.isFinishing());

		// An http VIEW intent is filed as a URL item.
		Intent url = new Intent(Intent.ACTION_VIEW, Uri.parse("http://example.com/news"));
		share = Host.start(LabelListActivity.class, url).get();
		click(share, 122);
		share.findViewById(R.id.btnAdd).performClick();

		// The fake provider is registered under the media authority before the image share, so the
		// content Uri resolves to row 7.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent image = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
		share = Host.start(LabelListActivity.class, image).get();
		click(share, 122);
		share.findViewById(R.id.btnAdd).performClick();

		ArrayList<ApplicationBean> items = new LabelAdapter(app()).load("122.dat");
		// Items are appended in filing order: text (type 5, with the title as its name and the
		// text in the package field), then URL (type 2, with the URL in the class-name field),
		// then image (type 3, with its name and path from the provider).
		assertEquals(3, items.size());
		assertEquals(3, items.get(2).getType());
		assertEquals("beach.jpg", items.get(2).getDisplayName());
		assertEquals("/sdcard/DCIM/beach.jpg", items.get(2).getClassName());
		assertEquals(5, items.get(0).getType());
		assertEquals("Shopping", items.get(0).getDisplayName());
		assertEquals("milk, eggs", items.get(0).getPkgName());
		assertEquals(2, items.get(1).getType());
		assertEquals("http://example.com/news", items.get(1).getClassName());
	}

	/** J22: a home launcher's CREATE_SHORTCUT gets an intent that opens the picked label's folder. */
	@Test
	public void shortcutPickerReturnsAFolderShortcut() throws Exception {
		openLabelManager().finish();
		LabelListActivity picker = Host.start(LabelListActivity.class, new Intent(Intent.ACTION_CREATE_SHORTCUT)).get();
		// As a shortcut picker the bottom bar is hidden, and a single tap finishes the screen with
		// the result.
		assertEquals(View.GONE, picker.findViewById(R.id.ll_bottom).getVisibility());
		click(picker, 124);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The launch intent is nested in EXTRA_SHORTCUT_INTENT, and the shortcut's name is the
		// label's display name.
		Intent target = result.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(LabelFolderActivity.class.getName(), target.getComponent().getClassName());
		assertEquals(124, target.getIntExtra("EXTRAS_SERIAL_LABEL_KEY_DATA", 0));
		assertEquals(label(124).getDisplayName(), result.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
	}

	/** J25: settings' "label colour, all" colours every label with the picked colours. */
	@Test
	public void colourAllLabels() throws Exception {
		openLabelManager().finish();
		// the intent the settings screen sends for "all"
		Intent intent = new Intent(app(), LabelListActivity.class).putExtra("EXTRAS_BOOL_START_SHORTCUT", false)
				.setAction(TrinityPreferenceActivity.ACTION_LABEL_COLOR_SETTING_ALL);
		LabelListActivity list = Host.start(LabelListActivity.class, intent).get();
		// The colour picker is shown on start; the last ColorPickerDialog among the shown dialogs
		// is used, and if none was shown picker stays null and the click below fails.
		Dialog picker = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			picker = shown instanceof ColorPickerDialog ? shown : picker;
		}
		// Picking black as the background gives every label white text, and confirming finishes
		// the screen.
		picker.findViewById(R.id.lblBlack).performClick();
		picker.findViewById(R.id.btnOk).performClick();
		assertTrue(list.isFinishing());
		for (ApplicationBean label : labels()) {
			assertEquals(Color.WHITE, label.getTextColor());
			assertEquals(Color.BLACK, label.getBgColor());
		}
	}

	/** J31: filing into the notice label from this screen keeps to the notice limit. */
	@Test
	public void filingIntoTheNoticeLabelKeepsToTheNoticeLimit() throws Exception {
		openLabelManager().finish();
		// Sets the notice limit preference to 1, stored as a string.
		PreferenceManager.getDefaultSharedPreferences(app()).edit()
				.putString(app().getString(R.string.lst_disp_notice_launch), "1").commit();
		// Two apps are filed into the notice label one after the other; with the limit at 1, only
		// one notification remains.
		for (String pkg : new String[] { "com.example.maps", "com.example.notes" }) {
			Intent intent = new Intent(app(), LabelListActivity.class)
					.putExtra("EXTRAS_SERIAL_APP_BEAN_DATA", Host.appBean(pkg, pkg));
			LabelListActivity list = Host.start(LabelListActivity.class, intent).get();
			click(list, 122);
			list.findViewById(R.id.btnAdd).performClick();
		}
		assertEquals(1, shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** J20: a label ticked for the item stays ticked when the list draws its row again. */
	@Test
	public void tickedLabelStaysTickedWhenItsRowIsDrawnAgain() throws Exception {
		openLabelManager().finish();
		Intent intent = new Intent(app(), LabelListActivity.class)
				.putExtra("EXTRAS_SERIAL_APP_BEAN_DATA", Host.appBean("com.example.notes", "com.example.notes"));
		LabelListActivity list = Host.start(LabelListActivity.class, intent).get();
		click(list, 122);
		((LabelAdapter) list.getListAdapter()).notifyDataSetChanged();
		assertTrue(((CheckBox) row(list, position(list, 122)).findViewById(R.id.cb_checkedItem)).isChecked());
	}

	/** J21: an image the media provider does not have closes the share screen. */
	@Test
	public void sharedImageUnknownToTheMediaProviderClosesTheScreen() throws Exception {
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		Intent image = new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/8"));
		// Id 8 has no row in Media, so the share screen finishes at once.
		assertTrue(Host.start(LabelListActivity.class, image).get().isFinishing());
	}
}
