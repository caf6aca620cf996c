/*
 * Shows a popup menu anchored to a view, with two groups of items: actions placed in the tracks
 * container and labels placed in the labels container. Callers choose a root layout and style
 * (button or list) through a constructor or setLayoutId, queue ActionItem entries with
 * addActionItem and addLabelItem, and then call show. show inflates one row per item, measures the
 * root, works out the screen position and which arrow points at the anchor, and displays the
 * window. It relies on the anchor, window and windowManager fields of the
 * PopupWindowForQuickAction base. Tapping the track area or the main layout dismisses the popup.
 */
package net.calretor.trinity.launcher.launch;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;

public class QuickAction extends PopupWindowForQuickAction {
    private View rootView;
    private ImageView mArrowUp;
    private ImageView mArrowDown;
    /**
     * Container in the current root that receives the action rows; it is replaced whenever
     * setLayoutId inflates a new root.
     */
    private ViewGroup mTrack;
    /**
     * Container for the label rows, which are filled after the action rows.
     */
    private ViewGroup mLabels;
    
    /**
     * Scroll view whose layout height showListStyle lowers when the popup would not fit above or
     * below the anchor.
     */
    private ScrollView scroller;
    private Animation mTrackAnim;

    /**
     * One of the ANIM_ constants. It is read by setAnimationStyle, which only the button-style
     * show calls.
     */
    private int animStyle;
    private boolean animateTrack;
    private final Context context;
    
    /**
     * Items queued by addActionItem and addLabelItem. They become views only when show runs.
     */
    private ArrayList<ActionItem> actionList = new ArrayList<ActionItem>();
    private ArrayList<ActionItem> labelList = new ArrayList<ActionItem>();
    
    private final LayoutInflater inflater;
    
    /**
     * Either STYLE_LIST or any other value; every other value is treated as button style
     * throughout.
     */
    private int layoutStyle;
    /**
     * Layout inflated for every item row. It must contain the icon, option and title views that
     * getActionItem looks up.
     */
    private int itemLayoutId;

    public static final int STYLE_BUTTON = 1;
    public static final int STYLE_LIST   = 2;
    
    public static final int ANIM_GROW_FROM_LEFT = 1;
    public static final int ANIM_GROW_FROM_RIGHT = 2;
    public static final int ANIM_GROW_FROM_CENTER = 3;
    public static final int ANIM_REFLECT = 4;
    public static final int ANIM_AUTO = 5;

    /**
     * Constructor for default vertical layout
     * 
     * @param anchor  Instance of View
     */
    public QuickAction(View anchor) {
        this(anchor, R.layout.quickaction, QuickAction.STYLE_BUTTON, R.layout.action_item_btn);
    }
    
    /**
     * Constructor for default vertical layout
     * 
     * @param anchor  Instance of View
     */
    public QuickAction(View anchor, boolean isAutoClose) {
        this(anchor, R.layout.quickaction, QuickAction.STYLE_BUTTON, R.layout.action_item_btn, isAutoClose);
    }
    
    /**
     * Constructor allowing layout override
     * 
     * @param anchor    Instance of View
     * @param layoutId  Layout id to be used
     * @param layoutStyle: STYLE_LIST or STYLE_BUTTON
     */
    public QuickAction(View anchor, int layoutId, int layoutStyle) {
        this(anchor, layoutId, layoutStyle, -1);
    }

    /**
     * Constructor allowing override for layout and itemLayout
     * 
     * @param anchor  Instance of View
     * @param layoutId  Layout id to be used
     * @param itemLayoutId  ItemLayout id to be used as items
     * @param layoutStyle: STYLE_LIST or STYLE_BUTTON
     */
    public QuickAction(View anchor, int layoutId, int layoutStyle, int itemLayoutId) {
    		this(anchor, layoutId, layoutStyle, itemLayoutId, true);
    }
    
    /**
     * Every other constructor ends here. An itemLayoutId of -1 picks the item layout from the
     * style: list rows for STYLE_LIST and buttons for anything else. The root is then inflated
     * through setLayoutId, the animation style starts as ANIM_AUTO, and the rail animation is
     * loaded.
     */
    public QuickAction(View anchor, int layoutId, int layoutStyle, int itemLayoutId, boolean isAutoClose) {
        super(anchor, isAutoClose);
        context = anchor.getContext();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (itemLayoutId == -1) {
            switch(layoutStyle) {
                case STYLE_LIST:
                    itemLayoutId = R.layout.action_item_list;
                    break;
                default:
                    itemLayoutId = R.layout.action_item_btn;
            }
        }          
        this.itemLayoutId = itemLayoutId;  
        setLayoutId(layoutId, layoutStyle);

        
        animStyle = ANIM_AUTO;
        setAnimTrack(R.anim.rail, new Interpolator() {

            // Parabolic easing, 1.2 - (1.55x - 1.1)^2. At x=0 it gives -0.01, it peaks at 1.2 near
            // x=0.71, and it ends near 0.9975 at x=1, so the motion overshoots before settling.
            public float getInterpolation(float input) {
                float inner = 1.55f * input - 1.1f;
                return 1.2f - inner * inner;
            }

        });
    }

