package net.calretor.android.framework.view.dialog;

import android.content.Context;
import android.os.IBinder;

import java.lang.reflect.InvocationTargetException;

/**
 * Statusbar
 *
 */
public class Statusbar {
	/**
	 * expand
	 *
	 * @param context Context
	 */
	public static void expand(Context context) {
		// All three actions reach StatusBarManager through reflection, so on devices where the
		// lookup or call fails nothing happens and no error is reported.
		methodBase(context, "expand");
	}

	/**
	 * collapse
	 *
	 * @param context Context
	 */
	public static void collapse(Context context) {
		methodBase(context, "collapse");
	}

	/**
	 * toggle
	 *
	 * @param context Context
	 */
	public static void toggle(Context context) {
		methodBase(context, "toggle");
	}

	/**
	 * addIcon
	 *
	 * @param context Context
	 */
	public static IBinder addIcon(Context context, String slot, int iconId, int iconLevel) {
		Object[] param = {slot, iconId, iconLevel};
		// Returns null whenever any of the caught failures occurs.
		Class[] paramTypes = {String.class, int.class, int.class};
		return (IBinder)methodBase(context, "addIcon", param, paramTypes);
	}

	/**
	 * メソッドの呼び出し
	 * @param context Context
	 * @param method String
	 * @param argObjects Object[]
	 * @param paramTypes Class[]
	 */
	private static Object methodBase(Context context, String method, Object[] argObjects, Class[] paramTypes) {
		Object ret = null;
		try {
			// "statusbar" is passed as a literal service name.
			Object service = context.getSystemService("statusbar");
			Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
			// getMethod looks up only a public method with this name and these parameter types; if
			// none exists, NoSuchMethodException is caught and ret stays null.
			Class[] paramClasses = statusBarManager.getMethod(method, paramTypes).getParameterTypes();
			// argObjects must not be null; the NullPointerException this would raise is not among
			// the caught exceptions.
			if (paramClasses.length == argObjects.length) {
				for(int j = 0; j < paramClasses.length; j++) {
					Class paramClass = paramClasses[j];
					Object argObj = argObjects[j];
					// 引数の型チェック（結果は使用しない）
					if (argObj == null
							|| paramClass.isPrimitive() && ((argObj instanceof Number) || argObj.getClass().isPrimitive())
							|| paramClass.isInstance(argObj)) {
					}
				}
			}
			// For a void method, invoke returns null.
			ret = statusBarManager.getMethod(method, paramTypes).invoke(service, argObjects);
		} catch (ClassNotFoundException notfound) {
			// クラスが見つからなかった場合のエラー処理
		} catch (SecurityException secure) {
			// セキュリティエラー
		} catch (NoSuchMethodException notmeth) {
			// このバージョンのステータスバーマネージャではこのメソッドを利用できない
		} catch (IllegalArgumentException illeg) {
			// 引数がおかしい
			// 引数の数と合ってなければこの例外が発生する
			// インスタンスが間違っていてもこの例外が発生する
		} catch (IllegalAccessException illac) {
			// 使用するメソッドが非public
		} catch (InvocationTargetException invocke) {
			// メソッド呼出ミス
		}
		return ret;
	}

	/**
	 * メソッドの呼び出し
	 * @param context Context
	 * @param method String
	 */
	private static void methodBase(Context context, String method) {
		// The same exceptions are swallowed here, including SecurityException when the caller
		// lacks permission to use the status bar.
		try {
			Object service = context.getSystemService("statusbar");
			Class<?> statusBarManager = Class.forName("android.app.StatusBarManager");
			statusBarManager.getMethod(method).invoke(service);
		} catch (ClassNotFoundException notfound) {
			// クラスが見つからなかった場合のエラー処理
		} catch (SecurityException secure) {
			// セキュリティエラー
		} catch (NoSuchMethodException notmeth) {
			// このバージョンのステータスバーマネージャではこのメソッドを利用できない
		} catch (IllegalArgumentException illeg) {
			// 引数がおかしい
			// 引数の数と合ってなければこの例外が発生する
			// インスタンスが間違っていてもこの例外が発生する
		} catch (IllegalAccessException illac) {
			// 使用するメソッドが非public
		} catch (InvocationTargetException invocke) {
			// メソッド呼出ミス
		}
	}
}
