/*
 * Drives ContentTabActivity, the tabbed picker, through its tabs: apps (0), contacts (1), files
 * (2), bookmarks (3), music (4), shortcuts (5), clip texts (6) and widgets (7). Data comes from
 * the Rows content provider, registered under whatever authority each test needs. The helpers open
 * the picker, switch tabs, tap rows, answer the activities a tab starts and press OK; ok() then
 * returns the rows the picker left in the application's selecting data. Almost every step ends
 * with settle(). Several tests also pin the free build's limits: one shortcut, one clip text, one
 * widget, and two music or video rows at a time.
 */
package net.calretor.trinity.launcher.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Browser;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.SpannedString;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import net.calretor.Host;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.cliptext.CliptextEditActivity;
import net.calretor.trinity.launcher.content.text.TextClipaboardActivity;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowViewGroup;

/** J09-J17: the content picker as the launcher's Add opens it; OK hands the ticked rows back. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ContentTabTest.RealTabActivity.class, ContentTabTest.RealActivityGroup.class,
		ContentTabTest.RealTabHost.class, ContentTabTest.RealTabSpec.class, ContentTabTest.NoSandbox.class})
public class ContentTabTest {
	// Robolectric's stock tab shadows fake the tab host; these let the framework's own tab code run.
	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	/** Embedded tab activities are never SDK-sandbox ones (the host check needs a system service). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandbox {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The host's provider: the rows set for each path, and a PNG for every file asked for. */
	public static class Rows extends ContentProvider {
		/**
		 * Keyed by URI path alone, so the authority, projection, selection and sort order never
		 * change which rows are served. It is static, so provide() must clear it between tests.
		 */
		static final HashMap<String, Object[][]> tables = new HashMap<String, Object[][]>();
		/**
		 * Every cursor handed out with rows, in order, so a test can check afterwards that the
		 * code under test closed it; the empty fallback cursor is not recorded.
		 */
		static final ArrayList<Cursor> served = new ArrayList<Cursor>();

		/** First row holds the column names. */
		static void put(Uri uri, Object[]... rows) {
			tables.put(uri.getPath(), rows);
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			Object[][] rows = tables.get(uri.getPath());
			// A path no test filled gets an empty cursor with only an _id column rather than null,
			// so the code under test sees zero rows.
			if (rows == null) return new MatrixCursor(new String[] { "_id" });
			// Row 0 holds the column names. For example, put(uri, {"data1"}, {"555-0100"}) yields
			// a one-column cursor with a single row.
			String[] columns = new String[rows[0].length];
			for (int i = 0; i < columns.length; i++) columns[i] = (String) rows[0][i];
			MatrixCursor cursor = new MatrixCursor(columns);
			for (int i = 1; i < rows.length; i++) cursor.addRow(rows[i]);
			served.add(cursor);
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) {
			try {
				// Every call writes a fresh 100x100 PNG to a temp file and opens it read-only,
				// which is why image thumbnails decode 100 pixels wide.
				File file = File.createTempFile("art", ".png");
				FileOutputStream out = new FileOutputStream(file);
				out.write(png(100, 100));
				out.close();
				return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
			} catch (Exception e) {
				// Failures are rethrown unchecked because this openFile declares no checked
				// exceptions.
				throw new RuntimeException(e);
			}
		}

		@Override
		public boolean onCreate() {
			// Reporting true lets the provider count as loaded; the write methods and getType
			// below do nothing and answer with null or 0.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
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

	// A blank ARGB_8888 bitmap of the given size, compressed as PNG. Only its decoded width
	// matters: for example, png(20, 20) gives the contact photo its width of 20.
	static byte[] png(int w, int h) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	// The static tables and served list are cleared before registering, so rows from an earlier
	// test cannot leak into this one.
	static void provide(String authority) {
		Rows.tables.clear();
		Rows.served.clear();
		Robolectric.setupContentProvider(Rows.class, authority);
	}

	static TrinitySync app() {
		return (TrinitySync) RuntimeEnvironment.getApplication();
	}

	/** Lets the chained list loads (scan, then rows) reach the screen. */
	static void settle() {
		for (int i = 0; i < 3; i++) Host.settle();
	}

	/** Opens the picker with the intent LaunchActivity.redirecAppList sends. */
	static ContentTabActivity open() {
		ContentTabActivity tab = Host.start(ContentTabActivity.class, new Intent(app(), ContentTabActivity.class)).get();
		settle();
		return tab;
	}

	static Activity show(ContentTabActivity tab, int index) {
		// Switching tabs starts that tab's embedded activity in the LocalActivityManager, and
		// after settling it is the current activity to read rows from.
		tab.getTabHost().setCurrentTab(index);
		settle();
		return tab.getLocalActivityManager().getCurrentActivity();
	}

	static TrinityAdapterBase rows(Activity tabActivity) {
		// Every tab's list uses a TrinityAdapterBase whose items are ApplicationBean, the same
		// bean type OK hands back.
		return (TrinityAdapterBase) ((ListView) tabActivity.findViewById(android.R.id.list)).getAdapter();
	}

	static ArrayList<String> names(Activity tabActivity) {
		ArrayList<String> names = new ArrayList<String>();
		for (int i = 0; i < rows(tabActivity).getCount(); i++) names.add(rows(tabActivity).getItem(i).getDisplayName());
		return names;
	}

	/** Taps a row (click action: tick) or long-presses it (context dialog), as the list does. */
	static View tap(Activity tabActivity, int row, boolean longPress) {
		ListView list = (ListView) tabActivity.findViewById(android.R.id.list);
		// The row view is built from the adapter instead of taken from the list. The click is made
		// on this view and it is returned, so a caller can read the checkbox the click changed.
		View view = list.getAdapter().getView(row, null, list);
		// A long press calls the list's long-click listener directly, passing the row index as the
		// id too.
		if (longPress) list.getOnItemLongClickListener().onItemLongClick(list, view, row, row);
		else list.performItemClick(view, row, row);
		settle();
		return view;
	}

	static void contextItem(Activity tabActivity, int row, String item) {
		tap(tabActivity, row, true);
		ShadowAlertDialog shadow = shadowOf(dialog());
		// Clicks every item whose label equals the text, for example "Edit text" or "Delete text";
		// if no label matches, nothing is clicked.
		for (int i = 0; i < shadow.getItems().length; i++) {
			if (shadow.getItems()[i].toString().equals(item)) shadow.clickOnItem(i);
		}
		settle();
	}

	static AlertDialog dialog() {
		// The dialog shown most recently, so it is read right after the step that shows it.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	static void confirm() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** The host answers the activity the tab started last for a result. */
	static Intent answer(Activity tabActivity, Intent data) {
		// getNextStartedActivityForResult also takes the request off the queue, so the next answer
		// sees the next request and a null result means nothing was started. The request is
		// returned so a test can check what the tab asked for.
		Intent request = shadowOf(tabActivity).getNextStartedActivityForResult().intent;
		shadowOf(tabActivity).receiveResult(request, Activity.RESULT_OK, data);
		settle();
		return request;
	}

	/** Presses OK and returns the rows handed back to the caller. */
	static ArrayList<ApplicationBean> ok(ContentTabActivity tab) {
		tab.findViewById(R.id.btnOK).performClick();
		settle();
		// OK has to set RESULT_OK and finish the picker; the rows come back through
		// TrinitySync.getSelectingData, not through a result intent.
		assertEquals(Activity.RESULT_OK, shadowOf((Activity) tab).getResultCode());
		assertTrue(tab.isFinishing());
		return app().getSelectingData();
	}

	static ArrayList<String> names(ArrayList<ApplicationBean> beans) {
		ArrayList<String> names = new ArrayList<String>();
		for (ApplicationBean bean : beans) names.add(bean.getDisplayName());
		return names;
	}

	@Test
	public void appsTabScansTicksAndReturnsRows() {
		Host.installApp("com.example.bell", "Bell");
		Host.installApp("com.example.alarm", "Alarm");
		ContentTabActivity tab = open();
		Activity apps = tab.getLocalActivityManager().getCurrentActivity();
		// the scan lists every launcher app (this one too), sorted by name, and saves application.dat
		assertEquals(3, names(apps).size());
		assertEquals("[Alarm, Bell]", names(apps).subList(0, 2).toString());
		assertEquals(3, new net.calretor.trinity.launcher.appList.ApplicationListAdapter(app()).load().size());

		// Row 1 is Bell because the rows sort by name and Alarm comes first; type 0 marks an app
		// row.
		tap(apps, 1, false);
		ArrayList<ApplicationBean> picked = ok(tab);
		assertEquals(1, picked.size());
		assertEquals("com.example.bell", picked.get(0).getPkgName());
		assertEquals(0, picked.get(0).getType());
	}

	@Test
	public void ticksShowAgainOnComingBackToTheAppsTab() throws Exception {
		Host.installApp("com.example.bell", "Bell");
		Host.installApp("com.example.alarm", "Alarm");
		// Both apps are ticked, then the contacts tab is shown and the apps tab shown again, which
		// builds its rows anew.
		ContentTabActivity tab = add(Host.startLauncher().get());
		Activity apps = tab.getLocalActivityManager().getCurrentActivity();
		tap(apps, 0, false);
		tap(apps, 1, false);
		show(tab, 1);
		apps = show(tab, 0);
		// Tapping Bell on the rebuilt tab unticks it, which only happens if the earlier tick was
		// restored. Alarm in row 0 stays ticked and is the only row handed back.
		View bell = tap(apps, names(apps).indexOf("Bell"), false);
		assertTrue(!((android.widget.CheckBox) bell.findViewById(R.id.cb_checkedItem)).isChecked());
		assertTrue(((android.widget.CheckBox) rows(apps).getView(0, null, null).findViewById(R.id.cb_checkedItem)).isChecked());
		assertEquals("[Alarm]", names(ok(tab)).toString());
	}

	@Test
	public void contactsTabReadsTheContactsProvider() {
		provide(ContactsContract.AUTHORITY);
		Rows.put(ContactsContract.Contacts.CONTENT_URI, new Object[] { "_id", "display_name", "has_phone_number" },
				new Object[] { "7", "Ann Lee", "1" });
		Rows.put(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new Object[] { "data1" }, new Object[] { "555-0100" });
		Rows.put(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new Object[] { "data1" }, new Object[] { "ann@example.com" });
		Rows.put(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, new Object[] { "data1" }, new Object[] { "1 Main St" });
		Rows.put(Uri.parse("content://com.android.contacts/contacts/7/photo"), new Object[] { "data15" }, new Object[] { png(20, 20) });
		ContentTabActivity tab = open();
		Activity contacts = show(tab, 1);
		assertEquals("[Ann Lee]", names(contacts).toString());

		tap(contacts, 0, false);
		ApplicationBean bean = ok(tab).get(0);
		// A contact bean is type 1, with the contact id in className and the name in pkgName.
		// Phone, email and address come from the data1 rows of each kind table, and the photo from
		// data15 at contacts/7/photo, which matches the id.
		assertEquals(1, bean.getType());
		assertEquals("7", bean.getClassName());
		assertEquals("Ann Lee", bean.getPkgName());
		assertEquals("555-0100", bean.getTel());
		assertEquals("ann@example.com", bean.getEmail());
		assertEquals("1 Main St", bean.getAddress());
		assertEquals(20, ((BitmapDrawable) bean.getImage()).getBitmap().getWidth());
	}

	@Test
	public void filesTabListsImagesThenVideosWithThumbnails() {
		provide(MediaStore.AUTHORITY);
		// The image id is a long and the video id an int, matching the getters read back later:
		// getPage for the image and getKeyNum for the video.
		Rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new Object[] { "_id", "_display_name", "_data" },
				new Object[] { 11L, "beach.jpg", "/sdcard/DCIM/beach.jpg" });
		// A thumbnail row exists for the image, so the tab has a thumbnail to open through
		// openFile.
		Rows.put(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new Object[] { "_id" }, new Object[] { 5L });
		Rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new Object[] { "_id", "_display_name", "_data" },
				new Object[] { 21, "party.mp4", "/sdcard/DCIM/party.mp4" });
		ContentTabActivity tab = open();
		Activity files = show(tab, 2);
		assertEquals("[beach.jpg, party.mp4]", names(files).toString());

		tap(files, 0, false);
		ApplicationBean image = rows(files).getItem(0);
		// The image's icon is the 100-pixel PNG that openFile serves.
		assertEquals(100, ((BitmapDrawable) image.getImage()).getBitmap().getWidth());
		tap(files, 1, false);
		ArrayList<ApplicationBean> picked = ok(tab);
		assertEquals("[beach.jpg, party.mp4]", names(picked).toString());
		// Images come back as type 3 with their path in className and their id in page; videos
		// come back as type 8 with their id in keyNum and their path in music_data.
		assertEquals(3, picked.get(0).getType());
		assertEquals("/sdcard/DCIM/beach.jpg", picked.get(0).getClassName());
		assertEquals(11L, picked.get(0).getPage());
		assertEquals(8, picked.get(1).getType());
		assertEquals(21, picked.get(1).getKeyNum());
		assertEquals("/sdcard/DCIM/party.mp4", picked.get(1).getMusic_data());
	}

	@Test
	public void bookmarksTabListsBookmarksWithFavicons() {
		provide("browser");
		// The second row has bookmark "0" and no favicon, and it must be left out: only the row
		// with bookmark "1" is listed.
		Rows.put(Browser.BOOKMARKS_URI, new Object[] { "bookmark", "title", "url", "favicon" },
				new Object[] { "1", "Example", "http://example.com/", png(16, 16) },
				new Object[] { "0", "Visited", "http://visited.example/", null });
		ContentTabActivity tab = open();
		Activity urls = show(tab, 3);
		assertEquals("[Example]", names(urls).toString());
		// The bookmarks cursor must be closed once the tab has read it.
		assertTrue(Rows.served.get(0).isClosed());
		// The 16-pixel favicon is shown 32 pixels wide, doubled in size.
		assertEquals(32, ((BitmapDrawable) rows(urls).getItem(0).getImage()).getBitmap().getWidth());

		tap(urls, 0, false);
		ApplicationBean bean = ok(tab).get(0);
		assertEquals(2, bean.getType());
		assertEquals("http://example.com/", bean.getClassName());
	}

	@Test
	public void musicTabListsAudioWithAlbumArt() {
		provide(MediaStore.AUTHORITY);
		Rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new Object[] { "_id", "_display_name", "artist", "title", "album", "album_id", "_data" },
				new Object[] { 31, "song.mp3", "Band", "Song", "Album", "4", "/sdcard/Music/song.mp3" });
		ContentTabActivity tab = open();
		Activity music = show(tab, 4);
		assertEquals("[song.mp3]", names(music).toString());

		View row = tap(music, 0, false);
		// A music row's second line joins the album and the artist with a slash.
		assertEquals("Album/Band", ((android.widget.TextView) row.findViewById(R.id.txtMusicInfo)).getText().toString());
		ApplicationBean bean = ok(tab).get(0);
		// The album art from openFile is 100 wide, but the bean holds it at 68.
		assertEquals(68, ((BitmapDrawable) bean.getImage()).getBitmap().getWidth());
		// Music is type 7, with the id in keyNum, the title in music_song and album_id kept as
		// text.
		assertEquals(7, bean.getType());
		assertEquals(31, bean.getKeyNum());
		assertEquals("Song", bean.getMusic_song());
		assertEquals("4", bean.getMusic_albumID());
	}

	@Test
	public void shortcutsTabAddsFromACreatorAndDeletesAll() {
		ContentTabActivity tab = open();
		Activity shortcuts = show(tab, 5);
		shortcuts.findViewById(R.id.btnAdd).performClick();
		// The first answer acts as the activity picker and returns a creator component. The tab
		// must then start that creator, whose answer carries the shortcut's name, intent and icon.
		Intent creator = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.dial", "com.example.dial.Direct");
		assertEquals(Intent.ACTION_PICK_ACTIVITY, answer(shortcuts, creator).getAction());
		Intent call = new Intent(Intent.ACTION_CALL, Uri.parse("tel:5550100"));
		Intent made = answer(shortcuts, new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Call Ann")
				.putExtra(Intent.EXTRA_SHORTCUT_INTENT, call)
				.putExtra(Intent.EXTRA_SHORTCUT_ICON, Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888)));
		// The second request goes to the component chosen in the first answer.
		assertEquals(creator.getComponent(), made.getComponent());
		assertEquals("[Call Ann]", names(shortcuts).toString());
		ArrayList<ApplicationBean> saved = rows(shortcuts).load("shortcut.dat");
		assertEquals(10, saved.get(0).getType());
		// The shortcut is saved in shortcut.dat as type 10, with its intent in URI form in
		// className.
		assertEquals(call.toUri(0), saved.get(0).getClassName());

		// free build: one shortcut only, a second Add shows the limit instead of the picker
		shortcuts.findViewById(R.id.btnAdd).performClick();
		assertNull(shadowOf(shortcuts).getNextStartedActivityForResult());
		assertEquals(app().getString(R.string.limit_free_shortcut), shadowOf(dialog()).getMessage().toString());

		// Delete all asks first, and confirm() presses the positive button; both the file and the
		// list must end up empty.
		shortcuts.findViewById(R.id.btnAllDelete).performClick();
		confirm();
		assertEquals(0, rows(shortcuts).load("shortcut.dat").size());
		assertEquals(0, rows(shortcuts).getCount());
	}

	/** An intent as the other side of the host receives it: its extras are copies. */
	static Intent marshalled(Intent intent) {
		android.os.Parcel parcel = android.os.Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** Fills the clip-text edit screen the tab opened, presses OK and hands its result back. */
	static void editClip(Activity clips, String title, String text) {
		Intent request = shadowOf(clips).getNextStartedActivityForResult().intent;
		CliptextEditActivity edit = Host.start(CliptextEditActivity.class, marshalled(request)).get();
		((EditText) edit.findViewById(R.id.txtTitle)).setText(title);
		// A null text presses the button that copies the title into the clip text, so the clip's
		// text equals its title, as "Address" shows.
		if (text == null) edit.findViewById(R.id.btnTitleToClipText).performClick();
		else ((EditText) edit.findViewById(R.id.txtClipText)).setText(text);
		edit.findViewById(R.id.btnOK).performClick();
		// The result code and intent the edit screen set go back to the tab unchanged, after the
		// same parcel copy as the request.
		shadowOf(clips).receiveResult(request, shadowOf(edit).getResultCode(), marshalled(shadowOf(edit).getResultIntent()));
		settle();
	}

	@Test
	public void clipTextsTabAddsEditsAndDeletes() {
		ContentTabActivity tab = open();
		Activity clips = show(tab, 6);
		clips.findViewById(R.id.btnAdd).performClick();
		editClip(clips, "Address", null);
		assertEquals("[Address]", names(clips).toString());
		// A clip's text is stored in pkgName: "Address" after the title copy, then "1 Main St"
		// after the edit.
		assertEquals("Address", rows(clips).load("cliptext.dat").get(0).getPkgName());

		// free build: one clip text only
		clips.findViewById(R.id.btnAdd).performClick();
		assertNull(shadowOf(clips).getNextStartedActivityForResult());
		assertEquals(app().getString(R.string.limit_free_cliptext), shadowOf(dialog()).getMessage().toString());

		// an edit shows at once, and deleting the edited row empties cliptext.dat
		contextItem(clips, 0, "Edit text");
		editClip(clips, "Home", "1 Main St");
		assertEquals("[Home]", names(clips).toString());
		assertEquals("1 Main St", rows(clips).load("cliptext.dat").get(0).getPkgName());
		contextItem(clips, 0, "Delete text");
		assertEquals(0, rows(clips).load("cliptext.dat").size());
		assertEquals(0, rows(clips).getCount());
	}

	@Test
	public void deletedOrEditedClipTextsDoNotStaySelected() {
		ContentTabActivity tab = open();
		Activity clips = show(tab, 6);
		clips.findViewById(R.id.btnAdd).performClick(); // a new row is selected at once
		editClip(clips, "Old", null);
		contextItem(clips, 0, "Delete text");
		clips.findViewById(R.id.btnAdd).performClick();
		editClip(clips, "Draft", null);
		contextItem(clips, 0, "Edit text");
		editClip(clips, "Home", "1 Main St");
		// Laying out binds the visible rows before OK reads which rows are selected.
		layout(tab);
		// Only Home comes back: Old was deleted and Draft was replaced by the edit, so neither may
		// stay selected.
		assertEquals("[Home]", names(ok(tab)).toString());
	}

	@Test
	public void startingAClipTextCopiesItToTheClipboard() {
		ContentTabActivity tab = open();
		Activity clips = show(tab, 6);
		clips.findViewById(R.id.btnAdd).performClick();
		editClip(clips, "Greeting", "Hello there");
		contextItem(clips, 0, "Copy text");
		// Copy text uses a plain startActivity. Running the started TextClipaboardActivity puts
		// the text on the clipboard, and it finishes at once.
		Intent copy = shadowOf(clips).getNextStartedActivity();
		TextClipaboardActivity copier = Host.start(TextClipaboardActivity.class, copy).get();
		android.content.ClipboardManager clipboard =
				(android.content.ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("Hello there", clipboard.getText().toString());
		assertTrue(copier.isFinishing());
	}

	@Test
	public void widgetsTabAddsFromThePickerAndDeletes() {
		AppWidgetProviderInfo clock = new AppWidgetProviderInfo();
		clock.provider = new ComponentName("com.example.clock", "com.example.clock.ClockWidget");
		clock.label = "Clock";
		// The widget host gives out id 42, and the picker's answer carries that id back.
		shadowOf(app().getAppWidgetHost()).setAppWidgetIdToAllocate(42);
		ContentTabActivity tab = open();
		Activity widgets = show(tab, 7);
		widgets.findViewById(R.id.btnAdd).performClick();
		shadowOf(app().getAppWidgetManager()).addBoundWidget(42, clock); // the picker binds the chosen one
		Intent pick = answer(widgets, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 42));
		assertEquals(AppWidgetManager.ACTION_APPWIDGET_PICK, pick.getAction());
		assertEquals(42, pick.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertEquals("[Clock]", names(widgets).toString());
		// The widget is saved in widget.dat as type 11, with its id in keyNum and the provider's
		// package in pkgName.
		ApplicationBean saved = rows(widgets).load("widget.dat").get(0);
		assertEquals(42, saved.getKeyNum());
		assertEquals(11, saved.getType());
		assertEquals("com.example.clock", saved.getPkgName());

		// free build: one widget only
		widgets.findViewById(R.id.btnAdd).performClick();
		assertNull(shadowOf(widgets).getNextStartedActivityForResult());
		assertEquals(app().getString(R.string.limit_free_widget), shadowOf(dialog()).getMessage().toString());

		contextItem(widgets, 0, "Delete widget");
		assertEquals(0, rows(widgets).load("widget.dat").size());
	}

	/** Lays the picker out as the screen would, so the list binds its visible rows. */
	static void layout(ContentTabActivity tab) {
		View decor = tab.getWindow().getDecorView();
		decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 480, 1600);
	}

	@Test
	public void appsTabSortsReloadsOpensAndSelectsAll() {
		Host.installApp("com.example.bell", "Bell");
		Host.installApp("com.example.alarm", "Alarm");
		ContentTabActivity tab = open();
		Activity apps = tab.getLocalActivityManager().getCurrentActivity();
		shadowOf(apps).clickMenuItem(3); // sort: by name, descending
		// The sort dialog applies the choice through its neutral button.
		dialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settle();
		// Index 0 holds this app's own row, which comes before Bell in descending order, so
		// positions 1 and 2 are compared.
		assertEquals("[Bell, Alarm]", names(apps).subList(1, 3).toString());

		// Reload scans the apps again
		Host.installApp("com.example.clock", "Clock");
		tab.findViewById(R.id.btnReload).performClick();
		// Reload asks for confirmation before scanning the apps again.
		confirm();
		assertTrue(names(apps).contains("Clock"));

		// the row's context dialog starts the app
		contextItem(apps, names(apps).indexOf("Alarm"), "Open");
		assertEquals(new ComponentName("com.example.alarm", "com.example.alarm.Main"),
				shadowOf(apps).getNextStartedActivity().getComponent());

		// select all (after a clear) hands back every row
		layout(tab);
		// Item 2 clears the ticks and item 5 selects all. Laying out before and after lets the
		// list bind rows, and all four apps come back.
		shadowOf(apps).clickMenuItem(2);
		shadowOf(apps).clickMenuItem(5);
		layout(tab);
		assertEquals(4, ok(tab).size());
	}

	/** The launcher's Add (its menu item 2) opens the picker with the intent it sends. */
	static ContentTabActivity add(Activity launcher) {
		// peek leaves the request in the queue, so a later answer(launcher, null) can still take
		// it.
		shadowOf(launcher).clickMenuItem(2);
		ContentTabActivity tab = Host.start(ContentTabActivity.class,
				shadowOf(launcher).peekNextStartedActivityForResult().intent).get();
		settle();
		return tab;
	}

	/** Files an app into the launcher's shown page through Add and the picker. */
	static void addApp(Activity launcher, String name) {
		ContentTabActivity tab = add(launcher);
		Activity apps = tab.getLocalActivityManager().getCurrentActivity();
		tap(apps, names(apps).indexOf(name), false);
		ok(tab);
		// The launcher's request is answered with null data, so the picked rows reach it only
		// through the selecting data.
		answer(launcher, null);
	}

	@Test
	public void rowsOnTheShownPageStayLockedAfterTheLauncherOpensAgain() throws Exception {
		Host.installApp("com.example.bell", "Bell");
		Activity launcher = Host.startLauncher().get();
		addApp(launcher, "Bell");
		// another label shown, then the launcher opens again on the first page, where Bell is
		((android.view.ViewGroup) launcher.findViewById(R.id.llLabels)).getChildAt(2).performClick();
		Activity apps = add(Host.startLauncher().get()).getLocalActivityManager().getCurrentActivity();
		View bell = tap(apps, names(apps).indexOf("Bell"), false);
		// Bell was already filed on the page the launcher opens on, so its checkbox is disabled
		// and the tap cannot tick it.
		assertTrue(!bell.findViewById(R.id.cb_checkedItem).isEnabled());
	}

	@Test
	public void selectAllLeavesOutTheRowsTheAppsTabLocks() throws Exception {
		Host.installApp("com.example.bell", "Bell");
		Host.installApp("com.example.alarm", "Alarm");
		Host.installApp("com.example.clock", "Clock");
		Activity launcher = Host.startLauncher().get();
		addApp(launcher, "Bell");
		// Alarm is uninstalled after Bell was filed. Select all leaves out both, and only Clock
		// and this app's own row come back.
		shadowOf(app().getPackageManager()).deletePackage("com.example.alarm");
		ContentTabActivity tab = add(launcher);
		layout(tab);
		shadowOf(tab.getLocalActivityManager().getCurrentActivity()).clickMenuItem(5); // select all
		layout(tab);
		assertEquals("[Clock, " + app().getString(R.string.app_name) + "]", names(ok(tab)).toString());
	}

	@Test
	public void freeBuildTakesTwoMusicOrVideoRowsAtATime() {
		provide(MediaStore.AUTHORITY);
		// With three tracks, the third tap hits the free limit: the limit dialog shows, that row
		// stays unticked and only the first two come back.
		Object[] columns = { "_id", "_display_name", "artist", "title", "album", "album_id", "_data" };
		Rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, columns,
				new Object[] { 1, "a.mp3", "A", "A", "X", "9", "/sdcard/a.mp3" },
				new Object[] { 2, "b.mp3", "B", "B", "X", "9", "/sdcard/b.mp3" },
				new Object[] { 3, "c.mp3", "C", "C", "X", "9", "/sdcard/c.mp3" });
		ContentTabActivity tab = open();
		Activity music = show(tab, 4);
		tap(music, 0, false);
		tap(music, 1, false);
		View third = tap(music, 2, false);
		assertEquals(app().getString(R.string.limit_free_insert_musinc_msg), shadowOf(dialog()).getMessage().toString());
		assertTrue(!((android.widget.CheckBox) third.findViewById(R.id.cb_checkedItem)).isChecked());
		assertEquals("[a.mp3, b.mp3]", names(ok(tab)).toString());
	}

	@Test
	public void aReusedAppRowGetsNoIconOfTheAppItShowedBefore() {
		// Twelve extra apps push this app's own row below the visible part of the list.
		for (int i = 0; i < 12; i++) {
			Host.installApp("com.example.alarm" + i, "Alarm " + i); // the host gives no icons for these
		}
		Activity apps = open().getLocalActivityManager().getCurrentActivity();
		TrinityAdapterBase adapter = rows(apps);
		int self = names(apps).indexOf(app().getString(R.string.app_name)); // a row below the screen
		View row = adapter.getView(0, null, null);
		for (int i = 1; i < 10; i++) adapter.getView(0, row, null); // the row holder's ten icon tasks
		settle();
		// The reused row is bound to the far row and then back to row 0, which starts icon loads
		// for both. After settling, row 0 must show the default label_31_ drawable, not the icon
		// loaded for the other app.
		adapter.getView(self, row, null);
		adapter.getView(0, row, null);
		settle();
		assertEquals(R.drawable.label_31_,
				shadowOf(((ImageView) row.findViewById(R.id.img_appIcon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void appsTabListsAnAppWhoseNameIsStyledText() throws Exception {
		Host.installApp("com.example.bell", "Bell");
		ResolveInfo styled = new ResolveInfo(); // a second launcher entry of the app
		styled.activityInfo = new ActivityInfo(app().getPackageManager()
				.getActivityInfo(new ComponentName("com.example.bell", "com.example.bell.Main"), 0));
		styled.activityInfo.name = "com.example.bell.Ring";
		// The label is a SpannedString rather than a String; the tab must still list the app by
		// its text.
		styled.nonLocalizedLabel = new SpannedString("Ring");
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), styled);
		assertTrue(names(open().getLocalActivityManager().getCurrentActivity()).contains("Ring"));
	}
}
