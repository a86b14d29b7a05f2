package com.lorvanex.dresden.businesspunk.tools;

import android.util.Log;

import com.lorvanex.dresden.businesspunk.gui.BusinessPunkBase;
import com.lorvanex.dresden.businesspunk.gui.Callback;
import com.lorvanex.dresden.businesspunk.server.Downloader;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks a zip archive into a folder, reporting progress through
 * BusinessPunkBase.loadingPercentage and a callback.
 */
public class ZipTool {

	private InputStream inputStream;
	private String destPath;
	private String file = null;
	public Callback callBack;
	/**
	 * Called instead of callBack when the archive is missing or cannot be read, or an entry cannot
	 * be written; the caller sets it.
	 */
	public Callback failCallBack;
	int counter = 0;
	/**
	 * Constructor used if input is a InputStream
	 * 
	 * @param inputStream
	 */
	public ZipTool(InputStream inputStream) {
		this.inputStream = inputStream;
	}
	/**
	 * Constructor used if input is a File
	 * 
	 * @param zipFile
	 */
	public ZipTool(File zipFile) {
		file = zipFile.getPath();
	}
	/**
	 * Constructor used if input is a String
	 * 
	 * @param zipFile
	 */
	public ZipTool(String zipFile) {
		this(new File(zipFile));
	}

        
	/**
	 * A Thread starts only once, so runOnThread can be true on only one call per instance.
	 */
	private Thread extractThread=new Thread() {
		public void run() {
			extractAll();
			
			
		}
	};
	
	/**
	 * Extracts the archive destPath.zip inside the folder, optionally on a background thread; an
	 * archive given as a stream is extracted into the folder destPath
	 * 
	 * @param destPath
	 */
	public void extractAll(String destPath,boolean runOnThread) {
		
		BusinessPunkBase.loadingPercentage= 0;
		// Downloader.callBackProcess must be set before extraction, or this throws.
		Downloader.callBackProcess.callbackCall();
		this.destPath=destPath;
		
		
		if(runOnThread)
		extractThread.start();
		
		else 
		{
			extractAll();
		}
		
	}
	

	private void extractAll() {
		String folder = file != null ? file : destPath;
		try {
			
			// A missing archive goes to the failure path below.
			if(file != null){
				// With a file, the archive is "<folder>/<destPath>.zip" and entries land in
				// that same folder.
				inputStream = new FileInputStream(file+"/"+destPath+".zip");
			}
			ZipInputStream zipInputStream = new ZipInputStream(inputStream);
			ZipEntry entry = zipInputStream.getNextEntry();
			
			while (entry != null) {

				counter++;
				
				String innerFileName = folder + File.separator + entry.getName();

				File innerFile = new File(innerFileName);
				// Entries whose canonical path leaves the target folder, such as "../x", are
				// skipped.
				if (!isInsideFolder(new File(folder), innerFile)) {
					Log.e("File", "Entry outside target folder: " + entry.getName());
					zipInputStream.closeEntry();
					entry = zipInputStream.getNextEntry();
					continue;
				}
				if (innerFile.exists()) {
					// An existing file is deleted first, so the entry replaces it.
					innerFile.delete();
				} else {
					File f = new File(innerFile.getParent());
					boolean b = f.mkdirs();
					if (b == false)
						Log.e("File","File not found");
				}
				
				if (!entry.isDirectory()) {
					FileOutputStream outputStream = new FileOutputStream(
							innerFileName);
					BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
							outputStream, 2048);
					byte[] data = new byte[2048];
					int size;
					while (true) {
						size = zipInputStream.read(data, 0, data.length);
						if (size == -1)
							break;
						bufferedOutputStream.write(data, 0, size);
					}
					bufferedOutputStream.flush();
					bufferedOutputStream.close();
					outputStream.close();
				} else {
					innerFile.mkdirs();
				}
				// Progress assumes about 2000 entries, e.g. 500 entries gives 25; more entries
				// push it past 100.
				BusinessPunkBase.loadingPercentage= (int) ((counter/2000.00)*100);
				Downloader.callBackProcess.callbackCall();
				zipInputStream.closeEntry();

				
				entry = zipInputStream.getNextEntry();
			
				
			}
			
			zipInputStream.close();
			
			inputStream.close();
			inputStream = null;
			file=null;
			// callBack must be set by the caller; it runs only when extraction completes without
			// an IOException, else failCallBack runs.
			callBack.callbackCall(); 
		} catch (IOException exception) {
			exception.printStackTrace();
			if (failCallBack != null)
				failCallBack.callbackCall();
		}
	}

	private static boolean isInsideFolder(File base, File target) throws IOException {
		String basePath = base.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		// The trailing separator stops "/a/bc" from counting as inside "/a/b".
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return targetPath.equals(basePath) || targetPath.startsWith(prefix);
	}
}
