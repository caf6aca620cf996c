/*
 * Adapter for contact rows that loads contact photos off the UI thread. getView builds the row
 * through the base adapter and, for beans flagged as having an empty image, tags the icon with a
 * fresh random id and starts a LoadContactImageTask. The task decodes a 68x68 photo through
 * getImage and applies it only if the icon still carries the same tag, so a recycled row does not
 * show another contact's photo. The provider URI comes from the SDK level stored by the
 * four-argument constructor.
 */
package net.calretor.trinity.launcher.content.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.Contacts;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.launcher.content.music.MusicAdapter;
import net.calretor.trinity.trinity.TrinitySync;

public class ContactAdapter extends ContentAdapterBase {
    /**
     * Placeholder drawable resource that both contact accessors use.
     */
    public static int EMPTY_IMAGE = R.drawable.aboutme;
    public ApplicationListActivity asyncResultActivity = null;
    /**
     * Set from Build.VERSION.SDK only in the four-argument constructor; the other constructors
     * leave it at 0, which makes getImage use the pre-level-5 Contacts URI.
     */
    int sdkVersion = 0;
    
    public ContactAdapter(Context context){
        super(context);
    }
    
    public ContactAdapter(Context context,TrinitySync sync) {
        super(context,sync);
    }

    public ContactAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> beans,TrinitySync sync){
        super(context,rowResourceID,beans,sync);
        this.sdkVersion = Integer.parseInt(Build.VERSION.SDK);
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent){        
        View view = super.getView(position,convertView,parent);
        ApplicationBean bean = super.getItem(position);
        
        if(bean.isEmptyImage()){
            // The new random tag marks which load currently owns this icon; an earlier task on a
            // recycled icon finds a different tag when it finishes and drops its result.
            holder.appIcon.setTag(UUID.randomUUID().toString());
            if(holder.taskList == null)holder.taskList = new ArrayList<>();
            // At most five tasks are kept per holder; once five exist, the first slot that is null
            // or not running is reused, and if all five are running no load starts for this row.
            if(holder.taskList.size() >= 5){
                for(int i = 0;i < 5;i++){
                    if(holder.taskList.get(i) == null || holder.taskList.get(i).getStatus() != AsyncTask.Status.RUNNING){
                        holder.taskList.set(i,new LoadContactImageTask(holder.appIcon,bean,view));
                        holder.taskList.get(i).execute((Void[]) null);
                        break;
                    }
                }
            }else{
                LoadContactImageTask task = new LoadContactImageTask(holder.appIcon,bean,view);
                holder.taskList.add(task);
                task.execute((Void[]) null);
            }
        }
        
        return view;
    }
    
    protected class LoadContactImageTask extends AsyncTask<Void,Void,Drawable>{
        public ImageView imgView = null;
        public ApplicationBean bean = null;
        public String id = null;
        public View rowView = null;
        
        public LoadContactImageTask(ImageView view,ApplicationBean beanImg,View resultView){
            this.imgView = view;
            // Snapshot of the tag set in getView, compared again in onPostExecute.
            this.id = this.imgView.getTag().toString();
            this.rowView = resultView;
            this.bean = beanImg;
        }
        
        @Override
        protected void onPreExecute() {
            // Shows MusicAdapter.EMPTY_IMAGE on the UI thread while the photo loads.
            this.imgView.setImageResource(MusicAdapter.EMPTY_IMAGE);
        }
        
        @Override
        protected Drawable doInBackground(Void... params) {
            // Runs on a worker thread; getImage may also store the decoded image on the bean from
            // here.
            return getImage(this.bean);
        }
        
        @Override
        protected void onPostExecute(Drawable draw){
            // The result is applied to the view and bean only if the icon has not been retagged
            // for another row in the meantime.
            if(this.imgView.getTag().toString().equals(this.id)){
                this.imgView.setImageDrawable(draw);
                this.bean.setImage(draw);
            }
        }
    }
    
    public Drawable getImage(ApplicationBean bean){
        Uri uriPhoto = null;
        // The bean's class name holds the contact id; it selects either the legacy People photo
        // directory or the ContactsContract photo directory.
        if(this.sdkVersion < 5){
            uriPhoto = Uri.withAppendedPath(ContentUris.withAppendedId(Contacts.People.CONTENT_URI, 
                    Integer.valueOf(bean.getClassName())), Contacts.Photos.CONTENT_DIRECTORY);
        }else{
            uriPhoto = Uri.withAppendedPath(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI,
                    Integer.valueOf(bean.getClassName())), ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        }
        
        int w = 68;
        int h = 68;
        
        Bitmap b = null;
        ContentResolver res = this._context.getContentResolver();
        if (uriPhoto != null) {
            ParcelFileDescriptor fd = null;
            // each task decodes with its own options
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            try {
                // A contact without a photo makes this throw FileNotFoundException, which is
                // ignored, so b stays null and the bean keeps its current image.
                fd = res.openFileDescriptor(uriPhoto, "r");
                int sampleSize = 1;

                // Get the image's dimension
                bitmapOptions.inJustDecodeBounds = true;
                // This first pass only fills outWidth and outHeight, without allocating pixels.
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, bitmapOptions);

                // Example: a 400x300 photo gives 200x150, both above 68, so sample 2 and 100x75;
                // still both above, so sample 4 and 50x37, and the loop stops. Decoding at 4
                // yields 100x75.
                int nextWidth = bitmapOptions.outWidth >> 1;
                int nextHeight = bitmapOptions.outHeight >> 1;
                while (nextWidth>w && nextHeight>h) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }

                bitmapOptions.inSampleSize = sampleSize;
                bitmapOptions.inJustDecodeBounds = false;
                b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, bitmapOptions);

                // outWidth and outHeight now hold the decoded size; anything not exactly 68x68 is
                // scaled to 68x68 without keeping its aspect ratio, and the larger bitmap is
                // recycled.
                if (b != null && (bitmapOptions.outWidth != w || bitmapOptions.outHeight != h)) {
                    Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                    b.recycle();
                    b = tmp;
                }
            } catch (FileNotFoundException e) {
            } finally {
                if (fd != null) {
                    try {
                        fd.close();
                    } catch (IOException e) {}
                }
            }
            if(b != null)bean.setImage(new BitmapDrawable(b));
        }
        
        // When no photo was decoded, this returns whatever image the bean already held.
        return bean.getImage();
    }
}
