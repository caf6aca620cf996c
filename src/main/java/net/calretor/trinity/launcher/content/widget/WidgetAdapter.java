/*
 * List adapter for widget beans that also keeps the sync object's widget list and the widget file
 * in step. Adding or deleting a widget updates the in-memory list, rewrites the file, and saves or
 * deletes the image keyed by the widget id. Rows show the display name and load a missing icon
 * from the saved images. The remaining methods read or replace widget entries directly in a named
 * file, apart from the in-memory list.
 */
package net.calretor.trinity.launcher.content.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class WidgetAdapter extends ContentAdapterBase {
	public ApplicationListActivity asyncResultActivity = null;
	public static int EMPTY_IMAGE = R.drawable.label_31_;
	public WidgetAdapter(Context context) {
		super(context);
	}

	public WidgetAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> list, TrinitySync sync) {
		super(context, rowResourceID, list, sync);

	}

	public WidgetAdapter(Context context, TrinitySync sync) {
		super(context, sync);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View row = super.getView(position, convertView, parent);
		ApplicationBean bean = super.getItem(position);
		holder.appName.setText(bean.getDisplayName());

		// The loaded drawable is stored on the bean, so later calls for the same bean skip the
		// load.
		if (bean.getImage() == null) {
			bean.setImage(getImage(bean));
			holder.appIcon.setImageDrawable(bean.getImage());
		}
		return row;
	}

	public  Drawable getImage(ApplicationBean bean) {
		
		// Images are keyed by the widget id held in the key number.
		return super.loadImage(bean.getKeyNum(),bean);
	}
	
	public void addWidget( ApplicationBean bean) {

		// The bean joins the shared list before that list is written, so the saved file includes
		// it.
		_sync.getWidget().add(bean);
		this.save(SystemConst.FILE_NAME_WIDGET, _sync.getWidget());
		this.saveImage(bean.getKeyNum(),bean);
	}
 
	public void deleteWidget( ApplicationBean bean) {

		_sync.getWidget().remove(bean);
		this.save(SystemConst.FILE_NAME_WIDGET, _sync.getWidget());
		this.deleteImage(bean.getKeyNum(),bean);
		// Removes the bean from this adapter's rows; the selection key is the type name, a colon,
		// then the id.
		this.remove(bean);
		if (_selectingBeans != null) _selectingBeans.remove(bean.getTypeName(getContext()) + ":" + bean.getID());
	}
	public void deleteAllWidget() {

		// Looping over a copy lets deleteWidget remove from the shared list without disturbing the
		// loop; size is read before any removal.
		ArrayList<ApplicationBean> removeList=(ArrayList<ApplicationBean>)_sync.getWidget().clone();
		int size=_sync.getWidget().size();
		for (int i=0;i<size;i++){
			ApplicationBean bean=removeList.get(i);
			this.deleteWidget( bean);	
		}
	}	
	/**
	 * Returns null when the file cannot be loaded; otherwise returns only the widget-type beans in
	 * file order, and an empty list means none matched.
	 */
	public ArrayList<ApplicationBean> getWidgetDatas(String beanFilename) {
		ArrayList<ApplicationBean> beans = load(beanFilename);
		ArrayList<ApplicationBean> widgtes = new ArrayList<ApplicationBean>();
		if (beans == null) {
			widgtes=null;
		} else {
			for (ApplicationBean bean : beans) {
				if (bean.getType() == ApplicationBean.TYPE_WIDGET) {
					widgtes.add(widgtes.size(), bean);
				}
			}
		}
		return widgtes;
	}
	/**
	 * Linear search for the first widget whose key number equals widgetId; returns null when the
	 * file is unreadable or nothing matches.
	 */
	public ApplicationBean getWidgetData(int widgetId,String beanFilename) {
		ArrayList<ApplicationBean> beans=getWidgetDatas(beanFilename);
		if(beans!=null)
			for (ApplicationBean bean :beans) {
				if(bean.getKeyNum()==widgetId&&bean.getType()==ApplicationBean.TYPE_WIDGET)
					return bean;
			}
		return null;
	}	
	
	/**
	 * Replaces the first matching widget entry at the same index and saves the file; when nothing
	 * matches or the file cannot be loaded, nothing is written.
	 */
	public void updateWidget(String beanFilename, ApplicationBean updateBean) {
		ArrayList<ApplicationBean> beans = load(beanFilename);
		if(beans!=null){
			int i=-1;
			boolean found=false;
			for (ApplicationBean bean :beans) {
				i++;
				if(bean.getKeyNum()==updateBean.getKeyNum()&&bean.getType()==ApplicationBean.TYPE_WIDGET){
					found=true;
					// i already holds the matching index, because break leaves the loop before the
					// next increment.
					break;
				}
			}
			if(found){
				beans.remove(i);
				beans.add(i, updateBean);
				this.save(beanFilename, beans);
			}	
		}
		else{
			return ;
		}
	}



}
