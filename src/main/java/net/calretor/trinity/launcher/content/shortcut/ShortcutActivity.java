/*
 * Shows the user's saved shortcuts as a content list and lets them add, open and delete them.
 * Adding takes two result round trips: the add button starts an activity picker for
 * create-shortcut handlers, onActivityResult passes the picked intent to processShortcut, and the
 * second result is turned into an ApplicationBean by addShortcut and handed to ShortcutAdapter.
 * The list comes from buildListBean, which prefers the list cached in _sync and otherwise reads
 * the shortcut file, and initializeAdapter rebuilds the adapter while carrying the current
 * selection over. The button and context handlers dereference _adapter, so they rely on
 * initializeAdapter having run first.
 */
package net.calretor.trinity.launcher.content.shortcut;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

/**
 * ContentとしてのShortcutListtActivity
 * @see ContentActivityBase
 */
public class ShortcutActivity extends ContentActivityBase {

    /*** ショートカットPickインテント */
    private final static int         REQUEST_PICK_SHORTCUT   = 0x100;
    /*** ショートカット作成インテント */
    private final static int         REQUEST_CREATE_SHORTCUT = 0x200;

    /**
     * Adapter created by the latest initializeAdapter call; addShortcut, both button handlers and
     * onContextClick act on it.
     */
    ShortcutAdapter                  _adapter                = null;

    public ShortcutActivity() {
        super(R.layout.shortcut_list);
    }

    @Override
    protected void bindListener() {
        super.bindListener();

        // 追加リスナー
        findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {

                // The package of the generated R class tells which build is running; when it is
                // the free build's package and the list holds exactly one row, the limit dialog is
                // shown instead of the picker, so the free build stops at one shortcut.
                String productPackageName = R.class.getPackage().getName();

                // 無料版は１つまで作成可能
                if (_adapter.getCount() == 1 && productPackageName.equals("net.calretor.skyfishfree")) {
                    // The dialog's listener does nothing, so the dialog only informs and no
                    // shortcut is added.
                    Dialog.showLimitDialog(arg0.getContext(), R.string.limit_free_shortcut, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                } else {
                    // Intent生成
                    Intent intent = new Intent(Intent.ACTION_PICK_ACTIVITY);
                    // ACTION_PICK_ACTIVITY lists the activities that handle ACTION_CREATE_SHORTCUT
                    // and returns the chosen one as an intent, which onActivityResult hands to
                    // processShortcut.
                    intent.putExtra(Intent.EXTRA_INTENT, new Intent(Intent.ACTION_CREATE_SHORTCUT));
                    intent.putExtra(Intent.EXTRA_TITLE, "Shortcut list");

                    // ショートカットピックインテント発行
                    startActivityForResult(intent, REQUEST_PICK_SHORTCUT);
                }

            }
        });

