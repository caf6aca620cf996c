/*
 * Builds and drives the edge swipe menus, and keeps the "jumper" list that maps each swipe
 * position to the bean it opens. start and reStart read preferences and create one SwipeMenu per
 * enabled edge, keyed by position index. stop and allSwipeClean tear those menus down and drop the
 * cached jumper list, so the next lookup reloads it from its file. openSwipeMenu reads the bean
 * for a position and launches it through openLabel. When the list file is missing or empty, a
 * default list is built from the first stored label. setLabel and removeLabel rewrite the stored
 * list by position.
 */
package net.calretor.trinity.trinity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.calretor.android.framework.Log;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.cliptext.CliptextAdapter;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.launch.LaunchActivity;
import net.calretor.trinity.launcher.runningTask.RunningTaskAdapter;
import net.calretor.trinity.launcher.taskHistory.TaskHistoryArrayAdapter;

public class SwipeMenuAdapter extends TrinityAdapterBase{

	static final int START_RESPONSE = 50;
	static final int OPEN_SWIPE_AREA_ADUST = 50;
	static final int TOCH_ADUST_PIXCEL = 20;

	/**
	 * Position indexes. Values 0-2 key the menus in _swipes and index the jumper list, and 3-5 are
	 * long-click positions that get their own marker text and image.
	 */
	public static int FILE_INDEX_BOTTOM=0;
	public static int FILE_INDEX_RIGHT=1;
	public static int FILE_INDEX_LEFT=2;
	public static int FILE_INDEX_BOTTOM_LONG_CLICK=3;
	public static int FILE_INDEX_RIGHT_LONG_CLICK=4;
	public static int FILE_INDEX_LEFT_LONG_CLICK=5;
	public static int FILE_INDEX_RIGHT_BOOTOM_SUB1=6;
	public static int FILE_INDEX_RIGHT_BOOTOM_SUB2=7;
	public static int FILE_INDEX_RIGHT_SUB1=8;
	public static int FILE_INDEX_RIGHT_SUB2=9;
	public static int FILE_INDEX_LEFT_SUB1=10;
	public static int FILE_INDEX_LEFT_SUB2=11;

	private WindowManager _windowManager; 

	boolean _isOpenSwipeMenu = false;

	boolean _isOpenTest = false;

	private int SWIPE_MENU_STATUS_WAIT = 0;
	private int SWIPE_MENU_STATUS_STANDBY = 1;
	private int SWIPE_MENU_STATUS_OPENED = 2;

	boolean _isDrag = false;

	/**
	 * Cached jumper list, where entry i is the bean opened from position i. Entries may be null,
	 * and null for the whole list means it is not loaded yet.
	 */
	ArrayList<ApplicationBean> _jumperData = null;

	WindowManager.LayoutParams _wmFinger = null;
	RelativeLayout _rootLayoutBottom = null;
	RelativeLayout _rootLayoutLeft = null;
	RelativeLayout _rootLayoutRight = null;
	RelativeLayout _rootLayoutSwipeMenu = null;

	LabelAdapter _adaptLabel = null;

	SharedPreferences _pref = null;

	/**
	 * Set by start and cleared by stop. reStart does nothing while this is false.
	 */
	public boolean isSwipeStart = false;

	/**
	 * Holds only the enabled edges, and is replaced on every createSwipeMenu call.
	 */
	public HashMap<Integer,SwipeMenu> _swipes = null;
	
	public boolean isOpen = false;
	
	public SwipeMenuAdapter(Context context) {
		super(context);
	}

	public SwipeMenuAdapter(Context context,TrinitySync sync) {
		super(context,sync);
	}

	@Override
	protected ApplicationBean buildRelationBean(ApplicationBean task) {
		return null;
	}

	public void start(){

		try{

			isSwipeStart = true;

			// Menus already shown are removed first so none is left over.
			allSwipeClean();
			createSwipeMenu();

		}catch(Exception ex){
			Log.d(ex.getMessage());
		}

	}

