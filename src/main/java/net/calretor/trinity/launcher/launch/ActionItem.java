/*
 * Holds the title, the icon and the three listeners of one quick-action entry. It has no behaviour
 * of its own, and every field stays null until its setter is called.
 */
package net.calretor.trinity.launcher.launch;

import android.graphics.drawable.Drawable;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import net.calretor.trinity.bean.ApplicationBean;

/**
 * One item of a {@link QuickAction}: a title, an icon and the listeners for a click, a long click
 * and a click on the item's option button.
 */
public class ActionItem {
    private String title;
    private Drawable icon;
    /**
     * Runs on a tap. It is set through setOnClickListener but read back through getListener.
     */
    private OnClickListener listener;
    /**
     * Runs on a long press. It is set through setOnLongClickListener and read through
     * getLongListener.
     */
    private OnLongClickListener longListener;
    /**
     * Runs on a click on the item's option button. It is set through setOnOptionClickListener but
     * read back through getListenerOption.
     */
    private OnClickListener listenerOption;

    /** The label this item stands for, when it is a label item. */
    public ApplicationBean bean;

    public ActionItem() {
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public OnClickListener getListener() {
        return this.listener;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public OnLongClickListener getLongListener() {
        return this.longListener;
    }

    public void setOnLongClickListener(OnLongClickListener longListener) {
        this.longListener = longListener;
    }

    public OnClickListener getListenerOption() {
        return this.listenerOption;
    }

    public void setOnOptionClickListener(OnClickListener listenerOption) {
        this.listenerOption = listenerOption;
    }
}
