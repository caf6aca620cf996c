/*
 * Builds the bean list for the file screen: every external image, with every external video
 * appended after it, and caches that list on the shared sync object. A later build reuses the
 * cached list while it is non-empty, and crearCashe clears it to force a fresh query. Each adapter
 * is created with the row selection carried over from the adapter it replaces.
 */
package net.calretor.trinity.launcher.content.file;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MenuItem;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentActivityBase;
import net.calretor.trinity.launcher.content.video.VideoAdapter;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class FileListActivity extends ContentActivityBase {

    public FileListActivity() {
		super(R.layout.content_list);
	}

    @Override
    protected ArrayList<ApplicationBean> buildListBean(PageAdapterItem adapterItem){
        ArrayList<ApplicationBean> result = null;
        // A cached list is returned as is. A null or empty cache falls through to a fresh
        // MediaStore query.
        if(_sync.getFiles() != null && _sync.getFiles().size() > 0 ){
            result = _sync.getFiles();
        }else{
            String[] proj =
            { MediaStore.Images.Media._ID,
                    MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA
            };
            String orderBy = "date_added  Desc";
            result = new ArrayList<ApplicationBean>();
            ContentResolver cr = getContentResolver();
            // Images come back newest first because the order clause sorts date_added descending.
            Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, orderBy);
            // If the query returns no cursor, the method returns an empty list and leaves the
            // cache untouched, so the next build queries again.
            if (c != null) {
                 c.moveToFirst();
                    try{
                        // The loop counts up to getCount and advances by hand after moveToFirst.
                        // With zero rows the body never runs.
                        for(int i=0;i< c.getCount();i++){
                            ApplicationBean bean = new ApplicationBean();
                            bean.setDisplayName(c.getString(c.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
                            String path = c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA));
                            // The file path is used as both class name and package name. The same
                            // path appears in both fields, as with the other content beans.
                            bean.setClassName(path);
                            bean.setPkgName(path);
                            bean.setType(ApplicationBean.TYPE_FILE);
                            Long id= c.getLong(c.getColumnIndex(MediaStore.Images.Media._ID));
                            // The image _ID is stored as page, and FileAdapter's photo task reads
                            // it back from there.
                            bean.setPage(id);
                            result.add(bean);
                            c.moveToNext();
                        }
                    }catch(OutOfMemoryError e){
                       
                    }
                    // If memory runs out during the loop, the beans added so far are kept, and the
                    // cursor is still closed here.
                    c.close();
                // Videos are appended after every image, so videos always follow images in the
                // list, each group sorted newest first on its own.
                getVideo(result);
                _sync.setFiles(result);

            }
        }
        return result;
    }

    private void getVideo(ArrayList<ApplicationBean> result){
        String[] proj =
        { MediaStore.Video.Media._ID,
        		MediaStore.Video.Media.DISPLAY_NAME,
        		MediaStore.Video.Media.DATA
        };
        String orderBy = "date_added  Desc";
        ContentResolver cr = getContentResolver();
        Cursor c = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, orderBy);
        if (c != null) {
	           // moveToNext on a fresh cursor moves to the first row, so no moveToFirst call is
	           // needed.
	           while (c.moveToNext()) {
	        	   ApplicationBean bean = new ApplicationBean();
	        	   bean.setKeyNum(c.getInt(c.getColumnIndex(MediaStore.Video.Media._ID)));
	        	   bean.setDisplayName(c.getString(c.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
	        	   bean.setMusic_data(c.getString(c.getColumnIndex(MediaStore.Video.Media.DATA)));
	        	   bean.setType(ApplicationBean.TYPE_MOVIE);
	        	   bean.setClassName(bean.getMusic_data());
	        	   bean.setPkgName(bean.getMusic_data());
	        	   bean.setImage(getResources().getDrawable(VideoAdapter.EMPTY_IMAGE));
	        	   // Video beans get the video placeholder and are marked empty, so FileAdapter
	        	   // starts a thumbnail load for them.
	        	   bean.setIsEmptyImage(true);		        	   
	        	   result.add(bean);
	           }
	           c.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_ID_SORT:
            // The sort item opens the base sort dialog in image mode. Every other item goes to the
            // base handler. Either way the event is reported as handled.
            super.showSortDialog(false, SORT_TYPE_IMAGE);
            break;

        default:
            super.onOptionsItemSelected(item);
            break;
        }
        return true;
    }


    @Override
    protected void crearCashe() {
        // Clearing the cache makes the next buildListBean query MediaStore again.
        _sync.setFiles(null);
    }

    @Override
    protected TrinityAdapterBase initializeAdapter(int pageIndex,ArrayList<ApplicationBean> beans) {
        ArrayList<ApplicationBean> selecting = null;
        // The current adapter's selection map is copied into a list before the new adapter
        // replaces it, so the selected rows survive the rebuild.
        if (_adapterManager.getCurrentAdapter() != null &&
                _adapterManager.getCurrentAdapter() .getSelectingBeans() != null) {
            selecting = new ArrayList<ApplicationBean>();
            TrinityAdapterBase adapter = _adapterManager.getCurrentAdapter();
                for (ApplicationBean bean : adapter.getSelectingBeans()
                        .values()) {
                    selecting.add(bean);

                }
        }
        TrinityAdapterBase adapter = new FileAdapter(this,R.layout.content_list_row, beans,_sync);
        if (selecting != null) {
            // The selection is handed to the new adapter and also passed to the activity's
            // restoreSelecting.
            adapter.setSelectingBeans(selecting);
            restoreSelecting(selecting);
        }
        return adapter;
    }
}
