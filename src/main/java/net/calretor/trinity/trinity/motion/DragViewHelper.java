package net.calretor.trinity.trinity.motion;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ScrollView;

/**
 * ドラッグで移動するクラス
 */
public class DragViewHelper implements View.OnTouchListener {

    //move direction instead of hit element direction
    public static int DIRECTION_DEFAULT = 0;
    public static int DIRECTION_TOP = 1;
    public static int DIRECTION_BOTTOM = 2;
    public static int DIRECTION_LEFT = 3;
    public static int DIRECTION_RIGHT = 4;

    /**
     * Last raw screen point of the finger; start sets it and each move overwrites it after taking
     * its delta.
     */
    int absoluteX = 0;          //絶対座標
    int absoluteY = 0;          //絶対座標

    int moveDirection = DIRECTION_DEFAULT;

    /**
     * Origin passed to layout() for the target; start copies the trigger group's hit-rect corner,
     * move subtracts finger deltas, and overScroll adds or removes scroll steps.
     */
    int relativeX = 0;
    int relativeY = 0;

    ScrollView _sc = null;            //ドラッグ移動させた場合に、スクロールバーを移動させる場合のスクロールバー
    Context _context = null;
    DisplayMetrics _monitorInfo = null;
    View _eventTriggerView = null;            //ドラッグを開始させるトリガとなるView
    ViewGroup _eventTriggerGroup = null;
    View _dragTargetView = null;    //ドラッグでドラッグするViews
    OnDragEventListener _dragListener = null;

    /**
     * Set by overScroll on every move with a ScrollView; while true, the next move ignores the
     * finger delta and only the scroll step changes relativeY.
     */
    boolean isScrolling = false;
    boolean _isHit = false;         //他のViewに重なったことがあるか否かを表すbool値

    /**
     * Replaces any touch listener already on the trigger view;
     * LinearLayoutDragManager.setIsStartDrag calls this or removeOntouchListener on every helper.
     */
    public void addOntouchListener() {
        _eventTriggerView.setOnTouchListener(this);
    }

    public void removeOntouchListener() {
        _eventTriggerView.setOnTouchListener(null);
    }

    /**
     * Fills _monitorInfo from the default display's metrics; on any exception the trace is printed
     * and the field keeps its old value.
     */
    private void setDisplayInfo() {
        WindowManager windowManager = null;
        try {
            windowManager = (WindowManager) _context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            _monitorInfo = dm;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            windowManager = null;
        }
    }

    /**
     * Only stores references, so no touches are handled until addOntouchListener runs.
     */
    public DragViewHelper(Context context,
                          View eventTriggerView,
                          ViewGroup eventTriggerGroup,
                          View targetView) {

        _context = context;
        _eventTriggerView = eventTriggerView;
        _dragTargetView = targetView;
        _eventTriggerGroup = eventTriggerGroup;

    }

    /**
     * Without this ScrollView argument, _sc stays null and both stopScrollviewEvent and overScroll
     * do nothing.
     */
    public DragViewHelper(Context context, View eventTriggerView,
                          ViewGroup eventTriggerGroup,
                          View dragView,
                          ScrollView sc) {
        this(context, eventTriggerView, eventTriggerGroup, dragView);

        _sc = sc;
    }

    /**
     * The rect comes from getHitRect, so it is in the target's parent coordinates; position and
     * visibility are left for the listener to restore.
     */
    public void drop() {
        if (_dragListener!=null){
            Rect rectDrag = new Rect();
            _dragTargetView.getHitRect(rectDrag);
            _dragListener.onDropListener(this,rectDrag,_eventTriggerView,_dragTargetView);
        }
    }

    public void start(MotionEvent motion) {
        // Stops the ScrollView and its ancestors from intercepting the rest of this gesture, so
        // MOVE events keep reaching this listener instead of scrolling.
        stopScrollviewEvent();
        absoluteX = (int) motion.getRawX();
        absoluteY = (int) motion.getRawY();

        Rect rect = new Rect();
        _eventTriggerGroup.getHitRect(rect);
        relativeX = rect.left;
        relativeY = rect.top;

        // Setting the LayoutParams fields in place resizes the target only when a later layout
        // pass measures it again.
        _dragTargetView.getLayoutParams().width = _eventTriggerGroup.getWidth();
        _dragTargetView.getLayoutParams().height = _eventTriggerGroup.getHeight();

        if (_dragListener!=null){
            _dragListener.onDragStartListener(this,_eventTriggerView,_dragTargetView);
        }
    }