	/**
	 * The master switch and each edge switch default to true, so with no saved preferences all
	 * three menus are built. This is also where _pref is assigned, and openSwipeMenu and
	 * loadJumperData read it, so they rely on this having run first.
	 */
	private void createSwipeMenu(){
	    _swipes = new HashMap<Integer,SwipeMenu>();

		_pref = PreferenceManager.getDefaultSharedPreferences(_context);
		boolean isEnable = _pref.getBoolean(_context.getResources().getString(R.string.cb_swipe_enable), true);
		if(isEnable){
		    boolean isEnableBottom = _pref.getBoolean(_context.getResources().getString(R.string.cb_swipe_enable_bottom), true);
		    if(isEnableBottom){
		        SwipeMenu swipemenu = new SwipeMenu(_context,FILE_INDEX_BOTTOM,this);
		        swipemenu.loadLayout();

		        _swipes.put(FILE_INDEX_BOTTOM, swipemenu);
		    }

		    boolean isEnableRight = _pref.getBoolean(_context.getResources().getString(R.string.cb_swipe_enable_right), true);
		    if(isEnableRight){
		        SwipeMenu swipemenu = new SwipeMenu(_context,FILE_INDEX_RIGHT,this);
		        swipemenu.loadLayout();
		        _swipes.put(FILE_INDEX_RIGHT, swipemenu);
		    }

		    boolean isEnableLeft = _pref.getBoolean(_context.getResources().getString(R.string.cb_swipe_enable_left), true);
		    if(isEnableLeft){
		        SwipeMenu swipemenu = new SwipeMenu(_context,FILE_INDEX_LEFT,this);
		        swipemenu.loadLayout();
		        _swipes.put(FILE_INDEX_LEFT, swipemenu);
		    }
		}

	}

	/**
	 * Reloads the list from its file on every call, so saved edits are seen. An out-of-range or
	 * null entry opens nothing. With the direct-jump preference on, a label whose file holds
	 * exactly one non-label item launches that item instead; for example, a label holding one app
	 * opens the app itself.
	 */
	public void openSwipeMenu(int swipeID){
		isOpen = true;
		loadJumper();

		if(_jumperData!=null && _jumperData.size()>swipeID){
			ApplicationBean bean = _jumperData.get(swipeID);
			
			if(bean!=null){
				
				boolean direct = _pref.getBoolean(_context.getResources().getString(R.string.cb_swipe_direct_jump), false);
				
				if(direct){
					LabelAdapter lblAdapter = new LabelAdapter(_context);
					ArrayList<ApplicationBean> apps = lblAdapter.load(lblAdapter.getFileName(bean));
					if(apps!=null && apps.size()==1){
						ApplicationBean applabel = apps.get(0);
						if(applabel!=null && applabel.getType() != ApplicationBean.TYPE_LABEL)
						bean = applabel;				
					}
				}
				
				openLabel(swipeID,bean,null);
			}
		}
	}

	/**
	 * The intent comes from LaunchActivity.getStartActionIntent. Labels open as a new, separate
	 * task with no animation and carry the swipe id. Widgets carry the label key read from
	 * lblbean, which must then be non-null. Other types keep the intent as built. A failed launch
	 * is shown as a toast instead of being thrown.
	 */
	public void openLabel(int swipeID, ApplicationBean bean, ApplicationBean lblbean){

		LaunchActivity launch = new LaunchActivity();
		launch._sync = this._sync;
		Intent intent = launch.getStartActionIntent(bean); 

		if(bean.getType() == ApplicationBean.TYPE_LABEL){
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			intent.putExtra(SystemConst.EXTRAS_SWIPE_ID, swipeID);
		}else if(bean.getType() == ApplicationBean.TYPE_WIDGET){
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(SystemConst.EXTRAS_LABEL_ID, lblbean.getKeyNum());
		}

		try{
			_context.startActivity(intent);
			
		}catch(Exception ex){
			Dialog.showToast(_context, _context.getString(R.string.activity_not_found,ex.getMessage()));
		}

	}

	/**
	 * A missing or empty file is replaced by the default list.
	 */
	public void loadJumper(){
		_jumperData = load(SystemConst.FILE_NAME_JUMPER);
		if(_jumperData==null || _jumperData.size()==0){
			createJumperLabel();
		}
	}

