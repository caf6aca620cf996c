/*
 * Holds one launcher item, such as an app, contact, URL, file, music track, shortcut, label or
 * widget, as a serializable record. It keeps a type code, identity fields, colors, a placement
 * rectangle, sizes and fields that only some kinds use. Identity comes from getID: package plus
 * class name for most kinds, but the time-derived keyNum for widgets and for labels without a
 * package. keyNum also names the bean's saved file and cached images. The icon is held in a
 * transient drawable, so loadImage must rebuild it after the bean is read back. The bean can also
 * open system screens for its package and an icon-change dialog.
 */
package net.calretor.trinity.bean;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.util.DateUtil;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.launcher.content.contact.ContactListActivity;
import net.calretor.trinity.launcher.content.file.FileAdapter;
import net.calretor.trinity.launcher.content.music.MusicAdapter;
import net.calretor.trinity.launcher.content.shortcut.ShortcutAdapter;
import net.calretor.trinity.launcher.content.url.UrlListActivity;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.label.LabelFolderActivity;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.launcher.launch.LaunchActivity;
import net.calretor.trinity.launcher.launch.LaunchAdapter;
import net.calretor.trinity.trinity.TrinitySync;

/**
 * アプリの情報をまとめたJavaBeans
 */
public class ApplicationBean implements Serializable {

	
	private int index = 0;

	/**
	 * キャッシュ画像に使う
	 */
	private int keyNum = (int) System.nanoTime();

	private int imageResource = 0;
	/**
	 * Transient, so both flags are false again whenever a bean is read back from its serialized
	 * form.
	 */
	public transient boolean IsSystemRunApp = false;
	public transient boolean IsSystemAppHistory = false;
	private long page = 0;

	/**
	 * Fixed so beans already saved to the data files stay readable; changing it makes Java
	 * serialization reject every previously stored bean.
	 */
	private final static long serialVersionUID = 1853162330770741169L;

	/**
	 * Raw stored code; read it through getType, which overrides it for one special key.
	 */
	private int type = 0;

	/**
	 * Only stored and summed here, by getAppTotalSize.
	 */
	private long appSize = 0;
	private long cacheSize = 0;
	private long dataSize = 0;

	/**
	 * WRAP_CONTENT marks an unset size, and getRight and getBottom return 0 for it instead of
	 * computing an edge.
	 */
	private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
	private int top = 0;
	private int left = 0;

	/** ランチャーアプリ */
	private boolean isLauncher = false;

	/** Aliveアプリ */
	private boolean isAlive = false;

	/**
	 * インストール日
	 */
	private long installDate = 0;

	/**
	 * Empty rather than null by default, so getID's equals and concatenation work on a new bean;
	 * for labels, an empty package selects the key-based id.
	 */
	private String pkgName = "";
	private String className = "";

	/**
	 * 通知通過フラグ
	 */
	private boolean notify = false;

	/*
	 * TYPE_CONTACT
	 */
	private String tel = "";
	private String email = "";
	private String address = "";

	/*
	 * TYPE_MUSIC
	 */
	private String music_artist = "";
	private String music_album = "";
	private String music_song = "";
	private String music_albumID = "";
	private String music_filePath = "";
	private String music_album_art = "";

	/**
	 * Zero means unset: the getters substitute defaults, so a color of exactly 0 (fully
	 * transparent black) cannot be kept.
	 */
	private int textColor = 0;
	private int bgColor = 0;
	private boolean withListColor = false;
	private String name = "";
	private int icon = R.drawable.label_31_;

	/**
	 * Not serialized, so a restored bean has no image until setImage or loadImage runs.
	 */
	private transient Drawable image = null;
	private boolean checked = false;

	/**
	 * Starts true; setImage clears it and setIsEmptyImage can set it back.
	 */
	boolean isEmptyImage = true;

	public int getKeyNum() {
		return keyNum;
	}

	/**
	 * Giving two beans the same key gives them the same file name and, for widgets and labels
	 * without a package, the same id.
	 */
	public void setKeyNum(int value) {
		this.keyNum = value;
	}

	/**
	 * Replaces the key with the current nanoTime cut to int. This changes getBeanFilename and
	 * getImageFileName, and for widgets and labels without a package it also changes getID, so
	 * anything saved under the old key no longer matches.
	 */
	public void newKeyNum() {
		this.keyNum = (int) System.nanoTime();
	}

