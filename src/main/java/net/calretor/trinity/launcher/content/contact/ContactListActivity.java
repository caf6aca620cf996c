/*
 * Activity that lists contacts in the content_list layout and caches the loaded contact beans in a
 * TrinitySync. getContacts clears that cache and refills it through buildListBean, which picks the
 * legacy or ContactsContract accessor by SDK level. initializeAdapter wraps the beans in a
 * ContactAdapter and carries over any selection from the previous adapter.
 */
package net.calretor.trinity.launcher.content.contact;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class ContactListActivity extends ContentActivityBase {
    /**
     * Optional host activity; when set, the ContactsContract accessor queries through it instead
     * of through this instance.
     */
    private Activity _activity = null;
    
    public ContactListActivity(){
        super(R.layout.content_list);
    }
    
    public ContactListActivity(Activity activity){
        this();
        this._activity = activity;
    }
    
    public ArrayList<ApplicationBean> getContacts()
    {
        // Clearing the cache first forces buildListBean to query the provider again rather than
        // return the cached list.
        if(_sync == null)
            _sync = new TrinitySync(this);
        else
            _sync.setContacts(null);
        
        ArrayList<ApplicationBean> contacts = buildListBean(null);
        _sync.setContacts(contacts);

        return contacts;
    }
    
    @Override
    protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem){
        ArrayList<ApplicationBean> contactResult;
        // A null or empty cache triggers a query; an empty result is cached but still re-queried
        // on the next call.
        if(_sync.getContacts() != null && _sync.getContacts().size() > 0){
            contactResult = _sync.getContacts();
        }else{
            ContactAccessorBase contact;
            
            // Below SDK level 5 the old Contacts provider is used, always queried through this
            // instance.
            if(Integer.parseInt(Build.VERSION.SDK) < 5)
                contact = new ContactAccessor(this);
            else{
                if(this._activity == null)
                    contact = new ContactAccessorNewCome(this);
                else{
                    contact = new ContactAccessorNewCome(this._activity);
                }
            }

            contactResult = contact.getContact();
            _sync.setContacts(contactResult);
        }
        
        return contactResult;
    }
    
    @Override
    protected TrinityAdapterBase initializeAdapter(int pageIndex,ArrayList<ApplicationBean> beans){
        ArrayList<ApplicationBean> selecting = null;
        // Selected beans are copied out of the current adapter before it is replaced, so both the
        // new adapter and the activity can restore the same selection.
        if(_adapterManager.getCurrentAdapter() != null && _adapterManager.getCurrentAdapter().getSelectingBeans() != null){
            selecting = new ArrayList<ApplicationBean>();
            TrinityAdapterBase adapter = _adapterManager.getCurrentAdapter();
            for(ApplicationBean v : adapter.getSelectingBeans().values()){
                selecting.add(v);
            }
        }
        
        TrinityAdapterBase adapter = new ContactAdapter(this,R.layout.content_list_row,beans,_sync);
        
        if(selecting != null){
            adapter.setSelectingBeans(selecting);
            restoreSelecting(selecting);
        }
        
        return adapter;
    }
}
