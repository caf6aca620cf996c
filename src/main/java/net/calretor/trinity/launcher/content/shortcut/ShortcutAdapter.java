/*
 * List adapter for shortcut rows that also keeps the stored shortcut data in step: each add or
 * delete changes the list held in the shared TrinitySync, rewrites the shortcut file and stores or
 * deletes the bean's icon image. getView fills the row's name and loads an icon lazily the first
 * time a bean without one is drawn.
 */
package net.calretor.trinity.launcher.content.shortcut;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class ShortcutAdapter extends ContentAdapterBase {
    public static int               EMPTY_IMAGE      = R.drawable.label_31_;
    public ApplicationListActivity  asyncResultActivity = null;

    public ShortcutAdapter(Context context) {
        super(context);
    }

    public ShortcutAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> beans, TrinitySync sync) {
        super(context, rowResourceID, beans, sync);
    }

    public ShortcutAdapter(Context context, TrinitySync sync) {
        super(context, sync);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 親の処理
        View viewParent = super.getView(position, convertView, parent);

        // インスタンス
        ApplicationBean _bean = super.getItem(position);

        // レイアウトに設定
        holder.appName.setText(_bean.getDisplayName());

        // アイコンに対する処理
        if (_bean.getImage() == null) {
            // The loaded image is cached on the bean, keyed for loading by getKeyNum, so later
            // redraws of the row skip loadImage.
            _bean.setImage(getImage(_bean));
            holder.appIcon.setImageDrawable(_bean.getImage());
        }

        return viewParent;
    }

    public Drawable getImage(ApplicationBean bean) {
        // イメージをロードして返す
        return super.loadImage(bean.getKeyNum(), bean);
    }

    /**
     * ショートカットを追加
     * 
     * @param bean
     *            ApplicationBean
     */
    public void addShortcut(ApplicationBean bean) {
        // The bean is appended to the shared sync list, the whole list is rewritten to the file,
        // and its icon is stored under getKeyNum so getImage can find it later.
        _sync.getShortcut().add(bean);
        save(SystemConst.FILE_NAME_SHORTCUT, _sync.getShortcut());
        saveImage(bean.getKeyNum(), bean);
    }

    /**
     * ショートカットを削除
     * 
     * @param bean
     */
    public void deleteShortcut(ApplicationBean bean) {
        // Removes the bean from five places: the sync list, the file, its stored image, the
        // adapter's own rows and its selection.
        _sync.getShortcut().remove(bean);
        save(SystemConst.FILE_NAME_SHORTCUT, _sync.getShortcut());
        deleteImage(bean.getKeyNum(), bean);
        remove(bean);
        // The selection entry is looked up by the type name, a colon and the bean's ID; the null
        // check covers adapters with no selection.
        if (_selectingBeans != null) _selectingBeans.remove(bean.getTypeName(getContext()) + ":" + bean.getID());
    }

    /**
     * すべてのショートカットを削除
     */
    public void deleteAllShortcut() {
        // deleteShortcut removes from the sync list while this loop runs, so it walks a copy; with
        // three shortcuts, indexing the live list would skip the original second entry after the
        // first removal and then run past the end.
        ArrayList<ApplicationBean> removeList = (ArrayList<ApplicationBean>) _sync.getShortcut().clone();
        int size = _sync.getShortcut().size();
        for (int i = 0; i < size; i++) {
            ApplicationBean bean = removeList.get(i);
            deleteShortcut(bean);
        }
    }

}
