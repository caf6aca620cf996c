/*
 * A LinearLayout used as a marker type: DragViewHelper.getHitView only clears, searches and
 * returns children of this type.
 */
package net.calretor.trinity.trinity.motion;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MotionLinearLayout extends LinearLayout {

    public MotionLinearLayout() {
        super(null);
    }

    public MotionLinearLayout(Context context) {
        super(context);
    }

    public MotionLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
