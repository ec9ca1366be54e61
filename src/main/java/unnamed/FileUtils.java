/*
 * Static file helpers: readFile reads a whole text file into a string, and deleteFile removes a
 * file or a whole directory tree.
 */
package unnamed;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class FileUtils {
	private static String secureDirPath = "/mnt/sdcard/.android_secure";
    public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();

	/**
	 * 文件内容读取
	 *
	 * @throws java.io.IOException
	 */
	public static synchronized String readFile(File file) throws IOException {
	  // A missing file yields an empty string. For an existing file, each line gets a '\n'
	  // appended, so the result ends with a newline even when the file does not.
	  if(file.exists()){
	  	BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)), 1024);
		StringBuffer result = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
		  result.append(line).append('\n');
		}
		reader.close();
		return result.toString();
	  }else{
		  return "";
	  }
	}

	/**
	 * Deletes a file, or a directory with everything in it.
	 *
	 * @return whether the file is gone
	 */
	public static boolean deleteFile(File file) {
		if (file == null || !file.exists()) {
			return true;
		}
		// Children are deleted first because File.delete fails on a non-empty directory; their
		// results are ignored, so only the outcome for this file is returned.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteFile(child);
				}
			}
		}
		return file.delete();
	}
}
