/*
 * Builds the music screen's bean list from MediaStore audio rows and caches it on the shared sync
 * object. A later build reuses the cache while it is non-empty. Each row is shown through a
 * MusicAdapter that loads its album art, and selection is carried over when the adapter is
 * rebuilt.
 */
package net.calretor.trinity.launcher.content.music;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.MenuItem;

import java.util.ArrayList;

import net.calretor.skyfishfree.R;
import net.calretor.trinity.bean.ApplicationBean;
import net.calretor.trinity.launcher.content.ContentActivityBase;
import net.calretor.trinity.trinity.TrinityAdapterBase;
import net.calretor.trinity.trinity.page.PageAdapterItem;

public class MusicActivity extends ContentActivityBase {

	public MusicActivity() {
		super(R.layout.content_list);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case MENU_ID_SORT:
	            // The sort item opens the base sort dialog in music mode. Other items go to the
	            // base handler, and the method always reports the event as handled.
	            super.showSortDialog(false, SORT_TYPE_MUSIC);
	            break;
				
			default:
				super.onOptionsItemSelected(item);
				break;
		}
		return true;
	}	

    @Override
    protected ArrayList<ApplicationBean>  buildListBean(PageAdapterItem adapterItem){
        ArrayList<ApplicationBean>  result = null;
        // A non-empty cached list is returned directly. A null or empty cache triggers a new
        // query.
        if(_sync.getMusic()!=null && _sync.getMusic().size()>0 ){
            result = _sync.getMusic();
        }else{
            String[] projection = {
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DISPLAY_NAME,
                    MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.ALBUM,
                    MediaStore.Audio.Media.ALBUM_ID,
                    MediaStore.Audio.Media.DATA,
            };	
            result = new ArrayList<ApplicationBean>();
            ContentResolver cr = getContentResolver();
            // Tracks are sorted by artist in ascending order, so one artist's tracks end up next
            // to each other.
            Cursor c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "artist ASC");
            if (c != null) {
 	           while (c.moveToNext()) {
 	        	   ApplicationBean bean = new ApplicationBean();
 	        	   // The audio _ID becomes the key number. The album ID string is kept separately
 	        	   // because MusicAdapter.getImage builds the album-art URI from it.
 	        	   bean.setKeyNum(c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID)));
 	        	   bean.setDisplayName(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)));
 	        	   bean.setMusic_artist(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ARTIST)));
 	        	   bean.setMusic_song(c.getString(c.getColumnIndex(MediaStore.Audio.Media.TITLE)));
 	        	   bean.setMusic_album(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM)));	        	   
 	        	   bean.setMusic_albumID(c.getString(c.getColumnIndex(MediaStore.Audio.Media.ALBUM_ID)));
 	        	   bean.setMusic_data(c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA)));
 	        	   bean.setType(ApplicationBean.TYPE_MUSIC);
 	        	   // The file path serves as class name, package name and music data all at once.
 	        	   bean.setClassName(bean.getMusic_data());
 	        	   bean.setPkgName(bean.getMusic_data());
 	        	   // Each bean starts with the music placeholder and is marked empty, so
 	        	   // MusicAdapter will start an album-art load for it.
 	        	   bean.setImage(getResources().getDrawable(MusicAdapter.EMPTY_IMAGE));
 	        	   bean.setIsEmptyImage(true);
 	        	   result.add(bean);
 	           }
 	           c.close();
                // The cache is stored only after a successful query. A null cursor returns an
                // empty, uncached list.
                _sync.setMusics(result);
            }
        }
        return result;
    }

    @Override
    protected void crearCashe() {
        // Dropping the cached list forces the next build to query MediaStore again.
        _sync.setMusics(null);
    }

    @Override
    protected TrinityAdapterBase initializeAdapter(int pageIndex,ArrayList<ApplicationBean> beans) {
        ArrayList<ApplicationBean> selecting = null;
        // The current adapter's selected beans are copied into a list so they can be handed to the
        // replacement adapter.
        if (_adapterManager.getCurrentAdapter() != null &&
                _adapterManager.getCurrentAdapter() .getSelectingBeans() != null) {
            selecting = new ArrayList<ApplicationBean>();
            TrinityAdapterBase adapter = _adapterManager.getCurrentAdapter();
                for (ApplicationBean bean : adapter.getSelectingBeans()
                        .values()) {
                    selecting.add(bean);

                }
        }
        // Music rows use their own row layout, which contains the txtMusicInfo view that
        // MusicAdapter fills.
        TrinityAdapterBase adapter = new MusicAdapter(this,R.layout.music_list_row, beans,_sync);
        if (selecting != null) {
            adapter.setSelectingBeans(selecting);
            restoreSelecting(selecting);
        }
        return adapter;
    }
}