        // ショートカット削除イベント
        findViewById(R.id.btnAllDelete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Deletion runs only from the confirm callback; deleteAllShortcut then removes
                // each shortcut from the sync list, the saved file, the stored images and the
                // adapter rows.
                Dialog.showConfirm(arg0.getContext(), R.string.delete_all, android.R.drawable.ic_dialog_info, R.string.all_delete_dialog_msg, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        _adapter.deleteAllShortcut();
                    }
                });
            }
        });

    }

    /**
     * ショートカットを作成インテントを実行
     * 
     * @param intent
     *            ショートカット作成インテント
     */
    void processShortcut(Intent intent) {
        // Second step of adding: the picked handler is started so it can build a shortcut, and its
        // answer comes back under REQUEST_CREATE_SHORTCUT to addShortcut.
        startActivityForResult(intent, REQUEST_CREATE_SHORTCUT);
    }

    /*** 作成されたショートカットを追加 */
    private void addShortcut(Intent data) {

        // 名前の取得
        String shortcutName = data.getStringExtra(Intent.EXTRA_SHORTCUT_NAME);
        // Intentの取得
        Intent shortcutIntent = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);

        // アイコンの取得
        Drawable icon = getShortcutIcon(data);

        // URIに変換
        String className = shortcutIntent.toUri(0);

        // ApplicationBeanに変換
        ApplicationBean bean = new ApplicationBean();
        bean.setDisplayName(shortcutName); // ショートカット名
        bean.setType(ApplicationBean.TYPE_SHORTCUT); // ショートカットタイプ
        // The shortcut intent is stored as its URI string from toUri(0) in both the class name and
        // the package name, so the whole launch intent travels in the bean's string fields.
        bean.setClassName(className); // Intentをセット
        bean.setPkgName(className);

        // アイコンが取れていれば保存
        if (icon != null) {
            // With no icon the image stays unset, and ShortcutAdapter.getView later loads one
            // through loadImage when the row is drawn.
            bean.setImage(icon);
        }

        // ショートカットのリストに追加
        _adapter.addShortcut(bean);

        // 更新する;
        _adapterManager.getCurrentAdapter().notifyDataSetChanged();
        reDrawList();

        // 追加したものを選択
        _adapterManager.getCurrentAdapter().selectLast();

        // 一番下にスクロール
        ListView lstView = (ListView) findViewById(android.R.id.list);
        // Passing getCount() scrolls the list to the bottom, where the new shortcut was appended.
        lstView.setSelection(_adapterManager.getCurrentAdapter().getCount());
    }

    /**
     * Resolves the icon a create-shortcut handler returned: a Bitmap in EXTRA_SHORTCUT_ICON wins;
     * otherwise EXTRA_SHORTCUT_ICON_RESOURCE names a resource in another package, looked up
     * through that package's Resources. Returns null when neither extra is present or the package
     * cannot be found.
     */
    private Drawable getShortcutIcon(Intent data) {
        // アイコンの取得
        Drawable icon = null;
        Bitmap iconBitmap = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
        if (iconBitmap != null) {
            // Bitmapから直接とれた
            icon = new BitmapDrawable(iconBitmap);
        } else {
            // 取れなかったときはShortcutIconResource
            Intent.ShortcutIconResource iconResource = data.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
            // ShortcutIconResourceから Resoruceを取得
            if (iconResource != null) {
                Resources resources = null;
                try {
                    // NameNotFoundException means the named package is not installed; it is only
                    // logged, resources stays null and the method returns null.
                    resources = getPackageManager().getResourcesForApplication(iconResource.packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }

                // ResoruceからDrawable型で取得
                if (resources != null) {
                    // resourceName carries the full package:type/name form, so the type and
                    // package arguments are passed as null.
                    final int id = resources.getIdentifier(iconResource.resourceName, null, null);
                    icon = resources.getDrawable(id);
                }
            }
        }
        return icon;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 戻り値の確認
        if (resultCode == RESULT_OK) {
            // Cancelled results are ignored; the request code tells which step of the two-step add
            // has finished.
            switch (requestCode) {
                case REQUEST_PICK_SHORTCUT:
                    processShortcut(data);
                    break;
                case REQUEST_CREATE_SHORTCUT:
                    addShortcut(data);
                    break;
            }
        }
    }

    /**
     * Reuses the list cached in _sync when it has entries; otherwise reads the shortcut file with
     * a throwaway ShortcutAdapter, substitutes an empty list when nothing is stored, and caches
     * the outcome. An empty cached list counts as missing, so with no shortcuts the file is read
     * again on each call.
     */
    @Override
    protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem) {

        ArrayList<ApplicationBean> result = null;
        // シンクにリストがあれば、シンクから取得
        if (_sync.getShortcut() != null && _sync.getShortcut().size() > 0) {
            result = _sync.getShortcut();
        } else {
            // シンクにリストがなければ、保存データから読み込み
            result = new ShortcutAdapter(this).load(SystemConst.FILE_NAME_SHORTCUT);
            if (result == null) {
                result = new ArrayList<ApplicationBean>();
            }
            // リストをシンクに格納
            _sync.setShortCuts(result);
        }
        return result;
    }

    /**
     * Dropping the cached list makes the next buildListBean read the shortcut file again.
     */
    @Override
    protected void crearCashe() {
        _sync.setShortCuts(null);

    }

    @Override
    protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> beans) {

        // The current adapter's selection map is copied out before _adapter is replaced, then
        // handed to the new adapter and to restoreSelecting, so checked rows survive a rebuild;
        // with no current adapter or no selection, nothing is restored.
        ArrayList<ApplicationBean> selecting = null;
        // 選択リストを退避
        if (_adapterManager.getCurrentAdapter() != null && _adapterManager.getCurrentAdapter().getSelectingBeans() != null) {
            selecting = new ArrayList<ApplicationBean>();
            TrinityAdapterBase cuAdapter = _adapterManager.getCurrentAdapter();
            for (ApplicationBean bean : cuAdapter.getSelectingBeans().values()) {
                selecting.add(bean);
            }
        }

        // ShortcutAdapter生成
        _adapter = new ShortcutAdapter(this, R.layout.content_list_row, beans, _sync);

        // 選択リストを復元
        if (selecting != null) {
            _adapter.setSelectingBeans(selecting);
            restoreSelecting(selecting);
        }

        return _adapter;
    }

    @Override
    protected CharSequence[] buildContextMessage(ApplicationBean bean) {
        // Entries come out in resource order, which onContextClick relies on: position 0 toggles
        // the row's check, 1 launches the shortcut and 2 deletes it.
        String[] msgs = getResources().getStringArray(R.array.context_shortcut_msg);
        ArrayList<String> lstMsg = new ArrayList<String>(Arrays.asList(msgs));
        return lstMsg.toArray(new String[0]);
    }

    @Override
    protected void onContextClick(View view, Context baseContext, int which, ApplicationBean bean, CharSequence msg, CharSequence[] msgs) {
        // The chosen message is matched back to its index by string equality; if two entries had
        // the same text, each matching index would act.
        for (int i = 0; i < msgs.length; i++) {
            String resMsg = (String) msgs[i];
            if (resMsg.equals(msg)) {
                if (i == 0) {
                    super.rowItemCheckedChange(view);
                } else if (i == 1) {
                    super.startAction(bean);
                } else if (i == 2) {
                    _adapter.deleteShortcut(bean);
                }
            }
        }
    }

}
