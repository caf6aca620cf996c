/*
 * Lists installed applications as selectable rows and loads each row's icon in the background.
 * getView marks rows whose package is no longer installed as unselectable, and shows a reload
 * toast once. For other rows without a cached image, it starts a LoadAppIconTask. Each task reads
 * the drawable from the bean's own package and writes it to the row only if the row's tag still
 * holds that bean's ID. The drawable is also stored on the bean so the same bean is not loaded
 * twice. save and load keep the list under one fixed file name.
 */
package net.calretor.trinity.launcher.appList;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.calretor.android.framework.system.Manager;
import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class ApplicationListAdapter extends ContentAdapterBase {
    /**
     * Placeholder drawable that each icon task shows before it loads; getView sets the same
     * resource directly.
     */
    public  static int EMPTY_IMAGE 						= R.drawable.label_31_;
    protected List<ApplicationBean> _lstAppBean 				= null;
    protected List<ApplicationBean> _lstCacheBean 				= null;
    protected LayoutInflater inflater 	= null;
    HashMap<String, ResolveInfo> infoesMap 				= null;
    /**
     * Set once the missing-package toast has been shown, so it appears at most once per adapter
     * instance, however many stale rows are drawn.
     */
    boolean  		_isShowReloadMsg 				= false;
    protected ArrayList<ApplicationBean> _lstSelectedApp   		= null;
    protected ArrayList<ApplicationBean> _lstSelectingApp  		= null;
    private boolean _isSaveChache = false;
    protected Date _createCacheDate = null;
    private int _loadCount = 0;

    public ApplicationListAdapter(Context context, int resource, ArrayList<ApplicationBean> lstBean, TrinitySync sync) {
    	super(context, resource, lstBean, sync);
    }

    public ApplicationListAdapter(Context context, TrinitySync sync) {
    	super(context, sync);
    }
	public ApplicationListAdapter(Context context) {
		super(context);
	}
	
	/**
	 * Writes the list under SystemConst.FILE_NAME_APP, the same name load reads back.
	 */
	public void save(ArrayList<ApplicationBean> lstBean){
		save(SystemConst.FILE_NAME_APP, lstBean);
	}
	
	public ArrayList<ApplicationBean> load(){
		ArrayList<ApplicationBean> lst = super.load(SystemConst.FILE_NAME_APP);
		// A null or empty result is replaced by a new empty list, so callers never get null from
		// here.
		if (lst == null || lst.size() <= 0)
			lst = new ArrayList<ApplicationBean>();
		return lst;
	}
	
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	View v = super.getView(position, convertView, parent);
	    	ApplicationBean bean = getItem(position);
	    	// The tag names the row's current bean, so icon tasks of its earlier beans drop their result.
	    	holder.appIcon.setTag(bean.getID());
	    	
	    	//データチェック
	    	if(!Manager.isInstalledPackage(_context, bean.getPkgName())){
	    		if(!_isShowReloadMsg){
	    			Dialog.showToast(_context, _context.getString(R.string.cacheReloadMsg), Toast.LENGTH_LONG, Gravity.BOTTOM);
	    			_isShowReloadMsg = true;
	    		}
	    		// A row whose package is no longer installed cannot be selected and gets no icon
	    		// task.
	    		this.holder.cbSelect.setEnabled(false);
	    		holder.appIcon.setImageResource(-1);
	    	}else{
			    this.holder.pkgName.setText(bean.getPkgName());
			    
				// An icon task starts only when the bean is flagged empty or has no drawable yet;
				// otherwise no task is started for this row.
				if((bean.isEmptyImage()) || (bean.getImage() == null)){
					holder.appIcon.setImageResource(R.drawable.label_31_);
					if(holder.taskList == null) holder.taskList = new ArrayList<AsyncTask>();
					// Each holder keeps at most ten tasks. Once ten exist, the first slot whose
					// task is null or not running gets the new task. For example, with slots 0 to
					// 2 running and slot 3 finished, slot 3 is reused. If all ten are running, no
					// task starts and the row keeps the placeholder.
					if(holder.taskList.size() >= 10){
						for (int i=0;i<10;i++){
							if((holder.taskList.get(i) != null))                         
								if(holder.taskList.get(i).getStatus() == AsyncTask.Status.RUNNING)
									continue;
							//キャッシュに無い場合new
							holder.taskList.set(i, new LoadAppIconTask(holder.appIcon, bean, v));
							holder.taskList.get(i).execute((Void[]) null);//image
							break;
						}
					}else{
						//キャッシュに無い場合new
						LoadAppIconTask task = new LoadAppIconTask(holder.appIcon, bean, v);
						holder.taskList.add(task);
						task.execute();//image
					}
									
				}
	    	}
	       return v;
	    }
	  
	    /**
	     * Loads one bean's icon from its package's resources off the UI thread. The result is
	     * applied only if the view still shows that bean.
	     */
	    protected class LoadAppIconTask extends AsyncTask<Void, Void, Drawable>{
	    	public LoadAppIconTask(ImageView view, ApplicationBean bean, View parentView){
	    		imgView = view;
				// The tag is read when the task is built, so getView must set it before
				// constructing the task.
				id = imgView.getTag().toString();
	    		rowView = parentView;
	    		this.bean = bean;
	    	}
	    	public ImageView imgView = null;
	    	public ApplicationBean bean = null;
	    	public String id = null;
	    	public View rowView = null;
	    	@Override
	    	protected void onPreExecute() {
	    		((Activity) _context).setProgressBarIndeterminateVisibility(true);
				imgView.setImageResource(EMPTY_IMAGE);
	    	}
	    	
			@Override
			protected Drawable doInBackground(Void... v) {
				Drawable draw = null;
				try {
					Context c = null;
					try {
						// A restricted context for the bean's package gives access to its
						// resources. If the package cannot be found, the task returns null.
						c =_context.createPackageContext(bean.getPkgName(),
			                        Context.CONTEXT_RESTRICTED);
			        } catch (PackageManager.NameNotFoundException e) {
			            return draw;
			        }
					final int resource = bean.getImageResource();
					// A resource ID of 0 is skipped and the result stays null. Any other exception
					// is swallowed and also yields null.
					if (resource != 0) {
			            draw = c.getResources().getDrawable(resource);
					}					
				} catch (Exception e) {
				}

				return draw;
			}

	        @Override
	        protected void onPostExecute(Drawable draw) {
	        	((Activity) _context).setProgressBarIndeterminateVisibility(false);
	        	// A null result leaves the placeholder in place. Storing the drawable on the bean
	        	// lets later getView calls skip loading it, unless the bean is flagged empty.
	        	if((draw != null) && (this.imgView.getTag().toString().equals(this.id))){
	        		this.imgView.setImageDrawable(draw);
	        		this.bean.setImage(draw);
	        	}
			}
	    }

		public int getMaxLoadCount() {
			// Returns the number of entries in infoesMap.
			return infoesMap.size();
		}
		
		public ArrayList<ApplicationBean> getSeletingData(){
			return _lstSelectingApp;
		}
		
	    /**
		 * 
	     * @param bean relationID 設定済みApplicationBean
		 * @return relationClassの指定が無いので、渡されたbeanを返す
		 */
		@Override
		protected ApplicationBean buildRelationBean(ApplicationBean bean) {
			return bean;
		}

	    
}
