/*
 * Shows music rows and fills each row's icon with the track's album art, loaded in background
 * tasks. getView binds the name and an album/artist line, then starts a task if the bean still has
 * no art. Each task calls getImage, which decodes the art at a reduced size, scales it to 68 by 68
 * and stores it on the bean. A random tag on the icon lets a task discard its result if the row
 * was rebound while it ran.
 */
package net.calretor.trinity.launcher.content.music;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class MusicAdapter extends ContentAdapterBase {
	public static int EMPTY_IMAGE =  R.drawable.label_31_ ;
	public ApplicationListActivity asyncResultActivity = null;
	/**
	 * One Options object is shared by every getImage call. Both the bounds pass and the decode
	 * pass write its fields.
	 */
	private static final BitmapFactory.Options sBitmapOptionsCache = new BitmapFactory.Options();

    public MusicAdapter(Context context) {
        super(context);
    }   
    
	public MusicAdapter(Context context, int rowResourceID,ArrayList<ApplicationBean> arrayList, TrinitySync trinitySync) {
		super(context, rowResourceID, arrayList, trinitySync);
	}

	public MusicAdapter(Context context,TrinitySync trinitySync) {
		super(context,trinitySync);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		View view = super.getView(position, convertView, parent);
		ApplicationBean bean = super.getItem(position);
		holder.appName.setText(bean.getDisplayName());
		TextView txtMusicInfo = (TextView)view.findViewById(R.id.txtMusicInfo);
		// The info line is album and artist joined by a slash, for example "AlbumX/ArtistY".
		txtMusicInfo.setText(bean.getMusic_album()+"/"+bean.getMusic_artist());
		if(bean.isEmptyImage()){
			// A new tag on each bind makes every earlier task aimed at this icon fail its tag
			// check, so only this bind's task can set the image.
			holder.appIcon.setTag(UUID.randomUUID().toString());
			if(holder.taskList == null) holder.taskList = new ArrayList<AsyncTask>();
			// at most 5 album art tasks per row; reuse a finished slot once full
			if(holder.taskList.size()<5){
				LoadAlbumArtTask task = new  LoadAlbumArtTask(holder.appIcon,bean,view);
				holder.taskList.add(task);				
				task.execute((Void[]) null);
			}else{
				for(int i=0;i<5;i++){
					if(holder.taskList.get(i)==null || holder.taskList.get(i).getStatus()!=AsyncTask.Status.RUNNING ){
						holder.taskList.set(i,new  LoadAlbumArtTask(holder.appIcon,bean,view));
						holder.taskList.get(i).execute((Void[]) null);
						break;
					}
				}
			}

		}
		return view;
	}

	public Drawable getImage(ApplicationBean bean) {
		// Album art is always returned at 68 by 68 pixels.
		int w=68;
		int h=68;
		ContentResolver res = _context.getContentResolver();
		Bitmap b = null;
		Uri artworkUri = Uri.parse("content://media/external/audio/albumart");
		// The album ID string is parsed as a long and appended to the album-art content URI.
		Uri uri = ContentUris.withAppendedId(artworkUri,Long.valueOf(bean.getMusic_albumID()));
        if (uri != null) {
            ParcelFileDescriptor fd = null;
            try {
                fd = res.openFileDescriptor(uri,"r");
                int sampleSize = 1;
                // The first decode reads only the image bounds, so the sample size can be chosen
                // without decoding the full picture.
                sBitmapOptionsCache.inJustDecodeBounds = true;
                BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                int nextWidth = sBitmapOptionsCache.outWidth >> 1;
                int nextHeight = sBitmapOptionsCache.outHeight >> 1;
                // The sample size doubles while both halved sides still exceed the target.
                // Example: for 500x500, the halves go 250, 125, 62. That is two doublings, so the
                // sample size is 4 and the decode gives about 125x125.
                while (nextWidth>w && nextHeight>h) {
                    sampleSize <<= 1;
                    nextWidth >>= 1;
                    nextHeight >>= 1;
                }
                sBitmapOptionsCache.inSampleSize = sampleSize;
                sBitmapOptionsCache.inJustDecodeBounds = false;
                b = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, sBitmapOptionsCache);
                if (b != null) {
                    // Any decode that is not exactly 68x68 is rescaled, and the larger bitmap is
                    // recycled.
                    if (sBitmapOptionsCache.outWidth != w || sBitmapOptionsCache.outHeight != h) {
                        Bitmap tmp = Bitmap.createScaledBitmap(b, w, h, true);
                        b.recycle();
                        b = tmp;
                    }
                }
            } catch (FileNotFoundException e) {
            } finally {
                try {
                	if(fd!=null) fd.close();
                } catch (IOException e) {
                }
            }
            // The bean is updated here on the worker thread, and again in onPostExecute if the tag
            // still matches.
            if(b!=null)bean.setImage(new BitmapDrawable(b));
        }
		return bean.getImage();
	}	
		
	protected class LoadAlbumArtTask extends AsyncTask<Void, Void, Drawable> {	
			public ImageView imgView = null;
			public ApplicationBean bean = null;
			public String id = null;
			public View rowView = null;
		
			public LoadAlbumArtTask(ImageView view, ApplicationBean beanImg, View resultView){
				imgView=view;
				// The tag is captured at construction, so the task must be built after getView
				// sets the new tag.
				id=imgView.getTag().toString();
				rowView=resultView;
				bean=beanImg;		
			}
		
			@Override
			protected void onPreExecute() {
				imgView.setImageResource(EMPTY_IMAGE);	
			}
		
			@Override
			protected Drawable doInBackground(Void... params) {
				return getImage(bean);
			}
		
			protected void onPostExecute(Drawable draw) {
				// The drawable is applied only while the icon still carries this task's tag. A
				// rebound row keeps its newer content.
				if (imgView.getTag().toString().equals(id)) {
					imgView.setImageDrawable(draw);
					bean.setImage(draw);
				}
			}				
	}
}
