package net.calretor.android.framework.view.dialog;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnMultiChoiceClickListener;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.Date;

import net.calretor.android.framework.util.DateUtil;
import net.calretor.skyfishfree.R;

/**
 * Dialog
 *
 */
public class Dialog {
	private static String selectDate = null;

	/**
	 * showToast
	 * @param context Context
	 * @param msg String
	 */
	public static void showToast(Context context, String msg) {
		// This overload is short and centered; the gravity overload below uses LENGTH_LONG.
		Toast ts = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		ts.setGravity(Gravity.CENTER, 0, 0);
		ts.show();
	}

	/**
	 * showToast
	 * @param context Context
	 * @param gravity int
	 * @param msg String
	 */
	public static void showToast(Context context, int gravity, String msg) {
		Toast ts = Toast.makeText(context, msg, Toast.LENGTH_LONG);
		ts.setGravity(gravity, 0, 0);
		ts.show();
	}

	/**
	 * showToast
	 * @param context Context
	 * @param msg String
	 * @param showLength int
	 */
	public static void showToast(Context context, String msg, int showLength) {
		// showLength is passed straight to Toast, so it should be Toast.LENGTH_SHORT or
		// Toast.LENGTH_LONG.
		Toast ts = Toast.makeText(context, msg, showLength);
		ts.setGravity(Gravity.CENTER, 0, 0);
		ts.show();
	}

	/**
	 * showToast
	 * @param context Context
	 * @param msg String
	 * @param showLength int
	 * @param gravity int
	 */
	public static void showToast(Context context, String msg, int showLength,
			int gravity) {
		Toast ts = Toast.makeText(context, msg, showLength);
		ts.setGravity(gravity, 0, 0);
		ts.show();
	}

	/**
	 * showDatePicker
	 * @param context Context
	 * @param stringDate String
	 * @param listener OnDateSetListener
	 */
	public static String showDatePicker(Context context, String stringDate,
			OnDateSetListener listener) {
		// An empty field is replaced with the current time as text; if that does not match the
		// device date format, ConvertToDate still falls back to now.
		Date date = DateUtil.ConvertToDate(context,
				stringDate.length() == 0 ? (new Date()).toLocaleString()
						: stringDate);

		// Date counts years from 1900, but the picker wants the full year; getMonth is already
		// zero-based, as the picker expects.
		DatePickerDialog dialog = new DatePickerDialog(context, listener,
				date.getYear() + 1900, date.getMonth(), date.getDate());
		// show() returns at once without waiting, so the chosen date reaches the caller only
		// through listener; until then the given date stands.
		dialog.show();
		selectDate = stringDate;
		return selectDate;
	}

	/**
	 * showDatePicker
	 * @param v View
	 * @param listener OnDateSetListener
	 */
	public static void showDatePicker(View v, OnDateSetListener listener) {
		// v must be an EditText, or the cast throws ClassCastException.
		EditText editText = (EditText) v;

		String selectDate = showDatePicker(v.getContext(), editText.getText()
				.toString(), listener);

		// This runs as soon as the dialog opens, before the user picks anything, so the field
		// keeps its text.
		editText.setText(selectDate);
	}

