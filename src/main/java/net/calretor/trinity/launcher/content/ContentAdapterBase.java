/*
 * Keeps the content adapters' multi-selection in _selectingBeans, an insertion-ordered map keyed
 * by the bean's type name, a colon, and its ID. setSelectingBeans and selectAll replace the whole
 * map. The checkbox listener wired in setOnCheckedChanged adds or removes one key per toggle and
 * publishes the map to _sync under the hosting activity's class name. Beans already on the current
 * page are shown checked and locked, except in UninstallAdapter and AliveTaskAdapter. When R
 * belongs to the skyfishfree package, addLimitCount caps how many type 7 and 8 beans can be
 * selected.
 */
package net.calretor.trinity.launcher.content;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;

import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.launcher.runningTask.AliveTaskAdapter;
import net.calretor.trinity.launcher.uninstaller.UninstallAdapter;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class ContentAdapterBase extends TrinityAdapterBase {

	public ContentAdapterBase(Context context, int resource, ArrayList<ApplicationBean> lstBean, TrinitySync sync) {
		super(context, resource, lstBean, sync);
	}

	public ContentAdapterBase(Context context, TrinitySync sync) {
		super(context, sync);
	}

	public ContentAdapterBase(Context context) {
		super(context);
	}

	@Override
	protected ApplicationBean buildRelationBean(ApplicationBean bean) {
		return bean;
	}

	/**
	 * Selectingの値を設定する
	 *
	 * @param lstBean Bean
	 */
	@Override
	public void setSelectingBeans(ArrayList<ApplicationBean> lstBean) {
		if (lstBean != null) {
			_selectingBeans = new LinkedHashMap<String, ApplicationBean>();
			for (ApplicationBean applicationBean : lstBean) {
				String tmpID = applicationBean.getTypeName(getContext()) + ":" + applicationBean.getID();
				_selectingBeans.put(tmpID, applicationBean);
			}
		}
	}

	@Override
	public void selectAll() {
		// Replaces the selection with every row currently in the adapter but those the tab shows
		// locked (already on the current page; apps no longer installed), so
		// earlier selections not shown here are dropped. Unlike the checkbox listener, it does not
		// push the map to _sync.
		_selectingBeans = new LinkedHashMap<String, ApplicationBean>();
		HashSet<String> lockedIDs = new HashSet<String>();
		String clsName = getClass().getName();
		if(!clsName.equals(UninstallAdapter.class.getName()) &&
			!clsName.equals(AliveTaskAdapter.class.getName())){
			ArrayList<ApplicationBean> entryItems = _sync.getPageLaunchers(_sync.getCurrentPage());
			if (entryItems != null) {
				for (ApplicationBean entryBean : entryItems) {
					lockedIDs.add(entryBean.getID());
				}
			}
		}
		// Rows are visited by position; with no rows the map ends up empty.
		int size = getCount();
		for (int i = 0; i < size; i++) {
           	ApplicationBean bean = getItem(i);
			if (lockedIDs.contains(bean.getID()) || (this instanceof ApplicationListAdapter
					&& !Manager.isInstalledPackage(_context, bean.getPkgName()))) {
				continue;
			}
        	String key = bean.getTypeName(getContext()) + ":" + bean.getID();
			_selectingBeans.put(key, bean);
		}
		
	}

    /*
     * チェックボックスのリスナー　選択保存
     */
    @Override
    protected void setOnCheckedChanged(final CheckBox cbSelect, final ApplicationBean bean) {
		// Runs only for a visible checkbox. The old listener is removed before the state is reset,
		// so setChecked(false) on a reused view cannot fire it and drop another bean from the
		// selection.
		if(holder.cbSelect != null &&
				holder.cbSelect.getVisibility() == View.VISIBLE) {
			holder.cbSelect.setOnCheckedChangeListener(null);
			holder.cbSelect.setChecked(false);
			holder.cbSelect.setEnabled(true);// Contact詳細を選択した場合、選択ボタンが残る
		try{
			String clsName = getClass().getName();
			if(!clsName.equals(UninstallAdapter.class.getName()) &&
				!clsName.equals(AliveTaskAdapter.class.getName())){
				// A bean whose ID is among the current page's launchers is shown checked and
				// disabled. It gets no listener, because the method returns at that point.
				ArrayList<ApplicationBean> entryItems = _sync.getPageLaunchers(_sync.getCurrentPage());
				if (entryItems != null) {
					int size = entryItems.size();
					for (int index = 0; index < size; index++) {
						final ApplicationBean entryBean = entryItems.get(index);
						if(bean.getID().equals(entryBean.getID())){
							cbSelect.setEnabled(false);
							cbSelect.setChecked(true);
							return;
						}
					}
				}
			}
		}catch(Exception e){}
			holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

	            @Override
	            public void onCheckedChanged(CompoundButton enable_disable, boolean toggle) {
	            	// Checking a box must first pass addLimitCount. When the limit refuses it,
	            	// setChecked(false) re-enters this listener with toggle false, which removes
	            	// the key and publishes the map.
	            	if(toggle) {
	            		if(_selectingBeans == null){
	            			_selectingBeans = new LinkedHashMap<String, ApplicationBean>();
	            		}
	            		if(!addLimitCount(bean)) {
	            			cbSelect.setChecked(false);
	            			return;
	            		}
	            		_selectingBeans.put(bean.getTypeName(getContext()) + ":" + bean.getID(), bean);
	            	}else{
	            		_selectingBeans.remove(bean.getTypeName(getContext()) + ":" + bean.getID());
	            	}
	            	
	        		// The hosting activity's class name keys this tab's selection map inside
	        		// _sync.
	        		String key = getContext().getClass().getName();
	        		_sync.setContentSelecting(key, _selectingBeans);
	            	bean.setChecked(toggle);
	            	checkedChangedBase();
	                
	            }
	        });
		// Restores the check for a bean whose key is already in the map. The listener is attached
		// by now, so setChecked(true) runs it: addLimitCount is checked again and the same key is
		// put back.
		if(_selectingBeans != null){
			String key = bean.getTypeName(getContext()) + ":" + bean.getID();
			boolean ischeced = _selectingBeans.containsKey(key);
			if(ischeced) holder.cbSelect.setChecked(true);
		}
		}
     }

    /**
     * Hook run after every toggle; it does nothing here.
     */
    protected void checkedChangedBase(){}

	private boolean addLimitCount(ApplicationBean bean) {
		// The limit applies only when R belongs to "net.calretor.skyfishfree" and the bean is
		// type 7 or 8. Beans with the same keyNum are not counted. For example, with two type 7
		// beans already selected, adding any type 7 or 8 bean shows the dialog and is refused.
		if(!R.class.getPackage().getName().equals("net.calretor.skyfishfree")) return true;
		if(!(bean.getType() == 8) && !(bean.getType() == 7)) return true;
		
    	int size = _selectingBeans.size();
		int _musicCnt = 0;
		int _movieCnt = 0;
		Collection<ApplicationBean> lstBean = _selectingBeans.values();
		for (ApplicationBean checkedBean : lstBean) {
	    	if(checkedBean.getKeyNum() == bean.getKeyNum()) continue;
			if((bean.getType() != 8) && (bean.getType() != 7)) continue;
			if(checkedBean.getType() == 7) _musicCnt++;
			if(checkedBean.getType() == 8) _movieCnt++;
			// The check runs after each counted bean, so the dialog appears as soon as either
			// count reaches two.
			if(_musicCnt >= 2 || _movieCnt >= 2 ) {
				Dialog.showLimitDialog(_context, 
		        		R.string.limit_free_insert_musinc_msg, 
		        		new DialogInterface.OnClickListener() {
							
							// The button handler does nothing; the refusal is signalled by
							// returning false.
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				return false;
			}
		}
		return true;
	}
   
	
}
