/*
 * Callbacks DragViewHelper makes: once at drag start, after each move with the target's hit rect,
 * and at drop.
 */
package net.calretor.trinity.trinity.motion;

import android.graphics.Rect;
import android.view.View;

public interface OnDragEventListener {
    void onDragStartListener(DragViewHelper manager, View triggerView, View dragView);
    void onMoveListener(DragViewHelper manager, Rect rect, View triggerView, View dragView);
    void onDropListener(DragViewHelper manager, Rect rect, View triggerView, View dragView);
}
