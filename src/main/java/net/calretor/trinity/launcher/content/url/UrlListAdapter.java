/*
 * Row adapter for bookmark entries; its constructors only forward to ContentAdapterBase, and
 * EMPTY_IMAGE is the star drawable UrlListActivity assigns before any favicon is decoded. It
 * overrides only how a related bean is resolved.
 */
package net.calretor.trinity.launcher.content.url;

import android.content.Context;

import java.util.ArrayList;

import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.appList.ApplicationListActivity;
import net.calretor.trinity.launcher.content.ContentAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;

public class UrlListAdapter extends ContentAdapterBase {
    public static int              EMPTY_IMAGE = android.R.drawable.btn_star_big_on;
    public ApplicationListActivity asyncResultActivity = null;

    public UrlListAdapter(Context context) {
        super(context);
    }

    public UrlListAdapter(Context context, int rowResourceID, ArrayList<ApplicationBean> beans, TrinitySync sync) {
        super(context, rowResourceID, beans, sync);
    }

    public UrlListAdapter(Context context, TrinitySync sync) {
        super(context, sync);
    }

    // URLには関連付けがないため、そのまま返す
    @Override
    protected ApplicationBean buildRelationBean(ApplicationBean bean) {
        // Callers of buildRelationBean get the very same instance back, unchanged.
        return bean;
    }

}
