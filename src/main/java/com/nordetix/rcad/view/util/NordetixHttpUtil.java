/*
 * Downloads ad pictures into a local file cache and decodes them to bitmaps, and posts JSON bodies
 * to the server, returning the reply text. A picture's cache file is named by the last segment of
 * its url and kept in a directory on external storage when it is mounted, otherwise in the app
 * cache directory. loadImageFromUrl finds that file through getFile and imageSaveUri, downloads
 * only when it is absent, and deletes it whenever the length check or decoding fails, so a later
 * call tries again. Logging in each method depends on the handler's logger flag, so handler must
 * be non-null.
 */
package com.nordetix.rcad.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import com.nordetix.rcad.util.Logger;
import com.nordetix.rcad.view.constants.Constant;
import com.nordetix.rcad.view.manager.NordetixHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONObject;

// Utility Class
public class NordetixHttpUtil {

	public static int consumeTime = 0;

	// Loads a picture by url; an incompletely downloaded picture is discarded.
	// If the picture is already cached it is read from the cache, otherwise it is downloaded
	public static Bitmap loadImageFromUrl(Context context, String imageUrl,NordetixHandler handler) {
		
		if (handler.getIsLogger()) {
			Logger.d(Constant.RcAdTag, "自主广告 开始下载图片地址为： " + imageUrl, null);
		}
		// Start time for the elapsed-time log written just before returning.
		Date date1 = Utils.getTime();
		if (imageUrl == null) {
			return null;
		}
		String imagePath = "";
		// For example, a url ending in "a/b/pic.png" gives the name "pic.png".
		String fileName = getFileName(imageUrl);
		if (handler.getIsLogger()) {
			Logger.d(Constant.RcAdTag, "自主广告 获得图片名字为： " + fileName, null);
		}
		Bitmap bm = null;
		FileOutputStream fos = null;
		HttpURLConnection conn = null;
		imagePath = imageSaveUri(context, imageUrl);
		// getFile runs getFileName again on the bare name, which has no slash, so it resolves to
		// the same path that imageSaveUri builds from the full url.
		File file = getFile(context, fileName);
		if (!file.exists() && !file.isDirectory()) {
			// picture does not exist, download it
			if (handler.getIsLogger()) {
				Logger.d(Constant.RcAdTag, "自主广告 图片不存在开始下载 下载超时时间为5秒",null);
			}
			try {
				// Opening the stream creates an empty file first; a failed download deletes it.
				fos = new FileOutputStream(file);
				conn = (HttpURLConnection) new URL(imageUrl).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(10000);
				// getContentLength returns -1 when the server sends no length.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				// Copies one byte per read until the stream reports end of data.
				int data = is.read();
				while (data != -1) {
					fos.write(data);
					data = is.read();
				}
				fos.close();
				is.close();
				// With a declared length of 2048 and 1500 bytes on disk, the file is deleted and
				// null returned; when no length is sent, only decoding decides success.
				if (length != -1 && length != file.length()) {
					if (handler.getIsLogger()) {
						Logger.d(Constant.RcAdTag, "自主广告 下载的图片不完全 算作失败 ",null);
					}
					// incomplete download, delete it
					file.delete();
					return null;
				}
				// Decodes from the saved file, so an image that cannot be decoded is not kept in
				// the cache and null is returned.
				bm = BitmapFactory.decodeFile(file.toString());
				if (bm == null) {
					file.delete();
				}
			} catch (IOException e) {
				try {
					fos.close();
				} catch (Exception e1) {
				}
				file.delete();
				return null;
			} finally {
				// The finally block also runs on the early returns above, so the connection is
				// released on every path.
				if (conn != null) {
					conn.disconnect();
				}
			}
		} else {
			// already exists
			if (handler.getIsLogger()) {
				Logger.d(Constant.RcAdTag, "自主广告 图片已存在直接本地获取 路径： "+ file.toString(), null);
			}
			// A cached file that no longer decodes is removed, so the next call downloads it
			// again.
			bm = BitmapFactory.decodeFile(file.toString());
			if (bm == null) {
				file.delete();
			}
		}
		Date date2 = Utils.getTime();
		if (handler.getIsLogger()) {
			Logger.d(Constant.RcAdTag, "自主广告 下载图片消耗时间： " + Utils.subTime(date1, date2) + " 毫秒", null);
		}
		return bm;
	}

	// Returns the local file for the given picture name
	public static File getFile(Context context, String fileName) {
		// Stays null if building the path throws, for example when there is no mounted storage and
		// context is null.
		File file = null;
		try {
			String url = imageSaveUri(context, fileName);
			file = new File(url);
		} catch (Exception e) {
		}
		return file;
	}

	// Gets the picture name from the url
	public static String getFileName(String imageUrl) {
		String fileName = "";
		// A null or empty url gives an empty name, and a url without any slash is returned whole.
		if (imageUrl != null && imageUrl.length() != 0) {
			fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
		}
		return fileName;
	}