	/**
	 * Picks the item source by label key. Two special keys build app lists. The running-task label
	 * appends running tasks and task history to its stored items, running first by default, or
	 * history first when the preference is off. The clip-text label hands its stored list to
	 * CliptextAdapter. Any other key just loads the label's file, which may give null.
	 */
	public ArrayList<ApplicationBean> loadJumperData(ApplicationBean labelBean){

		LabelAdapter lblAdapter = new LabelAdapter(_context);

		ArrayList<ApplicationBean> ret = null;

		if(labelBean.getKeyNum()==LabelAdapter.NOT_LABEL_APP_LABEL_KEY){
			ret = lblAdapter.loadNotLabelApp();
		}else if(labelBean.getKeyNum()==LabelAdapter.ALL_APP_LABEL_KEY){
			ret = lblAdapter.loadAllApp();
		}else if(labelBean.getKeyNum()==LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK){
			ret = lblAdapter.load(lblAdapter.getFileName(labelBean));
			if(ret==null){
				ret = new ArrayList<ApplicationBean>();
			}

			boolean fromRunning = _pref.getBoolean(_context.getString(R.string.ids_pref_special_label_running_app_sort_run_to_history), true);
			if(fromRunning){
				RunningTaskAdapter adapterRunning = new RunningTaskAdapter(_context,_sync);
				ArrayList<ApplicationBean> tasks = new ArrayList<ApplicationBean>();
		
				tasks = adapterRunning.getRunningTasks(tasks);
				ret.addAll(tasks);
	
				TaskHistoryArrayAdapter adapterHistory = new TaskHistoryArrayAdapter(_context,_sync);
				// addAll already copied the entries into ret, so clearing the shared list does not
				// change ret.
				tasks.clear();
				tasks = adapterHistory.getAppHistory(tasks);
				ret.addAll(tasks);

			}else{
				TaskHistoryArrayAdapter adapterHistory = new TaskHistoryArrayAdapter(_context,_sync);
				ArrayList<ApplicationBean> tasks = new ArrayList<ApplicationBean>();
				tasks = adapterHistory.getAppHistory(tasks);
				ret.addAll(tasks);

				RunningTaskAdapter adapterRunning = new RunningTaskAdapter(_context,_sync);
				tasks.clear();
				tasks = adapterRunning.getRunningTasks(tasks);
				ret.addAll(tasks);
			}

		}else if(labelBean.getKeyNum()==LabelAdapter.SPECIAL_LABLE_CLIP_TEXT){
			ret = lblAdapter.load(lblAdapter.getFileName(labelBean));
			CliptextAdapter adapter = new CliptextAdapter(_context);
			adapter.addClipText(lblAdapter.getFileName(labelBean), labelBean.getKeyNum(), ret);
		}else{
			ret = lblAdapter.load(lblAdapter.getFileName(labelBean));
		}

		return ret;

	}

	/**
	 * A position past the end of the list gives null instead of throwing.
	 */
	public ApplicationBean loadJumperLabelData(int swipeID){
		ApplicationBean retBean = null;
		try{
			if(_jumperData==null){
				loadJumper();
			}
			if(_jumperData!=null){
				retBean = _jumperData.get(swipeID);
			}
		}catch(IndexOutOfBoundsException ex){
			// no label assigned at this position
		}
		return retBean;
	}

	/**
	 * If no label file exists, an empty label is added and the file reloaded. The first label then
	 * fills positions 0-2 (bottom, right, left). The list is saved, and the label's image is saved
	 * too.
	 */
	private void createJumperLabel(){


		if(_adaptLabel==null){
			_adaptLabel = new LabelAdapter(_context,_sync);
		}

		ArrayList<ApplicationBean> beans = _adaptLabel.load(SystemConst.FILE_NAME_LABEL);

		if(beans==null){
			_adaptLabel.addEmptyLabel();
			beans = _adaptLabel.load(SystemConst.FILE_NAME_LABEL);
		}

		ApplicationBean bean = beans.get(0);

		_jumperData = new ArrayList<ApplicationBean>();
		_jumperData.add(bean);
		_jumperData.add(bean);
		_jumperData.add(bean);

		save(SystemConst.FILE_NAME_JUMPER,_jumperData);
		saveImage(bean.getKeyNum(), bean);

	}


	public void stop(){

		isSwipeStart = false;

		allSwipeClean();

	}

	/**
	 * Clearing _jumperData forces the next lookup to reload from the file.
	 */
	public void allSwipeClean(){

		if(_swipes!=null){
			for(SwipeMenu menu:_swipes.values()){
				menu.clean();
			}
		}

		_jumperData = null;

	}

