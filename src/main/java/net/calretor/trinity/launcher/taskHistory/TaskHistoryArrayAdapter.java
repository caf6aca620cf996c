/*
 * Builds and displays the recent-task history. getAppHistory reads the count preference, asks for
 * one more recent task than that and resolves each task's base intent to an activity. It skips
 * unresolvable entries and any labelled with this app's name, and stops once the count is reached.
 * buildRelationBean then marks beans found on a launcher page or on the sync object's alive list.
 */
package net.calretor.trinity.launcher.taskHistory;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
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

public class TaskHistoryArrayAdapter extends TrinityAdapterBase
{

    public TaskHistoryArrayAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> beans, TrinitySync sync)
    {
    	super(context, rowResourceID, beans, sync);
    }
	
	public TaskHistoryArrayAdapter(Context context, TrinitySync sync)
	{
    	super(context, sync);
	}
	
    @Override
    protected ApplicationBean buildRelationBean(ApplicationBean bean)
    {
		// Each page list is scanned by ID; null lists are skipped, and flags are only set to true,
		// never cleared.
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
		
		// The alive lookup is skipped entirely when the sync object has no alive list.
		if (_sync.getAlives()!= null)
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
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Row rendering is left entirely to the base adapter.
		View view = super.getView(position, convertView, parent);
		ApplicationBean item = this.getItem(position);
		return view;

	}
	public ArrayList<ApplicationBean> getAppHistory()
	{
    	SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this._context);
		// Stored as a string and defaulting to 5; text that is not a number makes Integer.valueOf
		// throw.
		int cnt = Integer.valueOf(pref.getString(_context.getString(R.string.lst_disp_task_history),"5"));
	    // One extra task is requested so the list still holds cnt entries after this launcher is
	    // dropped. With 5, six are requested; at most five are returned.
	    List<ActivityManager.RecentTaskInfo> recentTasks = Manager.getRecentTaskInfo(this._context,cnt+1);
	    
		PackageManager pkgManager = _context.getPackageManager();
		ArrayList<ApplicationBean> sourceData = new ArrayList<ApplicationBean>();
		int size = recentTasks.size();
		ActivityManager.RecentTaskInfo recentTask;
		// The loop ends at whichever comes first, the end of the returned tasks or cnt collected
		// beans; a task whose base intent resolves to no activity is dropped.
		for (int i = 0; i < size && sourceData.size() < cnt; i++)
		{
			recentTask = recentTasks.get(i);
			ApplicationBean bean;

        	ActivityInfo activityInfo= recentTask.baseIntent.resolveActivityInfo(pkgManager, 0);
			
			// Skip this launcher itself
			if (activityInfo != null && !activityInfo.loadLabel(pkgManager).toString().equals(getContext().getString(R.string.app_name)))
			{
				bean = new ApplicationBean();
				bean.setClassName(activityInfo.name);
				bean.setDisplayName(activityInfo.loadLabel(pkgManager).toString());	
				bean.setPkgName(activityInfo.packageName);
				bean.setImage(activityInfo.loadIcon(pkgManager));
				// Marks the bean as coming from task history; the running-task list sets
				// IsSystemRunApp instead.
				bean.IsSystemAppHistory = true;
				sourceData.add(bean);
			}
		}
	
		return sourceData;

	}
	
	public ArrayList<ApplicationBean> getAppHistory(ArrayList<ApplicationBean> result) {
		// Appends the history to the caller's list, creating a new list when given null, and
		// returns it.
		if (result==null) {
			result=new ArrayList<ApplicationBean>();
		}
		ArrayList<ApplicationBean> source=getAppHistory();
		result.addAll(source);
		return result;
	}
}
