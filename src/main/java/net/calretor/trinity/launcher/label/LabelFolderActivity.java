/*
 * Shows labels, each a stored list of ApplicationBean items, as swipeable pages of a ViewPager in
 * a transparent, optionally fullscreen window, and lets the user launch, add, remove, re-icon,
 * uninstall and make shortcuts of the items on the page in view. onCreate reads the start label
 * from the intent and loads the label list, and the pager's instantiateItem then builds each page
 * by filling maps keyed by page index (label bean, file name, label key, items,
 * LabelFolderAdapter). The ViewPage accessors write and read these maps for the page being built,
 * while the Current accessors read them for the page in view. Item lists and label beans are also
 * kept in two static caches keyed by label key and shared across instances. Results of the screens
 * opened from here arrive in onActivityResult, which changes the stored data and calls
 * currentReload to clear the maps and rebuild every page.
 */
package net.calretor.trinity.launcher.label;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.android.framework.view.dialog.Statusbar;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentTabActivity;
import net.calretor.trinity.launcher.content.cliptext.CliptextAdapter;
import net.calretor.trinity.launcher.content.widget.WidgetViewActivity;
import net.calretor.trinity.launcher.launch.ActionItem;
import net.calretor.trinity.launcher.launch.LaunchActivity;
import net.calretor.trinity.launcher.launch.QuickAction;
import net.calretor.trinity.launcher.runningTask.RunningTaskAdapter;
import net.calretor.trinity.launcher.taskHistory.TaskHistoryArrayAdapter;
import net.calretor.trinity.launcher.uninstaller.UninstallActivity;
import net.calretor.trinity.trinity.SwipeMenuAdapter;
import net.calretor.trinity.trinity.TrinityPreferenceActivity;
import net.calretor.trinity.trinity.TrinitySync;
import net.calretor.trinity.trinity.page.PageAdapterItem;

/**
 * Each instance registers itself with TrinitySync as the open label in loadExtra, and finishing
 * with RESULT_OK tells a parent folder that opened it to close as well.
 */
public class LabelFolderActivity extends Activity {
	/**
	 * Request codes must stay distinct from each other and from the LabelListActivity codes handled in
	 * onActivityResult.
	 */
	private static final int REQUEST_CONTENT = 1;
	private static final int REQUEST_SWIPE_SETTING = 3;
	private static final int REQUEST_LABEL_LIST = 4;
	/**
	 * Used when another label is opened from this folder; a RESULT_OK reply closes this folder
	 * too, so closing a nested folder closes the whole chain above it.
	 */
	private static final int REQUEST_CODE_OPEN_LABEL = 123938;
	/**
	 * Shared by a widget item started from the grid and by WidgetViewActivity started in
	 * showWidget; its result may finish the folder and always empties the caches.
	 */
	private static final int REQUEST_SHOW_WIDGET = 12983;
	/**
	 * Single-package uninstall or app-details screen; _selectUninstalleBean names the package that
	 * is checked when it returns.
	 */
	private static final int REQUEST_UNINSTALL = 21212;
	/**
	 * Chained uninstall of every application item; each result starts the next package in
	 * _selectUninstalleBeanList until the list is empty.
	 */
	private static final int REQUEST_UNINSTALL_ALL = 23122322;
	private static int NUM_OF_VIEWS = 5;
	public int OpendLabelKey;
	/**
	 * Page index to label key; like _labelBean, _items, _adapter and _fileName it is keyed by
	 * pager position, not by label key.
	 */
	public HashMap<Integer,Integer> _lblKey;
	/**
	 * Set only by loadLabels, and only when slide-swipe is off and the start label is found.
	 */
	ApplicationBean _startBean;
	/**
	 * Label key from the launch intent; it picks the start page and is the key of the back-key
	 * history lookup.
	 */
	int _startBeanId;
	HashMap<Integer,ApplicationBean> _labelBean;
	HashMap<Integer,ArrayList<ApplicationBean>> _items;
	ArrayList<ApplicationBean> _labels;
	HashMap<Integer,LabelFolderAdapter> _adapter;
	GridView _currentGv;
	/**
	 * _isFirstLoadWidget stays true until showWidget actually starts the widget viewer, so each
	 * page built before that tries again; _isFirstLoadCrip is cleared by the first clip-text
	 * handling.
	 */
	boolean _isFirstLoadWidget = true;
	boolean _isFirstLoadCrip = true;
	int _swipeID = -1;
	private HashMap<Integer,String> _fileName;
	QuickAction qa = null;
	private String _dspName = "";
	/**
	 * Swipe edge that opened this folder, from the intent; -1 when absent, which makes
	 * setDialogGravity leave the window alone.
	 */
	private int _swipeLocateId = -1;
	/**
	 * Shared TrinitySync, normally the Application object set in loadExtra; it carries label
	 * history, content selection, swipe state and the open-label record.
	 */
	TrinitySync _sync = null;
	ImageView rowImg = null;
	SharedPreferences _pref = null;
	/**
	 * Kill-all button of the page built last; setMemory and loadDisplay's kill-all listener use
	 * it.
	 */
	Button _btnAllDelete = null;
	/**
	 * Root layout of the page most recently inflated by instantiateItem; loadDisplay, initDisplay,
	 * bindListener, setMemory and createQuickActions all look up views in it, so they act on that
	 * page, which is not always the one in view.
	 */
	LinearLayout mLinearLayout=null;
	private ViewPager mViewPager;
	private MyPagerAdapter mPagerAdapter; 
	/**
	 * Same object as this, set in onCreate before pages are built, for dialogs and adapters
	 * created inside listeners.
	 */
	private Activity mContext;
	
	/**
	 * Adapter of the page in view, or of page 0 before the pager exists; null when that page has
	 * not been built or was just cleared by currentReload.
	 */
	private LabelFolderAdapter getCurrentAdapter() {
		Integer key = 0;
		if(mViewPager != null)
		{
			key=mViewPager.getCurrentItem();
		}	
		return _adapter.get(key);
	}
	
	/**
	 * Reads the page that instantiateItem is building (_pageLoadPostion), so ViewPage accessors
	 * only make sense during or after that call; Current accessors read the visible page instead.
	 */
	private LabelFolderAdapter getViewPageAdapter() {
		Integer key = 0;
		if(mViewPager != null)
		{
			key=_pageLoadPostion;
		}	
		return _adapter.get(key);
	}
	
	private void setViewPageAdapter(LabelFolderAdapter adapter) {
		Integer key = 0; 

		if(mViewPager != null)
		{
			key= _pageLoadPostion;
		}
		_adapter.put(key, adapter);
		
	}
	
	/**
	 * Before onCreate assigns mViewPager, as during loadExtra, every ViewPage setter writes to
	 * page 0.
	 */
	private void setViewPageFileName(String fileName) {
		Integer key = 0; 
		if(mViewPager != null)
		{
			key= _pageLoadPostion;
		}
		
		
		_fileName.put(key, fileName);
		
	}
	
	/**
	 * Null when the visible page has no stored file name.
	 */
	private String getCurrentFileName() {
		Integer key = 0; 
		if(mViewPager != null)
		{
			key= mViewPager.getCurrentItem();
		}
		
		return _fileName.get(key);
	}
	
	private String getViewPageFileName() {
		Integer key = 0; 
		if(mViewPager != null)
		{
			key=_pageLoadPostion;
		}
		return _fileName.get(key);
	}
	
	private void setViewPageLblKey(Integer key) {
		Integer page = 0;
		if(mViewPager != null)
		{
			page = _pageLoadPostion;
		}
		_lblKey.put(page,key);
	}
	
	private void setCurrentLblKey(int key) {
		Integer page = 0;
		if(mViewPager != null)
		{
			page = mViewPager.getCurrentItem();
		}
		_lblKey.put(page,key);
	}
	/**
	 * Returns -1 rather than null when no key is stored for the page, so callers can compare it
	 * with label keys or call intValue on it.
	 */
	public Integer getViewPageLblKey() {
		Integer page = 0;
		if(mViewPager != null)
		{
			page=_pageLoadPostion;
		}
		if( !_lblKey.containsKey(page) )
		{
			return -1;
		}
		return _lblKey.get(page);
	}

	private void setViewPageLabelBean(ApplicationBean labelBean) {
		Integer page = 0;
		if(mViewPager != null)
		{
			page = _pageLoadPostion;
		}
		_labelBean.put(page,labelBean);
	}

	private ApplicationBean getViewPageLabelBean() {
		Integer page = 0;
		if(mViewPager != null)
		{
			page = _pageLoadPostion;
		}
		return _labelBean.get(page);
	}

	private int getCurrentLblKey() {
		Integer key=0;
		if(mViewPager != null)
		{
			key = mViewPager.getCurrentItem();
		}

		if( !_lblKey.containsKey(key) )
		{
			return -1;
		}
		return _lblKey.get(key);
	}

	/**
	 * Null when the visible page has no bean, as right after currentReload or the widget result
	 * empties _labelBean.
	 */
	private ApplicationBean getCurrentLabelBean() {
		Integer key=0;
		if(mViewPager != null)
		{
			key = mViewPager.getCurrentItem();
		}
		
		if(!_labelBean.containsKey(key))
		{
			return null;
		}
		
		return _labelBean.get(key);
	}
	
	private void setViewPageItems(ArrayList<ApplicationBean> items) {
		Integer page = 0;
		if(mViewPager != null)
		{
			page = _pageLoadPostion;
		}	
		
		_items.put(page,items);
	}
	
	private void setCurrentItems(ArrayList<ApplicationBean> items) {
		Integer page =0; 
		if(mViewPager != null)
		{
			page = mViewPager.getCurrentItem();
		}	
		_items.put(page, items);
		
	}
	private ArrayList<ApplicationBean> getViewPageItems(){
		Integer page = 0;
		if(mViewPager != null)
		{
			page=_pageLoadPostion;
		}
		return _items.get(page);
	}
	
