/*
 * Helpers for loading and resizing bitmaps, locating a fixed temporary photo file on external
 * storage, copying an asset into a folder, unpacking ZIP archives, and deleting or renaming files.
 * The two ZIP extractors share one loop: each entry's folder is built under a root, checked with
 * isInsideFolder, created, and compared with the shortest folder seen so far, which becomes the
 * returned path. Most failures are swallowed, and the copy and extract methods report them by
 * returning null after releasing streams through closeQuietly. The only shared state is the static
 * errorCode, which isPlugSDCard sets.
 */
package com.talsaria.iotalk.egg.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class FileUtils {
	
	public static final String TEMP_PHOTO_FILE = "mylife_camera_temp.jpg";
	public static final int ERROR_NO_SD_CARD = 1;
	public static final int ERROR_NOT_ENOUGH_SPACE  = 2;
	public static final int ERROR_UNKNOWN  = 3;
	
	/**
	 * Starts at -1; isPlugSDCard sets it to ERROR_NO_SD_CARD when external storage is not mounted.
	 */
	private static int errorCode = -1;
	
	/**
	 * Returns null when the asset cannot be opened (the IOException is dropped) or cannot be
	 * decoded; the stream is closed in every case.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;
		InputStream istr = null;
		try {
			istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
		} catch (IOException e) {
		} finally {
			closeQuietly(istr);
		}
		return bitmap;
	}
	
	public static Bitmap getResizedBitmapbyWidth(Bitmap bm, int newWidth) {

		Bitmap resizedBitmap = null;
		if (bm != null) {

			int width = bm.getWidth();
			int height = bm.getHeight();

			// Keeps the aspect ratio with integer arithmetic, multiplying before dividing: 400x300
			// scaled to width 200 gives 300*200/400 = 150, and any fraction is truncated.
			int newHeight = (int) (height * newWidth/width);

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			 // The matrix scales the whole source area, so the result is about newWidth by
			 // newHeight; a null input returns null.
			 resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
		} 
		return resizedBitmap;
	}
	
	public static Bitmap getResizedBitmapbyHeight(Bitmap bm, int newHeight) {

		Bitmap resizedBitmap = null;
		if (bm != null) {

			int width = bm.getWidth();
			int height = bm.getHeight();

			// Same integer math with the roles swapped: 400x300 scaled to height 150 gives
			// 400*150/300 = 200.
			int newWidth = (int) (width * newHeight/height);

			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height,
					matrix, false);
		}
		return resizedBitmap;
	}
	
	public static Uri getTempUri() {
		return Uri.fromFile(getTempFile());
	}

	/**
	 * Returns null when storage is not mounted; otherwise every call returns the same file in the
	 * storage root, created if absent, and an IOException from createNewFile is ignored, so the
	 * returned file may not exist.
	 */
	public static File getTempFile() {
		if (isSDCARDMounted()) {
			File f = new File(Environment.getExternalStorageDirectory(), TEMP_PHOTO_FILE);
			try {
				f.createNewFile();
			} catch (IOException e) {

			}
			return f; 
		} else {
			return null;
		}
	}
	
	public static boolean isSDCARDMounted(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);  
	}
	
	/**
	 * Same test as isSDCARDMounted, but a failure also records ERROR_NO_SD_CARD; a later
	 * successful call leaves errorCode unchanged.
	 */
	public static boolean isPlugSDCard(){  
		boolean result = true;  
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))  
		{ 
			errorCode = ERROR_NO_SD_CARD;
			result = false;
		}  
		return result;
	}  

	/**
	 * Children are deleted first because File.delete removes a directory only when it is empty; if
	 * listFiles returns null, only the directory itself is tried. A plain file is simply deleted,
	 * and delete results are ignored.
	 */
	public static void deleteDirectory(File f) {
		if(f!=null)
		{
		    if(f.isDirectory()){
		        File[] fList = f.listFiles();
		        if(fList!=null){
		            for(int i=0;i<fList.length;i++){
		                deleteDirectory(fList[i]);
		            }
		        }
		        f.delete();
		    }
		    else{
		        f.delete();    
		    }
		}
	}
	
	/**
	 * To move a file from asset folder to external storage (e.g., sdcard).
	 * @param context - Application context
	 * @param targetFile - Path and name of the target file in the asset folder
	 * @param destPath - Path to the destination folder, starting with the root
	 * @return Path and name of the file in the destination folder
	 */
	public static String moveFileFromAssets(final Context context, final String targetFile, final String destPath) {
		// lastIndexOf points at the slash itself, so "fonts/a.ttf" gives "/a.ttf", and the path
		// built below holds a doubled separator.
		String fileName = targetFile;
		if (targetFile.indexOf("/") > -1) {
			fileName = targetFile.substring(targetFile.lastIndexOf("/"));
		}
		
		String path = destPath;
		if (!destPath.endsWith("/")) {
			path = destPath + "/";
		}
		
		File sdPath = new File(path);
		boolean isExits = sdPath.exists();
		if (!isExits) {
			sdPath.mkdirs();
		}
		
		path = path + fileName;
		File originalF=new File(path);
        BufferedInputStream sourceReader = null;
        BufferedOutputStream bufEcrivain = null;
		
		try {
			// createNewFile returns false when the file already exists; nothing is copied then,
			// and the existing path is still returned at the end.
			if(originalF.createNewFile())
			{
				bufEcrivain=new BufferedOutputStream(new FileOutputStream(originalF));
		        sourceReader = new BufferedInputStream(context.getResources().getAssets().open(targetFile));
		    	// Copies in 64 KB chunks until read reports no more bytes.
		    	final byte[] buff= new byte[64* 1024];
		        int len;
		        while ((len = sourceReader.read(buff)) > 0)
		        {
	                bufEcrivain.write(buff, 0, len);
		        }
	            bufEcrivain.flush();
	            bufEcrivain.close();
	            sourceReader.close();
	    		return path;
			}
		} catch (Exception e) {
			// On any failure both streams are closed, the partly written file is deleted and null
			// is returned.
			e.printStackTrace();
			closeQuietly(bufEcrivain);
			closeQuietly(sourceReader);
			originalF.delete();
			path = null;
		}
		return path;
	}
	
	/**
	 * To extract files from a ZIP file and create folders as required by the 
	 * ZIP file's file entries. All extracted files will be in the folder where
	 * the ZIP file is located.
	 * @param targetZipFile - File path and name of a ZIP file
	 * @param deleteOriginal - Indicate if the original ZIP file needs to be deleted
	 * @return Returns the most relevant folder for use by the calling class
	 */
	public static String extractZipFile(final String targetZipFile, 
			final boolean deleteOriginal) {
		
		// Ends as the first accepted entry folder, replaced by any shorter one not containing
		// "_MAC"; stays empty if no entry is accepted.
		String resPath = "";
		
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;
		try {
			// The archive's own folder is the extraction root; a path without "/" makes substring
			// throw, and the catch turns that into null.
			final String masterPath = targetZipFile.substring(0, 
					targetZipFile.lastIndexOf("/"));
			File f = new File(masterPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			
			zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(targetZipFile)));
			
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				int size;
				byte[] buffer = new byte[64* 1024];
				
				final String zipName = entry.getName();
				String zipPath = "";
				if (zipName.indexOf("/") > -1) {
					zipPath = zipName.substring(0, zipName.lastIndexOf("/"));
				}
				// With root "/a", entry "img/x.png" gives "/a/img/" and an entry with no slash
				// gives "/a/".
				zipPath =  masterPath + "/" + zipPath;
				if (!zipPath.endsWith("/")) {
					zipPath = zipPath + "/";
				}
				File zipFile = new File(zipPath);
				// Entries whose folder or file would resolve outside the root, such as names using
				// "../", are skipped and nothing is written for them.
				if (!isInsideFolder(masterPath, zipFile)
						|| !isInsideFolder(masterPath, new File(zipPath,
								zipName.substring(zipName.lastIndexOf("/") + 1)))) {
					continue;
				}
				if (!zipFile.exists()) {
					zipFile.mkdirs();
				}
				if (resPath.length() == 0) {
					resPath = zipPath;
				}
				// Shorter folders win, so after "/a/x/y/" and then "/a/x/" the result is "/a/x/".
				if (((zipPath.length() < resPath.length())
						&& (zipPath.indexOf("_MAC") == -1))) {
					resPath = zipPath;
				}
				
				final String fileName = zipName.substring(zipName.lastIndexOf("/") + 1);
				// Only names containing a dot are written; a directory entry ending in "/" leaves
				// an empty name and only gets its folder created.
				if (fileName.indexOf(".") > -1) {
					FileOutputStream fos = new FileOutputStream(zipPath + "/" + fileName);
					bos = new BufferedOutputStream(fos,
							buffer.length);
					// read returns -1 at the end of the current entry, so this copies just the
					// entry opened by getNextEntry.
					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
				}
			}
			zis.close();	
		} catch (Exception ex) {
			ex.printStackTrace();
			closeQuietly(bos);
			closeQuietly(zis);
			return null;
		}
		// Reached only after a successful extraction; deleteDirectory also removes a plain file,
		// so this deletes the archive itself.
		if (deleteOriginal) {
			deleteDirectory(new File(targetZipFile));
		}

		return resPath;
	}
	
	/**
	 * To extract files from a ZIP file and create folders as required by the 
	 * ZIP file's file entries.
	 * @param targetZipFile - File path and name of an existing ZIP file
	 * @param destPath - Path where the ZIP file is to be unzipped
	 * @param deleteOriginal - Indicate if the original ZIP file needs to be deleted
	 * @return Returns the most relevant folder for use by the calling class
	 */
	public static String extractZipFile(final String targetZipFile, final String destPath,
			final boolean deleteOriginal) {
		
		// Same algorithm as the two-argument overload, but entries are rooted at destPath, created
		// if missing, instead of the archive's folder.
		String resPath = "";
		
		ZipInputStream zis = null;
		BufferedOutputStream bos = null;
		try {
			File f = new File(destPath);
			if (!f.exists()) {
				f.mkdirs();
			}
			
			zis = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(targetZipFile)));
			
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				int size;
				byte[] buffer = new byte[64* 1024];
				
				final String zipName = entry.getName();
				String zipPath = "";
				if (zipName.indexOf("/") > -1) {
					zipPath = zipName.substring(0, zipName.lastIndexOf("/"));
				}
				zipPath =  destPath + "/" + zipPath;
				if (!zipPath.endsWith("/")) {
					zipPath = zipPath + "/";
				}
				File zipFile = new File(zipPath);
				// Containment is checked against destPath, so entries resolving outside it are
				// skipped.
				if (!isInsideFolder(destPath, zipFile)
						|| !isInsideFolder(destPath, new File(zipPath,
								zipName.substring(zipName.lastIndexOf("/") + 1)))) {
					continue;
				}
				if (!zipFile.exists()) {
					zipFile.mkdirs();
				}
				if (resPath.length() == 0) {
					resPath = zipPath;
				}
				if (((zipPath.length() < resPath.length())
						&& (zipPath.indexOf("_MAC") == -1))) {
					resPath = zipPath;
				}
				
				final String fileName = zipName.substring(zipName.lastIndexOf("/") + 1);
				if (fileName.indexOf(".") > -1) {
					FileOutputStream fos = new FileOutputStream(zipPath + "/" + fileName);
					bos = new BufferedOutputStream(fos,
							buffer.length);
					while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
						bos.write(buffer, 0, size);
					}
					bos.flush();
					bos.close();
					fos.flush();
					fos.close();
				}
			}
			zis.close();	
		} catch (Exception ex) {
			ex.printStackTrace();
			closeQuietly(bos);
			closeQuietly(zis);
			return null;
		}
		if (deleteOriginal) {
			deleteDirectory(new File(targetZipFile));
		}

		return resPath;
	}
	
	/**
	 * Both paths are made canonical, resolving ".." and symbolic links, and a separator is added
	 * to the base so "/data/app2" does not count as inside "/data/app"; the base itself counts as
	 * inside.
	 */
	private static boolean isInsideFolder(final String basePath, final File target) throws IOException {
		final String base = new File(basePath + "/").getCanonicalPath();
		final String path = target.getCanonicalPath();
		final String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
	/**
	 * Accepts null, and any IOException from close is ignored.
	 */
	private static void closeQuietly(final Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
	
	/**
	 * The boolean from renameTo is discarded, so a failed rename goes unreported.
	 */
	public static void renameFile(String srcFile, String destFile) {
		File f1 = new File(srcFile);
		File f2 = new File(destFile);
		f1.renameTo(f2);
	}
}
