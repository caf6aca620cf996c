/*
 * Shows recently used apps as a list screen built on TrinityActivityBase. buildListBean fetches
 * rows from TaskHistoryArrayAdapter.getAppHistory, and initializeAdapter wraps them for display.
 * The long-press menu comes from a string array whose fourth entry is swapped for an alive on/off
 * label. onContextClick maps the chosen text back to its position and forwards an action ID to
 * onListClickAction, which starts the app, opens the label list or toggles the alive state.
 */
package net.calretor.trinity.launcher.taskHistory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.label.LabelListActivity;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class TaskHistoryActivity extends TrinityActivityBase {
    public TaskHistoryActivity() {
        super(R.layout.task_history, false);
    }
      
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onResume() 
    {
    	loadList();
    	super.onResume();
    	String taskHistoryCount = _pref.getString(this.getString(R.string.lst_disp_task_history), "10");

        this.setTitle(getString(R.string.tab_taskhistory_title));
    }


    @Override
	protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem)
	{
    	// A separate adapter is created only to run the history query; the displayed adapter is
    	// built in initializeAdapter.
    	TaskHistoryArrayAdapter adapter = new TaskHistoryArrayAdapter(this, _sync);
		return adapter.getAppHistory();
	}
    
	@Override
	protected void bindListener()
	{
	}

	@Override
	protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> beans)
	{
        return new TaskHistoryArrayAdapter(this, R.layout.task_history_list_row, beans, _sync);
	}
	
    @Override
	protected void crearCashe() {
	}

	@Override
	protected CharSequence[] buildContextMessage(ApplicationBean bean)
	{
		//項目の追加
		String [] msgs = this.getResources().getStringArray(R.array.context_task_history_msg);
		ArrayList<String> lstMsg = new ArrayList<String>(Arrays.asList(msgs));
		if (bean.isAlive())
		{
			// The array must hold at least four entries; index 3 is replaced with the label that
			// matches the bean's current alive state.
			lstMsg.set(3,getString(R.string.context_alive_off));
		}
		else{
			lstMsg.set(3,getString(R.string.context_alive_on));
		}
		return lstMsg.toArray(new String[0]);
	}

	@Override
	protected void onContextClick(View view, Context context, int id, ApplicationBean bean, CharSequence msg, CharSequence[] msgList)
	{

		// The cast holds because buildContextMessage returns a String[]. Matching is by text:
		// position 0 starts the app, 1 sends action 10, 2 toggles alive, and any other position
		// does nothing.
		String [] resMsgs = (String[])msgList;
		for(int i=0;i < resMsgs.length;i++)
		{
			String resMsg = resMsgs[i];
			if (resMsg.equals(msg))
			{
				if (i==0)
				{
					onListClickAction(view, this._adapterManager.getCurrentAdapter(), bean, LIST_CLICK_ACTION_START_ACTION);
				}
				else if (i == 1)
				{
					onListClickAction(view, this._adapterManager.getCurrentAdapter(), bean, 10);
				}
				else if (i == 2)
				{
					onListClickAction(view, this._adapterManager.getCurrentAdapter(), bean, LIST_CLICK_ACTION_ALIVE_CHANGE);
				}
	        }
		}
	}
	

	@Override
	protected void onListClickAction(View view, TrinityAdapterBase adapter, ApplicationBean bean, int defaultActionID)
	{
		if (defaultActionID == LIST_CLICK_ACTION_START_ACTION)
		{
			TaskHistoryActivity.super.startAction(bean);
		}
		else if (defaultActionID == 10)
		{
			// The bean is both stored on the sync object and passed as a serialized extra to the
			// label list.
			_sync.setBean(bean);
			Intent intent = new Intent(this, LabelListActivity.class);
			intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA,bean);
			this.startActivity(intent);
        	
		}
		else if (defaultActionID == LIST_CLICK_ACTION_ALIVE_CHANGE)
		{
			// An alive bean is removed from the alive set and any other bean added, both through
			// the current adapter.
			if (bean.isAlive())
			{
				this._adapterManager.getCurrentAdapter().removeAlive(bean);
			}
			else
			{
				this._adapterManager.getCurrentAdapter().addAlive(bean);
			}
		}
		
	}

	@Override
	protected String getDefaultClickActionID()
	{
		return getString(R.string.lst_default_click_action_task_history);
	}

	@Override
	protected String getDefaultLongClickActionID()
	{
		return getString(R.string.lst_default_long_click_action_task_history);
	}

	@Override
	protected int getDefaultClickActionValue()
	{
		// Both default action values are 0.
		return 0;
	}

	@Override
	protected int getDefaultLongClickActionValue()
	{
		return 0;
	}

}