	/**
	 * Example: key 12345 gives "12345.dat". The int cast of nanoTime can be negative, and then the
	 * name starts with a minus sign.
	 */
	public String getBeanFilename() {
		return this.keyNum + ".dat";
	}

	/**
	 * Example: package "a.b" and class "a.b.Main" yield "a.ba.b.Main", with no separator. Type is
	 * read through getType, so a bean with the special label key takes the label branch. A label
	 * that has a package name falls through to package plus class.
	 */
	public String getID() {
		if (getType() == TYPE_LABEL && getPkgName().equals("")) {
			return Integer.toString(this.keyNum);
		} else if (getType() == TYPE_WIDGET) {
			return Integer.toString(this.keyNum);
		} else {
			return this.getPkgName() + this.getClassName();
		}
	}

	public long getInstallDate() {
		return installDate;
	}

	public Date getInstallDateDate() {
		return DateUtil.ConvertLongToDate(getInstallDate());
	}

	public void setInstallDate(long installDate) {
		this.installDate = installDate;
	}

	public boolean isLauncher() {
		return isLauncher;
	}

	public void setLauncher(boolean isLauncher) {
		this.isLauncher = isLauncher;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		if (className == "") {
			this.className = "";
		}
		this.className = className;
	}

	public String getDisplayName() {
		return this.name;
	}

	public void setDisplayName(String name) {
		this.name = name;
	}

	public void setTextColor(int value) {
		this.textColor = value;
	}

	/**
	 * An unset (0) text color reads as opaque white.
	 */
	public int getTextColor() {
		if (this.textColor == 0) {
			return Color.argb(255, 255, 255, 255);
		}
		return this.textColor;
	}

	public void setBgColor(int value) {
		this.bgColor = value;
	}

