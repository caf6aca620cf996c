/*
 * Shared activity logic for the content tabs. It builds an options menu with sort, reload, select
 * all and clear selection, applies the selection items to the current adapter from
 * _adapterManager, and redraws the list. It also builds the context-menu texts for a bean and
 * dispatches the chosen entry. restoreSelecting copies checked state onto the current list data.
 * Entries reaching onContextClick are matched by both text and position, so they must be the array
 * buildContextMessage produced.
 */
package net.calretor.trinity.launcher.content;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class ContentActivityBase extends TrinityActivityBase {
    /**
     * Menu item IDs; onCreateOptionsMenu adds items under them and onOptionsItemSelected switches
     * on them.
     */
    static final int MENU_ID_SELECT_CLEAR = 2;
    static final int MENU_ID_SELECT_ALL = 3;
    static final int MENU_ID_RELOAD = 4;
    protected final static int MENU_ID_SORT = 5;

	public ContentActivityBase(int layoutMainID) {
		super(layoutMainID);
	}
	
	@Override
	protected String getDefaultClickActionID() {
		return getString(R.string.lst_default_click_action_content);
	}
	/**
	 * Default action values paired with the action IDs read from string resources: 1 for click
	 * here, 0 for long click below.
	 */
	@Override
	protected int getDefaultClickActionValue() {
		return 1; 
	}

	@Override
	protected String getDefaultLongClickActionID() {
		return getString(R.string.lst_default_long_click_action_content);
	}

	@Override
	protected int getDefaultLongClickActionValue() {
		return 0;
	}

	@Override
	protected void onListClickAction(View view, TrinityAdapterBase adapter,
			ApplicationBean bean, int defaultActionID) {
	}
	
	@Override
	protected void bindListener() {
	}

	@Override
	protected void crearCashe() {
		// Drops the contacts held by _sync by setting them to null.
		_sync.setContacts(null);
	}


	@Override
	protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapter) {
		// At this level no list is built and no adapter is created; both methods return null.
		return null;
	}

	@Override
	protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> lst) {
		return null;
	}
    /* メニューの実装 */
    /** メニューの 作成 */
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Items appear in insertion order (sort, reload, select all, clear selection), all in
		// group 0 with order 0.
		menu.add(0, MENU_ID_SORT, 0, R.string.sort)
			.setIcon(android.R.drawable.ic_menu_sort_alphabetically); // 並べ替えボタン
		menu.add(0, MENU_ID_RELOAD, 0, R.string.reload)
			.setIcon(android.R.drawable.ic_menu_rotate); // 再読込みボタン
		menu.add(0, MENU_ID_SELECT_ALL, 0, R.string.select_all)
			.setIcon(android.R.drawable.ic_menu_set_as); // 全選択ボタン
		menu.add(0, MENU_ID_SELECT_CLEAR, 0, R.string.select_all_clear)
		.setIcon(android.R.drawable.ic_menu_revert); // 選択クリアボタン
		return true;
	}
    
    /** メニューの選択時の処理 */
    @SuppressWarnings("static-access")
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ID_SORT: // 並べ替え
        	super.showSortDialog(false, SORT_TYPE_CONTENT);
            break;
        case MENU_ID_RELOAD: // 再読み込み
        	// The list is reloaded only after the user confirms in the dialog.
        	Dialog.showConfirm(
            		this, 
            		R.string.menu_reload, 
            		android.R.drawable.ic_dialog_info, 
            		R.string.reload_msg,
            		new DialogInterface.OnClickListener() {
        	            @Override
        	            public void onClick(DialogInterface dialog, int which) {
                            reloadList();
        	            }
                });
            break;
        case MENU_ID_SELECT_CLEAR: // 選択クリア
        	// Both selection items change the current adapter's selection first. reDrawList then
        	// refreshes the rows so their checkboxes match.
        	this._adapterManager.getCurrentAdapter().clearSelectingBeans();
        	reDrawList();
            break;
        case MENU_ID_SELECT_ALL: // 全選択
        	this._adapterManager.getCurrentAdapter().selectAll();
        	reDrawList();
            break;
		}
		// Returns true for every item, including unknown IDs, so each selection counts as handled.
		return true;
    }
    
    /**
     * For each selected bean, finds the first bean in the current list with the same ID and marks
     * it checked. Unmatched beans keep their state, and selecting must not be null. For example,
     * selected IDs a and c over a list a, b, c check a and c and leave b as it was.
     */
    protected void restoreSelecting(ArrayList<ApplicationBean> selecting) {
    	ArrayList<ApplicationBean> listData = getCurrentListData();
    	if(listData == null) return;
    	int size = selecting.size();
    	for (int i = 0; i < size; i++) {
			ApplicationBean selectBean = selecting.get(i);
			int listSize = listData.size();
			for (int j = 0; j < listSize; j++) {
				ApplicationBean srcBean = listData.get(j);
				if(selectBean.getID().equals(srcBean.getID())){
					srcBean.setChecked(true);
					break;
				}
			}
    	}
    }
    
	@Override
	protected CharSequence[] buildContextMessage(ApplicationBean bean) {
		// Index 1 (start) of context_content_msg is labelled according to the bean type; other
		// types keep the resource text. The array needs at least three entries.
		String[] msgs = this.getResources().getStringArray(R.array.context_content_msg);
		ArrayList<String> lstMsg = new ArrayList<String>(Arrays.asList(msgs));
		// Only the first matching type replaces entry 1; the remaining checks are skipped.
		if(bean.getType() == ApplicationBean.TYPE_CONTACT)
		{
			lstMsg.set(1, this.getString(R.string.open_dialer));
		}else 
		if(bean.getType() == ApplicationBean.TYPE_FILE)
		{
			lstMsg.set(1, this.getString(R.string.open_image));
		}else 
		if(bean.getType() == ApplicationBean.TYPE_URL)
		{
			lstMsg.set(1, this.getString(R.string.open_url));
		}else
			if(bean.getType() == ApplicationBean.TYPE_SHORTCUT)
			{
				lstMsg.set(1, this.getString(R.string.open_shortcut));
			}else
				if(bean.getType() == ApplicationBean.TYPE_TEXT)
				{
					lstMsg.set(1, this.getString(R.string.open_cliptext));
				}else
					if(bean.getType() == ApplicationBean.TYPE_CONFIG)
					{
						lstMsg.set(1, this.getString(R.string.open_sysconfig));
					}
		return lstMsg.toArray(new String[0]);
	}

	@Override
	protected void onContextClick(View view, Context context, int which,
			ApplicationBean bean, CharSequence msg, CharSequence[] menues) {
		// Each entry whose text equals msg is handled by its index: 0 calls rowItemCheckedChange
		// on the row, 1 starts the bean's action, and other indices do nothing. The String cast
		// holds for arrays that buildContextMessage returns.
		for (int i = 0; i < menues.length; i++) {
			String resMsg = (String) menues[i];
			if(resMsg.equals(msg)) {
				if(i == 0) {
					super.rowItemCheckedChange(view);
				}else if(i == 1) {
	            	super.startAction(bean);
				}
			}
		}
	}
	
	
}
