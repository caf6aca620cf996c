/*
 * Keeps a map from page index to PageAdapterItem for the pages of a ViewFlipper, along with the
 * index of the page now shown. loadLayout runs first: it clears the map and, for the launcher
 * layout, creates one item per saved label and builds the label bar views, each tagged with its
 * bean. add then attaches an adapter and its list data to a page and keeps any label bean already
 * stored there. The getters look items up by index, by the current page, or by a label's key
 * number.
 */
package net.calretor.trinity.trinity.page;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.trinity.TrinityAdapterBase;

public class PageAdapterManager {
	// ViewFlipper に登録されているアダブタリスト
	private HashMap<Integer, PageAdapterItem> _adapters = null;
	// 現在表示されているViewFlipper index 番号
	private int _currentPage = 0;
	// context
	Activity _activity = null;

	LinearLayout _llLabelGroup = null;
			
	public PageAdapterManager(Activity activity) {
		_adapters = new HashMap<Integer, PageAdapterItem>();
        _activity = activity;
	}	

	/**
	 * ViewFlipper に登録されているアダブタを追加する処理
	 * 
	 * @param viewFlipperIndex
	 * @param adapter
	 */
	public void add(int viewFlipperIndex, TrinityAdapterBase adapter) {
		PageAdapterItem adapterInfo = null;
		// A page already in the map keeps its item, so its label bean and label views survive, and
		// that label bean is passed on to the new adapter. A new page starts without a label bean.
		if(_adapters.containsKey(viewFlipperIndex)) {
			adapterInfo = _adapters.get(viewFlipperIndex);
			
			adapterInfo.setAdapter(adapter);
			adapterInfo.setBeans(adapter.getListData());
			
			// update the label bean
        	adapter.setLabelBean(adapterInfo.getLabelBean());
		} else {
			// 新規追加
			adapterInfo = new PageAdapterItem(adapter, adapter.getListData());
		}
		_adapters.put(viewFlipperIndex, adapterInfo);
	}

	/**
	 * ViewFlipper に登録されている指定アダブタを取得する処理
	 * 
	 * @param viewFlipperIndex
	 * @return
	 */
	public TrinityAdapterBase getAdapter(int viewFlipperIndex) {
		// The bound check compares the index with the map's size, which matches the keys because
		// loadLayout inserts keys 0 to n-1; with three labels, index 2 is found and index 3 gives
		// null.
		if(_adapters != null && _adapters.size() > viewFlipperIndex)
			return _adapters.get(viewFlipperIndex).getAdapter();
		else
			return null;
	}
	/**
	 * ViewFlipper に登録されている指定アダブタを取得する処理
	 * 
	 * @param viewFlipperIndex
	 * @return
	 */
	public PageAdapterItem getPageAdapterItem(int viewFlipperIndex) {
		if(_adapters != null && _adapters.size() > viewFlipperIndex)
			return _adapters.get(viewFlipperIndex);
		else
			return null;
	}
	/**
	 * ApplicationBean のKey番号 に登録されている指定アダブタを取得する処理
	 * 
	 * @param applicationBean
	 * @return
	 */
	public PageAdapterItem getPageAdapterItem(ApplicationBean applicationBean) {
		// Compares key numbers and returns the first match. The scan ends with null as soon as it
		// reaches an item without a label bean, and also when nothing matches.
		if(_adapters != null) {
			PageAdapterItem item = null;
			Iterator<PageAdapterItem> it = _adapters.values().iterator();
			while(it.hasNext()) {
				item = it.next();
				if(	item.getLabelBean() == null)
					return null;
				if (item.getLabelBean().getKeyNum()==applicationBean.getKeyNum())
					return item;
			}
		} else {
			return null;
		}
		
		return null;
	}
	
	/**
	 * 現在 ViewFlipper に登録されているアダブタを取得する処理
	 * 
	 * @return
	 */
	public TrinityAdapterBase getCurrentAdapter() {
		return this.getAdapter(getCurrentPage());
	}
	/**
	 * 現在 ViewFlipper に登録されているアダブタを取得する処理
	 * 
	 * @return
	 */
	public PageAdapterItem getCurrentPageAdapterItem() {
		return this.getPageAdapterItem(getCurrentPage());
	}
	
	/**
	 * ViewFlipper に登録されている指定データを取得する処理
	 * 
	 * @param viewFlipperIndex
	 * @return
	 */
	public ArrayList<ApplicationBean> getAdapterSource(int viewFlipperIndex) {
		if(_adapters != null && _adapters.size() > viewFlipperIndex)
			return _adapters.get(viewFlipperIndex).getBeans();
		else
			return null;
	}

	/**
	 * 現在 ViewFlipper に登録されているデータを取得する処理
	 * 
	 * @return
	 */
	public ArrayList<ApplicationBean> getCurrentAdapterSource() {
		return this.getAdapterSource(getCurrentPage());
	}

