/*
 * Lists running apps as ApplicationBean rows and closes them. getRunningTasks builds the list from
 * the running-task list first, then tops it up from running processes. It keeps only packages
 * found in the sync object's resolve map and drops entries labelled with this app's own name. The
 * closeTask overloads remove a row from the adapter and kill the package, but skip packages on the
 * sync object's alive list unless forced. closeAllTask walks a task list, can spare the front task
 * and closes this app last, and buildRelationBean marks beans that appear on a launcher page or
 * the alive list.
 */
package net.calretor.trinity.launcher.runningTask;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.calretor.android.framework.system.Manager;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class RunningTaskAdapter extends TrinityAdapterBase
{
	public RunningTaskAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> beans, TrinitySync sync)
    {
    	super(context, rowResourceID, beans, sync);
    }
	
	public RunningTaskAdapter(Context context, TrinitySync sync)
	{
    	super(context, sync);
	}
	
	public RunningTaskAdapter(Context context)
	{
    	super(context);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// super.getView fills the shared holder for this row, so the holder must be read after
		// this call. The checkbox is re-enabled first because a recycled row view may still carry
		// the disabled state of an alive bean shown earlier; alive beans cannot be selected.
		View view = super.getView(position, convertView, parent);
		ApplicationBean bean = this.getItem(position);
		holder.cbSelect.setEnabled(true);
		if (bean.isAlive()) holder.cbSelect.setEnabled(false);
		return view;
	}
	
	public void closeTask(Context context)
	{
		if (_selectingBeans != null)
		{
			// Iterates over a copy of the selected values so the selection map can shrink inside
			// the loop without a concurrent-modification failure. Each bean is deselected whether
			// or not closeTask killed it, so an alive bean is skipped but still deselected.
			for (ApplicationBean closeBean : new ArrayList<ApplicationBean>(_selectingBeans.values()))
			{
				closeTask(context, closeBean);
				_selectingBeans.remove(closeBean.getID());
			}
		}
	}
	
	public ArrayList<ApplicationBean> getRunningTasks()
	{
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this._context);
		// The display count is stored as a string preference and defaults to 5; text that is not a
		// number makes Integer.valueOf throw.
		int maxCnt = Integer.valueOf(pref.getString(_context.getString(R.string.ids_pref_special_label_running_app_dsp_num),"5"));
		return getRunningTasks(maxCnt);
	}
	
	public ArrayList<ApplicationBean> getRunningTasks(int maxCnt)
	{
		int i=0;
		maxCnt = maxCnt +1; //Self Task分+1

		// Both system lists are fetched once here; the task list is capped at the raised maxCnt,
		// the process list is not.
		List<ActivityManager.RunningTaskInfo> runningTasks = Manager.getRunningTaskInfo(this.getContext(), maxCnt);
		List<ActivityManager.RunningAppProcessInfo> runningProcesss = Manager.getRunningProcessInfo(this.getContext());

		PackageManager pkgManager = getContext().getPackageManager();
		
		ArrayList<ApplicationBean> sourceData = new ArrayList<ApplicationBean>();
		ActivityManager.RunningTaskInfo runningTask;
		
		int size = runningTasks.size();
		for (i = 0; i < size; i++)
		{
			runningTask = runningTasks.get(i);
			// Tasks with no running or no activities are skipped, as are packages the sync object
			// has no resolve entry for.
			if (runningTask.numRunning == 0 || runningTask.numActivities == 0) continue;
			
			String key = runningTask.baseActivity.getPackageName();
			ResolveInfo resolve = _sync.getResolvesByKeyPkg().get(key);
			if (resolve == null) continue;
			ActivityInfo activityInfo = _sync.getResolvesByKeyPkg().get(key).activityInfo;
			
			// Skip this launcher itself
			if (activityInfo != null && !activityInfo.loadLabel(pkgManager).toString().equals(getContext().getString(R.string.app_name)))
			{
				ApplicationBean bean = new ApplicationBean();
				bean.setClassName(activityInfo.name);
				bean.setPkgName(activityInfo.packageName);
				bean.setImage(activityInfo.loadIcon(pkgManager));
				bean.setDisplayName(activityInfo.loadLabel(pkgManager).toString());
				//set system running app flag
				bean.IsSystemRunApp = true;
				sourceData.add(bean);
			}
		}
		
		/// Added Process Mode ////
		ArrayList<ApplicationBean> procData = new ArrayList<ApplicationBean>();
		int procSize = runningProcesss.size();
		// The process index doubles as a scan budget: only the first min(procSize, maxCnt)
		// processes are examined, skipped ones included, and the loop also stops once the list
		// holds the requested count. Example: 5 requested makes maxCnt 6; if tasks gave 3 beans,
		// processes are scanned while 3 + added < 5, so at most 2 are added.
		for (i = 0; i < ((procSize<maxCnt)?procSize:maxCnt) && ((sourceData.size() + procData.size())  < maxCnt-1); i++)
		{
			
			// The process name is used as a package name for both the duplicate check and the
			// resolve lookup, so a process named differently from its package is never listed.
			String key = runningProcesss.get(i).processName;
			
			// Skip processes already listed as running tasks
			boolean ignore = false;
			ApplicationBean tmpBean;
			for (int cnt=0; cnt<sourceData.size(); cnt++)
			{
				tmpBean = sourceData.get(cnt);
				if (tmpBean.getPkgName().equals(key))
				{
					ignore = true;
					break;
				}
			}
			if (ignore) continue;

			ResolveInfo resolve = _sync.getResolvesByKeyPkg().get(key);
			if (resolve == null) continue;
			ActivityInfo activityInfo = _sync.getResolvesByKeyPkg().get(key).activityInfo;

			// Skip this launcher itself
			if (activityInfo != null && !activityInfo.loadLabel(pkgManager).toString().equals(getContext().getString(R.string.app_name)))
			{
				ApplicationBean bean = new ApplicationBean();
				bean.setClassName(activityInfo.name);
				bean.setPkgName(activityInfo.packageName);
				bean.setImage(activityInfo.loadIcon(pkgManager));
				bean.setDisplayName(activityInfo.loadLabel(pkgManager).toString());
				//set system running app flag
				bean.IsSystemRunApp = true;
				if ((sourceData.size() + procData.size()) < maxCnt)
				{
					procData.add(bean);
				}
			}
		}
		sourceData.addAll(procData);
		//////////////////// End Running Process Mode
		
		return sourceData;
	}
	
	public void closeAllTask(Context context)
	{
		this.closeAllTask(context, true);
		
	}
	
	public void closeAllTask(Context context, boolean isSelfClose)
	{
		// Passing 20 means up to 21 tasks are requested.
		ArrayList<ApplicationBean> runningTask = this.getRunningTasks(20);
		this.closeAllTask(context, runningTask, isSelfClose);
	}
	
	public void closeAllTask(Context context, ArrayList<ApplicationBean> runningTask)
	{
		this.closeAllTask(context, runningTask, true);
		
	}
	
	public void closeAllTask(Context context, ArrayList<ApplicationBean> runningTask, boolean isSelfClose)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this._context);
		// Front-task protection is on unless the preference has been turned off.
		Boolean isNotCloseFrontTask = pref.getBoolean(context.getString(R.string.cb_close_not_front_task), true);
		
        String frontTaskPkgName = "";
    	// The most recent task is taken as the front task; if it cannot be resolved the name stays
    	// empty and no bean matches it.
    	List<ActivityManager.RecentTaskInfo> taskInfos = Manager.getRecentTaskInfo(context, 1);
		if (taskInfos != null && taskInfos.size() > 0){
			ActivityManager.RecentTaskInfo taskInfo = taskInfos.get(0);
			ActivityInfo activity = taskInfo.baseIntent.resolveActivityInfo(context.getPackageManager(), 0);
			if (activity != null)
			{
        		frontTaskPkgName = activity.packageName;
			}
        }
        int cnt = 0;
        
        ApplicationBean selfBean = null;
        
		for(ApplicationBean bean:runningTask)
		{
			cnt++;
			//CloseTaskの場合FrontTask意思外なか対象にする場合
			if (!isSelfClose && isNotCloseFrontTask && frontTaskPkgName.equals(bean.getPkgName()))
			{
				//進捗状況View
				_sync.appendTaskCloseLog(bean, "Task close skip(FrontTask)");
				continue;
			}
			// This app is found by display name and held back so it is killed only after all
			// others, and only when isSelfClose is set.
			if (bean.getDisplayName().equals(getContext().getString(R.string.app_name)))
			{
				// Self app is closed last
				selfBean = bean;
			}
			else
			{
				closeTask(context, bean);
			}
		}
		if (selfBean != null && isSelfClose)
		{
			closeTask(context, selfBean);
		}
	}
	public boolean closeTask(Context context, ApplicationBean bean)
	{
		return closeTask(context, bean, false);
	}
	
	public boolean closeTask(Context context, ApplicationBean bean, boolean isForceClose)
	{
		ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		
		//Alivesにx内を除外する
		boolean isFind = false;
		// Unless forced, a bean whose ID is on the alive list is logged and left running, and the
		// method returns false.
		if (!isForceClose)
		{
			int iAlive = 0;
			int size = _sync.getAlives().size();
			for(iAlive=0;iAlive<size;iAlive++)
			{
				if(_sync.getAlives().get(iAlive).getID().equals(bean.getID()))
				{
					isFind = true;

					_sync.appendTaskCloseLog(bean, "Task close skip(Exclude)");
					
					break;
				}
			}
		}
		if (!isFind)
		{
			// The first adapter row with the same ID is removed, so the list reflects the close
			// before the kill is issued.
			int size = this.getCount();
			for (int i=0;i < size;i++)
			{
				ApplicationBean rowBean = this.getItem(i);
				if (rowBean.getID().equals(bean.getID())){
					this.remove(rowBean);
					break;
				}
			}
			// Build.VERSION.SDK is a string and is parsed here; API 8 and above use
			// killBackgroundProcesses through the nested class, older versions fall back to
			// restartPackage.
			if (Integer.parseInt(Build.VERSION.SDK) >= 8)
			{
				killProcessFroyo kp = new killProcessFroyo();
				kp.killTask(actManager, bean.getPkgName());
			}
            else
            {
            	//2.1までkillBackgroundProcesses存在しない
            	actManager.restartPackage(bean.getPkgName());
            }
			
			//진행 상황VIew
			_sync.appendTaskCloseLog(bean, "Task closed");
		}
		
		// True means the package was killed, false that it was skipped as alive.
		return !isFind;
	}

	@Override
	protected ApplicationBean buildRelationBean(ApplicationBean bean)
	{
		// A match in any page list marks the bean as a launcher item; null page lists are skipped,
		// and flags are only set to true here, never cleared.
		for (ArrayList<ApplicationBean> launcher:_sync.getPageLaunchers().values())
		{
			if (launcher != null)
			{
				int size = launcher.size();
				for (int i=0; i < size;i++)
				{
					ApplicationBean launcherBean = launcher.get(i);
					if (launcherBean.getID().equals(bean.getID()))
					{
						bean.setLauncher(true);
						break;
					}
				}
			}
		}
		
		if (_sync.getAlives() != null)
		{
			int size = _sync.getAlives().size();
			for (int i=0; i < size;i++)
			{
				ApplicationBean aliveBean = _sync.getAlives().get(i);
				if (aliveBean.getID().equals(bean.getID()))
				{
					bean.setAlive(true);
					break;
				}
			}
		}
		
		
		return bean;
	}
	
	public ArrayList<ApplicationBean> getRunningTasks(ArrayList<ApplicationBean> result) {
		// Appends the preference-sized running list to the caller's list, creating a new list when
		// given null, and returns it.
		if (result==null) {
			result=new ArrayList<ApplicationBean>();
		}
		ArrayList<ApplicationBean> source=getRunningTasks();
		result.addAll(source);
		return result;
	}
	/**
	 * Keeps the API 8 call in its own class, so it is only resolved when that class is used, which
	 * closeTask does only on API 8 and above.
	 */
	class killProcessFroyo
	{
		protected void killTask(ActivityManager actManager, String pkgName)
		{
			actManager.killBackgroundProcesses(pkgName);
		}
	}

}