	public void testAllDispTriggerLayout(){

		if(_swipes!=null){
			for(SwipeMenu menu:_swipes.values()){
				menu.testDispTriggerLayout();
			}
		}
	}

	/**
	 * Reads _swipes without a null check, so the menus must already have been built by start.
	 */
	public void testTriggerLayout(int swipeLocate){
		SwipeMenu menu = _swipes.get(swipeLocate);
		if(menu!=null){
			menu.testDispTriggerLayout();
		}
	}

	public void testTargetLayout(int swipeLocate){
		SwipeMenu menu = _swipes.get(swipeLocate);
		if(menu!=null){
			menu.testDispTargetLayout();
		}
	}

	public void allHideTriggerLayout(){

		if(_swipes!=null){
			for(SwipeMenu menu:_swipes.values()){
				menu.hideTriggerLayout();
			}
		}
	}

	/**
	 * Rebuilds the menus so that preference and list changes take effect, but only while started.
	 */
	public void reStart(){
		if(!isSwipeStart) return;
		allSwipeClean();
		createSwipeMenu();
	}

	public void loadSetting(){
		if(_swipes!=null){
			for(SwipeMenu menu:_swipes.values()){
				menu.loadSetting();
			}
		}
	}

	/**
	 * Because of the break, only the first menu in HashMap iteration order shows the finger
	 * layout, and that order is unspecified.
	 */
	public void testFinggerLayout(){

		if(_swipes!=null){
			for(SwipeMenu menu:_swipes.values()){
				menu.testDispFingerLayout();
				break;
			}
		}
	}

	/**
	 * Where indexes[i] is true, position i gets swipeBean. Where it is false, position i is
	 * cleared only if it held a bean with the same key. For example, stored [A,B,C], swipeBean B
	 * and flags {true,false,false} give [B,null,C]. The list is then saved and the menus
	 * restarted.
	 */
	private void setSwipeLabelBean(boolean[] indexes,ApplicationBean swipeBean){

		boolean isSkyfish = R.class.getPackage().getName().equals("net.calretor.skyfishfree");

		ArrayList<ApplicationBean> beans = load("jumper.dat");

		if(beans==null){
			beans = new ArrayList<ApplicationBean>();
		}

		if(beans!=null){
			// keep at most 6 entries
			if(beans.size()>6){
				// index counts from 1, so every entry after the sixth is removed; for example, 8
				// entries become 6.
				int index = 1;
				Iterator<ApplicationBean> itr = beans.iterator();
				while(itr.hasNext()){
					itr.next();
					if(index>6){
						itr.remove();
					}
					index++;
				}
			}
		}
		
		int index=0;
		for(boolean selItem:indexes){
			// Pads with null so that position index exists before it is read or replaced.
			if(beans.size()<index+1){
				beans.add(null);
			}
			if(selItem){
				beans.remove(index);
				beans.add(index,swipeBean);

			}else{
				if(beans.get(index)!=null && beans.get(index).getKeyNum()==swipeBean.getKeyNum()){
					beans.remove(index);

					beans.add(index,null);
				}else if(beans.get(index)==null){
					if(beans.size() < 6){
					beans.set(index,null);
					}
				}

			}
			index++;
		}

		save("jumper.dat", beans);

		reStart();

	}

	/**
	 * Passes straight through to setSwipeLabelBean.
	 */
	public void setLabel(boolean[] indexes,ApplicationBean swipeBean){

		boolean isSkyfish = R.class.getPackage().getName().equals("net.calretor.skyfishfree");

			setSwipeLabelBean(indexes,swipeBean);
	}

	/**
	 * When the file is missing, or the R package name equals the fixed value, the list is reset to
	 * six copies of swipeBean. Otherwise only position swipeID is replaced. For example, with size
	 * 2 and swipeID 4, nulls fill positions 2 and 3, and the bean goes at 4.
	 */
	private void setLabelBean(int swipeID,ApplicationBean swipeBean){

		ArrayList<ApplicationBean> beans = load("jumper.dat");

		if(beans==null || R.class.getPackage().getName().equals("net.calretor.skyfishfree")){
			beans = new ArrayList<ApplicationBean>();
			beans.add(swipeBean);
			beans.add(swipeBean);
			beans.add(swipeBean);
			beans.add(swipeBean);
			beans.add(swipeBean);
			beans.add(swipeBean);
		}else{
			if(beans.size() <= swipeID){
				for(int index=beans.size();index<swipeID;index++){
					beans.add(null);
				}
				beans.add(swipeID,swipeBean);
			}else{
				beans.remove(swipeID);
				beans.add(swipeID,swipeBean);
			}
		}


		save("jumper.dat",beans);

	}

