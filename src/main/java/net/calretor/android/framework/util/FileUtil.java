package net.calretor.android.framework.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * FileUtil
 *
 */
public class FileUtil {
	/**
	 * copyFile
	 * @param src File
	 * @param dest File
	 * @throws IOException
	 */
	public static void copyFile(File src, File dest) throws IOException {
		// A directory is copied recursively; anything else is copied as a single file.
		if (src.isDirectory()) {
			copyDirectory(src, dest);
		} else {
			copyTransfer(src.getPath(), dest.getPath());
		}
	}

	/**
	 * copyTransfer
	 * @param srcPath String
	 * @param destPath String
	 * @throws IOException
	 */
	public static void copyTransfer(String srcPath, String destPath)
			throws IOException {
		FileChannel srcChannel = new FileInputStream(srcPath).getChannel();
		FileChannel destChannel = null;
		try {
			destChannel = new FileOutputStream(destPath).getChannel();
			// The whole source is copied in one channel transfer, and both channels are closed
			// even if it throws.
			srcChannel.transferTo(0, srcChannel.size(), destChannel);
		} finally {
			srcChannel.close();
			if (destChannel != null) {
				destChannel.close();
			}
		}
	}

	/**
	 * copyDirectory
	 * @param src File
	 * @param dest File
	 * @throws IOException
	 */
	public static void copyDirectory(File src, File dest) throws IOException {
		// A plain file passed here is handed to copyFile, so either entry point accepts both
		// kinds.
		if (src.isFile()) {
			copyFile(src, dest);
			return;
		}
		// Try making the dir for the directory(will only work if all dirs up to
		// the target path already exist)
		if (!dest.exists())
			dest.mkdir();
		// Copy all files/directories in src to dest
		for (File f : src.listFiles()) {
			String name = f.getName();
			// "." and ".." are skipped so the copy never recurses into itself or its parent.
			if (!(name.equals(".") || name.equals(".."))) {
				File destChild = new File(dest.getPath() + "/" + f.getName());
				if (f.isDirectory()) {
					copyDirectory(f, destChild);
				} else {
					copyFile(f, destChild);
				}
			}
		}
	}

	/**
	 * delete
	 * @param f File
	 */
	public static void delete(File f) {
		// Children are removed first because File.delete only removes an empty directory; failed
		// deletes are ignored.
		if (f.isDirectory())
			for (File child : f.listFiles())
				delete(child);
		f.delete();
	}
}