    public void move(MotionEvent motion) {

        int mouseX = (int) motion.getRawX();
        int mouseY = (int) motion.getRawY();

        // Example: last point (100, 500) and event at (100, 480) give a delta of (0, 20), the
        // direction TOP, and relativeY 20 smaller, so the target rises with the finger.
        int absoluteDiffX = absoluteX - mouseX;
        int absoluteDiffY = absoluteY - mouseY;

        // Must run before absoluteX and absoluteY are overwritten below, because it compares the
        // event with the previous point.
        moveDirection = getMoveDirection(mouseX, mouseY);

        if (!isScrolling) {


            relativeX -= absoluteDiffX;
            relativeY -= absoluteDiffY;
        }

        int smoother = 0;

        //移動先のViewGroup上の座標を生成
        int newX = relativeX;
        int newY = relativeY;

        int left = newX + smoother;
        int top = newY + smoother;
        int right = left + _dragTargetView.getWidth();
        int bottom = top + _dragTargetView.getHeight();

        // layout() places the target directly without touching LayoutParams, so the position holds
        // only until its parent lays it out again.
        _dragTargetView.layout(left, top, right, bottom);

        // Stored only after the layout, so the next delta is measured from this event.
        absoluteX = mouseX;
        absoluteY = mouseY;

        logMouseMove(left, top, right, bottom);

        if (_dragListener!=null){
            Rect rectDrag = new Rect();
            _dragTargetView.getHitRect(rectDrag);
            _dragListener.onMoveListener(this,rectDrag,_eventTriggerView,_dragTargetView);
        }

        // Runs last, so a relativeY change made while scrolling takes effect at the next move's
        // layout.
        overScroll(motion);
    }

    /**
     * Chooses the axis that moved more, and a tie chooses the vertical one; on either axis zero
     * movement counts as RIGHT or BOTTOM, so an event with no movement gives BOTTOM. Example: from
     * (100, 100) to (103, 95), 3 <= 5 selects Y, and 100 > 95 gives TOP.
     */
    private int getMoveDirection(int mouseX, int mouseY) {
        //if dragview's mouseX is less than old mouseX
        int direction = DIRECTION_DEFAULT;

        int directionX = 0;
        int directionY = 0;

        if (absoluteX <= mouseX) {
            directionX = DIRECTION_RIGHT;
        } else if (absoluteX > mouseX) {
            directionX = DIRECTION_LEFT;

        }

        if (absoluteY <= mouseY) {
            directionY = DIRECTION_BOTTOM;
        } else if (absoluteY > mouseY) {
            directionY = DIRECTION_TOP;
        }

        int moveSizeX = Math.abs(mouseX - absoluteX);
        int moveSizeY = Math.abs(mouseY - absoluteY);

        if (moveSizeX <= moveSizeY) {
            direction = directionY;
        } else {
            direction = directionX;
        }

        return direction;
    }

    /**
     * Within 30 px of the ScrollView's visible bottom (screen coordinates), while its content can
     * still scroll down, it scrolls down 30 and adds 30 to relativeY. At raw Y <= 60 it scrolls
     * up 30, clamped at 0. relativeY is only compensated when the clamped target is above 0, so
     * with scrollY 20 it scrolls to 0 without shifting the view.
     */
    private void overScroll(MotionEvent motion) {

        if (_sc != null) {

            //スクロール先の座標を取得
            int adjust = 30;
            Rect rect = new Rect();
            _sc.getGlobalVisibleRect(rect);
            int bottom = rect.bottom;

            // The second test stops downward scrolling once the visible bottom reaches the height
            // of the ScrollView's first child.
            if (motion.getRawY() >= bottom - adjust && _sc.getScrollY() + _sc.getHeight() < _sc.getChildAt(0).getHeight()) {

                _sc.setSmoothScrollingEnabled(true);
                _sc.smoothScrollTo((int) motion.getRawX(), _sc.getScrollY() + adjust);
                relativeY += adjust;

                isScrolling = true;
            } else if (motion.getRawY() <= 60) {
                int value = (_sc.getScrollY() - adjust);
                if (value < 0) value = 0;

                _sc.smoothScrollTo((int) motion.getRawX(), value);
                if (value > 0) {
                    relativeY -= adjust;
                }
                isScrolling = true;
            } else {
                // Outside both zones the next move applies the finger delta again.
                isScrolling = false;
            }
        }

    }


    //other views & dragView is hit
    public boolean isHitView(View dragView, View targetView) {
        Rect rectDrag = new Rect();
        dragView.getGlobalVisibleRect(rectDrag);

        Rect rectOther = new Rect();
        targetView.getGlobalVisibleRect(rectOther);

        // Both rects are the visible parts in screen coordinates, and every test is strict, so
        // views that only share an edge do not count as a hit.
        return rectOther.right > rectDrag.left
                && rectOther.bottom > rectDrag.top   //画面上端方向
                && rectOther.left < rectDrag.right
                && rectOther.top < rectDrag.bottom;
    }

