/*
 * Shows the stored clip texts as a list and routes add, edit, delete and delete-all requests to
 * CliptextAdapter. The rows come from the clip text list cached in _sync, which is loaded from the
 * clip text file when the cache is null or empty; crearCashe empties it so the next build reloads.
 * Add and edit open CliptextEditActivity for a result, and onActivityResult hands the returned
 * bean to the adapter, then refreshes and reselects the list. A rebuilt adapter inherits the
 * previous adapter's selection.
 */
package net.calretor.trinity.launcher.content.cliptext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.SystemConst;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class CliptextActivity extends ContentActivityBase {
	/**
	 * Assigned only in initializeAdapter; the click handlers and onActivityResult dereference it,
	 * so they rely on that having run first.
	 */
	CliptextAdapter _adapter = null;

	public CliptextActivity() {
		super(R.layout.cliptext_list);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit returns RESULT_CANCELED with no result intent, so data is read only on
		// RESULT_OK.
		if (resultCode != Activity.RESULT_OK)
			return;
		
		ApplicationBean bean = (ApplicationBean)data.getSerializableExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA);
		// The request codes are CliptextEditActivity's: 1 replaces the matching bean, 2 appends a
		// new one; any other code only refreshes.
		switch (requestCode) {
		case CliptextEditActivity.REQUEST_UPDATE:
			_adapter.editCliptext(bean);
			break;
		case CliptextEditActivity.REQUEST_INSERT:
			_adapter.addCliptext(bean);
			break;
		}
		_adapterManager.getCurrentAdapter().notifyDataSetChanged();
		reDrawList();
		_adapterManager.getCurrentAdapter().selectLast();
		ListView lstView = (ListView)findViewById(android.R.id.list);
		// The position asked for equals the row count, one past the last index; with three rows it
		// is 3.
		lstView.setSelection(_adapterManager.getCurrentAdapter().getCount());
	}
	
	@Override
	protected void bindListener() {
		super.bindListener();
		findViewById(R.id.btnAdd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {			
				// The free edition allows only one clip text
				if (_adapter.getCount() == 1 && R.class.getPackage().getName().equals("net.calretor.skyfishfree")) {
					Dialog.showLimitDialog(v.getContext(), R.string.limit_free_cliptext, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					return;
				}
				Intent intent = new Intent(v.getContext(), CliptextEditActivity.class);
				intent.setAction(CliptextEditActivity.ACTION_INSERT);
				// The new bean comes back through onActivityResult under REQUEST_INSERT.
				startActivityForResult(intent, CliptextEditActivity.REQUEST_INSERT);				
			}
		});
		findViewById(R.id.btnAllDelete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Dialog.showConfirm(v.getContext(), R.string.delete_all, android.R.drawable.ic_dialog_info, R.string.all_delete_dialog_msg, new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						_adapter.deleteAllCliptext();
					}
				});
			}
		});
	}

	@Override
	protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem) {
		ArrayList<ApplicationBean> result;
		// A non-empty cache is returned as is; otherwise a temporary adapter loads the file, a
		// null load becomes an empty list, and that list is stored in the cache so adapter methods
		// working on _sync.getCliptext() have a list.
		if (_sync.getCliptext() != null 
				&& _sync.getCliptext().size() > 0) {
			result = _sync.getCliptext();
		} else {
			CliptextAdapter adapter = new CliptextAdapter(this);
	        result = adapter.load(SystemConst.FILE_NAME_CLIP_TEXT);
	        if (result == null)
	        	result = new ArrayList<ApplicationBean>();
	        _sync.setCliptexts(result);
		}
		return result;
	}

	@Override
	protected void crearCashe() {
		// Clearing the cache makes the next buildListBean read the file again.
		_sync.setCliptexts(null);
	}

	@Override
	protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> beans) {
		// The selection is copied out of the current adapter before it is replaced, then set on
		// the new adapter and restored on screen.
		ArrayList<ApplicationBean> selecting = null;
		if (_adapterManager.getCurrentAdapter() != null 
				&& _adapterManager.getCurrentAdapter().getSelectingBeans() != null) {
			selecting = new ArrayList<ApplicationBean>();
			TrinityAdapterBase adapter = _adapterManager.getCurrentAdapter();
			for (ApplicationBean bean : adapter.getSelectingBeans().values()){
				selecting.add(bean);
			}
		}
		_adapter = new CliptextAdapter(this, R.layout.content_list_row, beans, _sync);
		if (selecting != null) {
			_adapter.setSelectingBeans(selecting);
			restoreSelecting(selecting);
		}
		return _adapter;
	}

	@Override
	protected CharSequence[] buildContextMessage(ApplicationBean bean) {
		String[] msgs = getResources().getStringArray(R.array.context_cliptext_msg);
		ArrayList<String> lstMsg = new ArrayList<String>(Arrays.asList(msgs));
		// The order of entries in context_cliptext_msg decides which action onContextClick runs
		// for each label.
		return lstMsg.toArray(new String[0]);
	}

	@Override
	protected void onContextClick(View view, Context context, int which, final ApplicationBean bean, CharSequence msg,
			CharSequence[] msgs) {

		// The chosen label is compared with every entry, and its index selects the action: 0
		// toggles the row's check, 1 runs the bean's action, 2 opens the editor with the bean, 3
		// deletes it; two entries with equal text would both fire.
		for (int i = 0; i < msgs.length; i++) {
			String resMsg = (String) msgs[i];
			if (resMsg.equals(msg)) {
				if (i == 0) {
					super.rowItemCheckedChange(view);
				} else if (i == 1) {
					super.startAction(bean);
				} else if (i == 2) {
					Intent intent = new Intent(this, CliptextEditActivity.class);
					intent.setAction(CliptextEditActivity.ACTION_UPDATE);
					intent.putExtra(SystemConst.EXTRAS_SERIAL_APP_BEAN_DATA, bean);
					startActivityForResult(intent, CliptextEditActivity.REQUEST_UPDATE);
				} else if (i == 3) {
					// Removes the bean from the cache, the file, its image, the rows and the
					// selection.
					_adapter.deleteCliptext(bean);
				}
			}
		}
	}

}