    /**
     * Load the tracking animation for the panel
     * @param id  animation resource id
     * @param interpolator  instance of Interpolator used for panel's
     * 
     */
    public void setAnimTrack(int id, Interpolator interpolator) {
        // Uses the base anchor's context. A null interpolator keeps the animation's own
        // interpolator.
        mTrackAnim = AnimationUtils.loadAnimation(anchor.getContext(), id);
        if (interpolator != null) {
            mTrackAnim.setInterpolator(interpolator);
        }
    }
    
    /**
     * Set animation style
     * 
     * @param animStyle animation style, default is set to ANIM_AUTO
     */
    public void setAnimStyle(int animStyle) {
        this.animStyle = animStyle;
    }

    /**
     * Set layout style
     * 
     * @param layoutStyle STYLE_LIST or STYLE_BUTTON
     */
    public void setLayoutStyle(int layoutStyle) {
        // List style swaps to the popup layout, and any other value swaps to the quickaction
        // layout. Both go through setLayoutId, so the root and every view reference taken from it
        // are rebuilt.
        switch(layoutStyle) {
            case STYLE_LIST:
                setLayoutId(R.layout.popup, layoutStyle);
                break;
            default:
                setLayoutId(R.layout.quickaction, layoutStyle);
        }
    }
    
    /**
     * Set root view.
     * 
     * @param id Layout resource id
     * @param layoutStyle STYLE_LIST or STYLE_BUTTON
     */
    public void setLayoutId(int id, int layoutStyle) {
        this.layoutStyle = layoutStyle;
        // Each call inflates a fresh root, so items must be added after the layout is chosen. The
        // layout must contain trackItems, rlMain, both arrows, tracks, labels and scroller.
        rootView = (ViewGroup) inflater.inflate(id, null);
        
        // These listeners on the track area and the main layout close the popup on any tap that no
        // item row consumes.
        LinearLayout tracItems = (LinearLayout)rootView.findViewById(R.id.trackItems);
        tracItems.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dismiss();
						}
				});
        
        RelativeLayout main = (RelativeLayout)rootView.findViewById(R.id.rlMain);
        main.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							dismiss();
						}
				});
        

        mArrowDown = (ImageView) rootView.findViewById(R.id.arrow_down);
        mArrowUp = (ImageView) rootView.findViewById(R.id.arrow_up);

        setContentView(rootView);
        
        mTrack = (ViewGroup) rootView.findViewById(R.id.tracks);
        mLabels = (ViewGroup) rootView.findViewById(R.id.labels);
        // Both styles look up the same scroller; they differ only in the track animation flag.
        switch (layoutStyle) {
            case STYLE_LIST:
                scroller = (ScrollView) rootView.findViewById(R.id.scroller);
                setAnimTrackEnabled(false);
                break;
            default:
                scroller = (ScrollView) rootView.findViewById(R.id.scroller);
                setAnimTrackEnabled(true);
                break;
        }
    }

    /**
     * Enable/Disable tracking animation
     * @param flag  provide anim
     */
    public void setAnimTrackEnabled(boolean flag) {
        animateTrack = flag;
    }

    /**
     * Set custom item layout
     * 
     * @param id  layout resource id
     */
    public void setItemLayoutId(int id) {
        this.itemLayoutId = id;
    }

    /**
     * Add action item
     * 
     * @param action  {@link ActionItem} object
     */
    public void addActionItem(ActionItem action) {
        actionList.add(action);
    }
    
    /**
     * Add label item
     * 
     * @param action  {@link ActionItem} object
     */
    public void addLabelItem(ActionItem action) {
    	labelList.add(action);
    }
    
    /**
     * Show quickaction popup. Popup is automatically positioned, depending upon anchor view
     * and screen orientation.
     * 
     */
    public void show() {
        // Any style other than STYLE_LIST is shown as buttons.
        switch (layoutStyle) {
            case STYLE_LIST:
                showListStyle();
                break;
            default:
                showButtonStyle();
        }
    }
    
    private void showButtonStyle() {
        // Items are added and the root is measured before its size is read. The popup is centered
        // horizontally on the screen and placed above the anchor.
        preShow();

        int xPos, yPos;

        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect =
            new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
            + anchor.getHeight());

        createActionList();
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootWidth = rootView.getMeasuredWidth();
        int rootHeight = rootView.getMeasuredHeight();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();

        // For example, a 480-pixel screen and a 300-pixel popup give xPos 90, wherever the anchor
        // sits.
        xPos = (screenWidth - rootWidth) / 2;
        yPos = anchorRect.top - rootHeight;

        boolean onTop = true;

        // display on bottom
        if (rootHeight > anchorRect.top) {
            // With the anchor top at 100 and a popup 150 high there is no room above, so the popup
            // starts at the anchor's bottom edge and the up arrow is used.
            yPos = anchorRect.bottom;
            onTop = false;
        }

        // The arrow receives the anchor's absolute screen centre, even though the popup itself
        // starts at xPos.
        showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), anchorRect
            .centerX());

        // Only the button style picks an animation; the list style keeps whatever the window
        // already has.
        setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);

        window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);

    }

    /**
     * Places the popup beside the anchor rather than centring it. Horizontal position follows the
     * anchor's edges, the popup goes on the side with more vertical space, and the scroller is
     * limited when the items do not fit.
     */
    private void showListStyle() {
        preShow();
        
        int xPos, yPos;
        int[] location = new int[2];

        anchor.getLocationOnScreen(location);

        Rect anchorRect =
            new Rect(location[0], location[1], location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight());

        createActionList();
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        
        int rootHeight = rootView.getMeasuredHeight();
        int rootWidth = rootView.getMeasuredWidth();
        
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        
        //automatically get X coord of popup (top left)
        if ((anchorRect.left + rootWidth) > screenWidth) {
            // The popup would run past the right edge, so its right edge is lined up with the
            // anchor's. For example, anchor left 400, anchor width 60 and popup width 200 on a 480
            // screen give 400 - 140 = 260, ending at 460.
            xPos = anchorRect.left - (rootWidth-anchor.getWidth());
        } else {
            // A popup narrower than the anchor is centred under it; otherwise it starts at the
            // anchor's left edge.
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth/2);
            } else {
                xPos = anchorRect.left;
            }
        }

        int dyTop        = anchorRect.top;
        int dyBottom    = screenHeight - anchorRect.bottom;

        // When both sides have equal space, the popup goes below the anchor.
        boolean onTop = (dyTop > dyBottom) ? true : false;

        if (onTop) {
            // When the popup is too tall for the space above, it is pinned 15 pixels from the top
            // and the scroller's height is set to the space above minus one anchor height.
            if (rootHeight > dyTop) {
                yPos = 15;
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyTop - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight;
            }
        } else {
            yPos = anchorRect.bottom;

            // Below the anchor, the scroller's height is capped at the remaining screen height
            // when the items are taller than that.
            if (rootHeight > dyBottom) { 
                ViewGroup.LayoutParams l = scroller.getLayoutParams();
                l.height = dyBottom;
            }
        }
        
        // The arrow offset is relative to the popup's left edge: the anchor centre minus xPos,
        // plus 5.
        showArrow(((onTop) ? R.id.arrow_down : R.id.arrow_up), anchorRect.centerX()-xPos+5);
        window.showAtLocation(this.anchor, Gravity.NO_GRAVITY, xPos, yPos);
        
    }

    /**
     * Set animation style
     *
     * @param screenWidth screen width
     * @param requestedX distance from left edge
     * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view
     *      and vice versa
     */
    private void setAnimationStyle(int screenWidth, int requestedX, 
                                    boolean onTop) {
        // arrowPos is the arrow's left edge, computed from the up arrow's measured width for
        // either arrow. ANIM_AUTO splits the screen into quarters: on a 480-pixel screen, an
        // arrowPos of 100 grows from the left, 200 from the centre and 400 from the right.
        // ANIM_REFLECT and unknown values match no case, so no style is set here.
        int arrowPos = requestedX - mArrowUp.getMeasuredWidth()/2;

        switch (animStyle) {
            case ANIM_GROW_FROM_LEFT: 
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                break;

            case ANIM_GROW_FROM_RIGHT: 
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right: R.style.Animations_PopDownMenu_Right);
                break;

            case ANIM_GROW_FROM_CENTER: 
                window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
            break;

            case ANIM_AUTO: 
                if (arrowPos <= screenWidth/4) {
                    window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Left : R.style.Animations_PopDownMenu_Left);
                } else if (arrowPos > screenWidth/4 && arrowPos < 3 * (screenWidth/4)) {
                    window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Center : R.style.Animations_PopDownMenu_Center);
                } else {
                    window.setAnimationStyle((onTop) ? R.style.Animations_PopUpMenu_Right : R.style.Animations_PopDownMenu_Right);
                }
                
            break;
        }
    }

    /**
     * Create action list
     * 
     */
    private void createActionList() {
    	// Action rows go into the track container and label rows into the labels container, each
    	// in the order the items were queued.
    	addActionItem(mTrack, actionList);
    	addActionItem(mLabels, labelList);
    }
    
    /**
     * Inflates one row per item, in list order, and appends it to the given container; both styles
     * add rows the same way.
     */
    private void addActionItem(ViewGroup viewGroup, ArrayList<ActionItem> actionList)
    {
    	View view;
        String title;
        Drawable icon;
        View.OnClickListener listener;
        View.OnClickListener listenerOption;
        View.OnLongClickListener longlistener;
        int index = 1;

        for (ActionItem actionItem : actionList) {
            title = actionItem.getTitle();
            icon = actionItem.getIcon();
            listener = actionItem.getListener();
            longlistener = actionItem.getLongListener();
            listenerOption = actionItem.getListenerOption();

            view = getActionItem(title, icon, listener, longlistener, listenerOption);
            view.setFocusable(true);
            view.setClickable(true);

            switch (layoutStyle) {
                case STYLE_LIST:
                    viewGroup.addView(view);
                    break;
                default:
                    viewGroup.addView(view);
                    index++;
                    break;
            }            
        }
    }
    
    /**
     * Inflates a fresh row from itemLayoutId. A null icon or title hides that view, the click and
     * long-click listeners go on the whole row, and the option button becomes visible only when an
     * option listener is given.
     */
    private View getActionItem(String title, Drawable icon,
                                    View.OnClickListener listener, View.OnLongClickListener longlistener, View.OnClickListener listenerOption) {
        LinearLayout container = (LinearLayout)inflater.inflate(itemLayoutId, null);
        ImageView img  = (ImageView)container.findViewById(R.id.icon);
        ImageView option  = (ImageView)container.findViewById(R.id.option);
        TextView text = (TextView)container.findViewById(R.id.title);
        
        if (icon != null) {
            img.setImageDrawable(icon);
        } else {
            img.setVisibility(View.GONE);
        }               

        if (title != null) {
            text.setText(title);
        } else {
            text.setVisibility(View.GONE);
        }

        if (listener != null) {
            container.setOnClickListener(listener);
        }

        if (longlistener != null) {
            container.setOnLongClickListener(longlistener);
        }

        if (listenerOption != null) {
            option.setOnClickListener(listenerOption);
            option.setVisibility(View.VISIBLE);
            option.setAlpha(100);
        }
        return container;
    }

    /**
     * Show arrow
     * 
     * @param whichArrow arrow type resource id
     * @param requestedX distance from left screen
     */
    private void showArrow(int whichArrow, int requestedX) {
        // Both arrows come from the current root. The chosen one is shown and the other is made
        // INVISIBLE, so it still keeps its space in the layout.
        final View showArrow = (whichArrow == R.id.arrow_up) ? mArrowUp : mArrowDown;
        final View hideArrow = (whichArrow == R.id.arrow_up) ? mArrowDown : mArrowUp;

        // The up arrow's width is used for either arrow. It is a measured value, so it is only
        // meaningful after show has measured the root.
        final int arrowWidth = mArrowUp.getMeasuredWidth();

        showArrow.setVisibility(View.VISIBLE);

        final ViewGroup.MarginLayoutParams param =
            (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

        // Centres the arrow on requestedX; for example, a 20-pixel arrow at 150 gets a left margin
        // of 140.
        param.leftMargin = requestedX - arrowWidth / 2;

        hideArrow.setVisibility(View.INVISIBLE);
        
    }
    
    /**
     * Hides the footer, both arrows and the second header of the current root, so the root must
     * contain footer and header2 views. A later show makes the chosen arrow visible again through
     * showArrow, and a setLayoutId call inflates a new root without these changes.
     */
    public void invisibleAreaLine() {
			this.rootView.findViewById(R.id.footer).setVisibility(View.GONE);
			this.rootView.findViewById(R.id.arrow_down).setVisibility(View.GONE);
			this.rootView.findViewById(R.id.arrow_up).setVisibility(View.GONE);
			this.rootView.findViewById(R.id.header2).setVisibility(View.GONE);
    }
}
