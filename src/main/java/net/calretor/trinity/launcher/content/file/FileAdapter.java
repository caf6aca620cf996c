/*
 * Shows image and video rows in the file list and loads their thumbnails off the main thread.
 * getView lets the base adapter build the row, adds a type label, and starts a thumbnail task when
 * the bean still has no image of its own. Each row has two task slots on its holder. The icon's
 * tag is set to a new random value on every bind, and each task remembers that value. A task only
 * writes its thumbnail back if the tag is unchanged, so a reused row never shows a picture meant
 * for an earlier bean.
 */
package net.calretor.trinity.launcher.content.file;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.RejectedExecutionException;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class FileAdapter extends ContentAdapterBase {
	/**
	 * Placeholder resource shown while a thumbnail loads. Both task classes also read it in
	 * onPreExecute.
	 */
	public static int EMPTY_IMAGE = R.drawable.paper ;
	public ApplicationListActivity asyncResultActivity = null;
	LoadPhotoTask taskPhoto = null;
	LoadVideoTask taskVideo = null;
	
	public FileAdapter(Context context) {
		super(context);
	}	
	
	public FileAdapter(Context context, int rowResourceID,
			ArrayList<ApplicationBean> arrayList, TrinitySync trinitySync) {
		super(context, rowResourceID, arrayList, trinitySync);
	}

	public FileAdapter(Context context,TrinitySync trinitySync) {
		super(context,trinitySync);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		// The base class fills the shared holder fields that the rest of this method uses.
		View view = super.getView(position, convertView, parent);
		ApplicationBean bean = super.getItem(position);
		try{
			TextView txtType = (TextView)view.findViewById(R.id.txtType);
			txtType.setVisibility(View.VISIBLE);
			txtType.setText(bean.getTypeName(view.getContext()));

            // type 3 = photo, type 8 = video (video thumbnails need SDK 5+)
            if(bean!=null && bean.isEmptyImage() && ((bean.getType() == ApplicationBean.TYPE_MOVIE && Integer.parseInt(Build.VERSION.SDK)>=5) || bean.getType() != ApplicationBean.TYPE_MOVIE )){
				// A new tag on every bind means any task still running for this view's earlier
				// bean will fail its tag check in onPostExecute and drop its result.
				holder.appIcon.setTag(UUID.randomUUID().toString());
				holder.appIcon.setImageResource(EMPTY_IMAGE);
				if(bean.getType() == ApplicationBean.TYPE_FILE){
					// Only two loads can be in flight per row. If the first slot is busy, the
					// second slot is used, but only if it is idle. If both are busy, nothing is
					// started and the row keeps the placeholder until a later bind.
					if(holder.task !=null && holder.task.getStatus()==AsyncTask.Status.RUNNING){
						if(holder.task2 == null || holder.task2.getStatus()!=AsyncTask.Status.RUNNING ){
							holder.task2 = new LoadPhotoTask(holder.appIcon,bean,view);
							holder.task2.execute((Void[]) null);
						}
					}else{
						holder.task = new LoadPhotoTask(holder.appIcon,bean,view);
						holder.task.execute((Void[]) null);
					}
				}else if(bean.getType() == ApplicationBean.TYPE_MOVIE){
					// Uses the same two-slot rule as the photo branch, with a video task in place
					// of a photo task.
					if(holder.task !=null && holder.task.getStatus()==AsyncTask.Status.RUNNING){
						if(holder.task2 == null || holder.task2.getStatus()!=AsyncTask.Status.RUNNING ){
							holder.task2 =new LoadVideoTask(holder.appIcon,bean,view);
							holder.task2.execute((Void[]) null);
						}
					}else{
						holder.task = new LoadVideoTask(holder.appIcon,bean,view);
						holder.task.execute((Void[]) null);
					}
				}				
			}
		}catch (RejectedExecutionException e) {
			//hilo saturado					
		}
		// If the task executor refuses a new task, the row is still returned with its placeholder
		// icon.
		return view;
	}

	public Drawable getImage(ApplicationBean bean) {
		return bean.getImage();
	}	
		
	/**
	 * Loads an image thumbnail in the background. Its stored tag is taken from the icon at
	 * construction, so it must be built after the new tag is set.
	 */
	protected class LoadPhotoTask extends AsyncTask<Void, Void, Drawable> {	
			public ImageView imgView = null;
			public ApplicationBean bean = null;
			public String id = null;
			public View rowView = null;
			private ContentResolver cr = null;
		
			public LoadPhotoTask(ImageView view, ApplicationBean beanImg, View resultView){
				imgView=view;
				id=imgView.getTag().toString();
				rowView=resultView;
				bean=beanImg;		
				cr = resultView.getContext().getContentResolver();
			}
		
			@Override
			protected void onPreExecute() {
				imgView.setImageResource(EMPTY_IMAGE);	
			}
		
			@Override
			protected Drawable doInBackground(Void... params) {
				// bean.getPage() holds the image's MediaStore _ID, which FileListActivity stores
				// there.
				Bitmap imgThum = ThumbnailUtil.getThumbnailBitmap(rowView.getContext().getContentResolver(),bean.getPage(), MediaStore.Video.Thumbnails.MICRO_KIND,null,MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI);
				return new BitmapDrawable(imgThum);
			}
		
			protected void onPostExecute(Drawable draw) {
				// The result is applied only when the icon still carries this task's tag.
				// Otherwise the view has been rebound and both the view and the bean are left
				// alone.
				if (imgView.getTag().toString().equals(id)) {
					imgView.setImageDrawable(draw);
					// Caching the drawable on the bean keeps the empty-image check from starting
					// another load, as long as the bean's empty flag reflects the stored image.
					bean.setImage(draw);
				}
			}	
	}
	
	protected class LoadVideoTask extends AsyncTask<Void, Void, Drawable> {	
		public ImageView imgView = null;
		public ApplicationBean bean = null;
		public String id = null;
		public View rowView = null;
		private ContentResolver cr = null;
	
		public LoadVideoTask(ImageView view, ApplicationBean beanImg, View resultView){
			imgView=view;
			id=imgView.getTag().toString();
			rowView=resultView;
			bean=beanImg;		
			cr = resultView.getContext().getContentResolver();
		}
	
		@Override
		protected void onPreExecute() {
			imgView.setImageResource(EMPTY_IMAGE);	
		}
	
		@Override
		protected Drawable doInBackground(Void... params) {
			// bean.getKeyNum() holds the video's MediaStore _ID, set in FileListActivity.getVideo.
			Bitmap imgThum = MediaStore.Video.Thumbnails.getThumbnail(cr,Long.valueOf(bean.getKeyNum()) ,  MediaStore.Video.Thumbnails.MICRO_KIND,null);
			return new BitmapDrawable(imgThum);
		}
	
		protected void onPostExecute(Drawable draw) {
			if (imgView.getTag().toString().equals(id)) {
				imgView.setImageDrawable(draw);
				bean.setImage(draw);
			}
		}	
	}
	
}
