/*
 * Gives every added row a DragViewHelper. All the helpers share one shadow layout as the drag
 * target, one ScrollView and one listener. On start the listener hides the row's group and shows
 * the shadow. On each move it presses the MotionLinearLayout under the root that the shadow
 * overlaps. On drop it restores visibility and moves the row's group beside that view. Touch
 * handling starts and stops for all helpers only through setIsStartDrag, so rows added afterwards
 * stay inert until it is called again.
 */
package net.calretor.trinity.trinity.motion;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * 縦方向に移動するLinearLayotが親のLinearLayoutを管理するクラス
 */
public class LinearLayoutDragManager {
    /**
     * Searched for hits on every move and drop, and its direct children are the only places
     * moveViewGroup can put a dragged group.
     */
    ViewGroup _rootView = null;

    /**
     * ドラッグしているViewを一時的に格納する親View
     */
    LinearLayout _llCopyingShadow = null;


    ScrollView _sc = null;

    List<DragViewHelper> drags = null;

    Context _context = null;

    /*ドラッグイベントをtouchイベントで操作すべきかのBool値*/
    Boolean isStartDrag = false;


    public LinearLayoutDragManager(Context context,
                                   ViewGroup rootView,
                                   LinearLayout llShadow,
                                   ScrollView sc) {
        _context = context;
        _rootView = rootView;
        _llCopyingShadow = llShadow;
        _sc = sc;
        drags = new ArrayList<DragViewHelper>();
    }

    /**
     * view starts the drag and viewGroup is what gets hidden and moved.
     */
    public void add(View view, ViewGroup viewGroup) {
        DragViewHelper dragMan = new DragViewHelper(this._context, view, viewGroup, _llCopyingShadow, _sc);

        dragMan.setOnDragListener(dragListerner);

        drags.add(dragMan);
    }

    OnDragEventListener  dragListerner = new OnDragEventListener() {
        @Override
        public void onDragStartListener(DragViewHelper manager,View triggerView,View dragView) {
            manager.getEventTriggerGroup().setVisibility(View.INVISIBLE);
            dragView.setVisibility(View.VISIBLE);
        }
        @Override
        public void onMoveListener(DragViewHelper manager,Rect rect,View triggerView,View dragView) {
            View hitView = manager.getHitView(_rootView, dragView);

            if (hitView != null) {
                hitView.setPressed(true);
            }
        }
        @Override
        public void onDropListener(DragViewHelper manager,Rect rect,View triggerView,View dragView) {
            manager.getEventTriggerGroup().setVisibility(View.VISIBLE);
            dragView.setVisibility(View.GONE);

            //ドロップ終了時は色が点灯しているViewがあればそれのViewの上下にドラッグ中のViewを移動-------------------
            View hitView = manager.getHitView(_rootView,dragView);

            // The cast holds because getHitView only returns MotionLinearLayout instances.
            if (hitView != null) {
                manager.moveViewGroup(_rootView, manager.getEventTriggerGroup(),(ViewGroup)hitView);
            }
        }
    };


    public Boolean getIsStartDrag(){
        return this.isStartDrag;
    }

    /**
     * Applies to every registered helper on each call; a null argument fails when it is unboxed in
     * the test.
     */
    public void setIsStartDrag(Boolean isStartDrag){
        this.isStartDrag = isStartDrag;
        for(DragViewHelper dragItem : drags) {
            if (isStartDrag) {
                dragItem.addOntouchListener();
            } else {
                dragItem.removeOntouchListener();
            }
        }
    }

}