	/**
	 * An unset (0) background reads as a fixed default color.
	 */
	public int getBgColor() {
		if (this.bgColor == 0) {
			return -1593835520;
		}
		return this.bgColor;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public Drawable getImage() {
		return image;
	}

	/**
	 * Only this setter clears isEmptyImage. The file, music and shortcut branches of loadImage
	 * assign image directly and leave the flag unchanged. A drawable that is not a bitmap (such as
	 * the host's adaptive app icons) is drawn into one, as item images are used as BitmapDrawable.
	 */
	public void setImage(Drawable iconDraw) {
		if (iconDraw != null && !(iconDraw instanceof BitmapDrawable)) {
			Bitmap bmp = Bitmap.createBitmap(iconDraw.getIntrinsicWidth(), iconDraw.getIntrinsicHeight(),
					Bitmap.Config.ARGB_8888);
			iconDraw.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
			iconDraw.draw(new Canvas(bmp));
			iconDraw = new BitmapDrawable(bmp);
		}
		image = iconDraw;
		isEmptyImage = false;
	}

	/**
	 * ファイルから画像を読み込む
	 * 
	 * @param context
	 */
	public void setIconFile(Context context) {
		// Reads a bitmap stored among the app's private files as "icon_" plus the package name. If
		// the file is missing or cannot be decoded, the image and isEmptyImage are left as they
		// were.
		FileInputStream fis = null;
		try {
			String fileName = "icon_" + this.getPkgName();
			fis = context.openFileInput(fileName);
			// The result is already a BitmapDrawable, so setImage keeps it as it is and only
			// clears isEmptyImage.
			BitmapDrawable bmd = new BitmapDrawable(fis);
			this.setImage(bmd);

			fis.close();

		} catch (FileNotFoundException ee) {
			// 画像ファイルが無い場合は何もしない
		} catch (Exception ex) {
			// 読み込み失敗時は何もしない
		} finally {
			// This close in finally also runs on the paths where an exception skipped the close
			// above.
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public boolean isAlive() {
		return isAlive;
	}

	public void setAlive(boolean isAlive) {
		this.isAlive = isAlive;
	}

	public long getPage() {
		return this.page;
	}

	public void setPage(long page) {
		this.page = page;
	}

	/**
	 * The key check comes before the stored code, so a bean whose key equals
	 * LabelAdapter.NOTICE_LAUNCH_KEY counts as a label whatever type was saved; getID, getTypeName
	 * and loadImage all see that result.
	 */
	public int getType() {
		// キー122は常にラベルとして扱う
		if (this.keyNum == LabelAdapter.NOTICE_LAUNCH_KEY) {
			return ApplicationBean.TYPE_LABEL;
		}
		return this.type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Example: labelKey 5 and key 42 give "lbl_5_img_42", so one item can have a separate image
	 * under each label.
	 */
	public String getImageFileName(int labelKey) {
		return "lbl_" + labelKey + "_img_" + this.getKeyNum();
	}

	/**
	 * Codes with no case here, TYPE_WIDGET among them, fall to the typeOther string.
	 */
	public String getTypeName(Context context) {
		String typeName;
		switch (this.getType()) {
		case TYPE_APPLICATION:
			typeName = context.getString(R.string.typeApp);
			break;
		case TYPE_CONTACT:
			typeName = context.getString(R.string.typeContact);
			break;
		case TYPE_URL:
			typeName = context.getString(R.string.typeUrl);
			break;
		case TYPE_FILE:
			typeName = context.getString(R.string.typeFile);
			break;
		case TYPE_CONFIG:
			typeName = context.getString(R.string.typeSysConfig);
			break;
		case TYPE_TEXT:
			typeName = context.getString(R.string.typeText);
			break;
		case TYPE_LABEL:
			typeName = context.getString(R.string.typeLabel);
			break;
		case TYPE_MUSIC:
			typeName = context.getString(R.string.typeMusic);
			break;
		case TYPE_MOVIE:
			typeName = context.getString(R.string.typeMovie);
			break;
		case TYPE_MUSIC_PLAYLIST:
			typeName = context.getString(R.string.typeMusicPlaylist);
			break;
		case TYPE_SHORTCUT:
			typeName = context.getString(R.string.typeShortcut);
			break;
		default:
			typeName = context.getString(R.string.typeOther);
			break;
		}
		return typeName;
	}


	/** 種別 */
	public final static int TYPE_APPLICATION = 0;
	/**
	 * These codes are stored in the serialized type field, so existing numbers must keep their
	 * meaning and a new kind needs an unused number.
	 */
	public final static int TYPE_CONTACT = 1;
	public final static int TYPE_URL = 2;
	public final static int TYPE_FILE = 3;
	public final static int TYPE_CONFIG = 4;
	public final static int TYPE_TEXT = 5;
	public final static int TYPE_LABEL = 6;
	public final static int TYPE_MUSIC = 7;
	public final static int TYPE_MOVIE = 8;
	public final static int TYPE_MUSIC_PLAYLIST = 9;
	public final static int TYPE_SHORTCUT = 10;
	public final static int TYPE_WIDGET = 11;

	public int getImageResource() {
		return this.imageResource;
	}

	public void setImageResource(int imageResource) {
		this.imageResource = imageResource;
	}

	/**
	 * Rebuilds the transient image from the source that matches getType. Apps take the icon of
	 * their entry in the sync's resolve map, keyed by getID. Contacts and URLs copy the image of
	 * the entry with the same id from a freshly built list, and files, music and shortcuts ask
	 * their adapter. Other types, and any exception, leave the image as it was; the exception is
	 * only logged.
	 */
	public void loadImage(LaunchActivity launchActivity) {
		try {
			if (this.getType() == ApplicationBean.TYPE_APPLICATION) {
				// Creates the sync lazily and stores it on the activity, so later calls reuse the
				// same one.
				if (launchActivity._sync == null) {
					launchActivity._sync = new TrinitySync(launchActivity);
				}

				PackageManager pm;
				// Falls back to the activity's own package manager if the sync throws a
				// NullPointerException here.
				try {
					pm = launchActivity._sync.getPackageManager();
				} catch (NullPointerException e) {
					pm = launchActivity.getPackageManager();
				}
				// If get returns null for this id, the dereference throws, and the outer catch
				// logs it without touching the image.
				Drawable draw = launchActivity._sync.getResolves().get(this.getID()).activityInfo
						.loadIcon(pm);
				this.setImage(draw);

			} else if (this.getType() == ApplicationBean.TYPE_CONTACT) {
				ContactListActivity activity = new ContactListActivity(launchActivity);
				ArrayList<ApplicationBean> contacts = activity.getContacts();
				if (contacts != null) {
					// Linear search by id: the first match wins, and a miss leaves the image
					// unchanged.
					for (int i = 0, size = contacts.size(); i < size; i++) {
						ApplicationBean contactBean = contacts.get(i);
						if (contactBean.getID().equals(this.getID())) {
							this.setImage(contactBean.getImage());
							break;
						}
					}
				}
			} else if (this.getType() == ApplicationBean.TYPE_FILE) {
				FileAdapter adapter = new FileAdapter(launchActivity);
				Drawable draw = adapter.getImage(this);
				this.image = draw;
			} else if (this.getType() == ApplicationBean.TYPE_URL) {
				UrlListActivity activity = new UrlListActivity();
				ArrayList<ApplicationBean> urls = activity.getUrls();

				if (urls != null) {
					for (int i = 0, size = urls.size(); i < size; i++) {
						ApplicationBean urlBean = urls.get(i);
						if (urlBean.getID().equals(this.getID())) {
							this.setImage(urlBean.getImage());
							break;
						}
					}
				}
			} else if (this.getType() == ApplicationBean.TYPE_MUSIC) {
				MusicAdapter adapter = new MusicAdapter(launchActivity);
				Drawable draw = adapter.getImage(this);
				this.image = draw;
			} else if (this.getType() == ApplicationBean.TYPE_SHORTCUT) {
				ShortcutAdapter adapter = new ShortcutAdapter(launchActivity);
				Drawable draw = adapter.getImage(this);
				this.image = draw;
			}
		} catch (Exception ex) {
			Log.d(ex);

		}

	}

	public boolean isEmptyImage() {
		return isEmptyImage;
	}

	public void setIsEmptyImage(boolean isEmptyImage) {
		this.isEmptyImage = isEmptyImage;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMusic_artist() {
		return music_artist;
	}

	public void setMusic_artist(String musicArtist) {
		music_artist = musicArtist;
	}

	public String getMusic_album() {
		return music_album;
	}

	public void setMusic_album(String musicAlbum) {
		music_album = musicAlbum;
	}

	public String getMusic_song() {
		return music_song;
	}

	public void setMusic_song(String musicSong) {
		music_song = musicSong;
	}

	public String getMusic_albumID() {
		return music_albumID;
	}

	public void setMusic_albumID(String musicAlbumID) {
		music_albumID = musicAlbumID;
	}

	public String getMusic_data() {
		return music_filePath;
	}

	public void setMusic_data(String musicFilePath) {
		music_filePath = musicFilePath;
	}

	public String getMusic_album_art() {
		return music_album_art;
	}

	public void setMusic_album_art(String musicAlbumArt) {
		music_album_art = musicAlbumArt;
	}

	/**
	 * Code 0 gives a market: scheme link, and codes 1 and 2 give web page links; any other value
	 * returns an empty string.
	 */
	public String getMarketUrl(int type) {
		String url = "";

		if (type == 0) {
			url = "market://details?id=" + pkgName;
		} else if (type == 1) {
			// market.android.com
			url = "http://market.android.com/details?id=" + pkgName;
		} else if (type == 2) {
			// appbrain.com
			url = "http://www.appbrain.com/app/" + pkgName;
		}
		return url;
	}

	public String getAddress() {
		// A null address, which the setter allows, reads as empty text.
		return address == null ? "" : address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public long getAppSize() {
		return appSize;
	}

	public void setAppSize(long fileSize) {
		appSize = fileSize;
	}

	public long getCacheSize() {
		return cacheSize;
	}

	public long getAppTotalSize() {
		return appSize + cacheSize + dataSize;
	}

	public void setCacheSize(long cacheSize) {
		this.cacheSize = cacheSize;
	}

	public long getDataSize() {
		return dataSize;
	}

	public void setDataSize(long dataSize) {
		this.dataSize = dataSize;
	}

	public boolean isWithListColor() {
		return withListColor;
	}

	public void setWithListColor(boolean withListColor) {
		this.withListColor = withListColor;
	}

	/**
	 * Opens the system details screen for the package, and the result comes back to the activity
	 * under request_code. From API level 9 this uses the public settings action with a package
	 * URI. Older levels name the settings component directly and pass the package under an extra
	 * whose key differs up to level 7. If no activity handles the intent, nothing happens.
	 */
	public void showAppDetails(Activity activity, int request_code) {

		try {
			if (android.os.Build.VERSION.SDK_INT >= 9) {
				Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				Uri uri = Uri.fromParts("package", this.getPkgName(), null);
				i.setData(uri);

				activity.startActivityForResult(i, request_code);
			} else {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");

				String pkg = "pkg";
				if (android.os.Build.VERSION.SDK_INT <= 7) {
					pkg = "com.android.settings.ApplicationPkgName";
				}

				i.putExtra(pkg, this.getPkgName());

				activity.startActivityForResult(i, request_code);
			}
		} catch (ActivityNotFoundException e) {
			// 詳細画面が無い場合は何もしない
		}
	}

	/**
	 * An ActivityNotFoundException is not caught here, unlike in showAppDetails, so it reaches the
	 * caller when nothing handles the market: URI.
	 */
	public void showMarkt(Activity activity) {
		Uri uri = Uri.parse("market://details?id=" + this.getPkgName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		activity.startActivity(intent);
	}

	/**
	 * Choice 0 hands this bean to sync and opens an image picker, whose result comes back to the
	 * activity under REQUEST_GALLERY_APP_ICON. Choice 1 reloads the item's own icon through a
	 * LaunchActivity wrapped around the activity and sync, and saves it for labelKey. It then
	 * refreshes the screen if the activity is one of the two screens named below.
	 */
	public void showChangeIcon(final Activity activity, final TrinitySync sync, final int labelKey) {
		final ApplicationBean bean = this;
		Dialog.showSelectDialog(activity, R.string.change_icon, android.R.drawable.ic_dialog_info,
				R.array.change_icon, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							sync.setBean(bean);
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("image/*");
							activity.startActivityForResult(intent, LabelListActivity.REQUEST_GALLERY_APP_ICON);
						} else if (which == 1) {
							LaunchActivity launch = new LaunchActivity(activity);
							launch._sync = sync;
							bean.loadImage(launch);
							LaunchAdapter adapter = new LaunchAdapter(activity);
							adapter.saveImage(labelKey, bean);

							// The exact class name is compared, so a subclass of either screen is
							// not refreshed.
							String clsName = activity.getClass().getName();
							if ((clsName.equals("net.calretor.trinity.launcher.launch.LaunchActivity"))) {
								((LaunchActivity) activity).loadLabelLayout();
								((LaunchActivity) activity).loadList();
							} else if ((clsName.equals("net.calretor.trinity.launcher.label.LabelFolderActivity"))) {
								((LabelFolderActivity) activity).currentReload();
							}
						}
					}
				});
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getTop() {
		return top;
	}

	public int getLeft() {
		return left;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setTop(int top) {
		this.top = top;
	}

	public void setLeft(int left) {
		this.left = left;
	}

	/**
	 * Example: left 10 and width 100 give 110, while a WRAP_CONTENT width gives 0.
	 */
	public int getRight() {
		return this.getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : this.getLeft() + this.getWidth();
	}

	public int getBottom() {
		return this.getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT ? 0 : this.getTop() + this.getHeight();
	}


	/**
	 * Three-state override: 0 follows the preference, -1 forces false and any other value forces
	 * true. The field is serialized, so an override stays with the saved bean.
	 */
	int showAutoWidget = 0;

	/**
	 * Example: with the preference off and showAutoWidget set to 1, the result is true; with it at
	 * 0 the result is false.
	 */
	public boolean isShowAutoWidget(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isDefault = pref.getBoolean(context.getString(R.string.cb_swipe_visible_widget), true);
		if(this.showAutoWidget == 0){
			// 設定値適用
		} else if(this.showAutoWidget == -1){
			isDefault = false;
		} else {
			isDefault = true;
		}
		
		return isDefault;
	}
	/**
	 * Same three-state scheme as showAutoWidget, but here the preference counts as false when it
	 * has never been set.
	 */
	int closeLabelShowWidget = 0;

	public boolean isCloseLabelShowWidget(Context context) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		boolean isDefault = pref.getBoolean(context.getString(R.string.cb_swipe_visible_widget_close), false);
		if(this.closeLabelShowWidget == 0){
			// 設定値適用
		} else if(this.closeLabelShowWidget == -1){
			isDefault = false;
		} else {
			isDefault = true;
		}
		
		return isDefault;
	}
	

	/**
	 * Writes only 1 or -1 and nothing here sets 0 again, so after the first call this bean ignores
	 * the preference.
	 */
	public void setCloseLabelShowWidget(boolean value) {
		if(value){
			this.closeLabelShowWidget = 1;
		} else {
			this.closeLabelShowWidget = -1;
		}
		
	}
	
	public void setShowAutoWidget(boolean value) {
		if(value){
			this.showAutoWidget = 1;
		} else {
			this.showAutoWidget = -1;
		}
		
	}
	
	
}
