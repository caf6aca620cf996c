/*
 * Serves two roles depending on how it is started. With no extras, it builds an install-shortcut
 * result whose target intent reopens this same activity with a FROM_SHORTCUT extra, and returns it
 * to the caller. With extras, as when opened from that shortcut, it runs
 * AutoTaskCloseAction.taskClose at once and finishes without staying on screen. Any exception
 * during creation is printed and swallowed.
 */
package net.calretor.trinity.launcher.runningTask;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.Window;

import net.calretor.bootloader.receiverAction.AutoTaskCloseAction;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.trinity.TrinitySync;

public class AutoTaskCloseShortcut extends Activity {

    TrinitySync sync = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            // ウィンドウ機能の設定
            requestWindowFeature(Window.FEATURE_CONTEXT_MENU);

            // レイアウトを設定
            setContentView(R.layout.task_close_shortcut);

            // The shortcut's target intent always carries an extra, so this branch means the
            // activity was opened to create the shortcut rather than from it.
            if (getIntent().getExtras() == null) {
                createShortcut();
            } else {
                // アプリケーションを取得
                TrinitySync sync = (TrinitySync) getApplicationContext();
                // Stores the application context on the sync object before AutoTaskCloseAction is
                // built with it.
                sync._context = getApplicationContext();

                AutoTaskCloseAction action = new AutoTaskCloseAction(this, sync);
                action.taskClose(this);
                finish();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void createShortcut() {
        // ショートカットの動作設定
        Intent sIntent = new Intent();
        sIntent.setAction(Intent.ACTION_VIEW);
        sIntent.putExtra("FROM_SHORTCUT", "FROM_SHORTCUT");
        sIntent.setClassName(this, AutoTaskCloseShortcut.class.getName());
        // Each tap starts its own task, which is kept out of the recents list.
        sIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        // ショートカットの作成
        Intent intent = new Intent();
        intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, sIntent);
        intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name_at_task_close));

        // アイコンの設定
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.auto_taskclose);
        intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        intent.putExtra("FROM_SHORTCUT", "FROM_SHORTCUT");

        // フィルタの設定
        intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // 作成したショートカットを返す
        setResult(Activity.RESULT_OK, intent);
        // The caller reads the shortcut from the result set above, which is delivered when this
        // activity finishes.
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
