/*
 * Invisible helper activity that copies the string passed in the launching intent's clipboard
 * extra to the system clipboard, shows a short "Copied" toast at the bottom and closes itself. The
 * work runs in onResume against a title-less placeholder layout, so nothing stays on screen.
 */
package net.calretor.trinity.launcher.content.text;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;

public class TextClipaboardActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dummy);

    }

    /**
     * リジューム処理。
     */
    @Override
    public void onResume() {
        super.onResume();

        // With no intent there is nothing to copy, so the activity closes at once.
        if (getIntent() == null) {
            this.finish();
        } else {
            String text = getIntent().getStringExtra(SystemConst.EXTRAS_STRING_CLIPBOARD);
            ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            clip.setText(text);
            Dialog.showToast(this, "Copied", Toast.LENGTH_SHORT, Gravity.BOTTOM);

            this.finish();
        }

    }

}
