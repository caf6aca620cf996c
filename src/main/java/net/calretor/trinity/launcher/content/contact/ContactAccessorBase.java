/*
 * Keeps the activity that contact readers query through; the base getContact returns null, so each
 * reader overrides it.
 */
package net.calretor.trinity.launcher.content.contact;

import android.app.Activity;

import java.util.ArrayList;

import net.calretor.trinity.bean.ApplicationBean;

public class ContactAccessorBase {
    protected Activity _activity = null;
    
    public ContactAccessorBase(Activity activity){
        _activity = activity;
    }
    
    public ArrayList<ApplicationBean> getContact(){
        return null;
    }
}