	/**
	 * Never returns null: a missing or null entry for the visible page is replaced by a new empty
	 * list stored in _items, so items a caller adds to the result are kept.
	 */
	private ArrayList<ApplicationBean> getCurrentItems() {
		Integer page = 0;
		if(mViewPager != null)
		{
			page=mViewPager.getCurrentItem();
		}
		
		if (!_items.containsKey(page)) {
			ArrayList<ApplicationBean> items = new ArrayList<ApplicationBean>();
			_items.put(page, items);
		}

		if (_items.get(page) == null) {
			ArrayList<ApplicationBean> items = new ArrayList<ApplicationBean>();
			_items.put(page, items);
		}
		
		return _items.get(page);
		
	}
	
    /**
     * The per-page maps are created before loadExtra because loadExtra already stores the start
     * label key and file name for page 0.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
               
        _fileName = new HashMap<Integer,String>();
        _lblKey = new HashMap<Integer, Integer>();
        _labelBean = new HashMap<Integer,ApplicationBean>();
        _items  = new HashMap<Integer,ArrayList<ApplicationBean>>();
        _adapter  = new HashMap<Integer,LabelFolderAdapter>();
        
		// With no intent the activity finishes without building any view.
		if (!loadExtra()) {
			finish();
		} else {
			// loadExtra normally sets _sync from the Application object; this fallback keeps it
			// non-null.
			if (_sync == null) {
				_sync = new TrinitySync(this.getApplicationContext());
			}

			_pref = PreferenceManager.getDefaultSharedPreferences(this);
			// Must come before setContentView, since Android rejects window features requested
			// after content has been set.
			requestWindowFeature(Window.FEATURE_NO_TITLE);

			// Fullscreen is off unless the label fullscreen preference is set.
			if (_pref.getBoolean(this.getString(R.string.ids_pref_label_is_fullscreen), false)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
			setContentView(R.layout.label_folder_pager);
			// With slide-swipe off, loadLabels keeps only the start label, so the pager holds a
			// single page.
			_isSlideSwipe = _pref.getBoolean(getString(R.string.cb_label_slide_swipe_enable),true);
			
			loadLabels();
			
			// _pref, _sync and _labels are ready before the adapter is attached, because building
			// a page reads all three.
			mPagerAdapter = new MyPagerAdapter();
			mViewPager = (ViewPager) findViewById(R.id.viewpager);
			mContext =this;
			mViewPager.setAdapter(mPagerAdapter);

			// Placeholder popup; createQuickActions replaces it each time the header icon or title
			// is tapped.
			_qa = new QuickAction(mViewPager);
			// The static caches are created once and outlive instances; ClearChache and the widget
			// result empty them.
			if (_itemsCache == null) {
				_itemsCache = new HashMap<Integer, ArrayList<ApplicationBean>>();
			}

			if (_labelsCache == null) {
				_labelsCache = new HashMap<Integer, ApplicationBean>();
			}

			// Clears FLAG_BLUR_BEHIND and makes the window background transparent, so only the
			// panel that initDisplay draws is visible.
			getWindow().setFlags(0,				WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
			getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			
			// Example: labels with keys 5, 9 and 12 and a start key of 9 give page 1; a key not in
			// the list gives 3, the list size.
			_startPage = getPageIndex(_startBeanId);
		    mViewPager.setCurrentItem(_startPage, true);
		    // Handles later page changes; the first page's widget and clip handling run in
		    // instantiateItem through the first-load flags.
		    mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(int state) {
				}
				@Override
				public void onPageScrolled(int position, float positionOffset,
						int positionOffsetPixels) {
				}
				@Override
				public void onPageSelected(int position) {
					actionCurrentPage(position);
				}
			});
		    
		    
		    // Stretches the window over the whole screen; setDialogGravity may later place the
		    // panel inside it.
		    WindowManager.LayoutParams params = getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.FILL_PARENT;
			params.height = WindowManager.LayoutParams.FILL_PARENT;
			
			getWindow().setAttributes(params);
		    
		}
	}

    /**
     * Loads every label from LabelAdapter; with slide-swipe off the list is cut to the one label
     * whose key equals _startBeanId, and if none matches the full list stays.
     */
    private void loadLabels()
    {
		LabelAdapter adaptLabel = new LabelAdapter(getBaseContext(), _sync);
		_labels = adaptLabel.load();
    
		if(!_isSlideSwipe) {
			for (ApplicationBean bean : _labels) {
				if(bean.getKeyNum() == _startBeanId) {
					_startBean = bean;
					_labels = new ArrayList<ApplicationBean>();
					_labels.add(bean);
					break;
				}
			}
		}

    }
    
    /**
     * Runs on each page selection; both steps read the visible page through the Current accessors,
     * not the position argument.
     */
    private void actionCurrentPage(int position) {
    	showWidget(position);
    	actionClip(position);
    }
    
    /**
     * For the clip-text special label, passes its file name, key and item list to
     * CliptextAdapter.addClipText; other labels are left alone.
     */
    private void actionClip(int position) {
    	if (getCurrentLblKey() == LabelAdapter.SPECIAL_LABLE_CLIP_TEXT) 
		{
			CliptextAdapter adapter = new CliptextAdapter(this);
			adapter.addClipText(getCurrentFileName(),getCurrentLblKey(), getCurrentItems());			
			_isFirstLoadCrip = false;
		}
    }
	/**
	 * _pageLoadPostion is the page instantiateItem last built and the key of all ViewPage
	 * accessors; _startPage holds the index from getPageIndex.
	 */
	private int _pageLoadPostion=0;
	boolean _isSlideSwipe=true;
	int mPagePosition = 0;
	int _startPage;
	
	/**
	 * Counts from 0 up to the first label with the given key and returns that index, or the number
	 * of labels when no key matches; loads the label list first if needed.
	 */
	private int getPageIndex(int key) {
		int pageIndex = 0;
		if(_labels == null)
		{
			LabelAdapter adaptLabel = new LabelAdapter(getBaseContext(), _sync);
			_labels = adaptLabel.load();
		}	
		for(ApplicationBean bean: _labels) {
			if(bean.getKeyNum() == key)
			{
				break;
			}		
			pageIndex++;
		}
		
		return pageIndex;
	}
	
	/**
	 * One page per entry of _labels; with no list loaded the pager still reports one page.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return (_labels == null)? 1:_labels .size();
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes ViewPager treat every page as gone on notifyDataSetChanged, so a
			// reload rebuilds all pages rather than reusing old views.
			return POSITION_NONE;
		}
		
		@Override
		public Object instantiateItem(View collection, int position) {
			// Set first, so every ViewPage accessor below reads and writes this page's entries.
			_pageLoadPostion = position;
			LayoutInflater mInflater ;
			mInflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated without a parent; the pager attaches it later with addView.
			mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.label_folder, null, false);
			if(_labels == null)
			{
				loadLabels();
			}	
			// A position past the end of _labels falls back to the first label.
			ApplicationBean labelBean = _labels.get(0);
			if(_labels.size() > position) {
				labelBean = _labels.get(position);			
			}
			
			// Bean, file name and key are stored before loadDisplay, which reads them back through
			// the ViewPage getters to pick and load the items.
			setViewPageLabelBean(labelBean);
			setViewPageFileName(labelBean.getBeanFilename());
			setViewPageLblKey(labelBean.getKeyNum());
			loadDisplay();
			ArrayList<ApplicationBean> items = getViewPageItems();
			// The empty-list panel shows when the page has no items.
			if(items == null || items.size() == 0)
			{
				mLinearLayout.findViewById(R.id.llNoList).setVisibility(View.VISIBLE);
			}
			else
			{
				mLinearLayout.findViewById(R.id.llNoList).setVisibility(View.GONE);
			}
			
			// The text color comes from the bean loadDisplay stored, which can differ from the one
			// taken from _labels; black when no bean is stored.
			int txtColor = Color.BLACK;
			ApplicationBean bean =getViewPageLabelBean(); 
			if(bean != null)txtColor = bean.getTextColor();
			// An adapter kept from an earlier build of this page is reused; currentReload removes
			// adapters first, so reloads get new ones holding fresh items.
			LabelFolderAdapter adap =getViewPageAdapter();
			if(adap == null) {
				if (items == null) {
					items = new ArrayList<ApplicationBean>();
				}

				adap = new LabelFolderAdapter(mContext, R.layout.label_folder_row, items, 
												txtColor);
			}
			
			// New or reused, the adapter is given this page's label key.
			adap._lblKey = getViewPageLblKey();
			setViewPageAdapter(adap);
			GridView gv = (GridView)mLinearLayout.findViewById(R.id.gvLabelItem);
			gv.setAdapter(adap);
		    
			TextView lblTitle = (TextView) mLinearLayout.findViewById(R.id.txtTitleLabelName);
			lblTitle.setTextColor(txtColor);
			if(_pref.getBoolean(getString(R.string.cb_label_folder_visible),true)) { 
				mLinearLayout.findViewById(R.id.rlHeader).setVisibility(View.VISIBLE);
				mLinearLayout.findViewById(R.id.llSpacer).setVisibility(View.VISIBLE);
			}
			else {
				mLinearLayout.findViewById(R.id.rlHeader).setVisibility(View.GONE);
				mLinearLayout.findViewById(R.id.llSpacer).setVisibility(View.GONE);
			}
			
			_btnAllDelete = (Button)mLinearLayout.findViewById(R.id.btnKillAllTask); 
			
			// Layout settings and listeners are applied after the grid has its adapter;
			// bindListener also decides the add button's final visibility.
			initDisplay();
			bindListener();
			((ViewPager) collection).addView(mLinearLayout, 0);
			
			// Runs only while the first-load flags are still set, after which onPageSelected takes
			// over; both read the visible page, which can differ from the page being built.
			if(_isFirstLoadWidget)
			{
				showWidget(position);
			}
			
			if(_isFirstLoadCrip)
			{
				actionClip(position);
			}
		
			return mLinearLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The object instantiateItem returns is the page layout itself, so identity decides
			// the match.
			return view.equals(object);
		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}
	}

	/**
	 * Applies the layout preferences to the page just built: gravity, panel background, grid
	 * columns, spacing and padding. Each number is stored as a string preference and parsed with
	 * Integer.valueOf, which throws NumberFormatException on text that is not an integer.
	 */
	private void initDisplay() {

		setDialogGravity();
		
		LinearLayout llRoot = (LinearLayout)mLinearLayout.findViewById(R.id.llRoot);
		// With a border the panel drawable is used; without one, the clear panel drawable when the
		// shadow preference is on (its default) or else a plain transparent background.
		if (!_pref.getBoolean(this.getString(R.string.ids_pref_label_no_border), false)) {
			llRoot.setBackgroundResource(R.drawable.panel_background);
		} else {
			if (_pref.getBoolean(this.getString(R.string.ids_pref_label_no_border_shadow), true )) {
				llRoot.setBackgroundResource(R.drawable.panel_background_clear);
			} else {
				llRoot.setBackgroundColor(Color.TRANSPARENT);
			}
			
		}

		GridView gv = (GridView)mLinearLayout.findViewById(R.id.gvLabelItem);
		int _col_num = Integer.valueOf(_pref.getString(this.getString(R.string.ids_pref_label_col_num), TrinityPreferenceActivity.DEFAULT_LABEL_COL_NUM)).intValue();
		gv.setNumColumns(_col_num);
		
		int vspace = Integer.valueOf(_pref.getString(this.getString(R.string.ids_pref_label_vspacing), TrinityPreferenceActivity.DEFAULT_LABEL_VSPACING)).intValue();
		gv.setVerticalSpacing(vspace);

		int hspace = Integer.valueOf(_pref.getString(this.getString(R.string.ids_pref_label_hspacing), TrinityPreferenceActivity.DEFAULT_LABEL_HSPACING)).intValue();
		gv.setHorizontalSpacing(hspace);

		int topMargin = Integer.valueOf(_pref.getString(this.getString(R.string.ids_pref_label_margin_top), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_TOP)).intValue();
		int bottomMargin = Integer.valueOf(_pref.getString(this.getString(R.string.ids_pref_label_margin_bottom), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_BOTTOM)).intValue();
		int leftMargin = Integer.valueOf(_pref.getString(this.getString(R.string.ids_pref_label_margin_left), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_LEFT)).intValue();
		int rightMargin = Integer.valueOf(_pref.getString(this.getString(R.string.ids_pref_label_margin_right), TrinityPreferenceActivity.DEFAULT_LABEL_MARGIN_RIGHT)).intValue();

		// The four margin preferences become the grid's padding, in the order left, top, right,
		// bottom.
		gv.setPadding(leftMargin, topMargin, rightMargin, bottomMargin);
	}