	// Builds the local save path for the picture of the given url,
	// on the sd card if mounted, otherwise in the cache directory
	public static String imageSaveUri(Context context, String imageUrl) {
		String imagePath = "";
		String fileName = getFileName(imageUrl);
		File sdDir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if (sdCardExist) {
			sdDir = Environment.getExternalStorageDirectory();// get the root directory
			String sdUrl = sdDir.toString() + Constant.SDImageUrl;
			File dir = new File(sdUrl);
			if (!dir.exists()) {
				// mkdir creates only the last path level, so the parent of the SD image directory
				// must already exist.
				dir.mkdir();
			}
			imagePath = sdUrl + "/" + fileName;
		} else {
			// no sd card mounted
			imagePath = context.getCacheDir() + "/" + fileName;
		}

		return imagePath;
	}

	/**
	 * Posts the JSON text as UTF-8 and returns the whole reply body, or null when a connection or
	 * I/O failure occurs; the response code is only logged, and an error status makes
	 * getInputStream throw.
	 */
	public static String post(String url, JSONObject json,NordetixHandler handler) {
		OutputStream output = null;
		InputStream is = null;
		HttpURLConnection conn = null;
		String content = null;
		Date date1 = Utils.getTime();
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			byte[] bodyBytes = json.toString().getBytes("UTF-8");
			output = conn.getOutputStream();
			output.write(bodyBytes);
			int responseCode = conn.getResponseCode();
			if (handler.getIsLogger()) {
				Logger.d(Constant.RcAdTag,"自主广告 http请求端口返回代码： " + responseCode, null);
			}
			is = conn.getInputStream();
			InputStreamReader reader = new InputStreamReader(is, "UTF-8");
			StringBuilder builder = new StringBuilder();
			int result = -1;
			char[] readChars = new char[1024];
			String temp = null;
			// Reads up to 1024 chars at a time and appends only the count actually read.
			while ((result = reader.read(readChars, 0, readChars.length)) != -1) {
				temp = new String(readChars, 0, result);
				builder.append(temp);

			}
			reader.close();
			content = builder.toString();
			Date date2 = Utils.getTime();
			if (handler.getIsLogger()) {
				Logger.d(Constant.RcAdTag,
						"自主广告 网络连接创建到收到到结果消耗时间： "
								+ Utils.subTime(date1, date2) + " 毫秒", null);
			}
		} catch (ConnectException e){
			if (handler.getIsLogger()) {
				Logger.d(Constant.RcAdTag,"自主广告 http ConnectException 信息为： " + e.getMessage(), null);
			}
			e.printStackTrace();
		} 
		catch (IOException e) {
			if (handler.getIsLogger()) {
				Logger.d(Constant.RcAdTag,"自主广告 http IOException 信息为： " + e.getMessage(), null);
			}
			e.printStackTrace();
		} finally {
			// Either stream can still be null if the request failed early; the broad catch absorbs
			// that as well as any close failure.
			try {
				output.close();
			} catch (Exception e) {
			}
			try {
				is.close();
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return content;
	}

	/**
	 * Deletes the oldest files when the cache is too large or free space is low
	 */
	private long checkAndRemoveCache(String dirPath) {
		// Trims only when the directory exceeds 5242880 bytes (5 MiB) or free space is under 5 MB,
		// then deletes the oldest (int)(0.2 * n + 1) entries, for example 3 of 12 files. Only
		// bytes from successful deletes are counted in the returned total.
		File dir = new File(dirPath);
		File[] files = dir.listFiles();
		if (files == null)
			return 0L;
		long length = 0;
		double freeSpace = getFreeSpace();
		long dirSize = getDirectorySize(dirPath);
		if ((dirSize > 5242880L)
				|| (5.0 > freeSpace)) {
			int removeFactor = (int) (0.2 * files.length + 1);
			// Sorting ascending by modification time puts the oldest files first.
			Arrays.sort(files, new FileLastModifSort());
			for (int i = 0; i < removeFactor && i < files.length; i++) {
				long tmpLen = files[i].length();
				if (files[i].delete()) {
					length += tmpLen;
				}
			}
			return length;
		}
		return length;
	}

	/**
	 * Sums file sizes recursively through subdirectories, returning 0 when the path cannot be
	 * listed.
	 */
	public static long getDirectorySize(String dirPath) {
		long fileSize = 0;
		File dir = new File(dirPath);
		if (dir != null) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (int i = 0; i < files.length; i++) {
					File f = files[i];
					if (f != null && f.isFile()) {
						fileSize += f.length();
					} else if (f != null && f.isDirectory()) {
						fileSize += getDirectorySize(f.getAbsolutePath());
					}
				}

				return fileSize;
			}
		} else
			return 0L;
		return 0;

	}

	public static double getFreeSpace() {
		try {
			StatFs stat = new StatFs(Environment
					.getExternalStorageDirectory().getPath());
			// Block counts are widened to double before multiplying; for example, 1000 available
			// blocks of 4096 bytes give 4096000 / 1048576, about 3.9 MB.
			double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
					.getBlockSize()) / 1024 / 1024;
			return sdFreeMB;
		} catch (Exception e) {
		}
		// Any failure reports 0 MB, which checkAndRemoveCache treats as low space and trims.
		return 0;

	}

	/**
	 * Orders files by ascending lastModified time, returning 0 when the times are equal.
	 */
	class FileLastModifSort implements Comparator<File> {
		public int compare(File arg0, File arg1) {
			if (arg0.lastModified() > arg1.lastModified()) {
				return 1;
			} else if (arg0.lastModified() == arg1.lastModified()) {
				return 0;
			} else {
				return -1;
			}
		}
	}

}
