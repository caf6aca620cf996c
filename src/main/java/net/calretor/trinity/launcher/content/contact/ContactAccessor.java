/*
 * Reads every person from the older Contacts provider through the activity's managed query and
 * turns each row into a contact-type ApplicationBean that carries the row id, name, phone number
 * and, when the provider returns one, a photo; ContactListActivity uses it below SDK level 5.
 */
package net.calretor.trinity.launcher.content.contact;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.Contacts;

import java.util.ArrayList;

import net.calretor.trinity.bean.ApplicationBean;

public class ContactAccessor extends ContactAccessorBase {
    
    public ContactAccessor(Activity activity){
        super(activity);
    }
    
    @Override
    public ArrayList<ApplicationBean> getContact(){
        Cursor cursole = _activity.managedQuery(Contacts.People.CONTENT_URI,null,null,null,null);
        ArrayList<ApplicationBean> result = new ArrayList();
        // A null cursor yields an empty list rather than null.
        if(cursole != null){
            while(cursole.moveToNext()){
                String personID = cursole.getString(cursole.getColumnIndexOrThrow(Contacts.People._ID));
                String dspName = cursole.getString(cursole.getColumnIndexOrThrow("display_name"));
                String tel = cursole.getString(cursole.getColumnIndexOrThrow(Contacts.PhonesColumns.NUMBER));
                
                // The id string is parsed with Integer.valueOf to build the person URI, so a
                // non-numeric id throws NumberFormatException.
                Uri uriPhoto = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, Integer.valueOf(personID));
                // EMPTY_IMAGE is passed as the placeholder resource id for people without a photo.
                Bitmap bitmap = Contacts.People.loadContactPhoto(_activity, uriPhoto, ContactAdapter.EMPTY_IMAGE, null);
                
                ApplicationBean bean = new ApplicationBean();
                bean.setDisplayName(dspName);
                // The class name holds the contact id, which ContactAdapter.getImage later parses
                // back to build the photo URI.
                bean.setClassName(personID);
                bean.setPkgName(dspName);
                bean.setTel(tel);
                bean.setType(ApplicationBean.TYPE_CONTACT);
                // Set regardless of whether a photo was found; ContactAdapter.getView checks this
                // flag before starting a background photo load.
                bean.setIsEmptyImage(true);
                if(bitmap != null){
                    bean.setImage(new BitmapDrawable(bitmap));
                }
                result.add(bean);
            }
        }
        return result;
    }
}
