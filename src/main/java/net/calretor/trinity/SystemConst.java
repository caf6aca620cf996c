/*
 * Holds the string constants the app shares: the package name of the free edition, keys for
 * passing objects and ids between screens, and the names of the private files that store lists and
 * flags. The code only declares values, so any meaning beyond that comes from the classes that
 * read them.
 */
package net.calretor.trinity;

/**
 * システム設定
 */
public class SystemConst {

	/** 無料版 */
	public final static String PKGNAME_FREE = "net.calretor.skyfishfree";

	
	/** オブジェクトの受け渡しイントキー */
	public final static String EXTRAS_SERIAL_ALIVE_DATA = "EXTRAS_SERIAL_ALIVE_DATA";
	/**
	 * Each key's value is the same text as its constant name, so keys stay distinct as long as
	 * constant names do; a new key should follow the same pattern.
	 */
	public final static String EXTRAS_SERIAL_APPLIST_DATA = "EXTRAS_SERIAL_APPLIST_DATA";
	public final static String EXTRAS_SERIAL_FILENAME_DATA = "EXTRAS_SERIAL_FILENAME_DATA";
	public final static String EXTRAS_SERIAL_RESOLVE_DATA = "EXTRAS_SERIAL_RESOLVE_DATA";
	public final static String EXTRAS_SERIAL_LAUNCHER_DATA = "EXTRAS_SERIAL_LAUNCHER_DATA";
	public final static String EXTRAS_SERIAL_DISPLAYNAME_DATA = "EXTRAS_SERIAL_DISPLAYNAME_DATA";
	public final static String EXTRAS_SERIAL_APP_BEAN_DATA = "EXTRAS_SERIAL_APP_BEAN_DATA";
	public final static String EXTRAS_SERIAL_NOTICELAUNCHER_DATA = "EXTRAS_SERIAL_NOTICELAUNCHER_DATA";
	public final static String EXTRAS_SERIAL_SELECTED_DATA = "EXTRAS_SERIAL_SELECTED_DATA";
	public final static String EXTRAS_SERIAL_LABEL_PARENT = "EXTRAS_SERIAL_LABEL_PARENT";
	public final static String EXTRAS_BEAN_ID = "EXTRAS_BEAN_ID";
	public final static String EXTRAS_BEAN_ID_LIST = "EXTRAS_BEAN_ID_LIST";
	public final static String EXTRAS_SERIAL_LABEL_KEY_DATA = "EXTRAS_SERIAL_LABEL_KEY_DATA";
	public final static String EXTRAS_WIDGET_ID = "EXTRAS_WIDGET_ID";
	public final static String EXTRAS_BOOL_START_BOOT_SERVICE = "EXTRAS_BOOL_START_BOOT_SERVICE";
	public final static String EXTRAS_STRING_CLIPBOARD = "EXTRAS_STRING_CLIPBOARD";
	public final static String EXTRAS_WIDGET_ID_LIST = "EXTRAS_WIDGET_ID_LIST";
	public final static String EXTRAS_BOOL_START_SHORTCUT = "EXTRAS_BOOL_START_SHORTCUT";
	public final static String EXTRAS_INTE_ABOUT = "EXTRAS_INTE_ABOUT";
	public final static String EXTRAS_SERIAL_TEXT_COLOR = "EXTRAS_SERIAL_TEXT_COLOR";
	public final static String EXTRAS_SERIAL_BG_COLOR = "EXTRAS_SERIAL_BG_COLOR";
	public final static String EXTRAS_SERIAL_IMAGE = "EXTRAS_SERIAL_IMAGE";
	public final static String EXTRAS_LABEL_ID = "EXTRAS_LABEL_ID";
	public final static String EXTRAS_SWIPE_ID = "EXTRAS_SWIPE_ID";

	
	/** ファイル名 */
	public final static String FILE_NAME_ALIVE = "alive.dat";
	/**
	 * These names locate data already written to storage, so renaming one makes the app look under
	 * a new name and no longer find what was saved under the old one.
	 */
	public final static String FILE_NAME_APP = "application.dat";
	public final static String FILE_NAME_JUMPER = "jumper.dat";
	public final static String FILE_NAME_LABEL = "label.dat";
	public final static String FILE_NAME_AUTO_LABEL = "autoLabelSetting.dat";
	public final static String FILE_NAME_CLIP_TEXT = "cliptext.dat";
	public final static String FILE_NAME_NOTICE_LAUNCHER = "notice_launcher.dat";
	public final static String FILE_NAME_SHORTCUT = "shortcut.dat";
	public final static String FILE_NAME_WIDGET = "widget.dat";

	
	/** ファイル名（設定値） */
	public final static String FILE_NAME_INITIAL_RUNNER = "INITIAL_RUNNER";
	public final static String FILE_NAME_INITIAL_CREATE_NEW_APP = "FILE_NAME_INITIAL_CREATE_NEW_APP";
	public final static String FILE_NAME_RELOAD_CACHE_NOTICE = "please_reaload_notice.dat";
	public final static String FILE_NAME_RELOAD_CACHE_RESOLVE = "please_reaload_resolves.dat";
	public final static String FILE_NAME_RELOAD_CACHE_LAUNCHER = "please_reaload_launchers.dat";
	public final static String FILE_NAME_RELOAD_CACHE_APP = "please_reaload_app.dat";

	
}
