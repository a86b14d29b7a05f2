package com.lorvanex.dresden.businesspunk.server;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.lorvanex.dresden.businesspunk.gui.Callback;
import com.lorvanex.dresden.businesspunk.tools.Constants;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Fetches images and files from the content server into the temp folder on the card. A file is
 * kept there under the last path segment of its URL, so a cached copy is found again by its URL.
 */
public class Downloader {

	/**
	 * Called on each step of an extraction by ZipTool; whoever starts an extraction sets it.
	 */
	public static Callback callBackProcess;

	/**
	 * URLs being downloaded for a view, each with what is to run on the UI thread once the file is
	 * saved.
	 */
	private static HashMap<String, ArrayList<Runnable>> downloadMap = new HashMap<String, ArrayList<Runnable>>();

	private static final String TEMP_PATH = Constants.SD_CARD_PATH + "temp/";

	/**
	 * Forgets the downloads in progress: they still save their files, but the views that waited for
	 * them are no longer set, and a later request starts a new download.
	 */
	public static void resetMap() {
		// Locks on the map itself, as the download threads do.
		synchronized (downloadMap) {
			downloadMap.clear();
		}
	}

	/**
	 * Saves the image in the temp folder unless it is there already; runs on the calling thread.
	 * callBack, if given, is called once the file is there.
	 */
	public void storeImagesInSdCardTemp(String url, Callback callBack) {
		File file = getTempFile(url);
		// A cached file makes no network call.
		if (file.exists() || download(url, file)) {
			if (callBack != null) {
				callBack.callbackCall();
			}
		}
	}

	/**
	 * Shows the image from the temp folder at once if it is there; otherwise, unless fromLocal is
	 * set, downloads it in the background and sets it on the view on the UI thread. callBack, if
	 * given, is called after the image is set.
	 */
	public void storeImagesInSdCard(final String url, final ImageView imageView, Context context, boolean fromLocal, final Callback callBack) {
		final File file = getTempFile(url);
		Runnable show = new Runnable() {
			@Override
			public void run() {
				// A file that cannot be decoded leaves the view's image as it was, but callBack
				// still runs.
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				}
				if (callBack != null) {
					callBack.callbackCall();
				}
			}
		};
		if (file.exists()) {
			// A cached image is set on the calling thread itself, so this must be called on the UI
			// thread.
			show.run();
			return;
		}
		if (fromLocal) {
			return;
		}
		final ArrayList<Runnable> waiting;
		synchronized (downloadMap) {
			// A download of this URL is already running: the view waits for that one.
			if (downloadMap.get(url) != null) {
				downloadMap.get(url).add(show);
				return;
			}
			waiting = new ArrayList<Runnable>();
			waiting.add(show);
			downloadMap.put(url, waiting);
		}
		// Posts to the main looper because the view may only be set on the UI thread.
		final Handler handler = new Handler(context.getMainLooper());
		new Thread() {
			public void run() {
				boolean saved = download(url, file);
				synchronized (downloadMap) {
					// If resetMap cleared the entry, or a newer download took the URL's place,
					// this download's views are left alone.
					if (downloadMap.get(url) != waiting) {
						return;
					}
					downloadMap.remove(url);
				}
				// After a failure the waiting views are never set and their callBacks never run.
				// The entry is gone, so a later request tries again.
				if (saved) {
					for (Runnable action : waiting) {
						handler.post(action);
					}
				}
			}
		}.start();
	}

	/**
	 * Saves the file at url in the temp folder under fileName, replacing an older copy.
	 */
	public void DownloadFromUrl(String url, String fileName) {
		download(url, new File(TEMP_PATH, fileName));
	}

	private File getTempFile(String url) {
		return new File(TEMP_PATH, Uri.parse(url).getLastPathSegment());
	}

	/**
	 * Fetches url with a GET into target. The data goes to a part file first, so a failed download
	 * leaves no broken file behind. Returns whether target was saved.
	 */
	private static boolean download(String url, File target) {
		File part = null;
		try {
			target.getParentFile().mkdirs();
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// Anything but 200 counts as a failure and saves nothing.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				connection.disconnect();
				return false;
			}
			// The part file sits in the target's folder, so renameTo moves it within one file
			// system.
			part = File.createTempFile("download", ".part", target.getParentFile());
			InputStream in = new BufferedInputStream(connection.getInputStream());
			OutputStream out = new FileOutputStream(part);
			byte[] buffer = new byte[8192];
			int length;
			while ((length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
			}
			out.close();
			in.close();
			connection.disconnect();
			// renameTo may not replace an existing file on every platform, so the old copy is
			// deleted first.
			target.delete();
			return part.renameTo(target);
		} catch (IOException e) {
			Log.e("Downloader", url + ": " + e);
			if (part != null) {
				part.delete();
			}
			return false;
		}
	}
}
