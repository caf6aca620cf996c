/*
 * Finds the media provider's thumbnail row for an image or video and decodes its file. One query
 * gives the thumbnail's _ID, which is appended to the table uri, and that uri is opened as a
 * stream. Every miss along the way (no cursor, no row, no stream) ends in null rather than in an
 * exception.
 */
package net.calretor.trinity.launcher.content.file;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the thumbnails that the media provider keeps for images and videos.
 */
public class ThumbnailUtil {

	/**
	 * Returns the media provider's thumbnail of an image or video as a new Bitmap.
	 *
	 * @param cr       content resolver
	 * @param origId   _ID of the image (or video) the thumbnail belongs to
	 * @param kind     thumbnail kind, MINI_KIND or MICRO_KIND
	 * @param options  decode options, may be null
	 * @param baseUri  the thumbnails table, e.g. MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI;
	 *                 a video thumbnails uri looks the item up by video_id
	 * @return the thumbnail, or null when the provider has none
	 */
	public static Bitmap getThumbnailBitmap(ContentResolver cr, long origId, int kind,
			BitmapFactory.Options options, Uri baseUri) {
		String idColumn = baseUri.getPathSegments().contains("video")
				? MediaStore.Video.Thumbnails.VIDEO_ID : MediaStore.Images.Thumbnails.IMAGE_ID;

		Cursor c = cr.query(baseUri, new String[] { MediaStore.Images.Thumbnails._ID },
				idColumn + " = ? AND " + MediaStore.Images.Thumbnails.KIND + " = ?",
				new String[] { String.valueOf(origId), String.valueOf(kind) }, null);
		if (c == null) {
			return null;
		}
		Uri thumbUri = null;
		try {
			// When several rows share the id and kind, only the first one is used.
			if (c.moveToFirst()) {
				thumbUri = ContentUris.withAppendedId(baseUri, c.getLong(0));
			}
		} finally {
			// The cursor is closed before the stream is opened, and it is also released when
			// getLong fails.
			c.close();
		}
		if (thumbUri == null) {
			return null;
		}

		InputStream in = null;
		try {
			in = cr.openInputStream(thumbUri);
			// decodeStream itself returns null for data that is not an image, so that case also
			// reaches the caller as null.
			return BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
