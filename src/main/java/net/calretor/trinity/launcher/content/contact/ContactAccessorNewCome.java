/*
 * Reads contacts from the ContactsContract provider and builds one contact-type ApplicationBean
 * per contact, holding a phone number, e-mail, postal address and photo. For each contact row it
 * runs separate queries against the phone, e-mail and postal data tables, filtered by contact id,
 * then reads the photo stream. A contact without a photo gets the EMPTY_IMAGE drawable instead.
 */
package net.calretor.trinity.launcher.content.contact;

import android.app.Activity;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;
import java.util.ArrayList;

import net.calretor.trinity.bean.ApplicationBean;

public class ContactAccessorNewCome extends ContactAccessorBase {

    public ContactAccessorNewCome(Activity activity){
        super(activity);
    }
    
    /**
     * Builds the URI of a single contact by appending its numeric id, e.g. id 42 gives the
     * Contacts content URI followed by /42.
     */
    public Uri getContractUri(long conId){
        return ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, conId);
    }
    
    @Override
    public  ArrayList<ApplicationBean> getContact(){
        Cursor cursole = _activity.managedQuery(ContactsContract.Contacts.CONTENT_URI,null,null,null,null);
        ArrayList<ApplicationBean> result = new ArrayList();
        // Any exception in the scan, such as a missing column or a non-numeric id, ends it; beans
        // added before that point are still returned.
        try{
            if(cursole != null){
                while(cursole.moveToNext()){
                    String personID = cursole.getString(cursole.getColumnIndexOrThrow(Contacts._ID));
                    String dspName = cursole.getString(cursole.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
                    // HAS_PHONE_NUMBER is read as a string; the value "0" skips the phone query,
                    // so tel stays empty.
                    String hasTel = cursole.getString(cursole.getColumnIndexOrThrow(Contacts.HAS_PHONE_NUMBER));
                    
                    String tel = "";
                    if(!hasTel.equals("0")){
                        Cursor cp = this._activity.managedQuery(CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?", new String[]{personID}, null);
                        // With several numbers the loop keeps overwriting tel, so the last row
                        // returned wins; the e-mail and address loops below behave the same way.
                        while(cp.moveToNext()){
                            tel = cp.getString(cp.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                        }
                        cp.close();
                    }
                    
                    String email = "";
                    // E-mail and postal data are queried for every contact, with no flag checked
                    // first.
                    Cursor cm = this._activity.managedQuery(CommonDataKinds.Email.CONTENT_URI, null, "contact_id = ?", new String[]{personID}, null);
                    while(cm.moveToNext()){
                        email = cm.getString(cm.getColumnIndex(CommonDataKinds.Email.DATA));
                    }
                    cm.close();
                    
                    String address = "";
                    Cursor ca = this._activity.managedQuery(CommonDataKinds.StructuredPostal.CONTENT_URI, null, "contact_id = ?", new String[]{personID}, null);
                    while(ca.moveToNext()){
                        address = ca.getString(ca.getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                    }
                    ca.close();
                    
                    Uri uriPhoto = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Integer.valueOf(personID));
                    InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(this._activity.getContentResolver(), uriPhoto);
                    
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    
                    ApplicationBean bean = new ApplicationBean();
                    bean.setDisplayName(dspName);
                    bean.setClassName(personID);
                    bean.setPkgName(dspName);
                    bean.setTel(tel);
                    bean.setEmail(email);
                    bean.setAddress(address);
                    bean.setType(ApplicationBean.TYPE_CONTACT);
                    // A contact with no photo stream decodes to a null bitmap, which falls back to
                    // the EMPTY_IMAGE resource.
                    if(bitmap == null){
                        bean.setImage(_activity.getResources().getDrawable(ContactAdapter.EMPTY_IMAGE));
                    }else{
                        bean.setImage(new BitmapDrawable(bitmap));
                    }
                    
                    result.add(bean);
                }
            }
        }catch(Exception ex){}
        
        return result;
    }
}