	/**
	 * showConfirm
	 * @param context Context
	 * @param titleID int
	 * @param iconID int
	 * @param msgID int
	 * @param listener OnClickListener
	 */
	public static void showConfirm(Context context, int titleID, int iconID,
			int msgID, OnClickListener listener) {
		// Cancel has no listener, so it only dismisses the dialog.
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleID);
		confirm.setIcon(iconID);
		confirm.setMessage(msgID);
		confirm.setPositiveButton("OK", listener);
		confirm.setNegativeButton("Cancel", null);
		// The created dialog is discarded; Builder.show() builds and shows its own.
		confirm.create();
		confirm.show();
	}

	/**
	 * showConfirm
	 * @param context Context
	 * @param titleID int
	 * @param iconID int
	 * @param msgID int
	 * @param listener OnClickListener
	 * @param cancellistener OnClickListener
	 */
	public static void showConfirm(Context context, int titleID, int iconID,
			int msgID, OnClickListener listener, OnClickListener cancellistener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(titleID);
		confirm.setIcon(iconID);
		confirm.setMessage(msgID);
		confirm.setPositiveButton("OK", listener);
		confirm.setNegativeButton("Cancel", cancellistener);
		confirm.create();
		confirm.show();
	}
	/**
	 * showLimitDialog
	 * @param context Context
	 * @param msgID int
	 * @param listener OnClickListener
	 */
	public static void showLimitDialog(final Context context, int msgID, OnClickListener listener) {
		AlertDialog.Builder confirm = new AlertDialog.Builder(context);
		confirm.setTitle(R.string.limit_free_title);
		confirm.setIcon(android.R.drawable.ic_dialog_info);
		confirm.setMessage(msgID);
		confirm.setPositiveButton("OK", listener);
		// The negative button opens a store listing through a market URI; startActivity throws
		// ActivityNotFoundException if nothing on the device handles that scheme.
		confirm.setNegativeButton(context.getString(R.string.buy_skyfish), new OnClickListener(){
			/*
			 * (非 Javadoc)
			 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface, int)
			 */
			public void onClick(DialogInterface dialog, int which) {
				Uri uri = Uri.parse("market://details?id=com.example.fullversion");
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(it);
			}
			
		});
		confirm.create();
		confirm.show();
	}
	
	/**
	 * showAlert
	 * @param context Context
	 * @param titleID int
	 * @param iconID int
	 * @param msgID int
	 * @param listener OnClickListener
	 */
	public static void showAlert(Context context, int titleID, int iconID,
			int msgID, OnClickListener listener) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(titleID);
		alert.setIcon(iconID);
		alert.setMessage(msgID);
		alert.setPositiveButton("OK", listener);
		alert.create();
		alert.show();
	}

	/**
	 * showSelectDialog
	 * @param context Context
	 * @param titleID int
	 * @param iconID int
	 * @param msgArrayID int
	 * @param listener OnClickListener
	 */
	public static void showSelectDialog(Context context, int titleID,
			int iconID, int msgArrayID, OnClickListener listener) {
		AlertDialog.Builder selectList = new AlertDialog.Builder(context);
		selectList.setTitle(titleID);
		selectList.setIcon(iconID);
		// Choosing an item passes its index to listener as which and closes the dialog.
		selectList.setItems(msgArrayID, listener);
		selectList.create();
		selectList.show();
	}

	public static void showSelectDialog(Context context, String title,
			int iconID, int msgArrayID, OnClickListener listener) {
		AlertDialog.Builder selectList = new AlertDialog.Builder(context);
		selectList.setTitle(title);
		selectList.setIcon(iconID);
		selectList.setItems(msgArrayID, listener);
		selectList.create();
		selectList.show();
	}

	/**
	 * showSelectDialog
	 * @param context Context
	 * @param titleID int
	 * @param iconID int
	 * @param msgArrayChar CharSequence[]
	 * @param listener OnClickListener
	 */
	public static void showSelectDialog(Context context, int titleID,
			int iconID, CharSequence[] msgArrayChar, OnClickListener listener) {
		AlertDialog.Builder selectList = new AlertDialog.Builder(context);
		selectList.setTitle(titleID);
		selectList.setIcon(iconID);
		selectList.setItems(msgArrayChar, listener);
		selectList.create();
		selectList.show();
	}

	/**
	 * showRadioListDialog
	 * @param context Context
	 * @param titleID int
	 * @param iconID int
	 * @param textID int
	 * @param defaultValue String
	 * @param listenerChoice OnClickListener
	 * @param listenerOk OnClickListener
	 */
	public static void showRadioListDialog(Context context, int titleID,
			int iconID, int textID, String defaultValue,
			OnClickListener listenerChoice, OnClickListener listenerOk) {
		AlertDialog.Builder radioList = new AlertDialog.Builder(context);
		radioList.setTitle(titleID);
		radioList.setIcon(iconID);
		// defaultValue must be a decimal integer string giving the preselected index, with -1 for
		// none; anything else makes Integer.valueOf throw NumberFormatException.
		radioList.setSingleChoiceItems(textID, Integer.valueOf(defaultValue),
				listenerChoice);
		radioList.setPositiveButton(R.string.ok, listenerOk);
		radioList.create();
		radioList.show();
	}

	/**
	 * showCheckListDialog
	 * @param context Context
	 * @param titleRid int
	 * @param iconRid int
	 * @param msgRid int
	 * @param selectes boolean[]
	 * @param listenerMultiChoice OnMultiChoiceClickListener
	 * @param listenerOk OnClickListener
	 */
	public static void showCheckListDialog(Context context, int titleRid,
			int iconRid, int msgRid, boolean[] selectes,
			OnMultiChoiceClickListener listenerMultiChoice,
			OnClickListener listenerOk) {
		AlertDialog.Builder checkList = new AlertDialog.Builder(context);
		checkList.setTitle(titleRid);
		checkList.setIcon(iconRid);
		// selectes must have one entry per item in the array; the dialog updates it in place as
		// boxes are toggled.
		checkList.setMultiChoiceItems(msgRid, selectes, listenerMultiChoice);
		checkList.setPositiveButton(R.string.ok, listenerOk);
		checkList.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel only dismisses, so selectes still holds any toggles made before
						// it.
						dialog.dismiss();
					}
				});
		checkList.create();
		checkList.show();
	}
}
