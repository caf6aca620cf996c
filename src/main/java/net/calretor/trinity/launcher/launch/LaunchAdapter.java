/*
 * Supplies the rows of a launcher page. load picks a label's items from a fresh LabelAdapter, from
 * a saved file merged with running tasks and task history, from a saved file plus clipboard text,
 * or from the file alone. getView draws each row with the label's colours and fetches missing
 * icons on background tasks. The removal paths (clear, removeSelectRow, removeLauncher) take items
 * out of the adapter and the base store, delete their images and then persist the list once. State
 * shared with other screens lives in the TrinitySync object: it supplies the page mode and the
 * notice and alive lists, and it is told to clear or restart after removals.
 */
package net.calretor.trinity.launcher.launch;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collection;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListAdapter;
import net.calretor.trinity.launcher.content.cliptext.CliptextAdapter;
import net.calretor.trinity.launcher.label.LabelAdapter;
import net.calretor.trinity.launcher.runningTask.RunningTaskAdapter;
import net.calretor.trinity.launcher.taskHistory.TaskHistoryArrayAdapter;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class LaunchAdapter extends TrinityAdapterBase {

	public LaunchAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> data, TrinitySync sync) {
		super(context, rowResourceID, data, sync);
	}
	public LaunchAdapter(Context context, TrinitySync sync) {
		super(context, sync);
	}
	public LaunchAdapter(Context context) {
		super(context);
	}

	/**
	 * Removes every item of the page except the two system label rows (the notice launch and
	 * new-app labels), passing isSave false so the file is written only once at the end. It then
	 * tells the sync object to drop its launcher list for pageNo and its notice launchers.
	 */
	public void clear(int labelKey, int pageNo) {
		// The walk runs over a shallow clone because removeLauncher removes from the adapter while
		// the loop is still indexing; arraySize is taken from the clone, so removals never shorten
		// the walk.
		@SuppressWarnings("unchecked")
		ArrayList<ApplicationBean> listDataCopy = (ArrayList<ApplicationBean>) super.getListData().clone();
		int arraySize = listDataCopy.size();
		for (int index =0; index < arraySize; index++) {
			ApplicationBean bean = listDataCopy.get(index);
			// keep the system drawer entries
			if (bean.getType() == ApplicationBean.TYPE_LABEL && (bean.getKeyNum() == LabelAdapter.NOTICE_LAUNCH_KEY || bean.getKeyNum() == LabelAdapter.NEW_APP_LABEL_KEY)) {
				continue;
			}
			removeLauncher(labelKey, bean, false);
		}
		// Saved once after the loop, since each removal above skipped its own save.
		save(getFileName());
		_sync.clearLaunchers(pageNo);
		_sync.clearNoticeLaunchers();
	}

	/**
	 * Builds on the base row and then adjusts it. holder is the row holder filled by the base
	 * call. _labelBean must already be set through setLauncLabelBean, because its colour flag and
	 * key are read without a null check.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		ApplicationBean appInfo = getItem(position);
		
		// Page mode 0 hides the selection checkbox; any other mode shows it.
		if(_sync.getPageMode() == 0)
		{
			holder.cbSelect.setVisibility(View.GONE);
		}
		else
		{
			holder.cbSelect.setVisibility(View.VISIBLE);
		}
		
		holder.txtType.setText(appInfo.getTypeName(_context));
		
		// Text colour follows the label only when the label asks for list colouring; otherwise
		// both texts fall back to white.
		if(_labelBean.isWithListColor()) {
			holder.appName.setTextColor(_labelBean.getTextColor());
			holder.txtType.setTextColor(_labelBean.getTextColor());
		} else {
			holder.appName.setTextColor(Color.WHITE);
			holder.txtType.setTextColor(Color.WHITE);
		}
		// background
		try{
			// Only running apps that are not history entries get the running-item background;
			// history and ordinary items stay transparent.
			if(appInfo.IsSystemAppHistory) {
				holder.appName.setBackgroundColor(Color.TRANSPARENT);
			} else if(appInfo.IsSystemRunApp) {
				holder.appName.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.app_running_item));
			} else {
				holder.appName.setBackgroundColor(Color.TRANSPARENT);
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(_labelBean.getKeyNum() == LabelAdapter.ALL_APP_LABEL_KEY || _labelBean.getKeyNum() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY) {
			// load the icon in the background, at most 10 tasks per row holder
			// The tag names the row's current item, also one with its icon cached, and must be set
			// before a task is built: LoadAppIconTask copies it and compares it when the icon arrives.
			holder.appIcon.setTag(appInfo.getID());
			// Only items without a cached image start a task. onPostExecute stores the drawable
			// back on the bean, so later binds of the same item skip this block.
			if(appInfo.getImage() == null) {
				if(holder.taskList == null) {
					holder.taskList = new ArrayList<AsyncTask>();
				}
				// Each holder keeps up to ten tasks. The first ten binds append a task; after
				// that, the first slot whose task is null or not RUNNING (pending or finished) is
				// replaced. If all ten are still running, no task starts and the row keeps what it
				// already showed.
				if (holder.taskList.size() >= 10) {
					for(int count = 0; count < 10; count++) {
						if(holder.taskList.get(count) == null 
						|| holder.taskList.get(count).getStatus() != AsyncTask.Status.RUNNING) {
							holder.taskList.set(count, new LoadAppIconTask(holder.appIcon, appInfo, view));
							holder.taskList.get(count).execute((Void[]) null);
							return view;
						}
					}
				} else {
					LoadAppIconTask loadTask = new LoadAppIconTask(holder.appIcon, appInfo, view);
					holder.taskList.add(loadTask);
					loadTask.execute((Void[]) null);
				}
			}
		}
		
		return view;
	}

	/**
	 * Removes every selected bean from the page and saves once after the loop rather than per
	 * item. It then empties the selection and asks the sync object to restart swiping. An empty or
	 * missing selection does nothing, not even a save.
	 */
	public void removeSelectRow(int labelKey) {
		if (null == _selectingBeans || 0 == _selectingBeans.size()) {
			return;
		}
		else {
			Collection<ApplicationBean> keys = _selectingBeans.values();
			for (ApplicationBean selectBean : keys) {
				removeLauncher(labelKey, selectBean, false);
			}
			save(getFileName());
			_selectingBeans.clear();
			if (null != _sync) {
				_sync.restartSwipe();
			}
		}
	}
	
	/**
	 * Takes the bean out of the adapter and the base store, saving only when isSave is true. It
	 * then deletes the bean's stored image and hands its package name to CliptextAdapter through
	 * the static setExcludeWord. Any exception from those two steps is ignored, so an exception
	 * from the image delete also skips setting the exclude word.
	 */
	public void removeLauncher(int labelKey, ApplicationBean appBean, boolean isSave) {
		//adapter removeLauncer
		remove(appBean);

		//super.removeLauncher
		super.removeLauncher(appBean, isSave);
		try
		{
			
			super.deleteImage(labelKey, appBean);
			CliptextAdapter.setExcludeWord = appBean.getPkgName();

			
		}catch (Exception e) {}
	}
	
	/**
	 * Marks the bean as a launcher and resets its notify and alive flags. Each flag is set back to
	 * true only if a bean with the same ID (compared with equals) appears in the sync object's
	 * notice launchers or alive list; a null list leaves the flag false. For example, an item
	 * whose ID is in getAlives() but not in getNoticeLaunchers() ends with alive true and notify
	 * false.
	 */
	@Override
	protected ApplicationBean buildRelationBean(ApplicationBean appInfo ) {
		appInfo.setLauncher(true);
		//setNotice
		appInfo.setNotify(false);
		if (_sync.getNoticeLaunchers() != null) {
			for (int index = 0; index < _sync.getNoticeLaunchers()
					.size(); index++) {
				ApplicationBean noticeBean = _sync.getNoticeLaunchers().get(index);
				if (noticeBean.getID().equals(appInfo.getID())) {
					appInfo.setNotify(true);
					break;
				}
			}
		}
		//set alive
		appInfo.setAlive(false);
		if (_sync.getAlives() != null) {
			for (int index = 0; index < _sync.getAlives().size(); index++) {
				ApplicationBean aliveBean = _sync.getAlives().get(index);
				if (aliveBean.getID().equals(appInfo.getID())) {
					appInfo.setAlive(true);
					break;
				}
			}
		}
		
		return appInfo;
	}

	/**
	 * Label whose colour settings and key number drive getView; set through setLauncLabelBean.
	 */
	private ApplicationBean _labelBean = null;
	public void setLauncLabelBean(ApplicationBean bean)
	{
		_labelBean = bean;
	}
	/**
	 * Chooses where a label's items come from by its key number. The all-apps and unlabelled keys
	 * ask a fresh LabelAdapter. The running-task key reads the label's file and merges running
	 * tasks and task history into it. The clip-text key reads the file and lets CliptextAdapter
	 * add clipboard entries. Any other key only reads the file, so it returns null when the label
	 * has no file name.
	 */
	public ArrayList<ApplicationBean> load(ApplicationBean labelBean)
	{
		ArrayList<ApplicationBean> lstApp = null;
		//AppAll
		if(labelBean.getKeyNum() == LabelAdapter.ALL_APP_LABEL_KEY)
		{
			LabelAdapter adapter = new LabelAdapter(_context, _sync);
				lstApp = adapter.loadAllApp();
		}
		//Notlabel
		else if(labelBean.getKeyNum() == LabelAdapter.NOT_LABEL_APP_LABEL_KEY)
		{
			LabelAdapter adapter = new LabelAdapter(_context, _sync);
			lstApp = adapter.loadNotLabelApp();
		}
		//Task
		else if (labelBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_RUNNNING_TASK)
		{
			String filename = labelBean.getBeanFilename();

			if (filename != null) {
				lstApp = load(filename);
			}
			if (lstApp == null) {
				lstApp = new ArrayList<ApplicationBean>();
			}

			//RunningTask
			RunningTaskAdapter adapterRunning = new RunningTaskAdapter(_context, _sync);
			//load preference
			SharedPreferences _pref = PreferenceManager.getDefaultSharedPreferences(_context);
			// The preference, which defaults to true, sets the merge order: true merges running
			// tasks first and history second, false the reverse. Each adapter receives the list
			// built so far and returns the list to continue with.
			if(_pref.getBoolean(_context.getString(R.string.ids_pref_special_label_running_app_sort_run_to_history), true))
			{
				lstApp = adapterRunning.getRunningTasks(lstApp);
				//appHistory
				TaskHistoryArrayAdapter adapterHistory = new TaskHistoryArrayAdapter(_context, _sync);
				lstApp = adapterHistory.getAppHistory(lstApp);
			}
			else {
				//appHistory
				TaskHistoryArrayAdapter adapterHistory = new TaskHistoryArrayAdapter(_context, _sync);
				lstApp = adapterHistory.getAppHistory(lstApp);
				//RunningTask
				lstApp = adapterRunning.getRunningTasks(lstApp);
			}
		}
		//ClipText
		else if(labelBean.getKeyNum() == LabelAdapter.SPECIAL_LABLE_CLIP_TEXT)
		{
			String filename = labelBean.getBeanFilename();
			// Unlike the other branches, this one uses the file name without a null check.
			lstApp = load(filename);
			if (lstApp == null) {
				lstApp = new ArrayList<ApplicationBean>();
			}

			CliptextAdapter adapter = new CliptextAdapter(_context);
			adapter.addClipText(filename, labelBean.getKeyNum(), lstApp);
		}
		//default
		else
		{
			String filename = labelBean.getBeanFilename();
			if (filename != null) {
				lstApp = load(filename);
			}
		}
		return lstApp;
	}
	
	/**
	 * Fetches one item's icon off the UI thread from its own package's resources, and shows it
	 * only if the image view still belongs to the same item.
	 */
	protected class LoadAppIconTask extends AsyncTask<Void, Void, Drawable>
	{
		public ImageView imgView = null;
		public ApplicationBean bean = null;
		public String id = null;
		public View rowView = null;
		public LoadAppIconTask(ImageView view, ApplicationBean beanImg, View resultView) {
			imgView = view;
			// Copies the tag set in getView, so the tag must be non-null before the task is
			// constructed.
			id = imgView.getTag().toString();
			rowView = resultView;
			bean = beanImg;
		}
		/**
		 * Runs on the UI thread before the fetch. It turns on the activity's title progress
		 * spinner, which requires _context to be an Activity, and shows the empty placeholder so a
		 * reused row does not keep the previous item's icon.
		 */
		@Override
		protected void onPreExecute() {
			((Activity)_context).setProgressBarIndeterminateVisibility(true);

			imgView.setImageResource(ApplicationListAdapter.EMPTY_IMAGE);
		}
		/**
		 * Returns null when the package is not installed, when the bean has no icon resource (0),
		 * or when loading throws; onPostExecute then leaves the placeholder in place.
		 */
		@Override
		protected Drawable doInBackground(Void... params) {
			Drawable result = null;
			try
			{
				Context packageContext;
				try {
					packageContext = _context.createPackageContext(bean.getPkgName(), Context.CONTEXT_RESTRICTED);
				}catch (PackageManager.NameNotFoundException e) {
					return result;
				}

				//get ImageResource
				int iconRes = bean.getImageResource();
				if(iconRes != 0) {
					result = packageContext.getResources().getDrawable(iconRes);
				}
			}catch(Exception e) {}
			return result;
		}
		/**
		 * Turns the spinner off for every finished task. It applies the icon only when one was
		 * loaded and the view's tag still equals the ID captured at construction.
		 */
		@Override
		protected void onPostExecute(Drawable draw) {
			((Activity)_context).setProgressBarIndeterminateVisibility(false);
			// skip if the row was reused for another item
			if(draw != null && imgView.getTag().toString().equals(id)){
				imgView.setImageDrawable(draw);
				bean.setImage(draw);
			}
		}
	}

}