	/**
	 * Returns the first cached position holding the key, or -1. It never loads the list, so it
	 * also gives -1 before anything has been loaded.
	 */
	public int getSwipePosition(int keyNumber){
		int retIdx=-1;
		if(_jumperData!=null){
			int index=0;
			for(ApplicationBean bean:_jumperData){
				if(bean!=null && bean.getKeyNum()==keyNumber){
					retIdx = index;
					break;
				}
				index++;
			}

		}
		return retIdx;
	}

	/**
	 * Gives a fixed short marker for positions 0-5, with a leading "L" for the long-click ones,
	 * and an empty string for -1 or any other value.
	 */
	public String getSwipeLocateLabel(int swipeLocate){
		String m = "";
		if(swipeLocate!=-1){
			if(swipeLocate==FILE_INDEX_BOTTOM){
				m = "\u4e0b";
			}else if(swipeLocate==FILE_INDEX_RIGHT){
				m = "\u53f3";
			}else if(swipeLocate==FILE_INDEX_LEFT){
				m = "\u5de6";
			}else if(swipeLocate==FILE_INDEX_BOTTOM_LONG_CLICK){
				m = "L\u4e0b";
			}else if(swipeLocate==FILE_INDEX_RIGHT_LONG_CLICK){
				m = "L\u53f3";
			}else if(swipeLocate==FILE_INDEX_LEFT_LONG_CLICK){
				m = "L\u5de6";
			}
		}		
		return m;
	}
	
	/**
	 * Falls back to swipe_empty for -1 and unknown positions.
	 */
	public int getSwipeLocateImage(int swipeLocate){
		int img = R.drawable.swipe_empty;
		if(swipeLocate!=-1){
			if(swipeLocate==FILE_INDEX_BOTTOM){
				img = R.drawable.swipe_b;
			}else if(swipeLocate==FILE_INDEX_RIGHT){
				img = R.drawable.swipe_r;
			}else if(swipeLocate==FILE_INDEX_LEFT){
				img = R.drawable.swipe_l;
			}else if(swipeLocate==FILE_INDEX_BOTTOM_LONG_CLICK){
				img = R.drawable.swipe_b_l;
			}else if(swipeLocate==FILE_INDEX_RIGHT_LONG_CLICK){
				img = R.drawable.swipe_r_l;
			}else if(swipeLocate==FILE_INDEX_LEFT_LONG_CLICK){
				img = R.drawable.swipe_l_l;
			}
		}		
		return img;
	}

	/**
	 * Stores null at the position rather than removing the entry, so later positions keep their
	 * indexes. The cached list is not updated and the menus are not restarted.
	 */
	public void removeLabel(int swipeLocate){
		
		if(swipeLocate!=-1){
			ArrayList<ApplicationBean> beans = this.load(SystemConst.FILE_NAME_JUMPER);
			if(beans != null && beans.size() > swipeLocate){
				beans.remove(swipeLocate);
				beans.add(swipeLocate, null);
				this.save(SystemConst.FILE_NAME_JUMPER, beans);
			}
		}
		
	}
	

	/**
	 * Loads the list if it is not cached, then flags every position below max that holds the key.
	 * For example, [A,null,A] with key A and max 6 gives true,false,true,false,false,false.
	 */
	public boolean[] getSwipePositionMulti(int keyNumber,int max){
		
		if(_jumperData==null){
			loadJumper();
		}
			
		boolean[] retBools = new boolean[max];
		
		for(int index=0;index<max;index++){
			
			ApplicationBean bean = null;
			if(_jumperData.size()>index){
				bean = _jumperData.get(index);
			}
			if(bean!=null && bean.getKeyNum()==keyNumber){
				retBools[index]=true;
			}else{
				retBools[index]=false;
			}
		}
		
		return retBools;
	}


}
