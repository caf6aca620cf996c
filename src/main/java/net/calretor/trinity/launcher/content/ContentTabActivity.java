/*
 * Hosts the content-picking tabs for apps, contacts, files, URLs, music, shortcuts, clip text and
 * widgets, each running its own activity. Below them are OK, Cancel and Reload buttons. Selections
 * live in the TrinitySync application object, where each tab publishes a map of its chosen beans.
 * OK flattens all those maps into the shared selecting data and finishes with RESULT_OK.
 * bindListener clears the per-tab maps when the activity is created, so each opening starts with
 * no selections.
 */
package net.calretor.trinity.launcher.content;

import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import net.calretor.android.framework.view.dialog.Dialog;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.cliptext.CliptextActivity;
import net.calretor.trinity.launcher.content.contact.ContactListActivity;
import net.calretor.trinity.launcher.content.file.FileListActivity;
import net.calretor.trinity.launcher.content.music.MusicActivity;
import net.calretor.trinity.launcher.content.shortcut.ShortcutActivity;
import net.calretor.trinity.launcher.content.url.UrlListActivity;
import net.calretor.trinity.launcher.content.widget.WidgetActivity;
import net.calretor.trinity.trinity.TrinityActivityBase;
import net.calretor.trinity.trinity.TrinitySync;

public class ContentTabActivity extends TabActivity {
    /**
     * The application object, cast to TrinitySync, which holds the per-tab selections and the
     * merged selecting data read after OK.
     */
    public TrinitySync _sync = null;
	SharedPreferences _pref = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	     super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		_pref = PreferenceManager.getDefaultSharedPreferences(this);
		_sync = (TrinitySync)getApplication();
	     setContentView(R.layout.launcher_tab);
	     createTab();
	     bindListener();
	}

    /* メニューの実装 */
    /* (非 Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }
    
    private void bindListener() {
    	
    	_sync.clearContentSelecting();
    	
    	Button btnOk = (Button)findViewById(R.id.btnOK);
		btnOk.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The shared selecting data is emptied first, so afterwards it holds only what the
				// tabs hold now.
				_sync.clearSelectingData();
				HashMap<String, Map<String, ApplicationBean>> tabMap = _sync.getContentSelectings();
				// With no tab maps the activity finishes without setting a result, which Android
				// reports to the caller as RESULT_CANCELED.
				if(tabMap == null || tabMap.size() < 1) {
					ContentTabActivity.this.finish();
					return;
				}
				ArrayList<Map<String, ApplicationBean>> lstTabs = new ArrayList<Map<String, ApplicationBean>>();
				for (Map<String, ApplicationBean> selectContentDatas : tabMap.values()) lstTabs.add(selectContentDatas);
				// The maps come out of a HashMap, whose iteration order does not follow insertion,
				// and are then reversed. Within a tab, beans are added in that tab's map order.
				Collections.reverse(lstTabs);
				
				int size = lstTabs.size();
				for (int i = 0; i < size; i++) {
					Map<String, ApplicationBean> selectContentDatas = lstTabs.get(i);
					for (ApplicationBean selectData : selectContentDatas.values()) _sync.addSelectingData(selectData);
				}
				ContentTabActivity.this.setResult(RESULT_OK);
				ContentTabActivity.this.finish();

			}
	    });
		Button btnCancel = (Button)findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				ContentTabActivity.this.setResult(RESULT_CANCELED);
				ContentTabActivity.this.finish();

			}
	    });
		Button btnReload = (Button)findViewById(R.id.btnReload);
		btnReload.setOnClickListener(new View.OnClickListener(){
		
			@Override
			public void onClick(View v) {
				Dialog.showConfirm(
	            		ContentTabActivity.this, 
	            		R.string.reload, 
	            		android.R.drawable.ic_dialog_info, 
	            		R.string.reload_confirm,
	            		new DialogInterface.OnClickListener() {
	        	            @Override
	        	            public void onClick(DialogInterface dialog, int which) {
	        	            	// Reload acts on the tab currently shown, and its activity must
	        	            	// extend TrinityActivityBase. It runs only after the user
	        	            	// confirms.
	        	            	TrinityActivityBase ac = (TrinityActivityBase)getLocalActivityManager().getCurrentActivity();
	                            ac.reloadList();
	        	            }
	                });
			}
	    });
    }
    
    private void createTab() {
	     TabHost tabHost = getTabHost();
	     tabHost.setup();
	     int layout = R.layout.tab_item_v;

        // Tabs are added in display order. Only the first passes isFirst as true, so only its
        // separator is hidden.
        tabHost.addTab( createTabSpec(tabHost, 
         		R.drawable.ic_tab_apps, getString(R.string.appList),layout,true,
                ApplicationListActivity.class));

        tabHost.addTab(createTabSpec(tabHost, 
         		R.drawable.ic_tab_contact, getString(R.string.contactList),layout,false, 
                ContactListActivity.class));
	
        tabHost.addTab(createTabSpec(tabHost, 
         		R.drawable.ic_tab_photo, getString(R.string.fileList),layout,false, 
                FileListActivity.class));

	     tabHost.addTab(createTabSpec(tabHost, 
         		R.drawable.ic_tab_boolmark, getString(R.string.favUrlList),layout,false, 
                UrlListActivity.class));
	     
	     tabHost.addTab(createTabSpec(tabHost, 
         		R.drawable.ic_tab_music, getString(R.string.musicList),layout,false, 
                MusicActivity.class));
	     
	     tabHost.addTab(createTabSpec(tabHost, 
         		R.drawable.ic_tab_shortcut, getString(R.string.shortcutList),layout,false, 
                ShortcutActivity.class));
	     
	     tabHost.addTab(createTabSpec(tabHost, 
         		R.drawable.ic_tab_clip, getString(R.string.cliptextList),layout,false, 
                CliptextActivity.class));

	     tabHost.addTab(createTabSpec(tabHost, 
         		R.drawable.ic_tab_widget, getString(R.string.widget),layout,false,
         		WidgetActivity.class));
	     
	     // Opens on the application list tab at index 0.
	     tabHost.setCurrentTab(0);
	}

	/**
	 * Inflates the tab indicator from layoutID and fills in its icon and label. It attaches an
	 * intent that runs cls as the tab content, and uses the label as the tab's tag.
	 */
	private TabHost.TabSpec createTabSpec(TabHost tabHost, int tabIconId, 
    		String tabLabel, int layoutID, boolean isFirst, Class<?> cls) {
        View view = LayoutInflater.from(this).inflate(layoutID, null);
        // A background colour of 0 is fully transparent, which hides the separator on the first
        // tab.
        if(isFirst)view.findViewById(R.id.tab_item_separator).setBackgroundColor(0);
        ((ImageView)view.findViewById(R.id.tab_item_icon)).setImageResource(tabIconId);
        ((TextView)view.findViewById(R.id.tab_item_text)).setText(tabLabel);

        TabHost.TabSpec tabSpec = tabHost.newTabSpec(tabLabel);
        tabSpec.setIndicator(view);
        Intent intent = new Intent();
        intent.setClass(this, cls);
        tabSpec.setContent(intent);
        return tabSpec;
    }

}