    private void stopScrollviewEvent() {
        if (_sc != null) {
            _sc.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void logMouseMove(int left, int top, int right, int bottom) {
        log("move Left:" + left);
        log("move Top:" + top);
        log("move Right:" + right);
        log("move Bottom:" + bottom);

    }

    private void logMouseLocate(MotionEvent motion) {
        log("MouseX:" + motion.getX());
        log("MouseY:" + motion.getY());
    }

    private void logMouseRawLocate(MotionEvent motion) {
        log("MouseRawX:" + motion.getRawX());
        log("MouseRawY:" + motion.getRawY());
    }


    private void logMouseAction(int action) {
        log("MouseAction:" + String.valueOf(action));
    }

    private void log(String log) {
    }

    public void setOnDragListener(OnDragEventListener dragListener){
        _dragListener = dragListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();


        if (action == MotionEvent.ACTION_DOWN) {
            start(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            move(event);
        } else if (action == MotionEvent.ACTION_CANCEL
                || action == MotionEvent.ACTION_OUTSIDE
                || action == MotionEvent.ACTION_UP) {
            drop();
        }

        //if consume true,event only this view.
        return false;
    }

    public boolean isHit() {
        return _isHit;
    }

    //when event View move by manual, many views move after moving view.
    //move rootView & ret view location
    public void moveViewGroup(ViewGroup llRoot, View viewFrom, ViewGroup llTo) {
        // The direction is whatever the final MOVE event set, so only that event's dominant axis
        // decides whether anything moves.
        if (llRoot != null && viewFrom != null && llTo != null) {
            if (getMoveDirection() == DIRECTION_BOTTOM || getMoveDirection() == DIRECTION_TOP) {
                moveViewGroupVertical(llRoot, viewFrom, llTo);
            }
        }

    }

    /**
     * Matches by identity and returns -1 when the view is not found; the view needs a ViewGroup
     * parent, or getChildCount fails on null.
     */
    private int getGroupIndex(ViewGroup view) {
        int toIndex = -1;
        ViewGroup parent = (ViewGroup) view.getParent();
        int max = parent.getChildCount();
        for (int i = 0; i < max; i++) {
            if (parent.getChildAt(i) == view) {
                toIndex = i;
                break;
            }
        }
        return toIndex;
    }

    private void removeParent(View view) {
        if (view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }
    }

    /**
     * Only llRoot's direct children are searched, so when llTo sits deeper toIndex stays -1 and
     * nothing moves.
     */
    private void moveViewGroupVertical(ViewGroup llRoot, View viewFrom, ViewGroup llTo) {
        int toIndex = -1;
        ViewGroup parent = (ViewGroup) llTo.getParent();
        int max = llRoot.getChildCount();
        for (int i = 0; i < max; i++) {
            if (llRoot.getChildAt(i) == llTo) {
                toIndex = i;
                break;
            }
        }

        if (toIndex != -1) {
            ViewGroup fromParent = (ViewGroup) viewFrom.getParent();
            // Example, with viewFrom a child of llRoot holding A,B,C,D: dragging B down onto D
            // takes index 3 and, after removal, adds B at 3, giving A,C,D,B; dragging D up onto B
            // takes 1, lowers it to 0, giving D,A,B,C.
            fromParent.removeView(viewFrom);
            // A former parent left empty is detached from its own parent, which is cast to
            // ViewGroup.
            if (fromParent.getChildCount() == 0) {
                ((ViewGroup) fromParent.getParent()).removeView(fromParent);
            }
            if (getMoveDirection() == DIRECTION_BOTTOM) {
                // moving down keeps the target index
            } else if (getMoveDirection() == DIRECTION_TOP) {
                toIndex -= 1;
                if (toIndex < 0) toIndex = 0;
            }
            llRoot.addView(viewFrom, toIndex);
        }
    }


    /**
     * Clears the pressed state of every MotionLinearLayout child and recurses only into those.
     * A child that chldView overlaps is the hit when none of its own children is. After the first
     * hit, later siblings are still cleared but no longer searched.
     */
    public View getHitView(ViewGroup rootView, View chldView) {
        View hitView = null;
        int rootChildCnt = rootView.getChildCount();
        int hitCnt = 0;
        for (int i = 0; i < rootChildCnt; i++) {
            View v = rootView.getChildAt(i);
            if (v instanceof MotionLinearLayout) {
                v.setPressed(false);
            }

            if (hitCnt == 0 && v instanceof MotionLinearLayout) {
                // Because the recursive call runs before v's own test, the deepest overlapping
                // MotionLinearLayout wins and pressed states below v are cleared; descendants of
                // siblings after the hit are not cleared.
                View chldViewGroup = getHitView((ViewGroup) v, chldView);
                if (chldViewGroup == null && isHitView(chldView, v)) {
                    chldViewGroup = v;
                }
                if (chldViewGroup != null) {
                    hitView = chldViewGroup;
                    hitCnt += 1;
                }
            }

        }

        return hitView;
    }

    public ViewGroup getEventTriggerGroup() {
        return _eventTriggerGroup;
    }

    /**
     * Last value set by move; it stays DIRECTION_DEFAULT until the first MOVE event.
     */
    public int getMoveDirection() {
        return moveDirection;
    }
}
