/*
 * Shows the log kept by automatic task closing in a scrolling text view. onCreate sets the layout,
 * wires the OK button to close the screen and cancels the matching status bar notification.
 * onResume reloads the log text each time the screen comes back, so entries added in the meantime
 * appear.
 */
package net.calretor.trinity.launcher.runningTask;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import net.calretor.android.framework.notify.NotifyBuilder;
import net.calretor.bootloader.receiverAction.AutoTaskCloseAction;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.trinity.TrinitySync;

public class AutoTaskCloseLogReport extends Activity {

    TrinitySync sync = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ウィンドウ機能の設定
        this.requestWindowFeature(Window.FEATURE_CONTEXT_MENU);

        // レイアウトを設定
        setContentView(R.layout.auto_task_close_log);

        // Trinityアプリケーションを取得
        sync = (TrinitySync) this.getApplication();
        // Falls back to a new TrinitySync built on this activity when the application object comes
        // back null.
        if (sync == null) {
            sync = new TrinitySync(this);
        }

        Button btnOk = (Button) findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // アラートOFF
        NotifyBuilder notify = new NotifyBuilder(this);
        notify.cancel(AutoTaskCloseAction.AUTO_TASK_REPORT_NOTICE_ID);
    }

    @Override
    public void onResume() {
        super.onResume();

        String log = sync.getAutoTaskCloseLog().toString();

        // An empty log shows the no-data string instead of a blank view.
        if (log.length() == 0) {
            log = getString(R.string.noListData);
        }

        TextView txtLog = (TextView) findViewById(R.id.txtLog);
        txtLog.setText(log);

        final ScrollView scroll = (ScrollView) findViewById(R.id.ScrollView01);
        // Posted so the scroll runs after the new text has been laid out; scrolling at once would
        // use the old content height and stop short of the last entry.
        scroll.post(new Runnable() {
            @Override
            public void run() {
                scroll.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }
}
