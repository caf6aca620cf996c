/*
 * Keeps clip text beans in the list cached in TrinitySync and writes the whole list back to the
 * clip text file after each add, delete or edit, saving or deleting the bean's image by key number
 * alongside. getView fills each row's name and icon, loading the icon once and keeping it on the
 * bean. Selection entries are keyed as type name, colon, ID, and delete and edit remove the
 * affected key. addClipText works apart from the cache: it reads the system clipboard and appends
 * a new text bean to a given list unless the text is empty, excluded or already stored.
 */
package net.calretor.trinity.launcher.content.cliptext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.util.ArrayList;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class CliptextAdapter extends ContentAdapterBase {
	
	public static int EMPTY_IMAGE = R.drawable.label_31_;
	/**
	 * Static and shared by every instance; addClipText skips clipboard text equal to it and resets
	 * it to empty after each successful add.
	 */
	public static String setExcludeWord = "";
	public ApplicationListActivity asyncResultActivity = null;
	
	public CliptextAdapter(Context context) {
		super(context);
	}
	
	public CliptextAdapter(Context context, TrinitySync sync) {
		super(context, sync);
	}

	public CliptextAdapter(Context context, int textViewResourceId, ArrayList<ApplicationBean> items, TrinitySync sync) {
		super(context, textViewResourceId, items, sync);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ApplicationBean bean = super.getItem(position);
		holder.appName.setText(bean.getDisplayName());
		// The Drawable stays on the bean, so redrawing the same row reuses it.
		if (bean.getImage() == null)
			bean.setImage(getImage(bean));
		holder.appIcon.setImageDrawable(bean.getImage());
		return view;
	}
	
	/**
	 * 画像取得
	 * 
	 * @param bean
	 * @return Drawable
	 */
	public Drawable getImage(ApplicationBean bean) {
		return super.loadImage(bean.getKeyNum(), bean);
	}
	
	/**
	 * テキスト追加
	 * @param bean
	 */
	public void addCliptext(ApplicationBean bean) {
		// Every new bean gets the paper drawable before its image is saved under the bean's key
		// number.
		bean.setImage(_context.getResources().getDrawable(R.drawable.paper));
		_sync.getCliptext().add(bean);
		save(SystemConst.FILE_NAME_CLIP_TEXT, _sync.getCliptext());
		saveImage(bean.getKeyNum(), bean);
	}

	/**
	 * 選択削除
	 * @param bean
	 */
	public void deleteCliptext(ApplicationBean bean) {
		_sync.getCliptext().remove(bean);
		save(SystemConst.FILE_NAME_CLIP_TEXT, _sync.getCliptext());
		deleteImage(bean.getKeyNum(), bean);
		remove(bean);
		if (_selectingBeans != null) _selectingBeans.remove(bean.getTypeName(getContext()) + ":" + bean.getID());
	}
	
	/**
	 * 全削除
	 */
	public void deleteAllCliptext() {
		// deleteCliptext shrinks the cached list on each call, so the loop indexes a clone taken
		// beforehand; with three beans, indices 0 to 2 stay valid while the cache falls to zero.
		ArrayList<ApplicationBean> removeList = (ArrayList<ApplicationBean>) _sync.getCliptext().clone();
		int size = _sync.getCliptext().size();
		for (int i = 0; i < size; i++) {
			ApplicationBean bean = removeList.get(i);
			deleteCliptext(bean);
		}

	}
	
	/**
	 * テキスト更新
	 * @param bean
	 */
	public void editCliptext(ApplicationBean bean) {
		// set keeps the list size, so the size read once stays correct for the whole loop.
		int size = _sync.getCliptext().size();
		// Every bean whose key number matches is replaced in place, so the adapter showing this
		// list sees the change.
		for (int index = 0; index < size; index++) {
			ApplicationBean clipBean = _sync.getCliptext().get(index); 
			if (clipBean.getKeyNum() == bean.getKeyNum()) {
				// The key changes with the text, so the old one leaves the selection.
				if (_selectingBeans != null) _selectingBeans.remove(clipBean.getTypeName(getContext()) + ":" + clipBean.getID());
				_sync.getCliptext().set(index, bean);
			}
		}
		// The file is rewritten even when no key number matched.
		save(SystemConst.FILE_NAME_CLIP_TEXT, _sync.getCliptext());
	}
	
	/**
	 * ClipText追加
	 */
	public void addClipText(String fileName, int lblKey, ArrayList<ApplicationBean> items) {

		// A null list is replaced by a fresh one, which receives the bean and is saved to
		// fileName.
		if (items == null) {
			items = new ArrayList<ApplicationBean>();
		}
		
		ClipboardManager cm = (ClipboardManager)_context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (cm == null || cm.getText() == null) {
			return;
		}
		
		String clipText = cm.getText().toString();

		if (clipText.equals("")) {
			return;
		}
		if (setExcludeWord.equals(clipText)) {
			return;
		}

		// Skip text that is already stored
		int max = items.size();
		for (int i = 0; i < max; i++) {
			ApplicationBean storedBean = items.get(i);
			String storedText = storedBean.getPkgName();
			if (storedText.equals(clipText)) {
				return;
			}
		}
		ApplicationBean bean = new ApplicationBean();
		bean.setDisplayName("");
		bean.setClassName("");
		bean.setPkgName("");
		bean.setImage(_context.getResources().getDrawable(R.drawable.paper));
		bean.setImageResource(R.drawable.paper);
		bean.setType(ApplicationBean.TYPE_TEXT);
		// The clipboard text fills class name, display name and package name; copying "hello"
		// gives all three "hello" with type TEXT.
		bean.setClassName(clipText);
		bean.setDisplayName(clipText);
		bean.setPkgName(clipText);
		
		items.add(bean);
		// The image is saved under lblKey, not the bean's key number.
		saveImage(lblKey, bean);
		save(fileName, items);
		setExcludeWord = "";
		// The launcher adds the clip from its background load, so the toast is shown on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Dialog.showToast(_context, "add text", Toast.LENGTH_SHORT, Gravity.BOTTOM);
			}
		});
	}

}