	/**
	 * Acts only for a folder opened from the bottom, right or left swipe edge; each edge has its
	 * own gravity preference, whose stored value is parsed as an Android Gravity int.
	 */
	private void setDialogGravity() {
		int keyGravity = -1; 
		if (_swipeLocateId == SwipeMenuAdapter.FILE_INDEX_BOTTOM) {
			keyGravity = R.string.lst_label_dialog_gravity_bottom;
		} else if (_swipeLocateId == SwipeMenuAdapter.FILE_INDEX_RIGHT) {
			keyGravity = R.string.lst_label_dialog_gravity_right;
		} else if (_swipeLocateId == SwipeMenuAdapter.FILE_INDEX_LEFT) {
			keyGravity = R.string.lst_label_dialog_gravity_left;
		}

		if (keyGravity != -1) {
			int prefGravity = Integer.valueOf(_pref.getString(this.getString(keyGravity), "17")).intValue();
			WindowManager.LayoutParams wmlp = getWindow().getAttributes();

			// NO_GRAVITY stretches window, panel root and grid to fill the screen; any other value
			// becomes the gravity of the page layout, placing the panel in that part of the
			// window.
			if (prefGravity == Gravity.NO_GRAVITY) {
				wmlp.width = WindowManager.LayoutParams.FILL_PARENT;
				wmlp.height = WindowManager.LayoutParams.FILL_PARENT;
				
				LinearLayout llRoot = (LinearLayout)mLinearLayout.findViewById(R.id.llRoot);
				llRoot.getLayoutParams().height = WindowManager.LayoutParams.FILL_PARENT;
				llRoot.getLayoutParams().width = WindowManager.LayoutParams.FILL_PARENT;
				
				GridView gv = (GridView)mLinearLayout.findViewById(R.id.gvLabelItem);
				gv.getLayoutParams().height = WindowManager.LayoutParams.FILL_PARENT;
				gv.getLayoutParams().width = WindowManager.LayoutParams.FILL_PARENT;

			} else {
				mLinearLayout.setGravity(prefGravity);
			}
			
			// Writes the attributes back so the width and height changes take effect.
			getWindow().setAttributes(wmlp);
		}
	}

