/*
 * Lists the browser's bookmarks as content rows. buildListBean queries the browser bookmarks
 * provider, turns each bookmarked row into a URL-type ApplicationBean with its favicon or a star
 * placeholder, and caches the list in _sync. getUrls empties that cache first so its callers get a
 * fresh query, and initializeAdapter wraps the beans in a UrlListAdapter while carrying the
 * current selection over.
 */
package net.calretor.trinity.launcher.content.url;

import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.provider.Browser;

import java.util.ArrayList;

import net.calretor.android.framework.util.BitmapResizable;
import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.TrinitySync;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class UrlListActivity extends ContentActivityBase {

    public UrlListActivity() {
        super(R.layout.content_list);
    }

    public ArrayList<ApplicationBean> getUrls() {
        // リスト作成
        if (_sync == null) {
            _sync = new TrinitySync(this);
        } else {
            _sync.setUrls(null);
        }
        ArrayList<ApplicationBean> result = buildListBean(null);
        _sync.setUrls(result);

        return result;

    }

    @Override
    protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem) {

        ArrayList<ApplicationBean> result = null;
        // A non-empty cached list is returned as is; an empty one is treated as missing and
        // queried again.
        if (_sync.getUrls() != null && _sync.getUrls().size() > 0) {
            result = _sync.getUrls();
        } else {
           result = new ArrayList<ApplicationBean>();

            ContentResolver cr = null;
            // If no content resolver is available, an empty list is returned and nothing is
            // cached.
            try {
                cr = getContentResolver();
                if (cr == null) {
                    return result;
                }
            } catch (Exception e) {
                return result;
            }

            // Urlのリストを作成
            Cursor c = cr.query(Browser.BOOKMARKS_URI, null, null, null, null);
            c.moveToFirst();
            // Only rows whose bookmark column is "1" become beans; the rest are skipped, but
            // moveToNext still runs for each, so the loop visits exactly getCount() rows.
            for (int i = 0; i < c.getCount(); i++) {
                ApplicationBean bean = new ApplicationBean();
                if (c.getString(c.getColumnIndex("bookmark")).equals("1")) {
                    bean.setDisplayName(c.getString(c.getColumnIndex("title")));
                    // The URL fills both the class name and the package name fields.
                    bean.setClassName(c.getString(c.getColumnIndex("url")));
                    bean.setPkgName(c.getString(c.getColumnIndex("url")));

                    byte[] favicon = c.getBlob(c.getColumnIndex("favicon"));

                    // Each bean starts with the star placeholder and the empty-image flag; a
                    // stored favicon replaces the drawable, scaled by 2.0 through BitmapResizable.
                    bean.setImage(getResources().getDrawable(UrlListAdapter.EMPTY_IMAGE));
                    bean.setIsEmptyImage(true);
                    if (null != favicon) {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(favicon, 0, favicon.length);
                        BitmapResizable resize = new BitmapResizable(bitmap, this);
                        bean.setImage(new BitmapDrawable(resize.resize(2.0F)));
                    }
                    bean.setType(ApplicationBean.TYPE_URL);
                    result.add(bean);
                }
                c.moveToNext();
            }
            c.close();

            _sync.setUrls(result);
        }

        return result;
    }

    @Override
    protected void crearCashe() {
        _sync.setUrls(null);

    }

    @Override
    protected TrinityAdapterBase initializeAdapter(int pageIndex, ArrayList<ApplicationBean> beans) {
        // Same selection carry-over as the shortcut list: the current adapter's selected beans are
        // copied before the new UrlListAdapter is built, then set on it and passed to
        // restoreSelecting.
        ArrayList<ApplicationBean> selecting = null;
        // 選択リストを退避
        if (_adapterManager.getCurrentAdapter() != null && _adapterManager.getCurrentAdapter().getSelectingBeans() != null) {
            selecting = new ArrayList<ApplicationBean>();
            TrinityAdapterBase cuAdapter = _adapterManager.getCurrentAdapter();
            for (ApplicationBean bean : cuAdapter.getSelectingBeans().values()) {
                selecting.add(bean);
            }
        }
        TrinityAdapterBase adapter = new UrlListAdapter(this, R.layout.content_list_row, beans, _sync);
        // 選択リストを復元
        if (selecting != null) {
            adapter.setSelectingBeans(selecting);
            restoreSelecting(selecting);
        }
        return adapter;
    }
}
