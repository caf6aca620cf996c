/*
 * Renders the content-list rows for video entries on top of ContentAdapterBase, setting each row's
 * label from the bean's display name.
 */
package net.calretor.trinity.launcher.content.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.UUID;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class VideoAdapter extends ContentAdapterBase {
	public ApplicationListActivity asyncResultActivity = null;
	public static int EMPTY_IMAGE = R.drawable.label_31_;
	public VideoAdapter(Context context) {
		super(context);
	}

	public VideoAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> list, TrinitySync sync) {
		super(context, rowResourceID, list, sync);

	}

	public VideoAdapter(Context context, TrinitySync sync) {
		super(context, sync);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The base view is built first, and the name is set after it so that it goes on top of
		// that row.
		View row = super.getView(position, convertView, parent);
		ApplicationBean bean = super.getItem(position);
		holder.appName.setText(bean.getDisplayName());
		
		// A bean flagged as having an empty image gets a fresh random UUID tag on its icon view,
		// so its tag differs from any tag set earlier.
		if(bean.isEmptyImage()){
			holder.appIcon.setTag(UUID.randomUUID().toString());
		}
		return row;
	}
}
