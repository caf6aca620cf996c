/*
 * Owns one PopupWindow built on the anchor's context. A subclass first gives it a view through
 * setContentView, then calls preShow to configure the window before showing it at the anchor.
 * preShow refuses to run before a content view is set. The optional touch interceptor closes the
 * window on touches outside it.
 */
package net.calretor.trinity.launcher.launch;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Base of {@link QuickAction}: a PopupWindow attached to an anchor view. With isAutoClose a touch
 * outside the popup dismisses it.
 */
public class PopupWindowForQuickAction {
    protected final View anchor;
    protected final PopupWindow window;
    protected final WindowManager windowManager;
    private View root;

    /**
     * @param anchor       the view the popup is shown beside
     * @param isAutoClose  dismiss the popup on a touch outside it
     */
    public PopupWindowForQuickAction(View anchor, boolean isAutoClose) {
        this.anchor = anchor;
        this.window = new PopupWindow(anchor.getContext());

        if (isAutoClose) {
            window.setTouchInterceptor(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // ACTION_OUTSIDE reaches the interceptor only because preShow makes the window
                    // outside-touchable. Every other event returns false and reaches the popup's
                    // views as usual.
                    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                        window.dismiss();
                        return true;
                    }
                    return false;
                }
            });
        }

        // Kept for subclasses; this class itself never uses it.
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Prepares the window before it is shown.
     */
    protected void preShow() {
        if (root == null) {
            throw new IllegalStateException("setContentView was not called with a view to display.");
        }

        // PopupWindow needs a background drawable to dismiss itself on back or on an outside
        // touch. A transparent one leaves only the root's own drawing visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        // Focus lets the popup receive key events, such as back, while it is shown.
        window.setFocusable(true);
        window.setOutsideTouchable(true);
        // Setting the root again here applies it together with the window settings above.
        window.setContentView(root);
    }

    /**
     * Sets the content view of the popup.
     *
     * @param root  the view to show
     */
    public void setContentView(View root) {
        this.root = root;
        window.setContentView(root);
    }

    public void dismiss() {
        window.dismiss();
    }
}
