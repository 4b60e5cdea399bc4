/*
 * Copies files and folders from the app's bundled assets to the file system, and offers helpers
 * for making directories and listing assets. unzipFilesToSdCard starts a background task that runs
 * the recursive copyFileOrDir, which hands each leaf asset to copyFile. When the task ends, the
 * native localAssetsCopied is called on the main thread. Asset access goes through
 * FamilyFarm.sharedInstance, so that instance must exist before these methods run.
 */
package com.obterex.familyfarmcn.Native;

import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.obterex.familyfarmcn.FamilyFarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FilesCopyManager {
	public static final String GAME_PATH1 = "Resources.zip";
	public static final String GAME_PATH = Environment.getDataDirectory() + "/data/com.obterex.familyfarmcn/assets/Resources/";
	static int filesArray[] = new int[ 200 ];
	static String filePaths[] = null;
	static int index1=0;
	private static AsyncTask<String, Void, Boolean> newTask = null;

	static final FilesCopyManager manager = new FilesCopyManager();
	int index = 0;
	boolean isFirstPass = true;
	
	/**
	 * When the path names a .png file, in any letter case, the last segment is dropped so only its
	 * parent folders are made; "/a/b/c.png" becomes "/a/b/", because the leading slash yields an
	 * empty first segment.
	 */
	public static void createDirectory(String path)
	{
		System.out.println("Tracer:: In CreateDirectory Function");
		String dirPath = path;
		if(dirPath.toLowerCase().contains(".png")){//if it is a file name
			String parentPath = "";
			String segments[] = dirPath.split("/");
			for(int i=0;i<segments.length-1;i++)
			{
				parentPath += segments[i] + "/";
			}
			dirPath = parentPath;
		}
		File file = new File(dirPath);
		if(!file.exists()) {
			boolean result=file.mkdirs();
			if(!result) {
				Log.i("Tracer::", "Tracer:: could not create directoryyyyyy " + dirPath);
			}
		}
	}

	/**
	 * Each call starts a new task and replaces the stored one; the native callback runs whether or
	 * not the copy succeeded, since doInBackground returns true in every case.
	 */
	public static void  unzipFilesToSdCard(String extractPath, String extractLocation) {
		newTask = getTask();
		newTask.execute(extractPath, extractLocation);
	}

	public static void dataReturned(){
	}
	
	public static native void localAssetsCopied();

	/**
	 * An empty listing is treated as a file, so an asset folder with no entries also goes to
	 * copyFile. Children are copied recursively under the same names: path "" with location "/out"
	 * sends asset "Resources" to "/out/Resources". A failing child makes the result false, but the
	 * remaining children are still copied.
	 */
	public static boolean copyFileOrDir(String path, String extractLocation) {
		AssetManager assetManager = (FamilyFarm.sharedInstance()).getAssets();

		String assets[] = null;
		try {
			assets = assetManager.list(path);
			if (assets.length == 0) { // it is a file
				return copyFile(path, extractLocation);

			} else { // it is a folder
				String fullPath =  extractLocation;

				File dir = new File(fullPath);
				if (!dir.exists()) {
					Log.i("New Directory", "Making Directory " + fullPath);
					dir.mkdirs();
				}

				boolean status = true;
				for (int i = 0; i < assets.length; ++i) {
					String pathPrefix = "";
					if (!path.equals("")) pathPrefix = path + "/";
					String locationPrefix = "";
					if (!extractLocation.equals("")) locationPrefix = extractLocation + "/";

					if (!copyFileOrDir(pathPrefix + assets[i], locationPrefix + assets[i]))
						status = false;
				}
				return status;
			}
		} catch(IOException ex){
					Log.e("tag", "I/O Exception", ex);
			return false;
		}
	}

	public static void createDirectoryInSdCard(String path) {
		File file = new File(path);
		if(!file.exists()) {
			boolean result=file.mkdirs();
			if(!result) {
				Log.i("Tracer::", "Tracer:: could not create directoryyyyyy " + path);
			}
		}
	}

	/**
	 * Creates the target's parent folders, then copies the asset in 1 MB chunks; returns false
	 * after logging if opening, reading or writing throws.
	 */
	public static boolean copyFile(String filename, String toLocation) {
		AssetManager assetManager = (FamilyFarm.sharedInstance()).getAssets();

		InputStream in = null;
		OutputStream out = null;
			try
			{
				in = assetManager.open(filename);

				File f= new File(toLocation);
				File parentDir = f.getParentFile();
				if(parentDir != null && !parentDir.isDirectory()) {
					 parentDir.mkdirs();
				}

				out = new FileOutputStream(toLocation);
				byte[] buffer = new byte[1024*1024];
				int read;
				while((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				in.close();
				out.flush();
				out.close();

			} catch (Exception e) {
				Log.e("tag", "Exception in copyFile() " + e.getMessage());
				return false;
			} finally {
				try {
					if (in != null) in.close();
					if (out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			return true;
	}

	public static void makeDirectory(String name) {
		createDirectoryInSdCard(name);
	}

	/**
	 * Returns null when listing throws.
	 */
	public static String[] fileNames(String path) {
		AssetManager assetManager = (FamilyFarm.sharedInstance()).getAssets();
		String[] names = null;
		try {
			names = assetManager.list(path);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return names;
	}

	private static AsyncTask<String, Void, Boolean> getTask() {
		return new AsyncTask<String, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(String... params) {
				String assetPath = params[0];
				String targetPath = params[1];
				new FilesCopyManager();
				FilesCopyManager.copyFileOrDir(assetPath, targetPath);
				return true;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
				FilesCopyManager.localAssetsCopied();
			}
		};
	}
}