	/**
	 * Wires the buttons of the page just built; handlers that change data use the Current
	 * accessors, so they act on the page in view at the time of the tap.
	 */
	private void bindListener() {
		
		View imgIcon = mLinearLayout.findViewById(R.id.icon);
		// Icon and title both open a freshly built quick-action popup.
		imgIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createQuickActions();
				_qa.setAnimStyle(QuickAction.ANIM_GROW_FROM_LEFT);
				_qa.setLayoutStyle(QuickAction.STYLE_BUTTON);
				_qa.show();
			}
		});
		
		View lblTitle = mLinearLayout.findViewById(R.id.txtTitleLabelName);
		lblTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				createQuickActions();
				_qa.setAnimStyle(QuickAction.ANIM_GROW_FROM_LEFT);
				_qa.setLayoutStyle(QuickAction.STYLE_BUTTON);
				_qa.show();
			}
		});
		
		View topView = mLinearLayout.findViewById(R.id.llMain);
		// A tap on llMain closes the folder with the default result, so a parent folder stays
		// open.
		topView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearLabelOpenStatus();
				finish();
			}
		});

		((ImageView) mLinearLayout.findViewById(R.id.imgNotice)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Statusbar.expand(getBaseContext());
			}
		});

		((ImageView) mLinearLayout.findViewById(R.id.imgClose)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ImageView) mLinearLayout.findViewById(R.id.imgClose)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// A long press on close returns RESULT_OK, which makes a parent folder that opened
				// this one close as well.
				setResult(RESULT_OK);
				finish();
				return false;
			}
		});
		((ImageView) mLinearLayout.findViewById(R.id.imgUninstall)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), UninstallActivity.class);
				startActivity(intent);				
			}
		});
		
		((ImageView) mLinearLayout.findViewById(R.id.imgUninstall)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Asks to uninstall every application item of the visible page, one after another.
				uninstall();
				return true;
			}
		});
		((ImageView) mLinearLayout.findViewById(R.id.imgNotice)).setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Expands the status bar and closes with RESULT_OK, so parent folders close too.
				Statusbar.expand(getBaseContext());
				setResult(RESULT_OK);
				finish();
				return true;
			}
		});

		((ImageView) mLinearLayout.findViewById(R.id.imgAddItem)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the sync's launchers for its current page before picking content; the
				// picked beans come back through TrinitySync and are added by addItem when the
				// REQUEST_CONTENT result arrives.
				_sync.clearLaunchers(_sync.getCurrentPage());
				Intent intent = new Intent(getBaseContext(), ContentTabActivity.class);
				startActivityForResult(intent, REQUEST_CONTENT);
			}
		});
		
		((ImageView) mLinearLayout.findViewById(R.id.imgEditLabel)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// LABEL_ID tells LabelListActivity which label to edit; on return every page
				// reloads.
				Intent intent = new Intent(getBaseContext(), LabelListActivity.class);
				intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
				intent.putExtra("LABEL_ID", getCurrentLblKey());
				startActivityForResult(intent, REQUEST_LABEL_LIST);
			}
		});
		
		GridView gv = (GridView)mLinearLayout.findViewById(R.id.gvLabelItem);
		// Grid taps launch or open the tapped item through startLabelActivity.
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ApplicationBean bean = (ApplicationBean) parent.getItemAtPosition(position);
				startLabelActivity(bean);
			}
		});
		
		// Returning true marks the long press as handled, so no click follows.
		gv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
				final ApplicationBean bean = (ApplicationBean) adapterView.getItemAtPosition(position);
				showContext(view, bean);
				return true;
			}
		});
		
		// This runs after loadDisplay, so this preference sets the add button's final visibility;
		// labels 2 and 3 take no added items and keep it hidden. INVISIBLE keeps the button's
		// slot. Notice and uninstaller use GONE and are hidden by default.
		if(!_pref.getBoolean(getString(R.string.cb_label_folder_visibile_add_item),true)
				|| getViewPageLblKey() == LabelAdapter.ALL_APP_LABEL_KEY || getViewPageLblKey() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY)
		{	
			mLinearLayout.findViewById(R.id.imgAddItem).setVisibility(View.INVISIBLE);
		}	
		else
		{	
			mLinearLayout.findViewById(R.id.imgAddItem).setVisibility(View.VISIBLE);
		}	

		if(!_pref.getBoolean(getString(R.string.cb_label_folder_visibile_edit_label),true))
		{	
			mLinearLayout.findViewById(R.id.imgEditLabel).setVisibility(View.INVISIBLE);
		}	
		else
		{	
			mLinearLayout.findViewById(R.id.imgEditLabel).setVisibility(View.VISIBLE);
		}	

		
		if(!_pref.getBoolean(getString(R.string.cb_label_folder_visibile_notice),false))
		{	
			mLinearLayout.findViewById(R.id.imgNotice).setVisibility(View.GONE);
		}	
		else
		{	
			mLinearLayout.findViewById(R.id.imgNotice).setVisibility(View.VISIBLE);
		}	
		if(!_pref.getBoolean(getString(R.string.cb_label_folder_visibile_uninstaller),false))
		{	
			mLinearLayout.findViewById(R.id.imgUninstall).setVisibility(View.GONE);
		}	
		else
		{	
			mLinearLayout.findViewById(R.id.imgUninstall).setVisibility(View.VISIBLE);
		}	
		
	}
	
	/**
	 * Builds the long-press menu for one item. The string array, and so what each index means,
	 * depends on the item: a system-run item in the running-task label gets the running-task on or
	 * off array according to isAlive, any other non-application item the not-app array, and an
	 * application the default array. The handler below branches on the index alone.
	 */
	private void showContext(final View view, final ApplicationBean bean) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(this);
		dlgBuilder.setTitle(bean.getDisplayName());
		dlgBuilder.setIcon(bean.getImage());
		int msgId = R.array.context_label_folder;

		if (getCurrentLblKey() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK && bean.IsSystemRunApp) {
			
			if (bean.isAlive()) {
				msgId = R.array.context_label_folder_running_task_on;

			} else {
				msgId = R.array.context_label_folder_running_task_off;
			}
			
		} else if (bean.getType() != ApplicationBean.TYPE_APPLICATION) {
			msgId = R.array.context_label_folder_not_app;
		}

		dlgBuilder.setItems(msgId, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				// Index 0 launches the item just as a grid tap does.
				if (which == 0) {
					startLabelActivity(bean);
				} else if (which == 1) {
					// Index 1 opens LabelListActivity for the item itself, passed as a
					// serializable extra.
					Intent intent = new Intent(view.getContext(),
							LabelListActivity.class);
					intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, bean);
					startActivityForResult(intent, REQUEST_LABEL_LIST);

				} else if (which == 2) {
					// In the running-task label, index 2 closes the task; for a user-added entry
					// the label file is rewritten keeping only entries with a different key number
					// that are not flagged as system running or history, and the entry's icon file
					// is deleted.
					if(getCurrentLblKey() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK) {
						if (_sync == null) {
							_sync = new TrinitySync(view.getContext());
						}

						RunningTaskAdapter adapter = new RunningTaskAdapter(
								view.getContext(), _sync);
						adapter.closeTask(view.getContext(), bean);

						if (!bean.IsSystemRunApp && !bean.IsSystemAppHistory) {
							ArrayList<ApplicationBean> updateBeans = new ArrayList<ApplicationBean>();
							
							for(ApplicationBean listBean : getCurrentAdapter().getListData())
							{
								if (!listBean.IsSystemRunApp && !listBean.IsSystemAppHistory && listBean.getKeyNum() != bean.getKeyNum())
								{
									updateBeans.add(listBean);
								}
							}

							deleteFile(bean.getImageFileName(getCurrentLblKey()));
							getCurrentAdapter().save(getCurrentFileName(), updateBeans);
							getCurrentAdapter().save(SystemConst.FILE_NAME_RELOAD_CACHE_LAUNCHER, new ArrayList<ApplicationBean>(), false);
						}

						currentReload();
					} else {
						// Elsewhere index 2 removes the item from the label; its package name is
						// first handed to CliptextAdapter as the exclude word, and the swipe menu
						// is restarted afterwards.
						CliptextAdapter.setExcludeWord = bean.getPkgName();
						getCurrentAdapter().deleteLabelItem(getCurrentLblKey(),
								getCurrentFileName(), bean);
						getCurrentAdapter().save(SystemConst.FILE_NAME_RELOAD_CACHE_LAUNCHER, new ArrayList<ApplicationBean>(), false);
						currentReload();
						_sync.restartSwipe();
					}
					
				} else if(which == 3) {
					// Index 3 opens the system app-details screen for applications, remembering
					// the bean so the REQUEST_UNINSTALL result can check whether it is gone; other
					// item types get the change-icon dialog.
					if(bean.getType() == ApplicationBean.TYPE_APPLICATION) {
						_selectUninstalleBean = bean;
						try {
							// API 9 and later have the public details action; older versions start
							// the settings class directly, with a package extra whose name differs
							// on API 7 and below.
							if(Build.VERSION.SDK_INT >= 9) { 
								Intent i = new Intent( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
								Uri uri = Uri.fromParts("package", bean.getPkgName(), null);
								i.setData(uri);
								startActivityForResult(i, REQUEST_UNINSTALL);
							 } else {
								String pkgName ="pkg" ;
								Intent i = new Intent( Intent. ACTION_VIEW);
								i.setClassName( "com.android.settings" , "com.android.settings.InstalledAppDetails");
								if(Build.VERSION.SDK_INT <= 7) { 						
									pkgName = "com.android.settings.ApplicationPkgName" ;
								}
	
								i.putExtra(pkgName, bean.getPkgName());
								startActivityForResult(i, REQUEST_UNINSTALL);
							}
						} catch(ActivityNotFoundException ex ) {
						}
					} else {
						bean.showChangeIcon(mContext,_sync,getCurrentLblKey());
						currentReload();
					}
				} else if (which == 4) {
					// Index 4 sends applications to the system uninstall screen and gives other
					// items a home-screen shortcut built from their launch intent.
					if (bean.getType() == ApplicationBean.TYPE_APPLICATION) {
						_selectUninstalleBean = bean;
						Uri uri = Uri.fromParts("package", bean.getPkgName(), null);
						Intent intent = new Intent(Intent.ACTION_DELETE, uri);
						startActivityForResult(intent, REQUEST_UNINSTALL);
					} else {
						LaunchActivity launch = new LaunchActivity();
						Intent intent = launch.getStartActionIntent(bean);
						PageAdapterItem pageItem = new PageAdapterItem(getCurrentAdapter(), getCurrentItems());
						pageItem.createAppShorcut(mContext, intent, bean);
					}					
				} else if(which == 5) {
					// Index 5 opens the store listing through a market URI.
					Uri uri = Uri.parse("market://details?id=" + bean.getPkgName());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				} else if (which == 6) {
					
					// Index 6 toggles the keep-alive mark in the running-task label, and elsewhere
					// opens the change-icon dialog.
					if(getCurrentLblKey() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK) {
						RunningTaskAdapter adapter = new RunningTaskAdapter(
								view.getContext(), _sync);
						if(bean.isAlive()) {
							adapter.removeAlive(bean);
						} else {
							adapter.addAlive(bean);
						}
					} else {
						bean.showChangeIcon(mContext, _sync,getCurrentLblKey());
						currentReload();
					}
					
					
				} else if (which == 7) {
				    // Index 7 makes a shortcut for any item type.
				    LaunchActivity launch = new LaunchActivity();
					Intent intent = launch.getStartActionIntent(bean);
					PageAdapterItem pageItem = new PageAdapterItem(getCurrentAdapter(), getCurrentItems());
					pageItem.createAppShorcut(mContext, intent, bean);
				}
			}
		});

		dlgBuilder.show();
	}

	/**
	 * Opening from the grid records the current label as the caller of the opened one.
	 */
	private void startLabelActivity(ApplicationBean bean) {
		startLabelActivity(bean, true);
	}
	
	/**
	 * @param bean
	 * @param isParentLabel record the current label as the caller of an opened label
	 */
	private void startLabelActivity(ApplicationBean bean, boolean isParentLabel) {
		// A null bean does nothing.
		if (bean != null) {
			LaunchActivity launch = new LaunchActivity();
			Intent intent = launch.getStartActionIntent(bean);
			// The started screen receives the current label key.
			intent.putExtra(SystemConst.EXTRAS_LABEL_ID, getCurrentLblKey());

			try {
				// Opening another label keeps this folder open and waits for its result; with
				// isParentLabel set, TrinitySync records current label to opened label so the back
				// key there can return here.
				if (bean.getType() == ApplicationBean.TYPE_LABEL) {
					if (isParentLabel) {
						_sync.setLabelHistory(getCurrentLabelBean(), bean);
					}
					
					startActivityForResult(intent, REQUEST_CODE_OPEN_LABEL);

				} else {
					// Widgets are started for a result with their flags cleared, so
					// REQUEST_SHOW_WIDGET can react; other items are simply started. Either way
					// closeLabel then decides whether this folder finishes.
					if(bean.getType() == ApplicationBean.TYPE_WIDGET) {
						intent.setFlags(0);
						startActivityForResult(intent, REQUEST_SHOW_WIDGET);
					} else {
						startActivity(intent);
					}
					
					closeLabel(bean);
				}
			} catch (ActivityNotFoundException ex) {
				// The toast names the class and package that could not be started.
				Dialog.showToast(this.getBaseContext(), String.format(
						this.getBaseContext()
								.getString(R.string.activity_not_found),
						bean.getClassName(), bean.getPkgName()));
			} catch (Exception ex) {
				// Any other failure is only logged.
				Log.d(ex.getMessage());
			}

		}
	}

	/**
	 * Decides whether launching bean closes the folder: labels never do, widgets only when the
	 * widget-close preference is on (default off), and other items defer to closeLabel().
	 */
	private void closeLabel(ApplicationBean bean) {
		try {
			clearLabelOpenStatus();
			if (bean.getType() != ApplicationBean.TYPE_LABEL) {
				if (bean.getType() == ApplicationBean.TYPE_WIDGET) {
					SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
					Boolean closeLabel = pref.getBoolean(getString(R.string.cb_swipe_visible_widget_close), false);
					if (!closeLabel) {
						return;
					}
				}

				closeLabel();
			}
		} catch (Exception ex) {
			Log.d(ex);
		}
	}

	/**
	 * Finishes with RESULT_OK when the close-on-launch preference is on, its default, so a parent
	 * folder waiting on REQUEST_CODE_OPEN_LABEL closes as well.
	 */
	private void closeLabel() {
		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		Boolean closeLabel = pref.getBoolean(
				getString(R.string.cb_label_exe_close), true);
		if (closeLabel) {
			setResult(RESULT_OK);
			finish();
		}
	}

	public void close() {
		finish();
	}

	/**
	 * Menu ids matched in onOptionsItemSelected.
	 */
	static final int MENU_ID_ALL_DELETE = 2;
	static final int MENU_ID_ALL_CONFIG = 3;
	static final int MENU_ID_START_SKYFISH = 4;
	static final int MENU_ID_ADD_ITEM = 5;
	static final int MENU_ID_EDIT_LABEL = 6;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		menu.add(0, MENU_ID_ADD_ITEM, 0, R.string.add).setIcon(
				R.drawable.label_8_);
		menu.add(0, MENU_ID_EDIT_LABEL, 0, R.string.label_edit).setIcon(
				R.drawable.label_4_);
		menu.add(0, MENU_ID_START_SKYFISH, 0, R.string.start_skyfish)
				.setIcon(R.drawable.skyfish);
		menu.add(0, MENU_ID_ALL_CONFIG, 0, R.string.menu_setting).setIcon(
				R.drawable.pre_title_common);

		return true;
	}

	/**
	 * Add is disabled on the unlabelled-apps and all-apps pages, whose lists loadDisplay builds
	 * from LabelAdapter loaders rather than from a label file.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (getCurrentLblKey() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY
				|| getCurrentLblKey() == LabelAdapter.ALL_APP_LABEL_KEY) {
			menu.findItem(MENU_ID_ADD_ITEM).setEnabled(false);
		} else {
			menu.findItem(MENU_ID_ADD_ITEM).setEnabled(true);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		super.onOptionsItemSelected(menuItem);

		switch (menuItem.getItemId()) {

		// Opening settings or LaunchActivity from the menu closes this folder.
		case MENU_ID_ALL_CONFIG:
			Intent i = new Intent(getBaseContext(), TrinityPreferenceActivity.class);
			startActivity(i);
			finish();
			break;
		case MENU_ID_START_SKYFISH:
			Intent intentSkyfish = new Intent(getBaseContext(),
					LaunchActivity.class);
			intentSkyfish.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			startActivity(intentSkyfish);
			finish();
			break;
		case MENU_ID_ADD_ITEM:
			_sync.clearLaunchers(_sync.getCurrentPage());
			Intent intentAdd = new Intent(getBaseContext(),
					ContentTabActivity.class);
			startActivityForResult(intentAdd, REQUEST_CONTENT);
			break;
		case MENU_ID_ALL_DELETE:
			// Confirmation is asked only when the visible page has items.
			if( getCurrentAdapter().getCount() >= 1 )
			{
				Dialog.showConfirm(this, R.string.delete_all,
						android.R.drawable.ic_dialog_info,
						R.string.all_delete_dialog_msg,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								int size = getCurrentAdapter().getCount();
								// always the first item, as each deletion shifts the rest
								int i = 0;
								while (size > 0) {
									ApplicationBean b = getCurrentAdapter()
											.getItem(i);
									getCurrentAdapter().deleteLabelItem(
											getCurrentLblKey(),
											getCurrentFileName(), b);
									size--;
								}
							}
						});
			}
			break;
		case MENU_ID_EDIT_LABEL:
			Intent intentLabel = new Intent(getBaseContext(),
					LabelListActivity.class);
			intentLabel.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
			intentLabel.putExtra("LABEL_ID", getCurrentLblKey());
			startActivityForResult(intentLabel, REQUEST_LABEL_LIST);
			break;
		}

		return true;
	}

	/**
	 * After confirmation, queues every application-type item of the visible page into
	 * _selectUninstalleBeanList and opens the system uninstall screen for the first; the
	 * REQUEST_UNINSTALL_ALL result works through the rest. Other item types are skipped. Items are
	 * only appended here, and the queue empties entry by entry as results arrive.
	 */
	private void uninstall() {
		if( getCurrentAdapter().getCount() >= 1 )
		{
			Dialog.showConfirm(this, R.string.all_uninstall,
					android.R.drawable.ic_dialog_info,
					R.string.all_uninstall_dialog_msg,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							int size = getCurrentAdapter().getCount();
							for (int i = 0 ; i < size ; ++i) {
								ApplicationBean b = getCurrentAdapter().getItem(i);
								if(b.getType() == ApplicationBean.TYPE_APPLICATION) {
									if(_selectUninstalleBeanList == null) {
										_selectUninstalleBeanList  = new ArrayList<ApplicationBean>();
									}
									_selectUninstalleBeanList.add(b);
								}
							}
							
							// Nothing is started when the page holds no applications.
							if(_selectUninstalleBeanList != null && _selectUninstalleBeanList.size() > 0) {
								
								String pkgName = _selectUninstalleBeanList.get(0).getPkgName();
								Uri uri = Uri.fromParts("package", pkgName, null);
								Intent intent = new Intent(Intent.ACTION_DELETE, uri);
								startActivityForResult(intent, REQUEST_UNINSTALL_ALL);
							}
						}
					});
		}
	
	}

	/**
	 * Sends the picked image to the camera crop action with a fixed 64 by 64 square output;
	 * return-data asks for the bitmap in the result extras under data, which the crop branch in
	 * onActivityResult reads. requestCode chooses which branch gets the crop.
	 */
	private void onActivityCropImage(Intent data, int requestCode) {
		Uri uri  = data.getData();
		Intent intent = new Intent("com.android.camera.action.CROP");   
		intent.setData(uri);   
		intent.putExtra("outputX", 64);      //剪裁圖片輸出的寬
		intent.putExtra("outputY", 64);      //剪裁圖片輸出的高   
		intent.putExtra("aspectX", 1);      //裁剪框的比例，1：1
		intent.putExtra("aspectY", 1);   
		intent.putExtra("scale", true);
		intent.putExtra("return-data", true);   
		startActivityForResult(intent, requestCode);
	}

	/**
	 * _selectUninstalleBean is the app sent to the single uninstall or details screen; the list
	 * holds apps still waiting in the chained uninstall.
	 */
	private ApplicationBean _selectUninstalleBean = null;
	private ArrayList<ApplicationBean> _selectUninstalleBeanList = null;
	/**
	 * Edit dialog host from onLabelClick; crop and icon-pack results are forwarded to it, so that
	 * dialog must have been opened from this instance first.
	 */
	private LabelListActivity _labelEdit = null;
	/**
	 * Last cropped icon bitmap; the reference is dropped in onDestroy.
	 */
	Bitmap bm;
	
	/**
	 * Works in two stages: the if-else chain handles one request code, then the label-list and
	 * content checks below run for every result, so a REQUEST_CONTENT result is handled only in
	 * the later stage.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A nested folder that finished with RESULT_OK closes this one with RESULT_OK too, passing
		// the close further up.
		if (requestCode == REQUEST_CODE_OPEN_LABEL) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				closeLabel();
				finish();
			}
		} else if (requestCode == REQUEST_SHOW_WIDGET) {
			try {
				// The label bean decides whether showing widgets closes the folder; then both
				// static caches, the bean map and the label list are emptied so every page reloads
				// from storage. Any exception, such as no bean for the visible page, skips the
				// rest.
				boolean isClose = getCurrentLabelBean().isCloseLabelShowWidget(getApplicationContext());
				if (isClose) {
					finish();
				}
				
				_itemsCache.clear();
				_labelsCache.clear();
				_labelBean.clear();
				_labels = null;
				currentReload();
			} catch (Exception ex) {

			}

		} else if (resultCode == RESULT_OK && requestCode == LabelListActivity.REQUEST_GALLERY_APP_ICON) {
			// An app-icon pick from the gallery goes on to the crop screen.
			onActivityCropImage(data, LabelListActivity.REQUEST_CROP_PICK_APP_ICON);
		} else if(resultCode == RESULT_OK && requestCode==LabelListActivity.REQUEST_CROP_PICK_APP_ICON) {
			if(data != null) {
				Bundle extras = data.getExtras();
				// The cropped bitmap becomes the icon of the bean held by TrinitySync and is saved
				// under the visible label's key; with no data or no bitmap nothing changes.
				Bitmap mBitmap = extras.getParcelable("data");
				if(mBitmap != null) {
					bm = (Bitmap)extras.getParcelable("data");
					ApplicationBean bean = _sync.getBean();
					bean.setImage(new BitmapDrawable(bm));
					getCurrentAdapter().saveImage(getCurrentLblKey(), bean);
					
					currentReload();
				}
			}
		} else if (resultCode == RESULT_OK && requestCode == LabelListActivity.REQUEST_GALLERY) {
			// The edit label dialog's gallery pick goes to the crop screen. The crop and icon pack
			// results are handed to the dialog, whose icon they change.
			onActivityCropImage(data, LabelListActivity.REQUEST_CROP_PICK);
		} else if (requestCode == LabelListActivity.REQUEST_CROP_PICK || requestCode == LabelListActivity.REQUEST_ICON_PACK) {
			_labelEdit.onActivityResult(requestCode, resultCode, data);
		} else if( requestCode==REQUEST_UNINSTALL ) {
			// If the package is still installed nothing changes; otherwise the bean goes to
			// deleteLabelItemAll, TrinitySync's app list is cleared and the pages reload.
			if(_selectUninstalleBean != null) {
				if(Manager.isInstalledPackage(this, _selectUninstalleBean.getPkgName())) {
					return;
				}
			}
			if(getCurrentAdapter() != null) {
				getCurrentAdapter().deleteLabelItemAll(_selectUninstalleBean);
				_sync.clearApps();
			}
			currentReload();
		} else if( requestCode == REQUEST_UNINSTALL_ALL) {
			// Takes the first non-null queued bean, removes it from the queue and drops it from
			// the label if its package is gone, then starts the uninstall of the next queued bean
			// or, once the queue is empty, reloads. Example: with A and B queued, the A result
			// removes A and starts B; the B result empties the queue and reloads.
			if( _selectUninstalleBeanList != null && _selectUninstalleBeanList.size() > 0 )
			{
				ApplicationBean uninstallBean = null;
				int size = _selectUninstalleBeanList.size();
				for (int i = 0 ; i < size ; ++i) {
					if(_selectUninstalleBeanList.get(i) !=null) {
						uninstallBean = _selectUninstalleBeanList.get(i);
						break;
					}
				}
				
				if(uninstallBean  == null) {
					return;
				}
				String pkgName = uninstallBean.getPkgName();
				_selectUninstalleBeanList.remove(uninstallBean);
				if(!Manager.isInstalledPackage(this, pkgName)) {
					getCurrentAdapter().deleteLabelItemAll(uninstallBean);
				}
				
				if( _selectUninstalleBeanList != null && _selectUninstalleBeanList.size() > 0 ) {
					uninstallBean = null;
					size = _selectUninstalleBeanList.size();
					for (int i = 0 ; i < size ; ++i) {
						if(_selectUninstalleBeanList.get(i) !=null) {
							uninstallBean = _selectUninstalleBeanList.get(i);
							break;
						}
					}
					
					if(uninstallBean  == null) {
						return;
					}
					
					Uri uri = Uri.fromParts("package", uninstallBean.getPkgName(), null);
					Intent intent = new Intent(Intent.ACTION_DELETE, uri);
					startActivityForResult(intent, REQUEST_UNINSTALL_ALL);	
				} else {
					currentReload();
				}
				
			}
		}
			
		// When the label editor set the sort flag the folder closes; either way the label list is
		// dropped so currentReload reads it again.
		if (requestCode == REQUEST_LABEL_LIST) {
			if (_sync.isLabelSort()) {
				_sync.setLabelSort(false);
				finish();
			}
			
			_labels = null;
			currentReload();
		}
		
		// A cancelled result discards the pending content selection; otherwise a REQUEST_CONTENT
		// result that has a selection is added to the visible label.
		if (resultCode == RESULT_CANCELED) {
			_sync.clearSelectingData();
		}
		else {
			if (_sync != null && _sync.getSelectingData()!= null ) {
				if (requestCode == REQUEST_CONTENT) {
					addItem();
					currentReload();
				}
			}

		}
	}
	
	/**
	 * Rebuilds every page from storage. The loop covers at least every pager page and every page
	 * index present in _items, clearing for each the static cache entries of its label key and its
	 * per-page bean, items and adapter; _lblKey and _fileName are kept and overwritten when the
	 * page is built again.
	 */
	public void currentReload() {
		int maxLabel = mPagerAdapter.getCount();
		if(_items != null && _items.size() > maxLabel)
		{
			maxLabel = _items.size();
		}
		for(int index = 0 ; index < maxLabel ; index++)
		{	
			// The static caches are keyed by label key, the other maps by page index.
			Integer lblKey = _lblKey.get(index);
			if(_labelsCache.containsKey(lblKey)) {
				_labelsCache.remove(lblKey);
			}
			
			if(_labelBean.containsKey(index)) {
				_labelBean.remove(index);
			}

			if(_items.containsKey(index)) {
				_items.remove(index);
			}

			if(_itemsCache.containsKey(lblKey)) {
				_itemsCache.remove(lblKey);
			}

			if(_adapter.containsKey(index)) {
				_adapter.remove(index);
			}
			// Each call rebuilds the per-page maps for that index and moves _pageLoadPostion,
			// which ends at maxLabel - 1. Its page view is taken out again, since
			// notifyDataSetChanged below builds the pages the pager shows.
			mViewPager.removeView((View) mViewPager.getAdapter().instantiateItem(mViewPager, index));
		}
		
		mViewPager.getAdapter().notifyDataSetChanged();
		mViewPager.invalidate();
	}

	/**
	 * Appends the beans chosen in ContentTabActivity, held by TrinitySync, to the visible label
	 * and saves the label file.
	 */
	private void addItem() {
		LaunchActivity launch = new LaunchActivity();
		if (getCurrentItems() == null) {
			setCurrentItems(new ArrayList<ApplicationBean>());
		}

		// For the running-task label only user-added entries are kept before appending, so the
		// system running and history entries that loadDisplay adds on each build are not written
		// to the file.
		if (getCurrentLblKey() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK) {
			ArrayList<ApplicationBean> updateItems = new ArrayList<ApplicationBean>();

			int max = getCurrentItems().size();
			for (int i = 0; i < max; i++) {
				ApplicationBean bean = getCurrentItems().get(i);
				if (!bean.IsSystemRunApp && !bean.IsSystemAppHistory) {
					updateItems.add(updateItems.size(), bean);
				}
			}

			setCurrentItems(updateItems);
		}

		ArrayList<ApplicationBean> beans = getCurrentItems();
		boolean isLimitShortcut = false;
		boolean isLimitWidget = false;

		if (R.class.getPackage().getName()
				.equals("net.calretor.skyfishfree")) {
			for (ApplicationBean bean : beans) {
				if (bean.getType() == 11) {
					isLimitWidget = true;
				} else if (bean.getType() == 10) {
					isLimitShortcut = true;
				}

				if (isLimitShortcut && isLimitWidget) {
					break;
				}
			}

		}

		boolean addWidget = false;
		// Each selected bean has its image loaded when empty and saved under the label key before
		// it is appended; a failure on one bean is ignored and the loop moves on to the next.
		for (int i = 0; i < _sync.getSelectingData().size(); i++) {
			try {
				ApplicationBean insertBean = _sync.getSelectingData().get(i);

				if (insertBean.getType() == ApplicationBean.TYPE_WIDGET) {
					addWidget = true;
				}
				
				if (insertBean.isEmptyImage()) {
					insertBean.loadImage(launch);
				}

				if (insertBean.getImage() != null) {
					// adapter is the LabelAdapter made by the last loadDisplay call.
					adapter.saveImage(getCurrentLblKey(), insertBean);
				}

				beans.add(insertBean);
				
            } catch (Exception ex) {
            	
            }			
		}

		setCurrentItems(beans);
		// Saves the whole list to the visible label's file, reloads, then clears the selection so
		// a later result cannot add it again.
		getCurrentAdapter().save(getCurrentFileName(), getCurrentItems());
		currentReload();
		_sync.clearSelectingData();		
		_sync.restartSwipe();
		mLinearLayout.findViewById(R.id.llNoList).setVisibility(View.GONE);
		// Adding a widget closes the folder.
		if (addWidget) {
			finish();
		}
	}
	
	/**
	 * Made anew by each loadDisplay call; addItem saves icons through it.
	 */
	LabelAdapter adapter = null;

	/**
	 * Fills the page being built: header icon and title, label bean, item list and background
	 * colours. The bean comes from _labelsCache or LabelAdapter.getLabelBean; the items come from
	 * _itemsCache or, by label key, from the matching source. Only the unlabelled-apps list and
	 * ordinary labels go into _itemsCache, so the all-apps, running-task and clip-text lists are
	 * rebuilt each time a page is built.
	 */
	private void loadDisplay() {

		adapter = new LabelAdapter(this);

		ImageView imgIcon = (ImageView)mLinearLayout.findViewById(R.id.icon);
		// The icon comes from the bean stored by instantiateItem, before it is replaced by the
		// cached or loaded one.
		imgIcon.setImageDrawable(getViewPageLabelBean().getImage());

		if (_labelsCache.containsKey(getViewPageLblKey())) {
			setViewPageLabelBean(_labelsCache.get(getViewPageLblKey()));
		} else {
			setViewPageLabelBean(adapter.getLabelBean(getViewPageLblKey().intValue()));
			_labelsCache.put(getViewPageLblKey(), getViewPageLabelBean());
		}

		// A label key that LabelAdapter cannot resolve closes the folder.
		if (getViewPageLabelBean() == null) {
			finish();
		} else {
			if (mLinearLayout != null) {
				
				if (getViewPageLabelBean().getKeyNum() != LabelAdapter.NOT_LABEL_APP_LABEL_KEY
						&&  getViewPageLabelBean().getKeyNum() != LabelAdapter.ALL_APP_LABEL_KEY ) {
					mLinearLayout.findViewById(R.id.imgAddItem).setVisibility(View.VISIBLE);
				} else {
					mLinearLayout.findViewById(R.id.imgAddItem).setVisibility(View.INVISIBLE);
				}

				TextView lblTitle = (TextView)mLinearLayout.findViewById(R.id.txtTitleLabelName);
				lblTitle.setText(getViewPageLabelBean().getDisplayName());
				lblTitle.setTextColor(getViewPageLabelBean().getTextColor());
	
				
				if (_itemsCache
						.containsKey(getViewPageLblKey())) {
					setViewPageItems(_itemsCache.get(getViewPageLblKey()));
				} else {

					if (getViewPageLabelBean().getKeyNum() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY) {
						LabelAdapter adapter = new LabelAdapter(this, _sync);
						setViewPageItems(adapter.loadNotLabelApp());
						_itemsCache.put(getViewPageLblKey(), getViewPageItems());
					} else if (getViewPageLabelBean().getKeyNum() == LabelAdapter.ALL_APP_LABEL_KEY) {
						LabelAdapter adapter = new LabelAdapter(this, _sync);
						ArrayList<ApplicationBean> allApp =adapter.loadAllApp();
						setViewPageItems(allApp);
					} else if (getViewPageLabelBean().getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK) {
						final RunningTaskAdapter adapterRunning = new RunningTaskAdapter(
								LabelFolderActivity.this,
								_sync);
						
						// The running-task page starts from the saved user entries and appends
						// running tasks and task history, running tasks first by default. Example:
						// saved X, running R and history H give X, R, H, or X, H, R with the
						// preference off.
						ArrayList<ApplicationBean> beans = adapter.load(getViewPageFileName());
						
						if (beans == null) {
							beans = new ArrayList<ApplicationBean>();
						}

						if (_pref.getBoolean(
								getString(R.string.ids_pref_special_label_running_app_sort_run_to_history),true)) {
							ArrayList<ApplicationBean> tasks = new ArrayList<ApplicationBean>();
							tasks = adapterRunning.getRunningTasks(tasks);
							beans.addAll(tasks);
							tasks.clear();

							TaskHistoryArrayAdapter adapterHistory = new TaskHistoryArrayAdapter(
									this, _sync);
							tasks = adapterHistory.getAppHistory(tasks);
							beans.addAll(tasks);
							tasks.clear();
						} else {
							ArrayList<ApplicationBean> tasks = new ArrayList<ApplicationBean>();
							TaskHistoryArrayAdapter adapterHistory = new TaskHistoryArrayAdapter(
									this, _sync);
							tasks = adapterHistory.getAppHistory(tasks);
							beans.addAll(tasks);
							tasks.clear();

							tasks = adapterRunning.getRunningTasks(tasks);
							beans.addAll(tasks);
							tasks.clear();
						}

						setViewPageItems(beans);
						setMemory();
						
						// With the kill-all preference on (default) the bottom bar shows and the
						// panel root gets layout weight 1; the button closes all tasks, refreshes
						// the memory text and finishes.
						if (_pref.getBoolean(getString(R.string.ids_pref_special_label_running_app_dsp_all_task_close), true)) {
							LinearLayout.LayoutParams llpGv = (LinearLayout.LayoutParams) mLinearLayout.findViewById(R.id.llRoot).getLayoutParams();
							llpGv.weight = 1;

							
							mLinearLayout.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
							_btnAllDelete.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									adapterRunning.closeAllTask(view.getContext());
									setMemory();
									clearLabelOpenStatus();
									finish();
								}
							});

						}

					} else if (getViewPageLabelBean().getKeyNum() == LabelAdapter.SPECIAL_LABLE_CLIP_TEXT) {
						setViewPageItems(adapter.load(getViewPageFileName()));
					} else {

						setViewPageItems(adapter.load(getViewPageFileName()));
						_itemsCache.put(getViewPageLblKey(), getViewPageItems());
					}
				}

				// Ensures the page holds a list, so the adapter never receives null.
				if (getViewPageItems() == null) {
					setViewPageItems(new ArrayList<ApplicationBean>());
				}
	
				// Header, spacer, grid, empty panel and bottom bar all take the label's background
				// colour.
				ApplicationBean lblBean = getViewPageLabelBean(); 
				mLinearLayout.findViewById(R.id.rlHeader).setBackgroundColor(lblBean.getBgColor());
				mLinearLayout.findViewById(R.id.llSpacer).setBackgroundColor(lblBean.getBgColor());
				mLinearLayout.findViewById(R.id.gvLabelItem).setBackgroundColor(lblBean.getBgColor());
				mLinearLayout.findViewById(R.id.llNoList).setBackgroundColor(lblBean.getBgColor());
				mLinearLayout.findViewById(R.id.ll_bottom).setBackgroundColor(lblBean.getBgColor());
	
				
			}
		}
	}
	
	/**
	 * When the visible label is set to show its widgets automatically, collects the ID and key
	 * number of each widget item and opens WidgetViewActivity with both lists and the label key.
	 * It returns early when there are no widgets, which leaves _isFirstLoadWidget set; an item
	 * whose ID lookup throws is skipped.
	 */
	private void showWidget(int position) {
		
		ApplicationBean currentLblBean = getCurrentLabelBean();
		
		if(currentLblBean != null) {
			boolean isVisible = currentLblBean.isShowAutoWidget(getApplicationContext());
			if(isVisible && _items != null) {
				ArrayList<ApplicationBean> items = getCurrentItems();
				
				if(items != null){
					ArrayList<String> widgetIds = new ArrayList<String> ();
					ArrayList<Integer> beanIds = new ArrayList<Integer>();
					
					for(ApplicationBean applicationBean : items) {
						if(applicationBean.getType() == ApplicationBean.TYPE_WIDGET) {
							
							try
							{
								widgetIds.add(applicationBean.getID());
								beanIds.add(applicationBean.getKeyNum());
							} catch(Exception ex) {
								
							}
						}
					}
					
					if(widgetIds.size() == 0) {
						return;
					}
					Intent intent = new Intent(this, WidgetViewActivity.class);
					intent.putExtra(SystemConst.EXTRAS_WIDGET_ID_LIST, widgetIds);
					intent.putExtra(SystemConst.EXTRAS_LABEL_ID, getCurrentLblKey());
					intent.putExtra(SystemConst.EXTRAS_BEAN_ID_LIST, beanIds);
					startActivityForResult(intent, REQUEST_SHOW_WIDGET);
					_isFirstLoadWidget = false;
				}
			}
		}
	}

	/**
	 * Writes the free memory, as Double.toString prints it, into the kill-all button text; the
	 * button is found in mLinearLayout, so the page built last is updated.
	 */
	public void setMemory() {
		double freeMemory = Manager.getFreeMemoryDouble(this);
		_btnAllDelete = (Button)mLinearLayout.findViewById(R.id.btnKillAllTask);
		_btnAllDelete.setText(String.format(getString(R.string.kill_all_task_and_memory), Double.toString(freeMemory)));
	}

	/**
	 * Returns false only when there is no intent. Reads the label key, file name and display name
	 * extras, and the swipe edge when present; the pager does not exist yet, so key and file name
	 * are stored for page 0.
	 */
	private boolean loadExtra() {
		Intent intent = this.getIntent();
		boolean result = true;

		if (intent == null) {
			result = false;
		} else {
			_startBeanId = intent.getExtras().getInt(SystemConst.EXTRAS_SERIAL_LABEL_KEY_DATA);
			setViewPageLblKey(_startBeanId);
			setViewPageFileName(intent.getExtras().getString(SystemConst.EXTRAS_SERIAL_FILENAME_DATA));
			_dspName = intent.getExtras().getString(SystemConst.EXTRAS_SERIAL_DISPLAYNAME_DATA);
			if (intent.getExtras().containsKey(SystemConst.EXTRAS_SWIPE_ID)) {
				_swipeLocateId = intent.getExtras().getInt(SystemConst.EXTRAS_SWIPE_ID);
			}

			// TrinitySync is the Application object; it is given this activity as context before
			// the open-label check and registration, which both use it.
			_sync = (TrinitySync) this.getApplication();
			if (_sync == null) {
				_sync = new TrinitySync(this);
			}
			_sync._context = this;

			containOpenLabelStatus();

			saveCurrentLabel();
		}
			return result;
	}

	/**
	 * Empties both static caches so every label's bean and items are read again the next time a
	 * page is built; it can run before any instance exists, hence the null checks.
	 */
	public static void ClearChache() {
		if (_itemsCache != null) {
			_itemsCache.clear();
		}

		if (_labelsCache != null) {
			_labelsCache.clear();
		}
	}
	
	/**
	 * Keyed by label key, not page index, and shared by every instance of this activity.
	 */
	private static HashMap<Integer, ArrayList<ApplicationBean>> _itemsCache = null;
	private static HashMap<Integer,ApplicationBean> _labelsCache = null;

	/**
	 * When the launch intent carries exactly multiple-task, new-task, launched-from-history and
	 * no-animation, as when the folder is brought back from recent tasks, LaunchActivity is
	 * started as the main launcher entry and this folder finishes.
	 */
	@Override
	protected void onStart() {
		super.onStart();

		Intent intent = getIntent();
		if (intent != null
				&& intent.getFlags() != (Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION)
				&& intent.getFlags() == (Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY | Intent.FLAG_ACTIVITY_NO_ANIMATION)) {
			Intent self = new Intent(this, LaunchActivity.class);
			self.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			self.setAction(Intent.ACTION_MAIN);
			self.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(self);
			finish();
		}
	}

	/**
	 * Releases the reference to the last cropped bitmap.
	 */
	@Override
	protected void onDestroy() {

		clearLabelOpenStatus();
		if(bm!=null) {
			bm.isRecycled();
			bm=null;
		}
		super.onDestroy();
	}

	
	
	/**
	 * On back key down, looks up the label recorded as caller of the start label and reopens it
	 * without recording history again, so repeated backs walk up the chain; the event still goes
	 * on to default handling, which closes this folder. The lookup uses _startBeanId, not the
	 * visible page.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent e) {
			
		if(e.getKeyCode() == KeyEvent.KEYCODE_BACK && e.getAction()==KeyEvent.ACTION_DOWN){		

			clearLabelOpenStatus();
			
			ApplicationBean callMeLabel = _sync.getLabelHistory(_startBeanId);
			if( callMeLabel != null ){
				startLabelActivity(callMeLabel, false);
			}
		}
		
		return super.dispatchKeyEvent(e);
	}

	private void clearLabelOpenStatus() {
	}
	
	/**
	 * Asks TrinitySync whether this activity's label is already open; a failure counts as not
	 * open, and loadExtra ignores the result.
	 */
	private boolean containOpenLabelStatus() {
		boolean isContain = false;

		try {
			isContain = _sync.containOpenLabelKey(this);
		} catch (Exception ex) {
			Log.d(ex);
		}
		
		return isContain;
	}

	/**
	 * Registers this activity with TrinitySync as the open label; failures are only logged.
	 */
	private void saveCurrentLabel() {
		try {
			_sync.setOpenLabel(this);
		} catch (Exception ex) {
			Log.d(ex);
		}
	}

	/**
	 * Replaced by each createQuickActions call; popup listeners dismiss whichever instance is
	 * current.
	 */
	QuickAction _qa = null;

	/**
	 * Builds a new popup anchored on the pager: add (left out on the unlabelled-apps and all-apps
	 * pages), edit label, uninstaller, settings and the LaunchActivity entry, then one entry per
	 * stored label. A label entry's tap opens that label, recording the current one as its caller;
	 * a long press or option tap opens onLabelClick's manage menu.
	 */
	private void createQuickActions() {

		View imgIcon = mLinearLayout.findViewById(R.id.icon);
		// A missing icon is only logged; the popup is still built.
		if(imgIcon == null)
		{
			Log.d("quick action not started.");
		}
		_qa = new QuickAction(mViewPager);

		
		ActionItem qiAddItem = new ActionItem();
		qiAddItem.setTitle(getString(R.string.add));
		qiAddItem.setIcon(this.getResources().getDrawable(R.drawable.label_8_));
		qiAddItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_sync.clearLaunchers(_sync.getCurrentPage());
				Intent intent = new Intent(getBaseContext(), ContentTabActivity.class);
				// The selection is added through addItem.
				startActivityForResult(intent, REQUEST_CONTENT);
				_qa.dismiss();
			}
		});

		
		ActionItem qiUninstaller = new ActionItem();
		qiUninstaller.setTitle(getString(R.string.uninstaller));
		qiUninstaller.setIcon(this.getResources().getDrawable(
				R.drawable.dustbox));
		qiUninstaller.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), UninstallActivity.class);
				startActivity(intent);
				_qa.dismiss();
			}
		});


		ActionItem qiEditLabel = new ActionItem();
		qiEditLabel.setTitle(getString(R.string.title_label_edit));
		qiEditLabel.setIcon(this.getResources().getDrawable(
				R.drawable.label_4_));
		qiEditLabel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(getBaseContext(), LabelListActivity.class);
				intent.putExtra(SystemConst.EXTRAS_BOOL_START_SHORTCUT, false);
				intent.putExtra("LABEL_ID", getCurrentLblKey());
				startActivityForResult(intent, REQUEST_LABEL_LIST);
				_qa.dismiss();
			}
		});

		ActionItem qiPreference = new ActionItem();
		qiPreference.setTitle(getString(R.string.menu_setting));
		qiPreference.setIcon(this.getResources().getDrawable(
				R.drawable.pre_title_common));
		qiPreference.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(getBaseContext(), TrinityPreferenceActivity.class);
				startActivity(i);
				_qa.dismiss();

			}
		});

		ActionItem qiSkyfish = new ActionItem();
		qiSkyfish.setTitle(getString(R.string.start_skyfish));
		qiSkyfish.setIcon(this.getResources().getDrawable(R.drawable.skyfish));
		qiSkyfish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				_qa.dismiss();
				Intent intentSkyfish = new Intent(getBaseContext(),
						LaunchActivity.class);
				intentSkyfish.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				startActivity(intentSkyfish);
				finish();
			}
		});
		
		if (getCurrentLblKey() != LabelAdapter.NOT_LABEL_APP_LABEL_KEY 
			&& getCurrentLblKey() != LabelAdapter.ALL_APP_LABEL_KEY) {
			_qa.addActionItem(qiAddItem);
		}
		
		_qa.addActionItem(qiEditLabel);
		_qa.addActionItem(qiUninstaller);
		_qa.addActionItem(qiPreference);
		_qa.addActionItem(qiSkyfish);

		// ベツラベル追加
		LabelAdapter adaptLabel = new LabelAdapter(getBaseContext(), _sync);
		ArrayList<ApplicationBean> quickLabels = adaptLabel.load();
		
		for (final ApplicationBean bean : quickLabels) {
			final ActionItem qiLabel = new ActionItem();
			qiLabel.setTitle(bean.getDisplayName());
			qiLabel.setIcon(bean.getImage());
			qiLabel.bean = bean;
			qiLabel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					_qa.dismiss();
					startLabelActivity(qiLabel.bean);
				}
			});
			qiLabel.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					onLabelClick(v, bean);
					return false;
				}
			});
			qiLabel.setOnOptionClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onLabelClick(v,bean);
				}
			});
			
			_qa.addLabelItem(qiLabel);
		}

	}

	/**
	 * The first entry of select_qa_dialog is a format string filled with the visible label's name;
	 * whichever entry is chosen, the popup is dismissed and an uninstaller shortcut is added to
	 * the visible label.
	 */
	private boolean showContextUninstaller(View v) {

		CharSequence[] msgs = getResources().getStringArray(
				R.array.select_qa_dialog);
		String labelName = getCurrentLabelBean().getDisplayName();
		msgs[0] = String.format((String) msgs[0], labelName);

		Dialog.showSelectDialog(mContext,
				R.string.uninstaller, R.drawable.dustbox, msgs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_qa.dismiss();
						createUninstallerShortcut();
					}
				});

		return true;
	}

	/**
	 * Builds an application bean for this app's UninstallActivity, appends it to the visible
	 * page's adapter, saves its icon under the label key and the adapter's list to the adapter's
	 * own file, then reloads all pages.
	 */
	private void createUninstallerShortcut() {
		ApplicationBean bean = new ApplicationBean();
		bean.setType(ApplicationBean.TYPE_APPLICATION);
		bean.setClassName(UninstallActivity.class.getName());
		bean.setPkgName(this.getPackageName());
		bean.setImageResource(R.drawable.dustbox);
		bean.setDisplayName(getString(R.string.uninstaller));
		
		getCurrentAdapter().insert(bean, getCurrentAdapter().getCount());
		
		int labelKey = getCurrentLblKey();
		getCurrentAdapter().saveImage(labelKey, bean);

		
		getCurrentAdapter().save(getCurrentAdapter().getFileName(),
				getCurrentAdapter().getListData());
		currentReload();
	}

	/**
	 * Same flow as showContextUninstaller, ending in a settings shortcut.
	 */
	private boolean showContextPreference(View v) {

		CharSequence[] msgs = getResources().getStringArray(
				R.array.select_qa_dialog);
		String labelName = getCurrentLabelBean().getDisplayName();
		msgs[0] = String.format((String) msgs[0], labelName);

		Dialog.showSelectDialog(mContext,
				R.string.menu_setting, R.drawable.pre_title_common, msgs,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_qa.dismiss();
						createSettingShortcut();
					}
				});

		return true;
	}

	/**
	 * Same steps as createUninstallerShortcut, with TrinityPreferenceActivity as the target.
	 */
	private void createSettingShortcut() {
		ApplicationBean bean = new ApplicationBean();
		bean.setType(ApplicationBean.TYPE_APPLICATION);
		bean.setClassName(TrinityPreferenceActivity.class.getName());
		bean.setPkgName(this.getPackageName());
		bean.setImageResource(R.drawable.pre_title_common);
		bean.setDisplayName(getString(R.string.menu_setting));
		getCurrentAdapter().insert(bean, getCurrentAdapter().getCount());
		
		int labelKey = getCurrentLblKey();
		getCurrentAdapter().saveImage(labelKey, bean);

		getCurrentAdapter().save(getCurrentAdapter().getFileName(),
				getCurrentAdapter().getListData());
		currentReload();
	}
	
	/**
	 * Manage menu for a label listed in the popup: index 0 makes a home shortcut to it, 1 edits
	 * which swipe menu entries show it, 2 opens the label edit dialog. Returns false, which the
	 * long-click listener passes on.
	 */
	private boolean onLabelClick(View view, final ApplicationBean bean ) {
		AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(mContext);
		dlgBuilder.setTitle(bean.getDisplayName());
		dlgBuilder.setIcon(bean.getImage());

		dlgBuilder.setItems(R.array.context_label_manage_at_label,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_qa.dismiss();
						if(which ==0) { 
							PageAdapterItem pageItem = new PageAdapterItem(getCurrentAdapter(), getCurrentItems());
							pageItem.createShorcut(mContext, bean);
						}
						else if (which ==1) {
							final SwipeMenuAdapter _swipAdapter = _sync.getSwipeAdapter();
							_swipAdapter.loadJumper();
							// One flag per swipe_menu_list entry, preset from the label's current
							// positions; checkbox taps change the array in place, and OK saves it
							// through setLabel and restarts the swipe menu.
							final boolean[] selectValues = _swipAdapter.getSwipePositionMulti(
									bean.getKeyNum(),
									getResources().getStringArray(R.array.swipe_menu_list).length);
							
							Dialog.showCheckListDialog(mContext, R.string.swipe_select, 
									android.R.drawable.ic_dialog_info, 
									R.array.swipe_menu_list,
									selectValues,
									new DialogInterface.OnMultiChoiceClickListener() {
										public void onClick(DialogInterface dialog, int which, boolean isChecked) {
											selectValues[which] = isChecked;
										}
									}, 
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											_swipAdapter.setLabel(selectValues,bean);
											_sync.restartSwipe();
										}
									});
								
								
							
						}
						else if (which ==2) {
							// Kept in _labelEdit so crop and icon-pack results arriving in
							// onActivityResult reach this dialog.
							_labelEdit = new LabelListActivity();
							_labelEdit.showLabelEditDialog(bean, true, mContext, null,
									mContext, _sync);
						}
					}
				});
		dlgBuilder.show();
		return false;
	}


}