	/**
	 * レイアウトに応じてラベルバーを読み込む処理
	 * 
	 * @param rootLay
	 * @param activity
	 */
	public void loadLayout(int rootLay, Activity activity) {
		// The map is cleared first, so when no labels are saved the method returns with an empty
		// map, and the label bar keeps its previous views.
		this._adapters.clear();
		if(rootLay == R.layout.launcher) {
			LabelAdapter lstAdapter = new LabelAdapter(_activity);
			ArrayList<ApplicationBean> beans = lstAdapter.load();
			if(beans == null || beans.size() < 1) return;
			
			LinearLayout llLabels = (LinearLayout) _activity.findViewById(R.id.llLabels);
			// One LayoutParams of quick-action icon size is shared by every label image, so all
			// images get the same square size.
			int laySize = Manager.getQuickActionIconSize(activity);
			ViewGroup.LayoutParams lay = new ViewGroup.LayoutParams(
					laySize,
					laySize);
			llLabels.setBackgroundResource(R.drawable.label_selector);
			
			Context context = this._activity;
			
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// Names are shown beside the images when this preference is "0" or has never been set.
			String showLabelName = pref.getString(
					_activity.getString(R.string.lst_label_bar_show_type),
					"0"); 
			
			int size = beans.size();
			for(int j=0; j < size; j++) {
				ApplicationBean bean = beans.get(j);
				// The key number as text is used as both package and class name; for example, key
				// 12 gives "12" for both.
				bean.setType(ApplicationBean.TYPE_LABEL);
				bean.setPkgName(Integer.toString(bean.getKeyNum()));
				bean.setClassName(Integer.toString(bean.getKeyNum()));
				
				PageAdapterItem item = new PageAdapterItem();
				item.setLabelBean(bean);
				// j is both the page key and, below, the bean's index, so a bean taken from a view
				// tag leads back to its page.
				_adapters.put(j, item);
				
				LinearLayout group = new LinearLayout(_activity);
				ViewGroup.LayoutParams param =  new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				group.setLayoutParams(param);
				group.setGravity(Gravity.CENTER_VERTICAL);
				group.setOrientation(LinearLayout.HORIZONTAL);
				group.setBackgroundResource(R.drawable.label_selector);
				
				// label bar image
				ImageView img = new ImageView(_activity);
				// The image and the text get the same id, derived from the key number; for
				// example, key 5 gives 7.
				img.setId(bean.getKeyNum()+2);
				img.setImageDrawable(bean.getImage());
				img.setAdjustViewBounds(true);
				img.setLayoutParams(lay);
				img.setPadding(3, 3, 3, 3);
				img.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
				
				bean.setIndex(j);
				img.setTag(bean);
				group.addView(img);
				if(showLabelName.equals("0")) {
					TextView txt = new TextView(_activity);
					txt.setId(bean.getKeyNum()+2);
					ViewGroup.LayoutParams txtLay = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, 
							ViewGroup.LayoutParams.WRAP_CONTENT);
					txt.setLayoutParams(txtLay);
					txt.setGravity(Gravity.CENTER_VERTICAL);
					txt.setText(bean.getDisplayName());
					txt.setLines(3);
					txt.setPadding(0, 0, 3, 0);
					txt.setMinLines(2);
					txt.setMaxWidth(Manager.getScaleSize(_activity, 50));
					txt.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
					txt.setTextColor(Color.WHITE);
					
					group.addView(txt);
				}
				// Old label views are removed only just before the first new group is added, which
				// happens only once beans were loaded.
				if(j==0)
					llLabels.removeAllViews();
				
				// The group and its image both carry the bean as their tag, for handlers that need
				// the label.
				group.setTag(bean);
				llLabels.addView(group);
		
				// The item keeps its views so callers can reach this label's views later through
				// the item.
				item.setImgView(img);
				item.setLayoutView(group);
			}
        } else {
			// Other layouts get one empty item at page 0, so getPageAdapterItem(0) finds an item,
			// though it has no adapter until add is called.
			_adapters.put(0, new PageAdapterItem());
		}
	}

	/**
	 * Shows a toast while a touch moves over the view; returning false leaves the event
	 * unconsumed, so the view's own handling still runs.
	 */
	public class onTouchImage implements View.OnTouchListener {
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_MOVE) {
				Dialog.showToast(v.getContext(), "画像on");
			}
			return false;
		}
	}
	
	
	/**
	 * Returns the live map, so changes made by the caller affect this manager.
	 */
	public HashMap<Integer, PageAdapterItem> getAdapters() {
		return _adapters;
	}

	public int getCurrentPage() {
		return _currentPage;
	}

	/**
	 * The value is not checked against the map; the current-page getters use it as given.
	 */
	public void setCurrentPage(int currentPage) {
		this._currentPage = currentPage;
	}
	
	
}
