/*
 * Caches bitmaps by URL string in two tiers: a static map of soft references in memory, and JPEG
 * files in a caller-supplied directory named by getFileName. saveBitmap fills both tiers. getImage
 * checks memory first and falls back to decoding the file, but it does not put the decoded bitmap
 * back into the map. copyCache2SD copies the file tier to another folder, so it fails with
 * SaveImageException unless saveBitmap wrote that URL first. deleteAll clears only the files and
 * leaves the map as it is.
 */
package com.briritor.android.urlimageview;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.HashMap;

/**
 * 静的HashMapを使ってURLでBitmap画像をキャッシュする
 * OutOfMemoryを防ぐためSoftReferenceを使う
 */
public class ImageCache {
    private static HashMap<String, SoftReference<Bitmap>> cache =
            new HashMap<String, SoftReference<Bitmap>>();

    public static String getFileName(String urlStr) {
    	// The name is the decimal String.hashCode of the URL, so two different URLs with equal
    	// hashes share one cache file and overwrite each other.
    	return String.valueOf(urlStr.hashCode());
    }
    
    /**
     * ImageCacheに画像を登録する
     * @param cacheDir キャッシュ保存先フォルダー
     * @param urlStr 画像取得URL名
     * @param bitmap 登録する画像
     */
    public static void saveBitmap(File cacheDir, String urlStr, Bitmap bitmap) {
    	// The map entry is stored before the file is written, so a memory hit still works even
    	// when the file write fails.
    	cache.put(urlStr, new SoftReference<Bitmap>(bitmap));		// メモリ用キャッシュ
    	
    	String localFileName = getFileName(urlStr);
    	File localFile = new File(cacheDir, localFileName);
    	
    	FileOutputStream fos = null;
    	try {
			fos = new FileOutputStream(localFile);
            // Errors and OutOfMemoryError are only printed, so callers cannot tell whether the
            // file tier was written.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);		// ローカルキャッシュ
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				Log.w("save", "finally");
			}
		}
    }

    public static void copyCache2SD(ContentResolver cr, File cacheDir, String urlStr, String pathStr)
    	throws SaveImageException {
    	// pathのファイルが既に存在するか調べる

    	String urlPath = "";
    	try {
			URI u = new URI(urlStr);
			// If parsing fails, urlPath keeps its initial value and that becomes the media title
			// and display name.
			urlPath = u.getPath();				// Imageを登録するときのタイトルはこのパスをつかう
		} catch (URISyntaxException e) {
				e.printStackTrace();
		}
    	String localFileName = getFileName(urlStr);
    	
    	File iFile = new File(cacheDir, localFileName);
    	// The copy is named "<hash>.jpg" inside pathStr, so saving the same URL twice targets the
    	// same file.
    	File oFile = new File(pathStr, localFileName + ".jpg");
    	boolean existsFlg = false;
    	// When the destination already exists, the copy still overwrites it, and its media row is
    	// not inserted again.
    	if (oFile.exists()) {
    		Log.d("wallpaper", oFile.getPath() + " exists");
    		existsFlg = true;
    	}
    	
    	FileChannel iChannel = null;
    	FileChannel oChannel = null;
    	try {
			iChannel = new FileInputStream(iFile).getChannel();

			oChannel = new FileOutputStream(oFile).getChannel();
			// The whole source file is copied in one transferTo call from offset 0.
			iChannel.transferTo(0, iChannel.size(), oChannel);
			// The channels are closed here and again in finally; closing an already closed channel
			// has no effect.
			iChannel.close();
	        oChannel.close();

	        // コンテントプロバイダに登録
	        ContentValues values = new ContentValues(7);
	        if(!existsFlg) {
	        	values.put(MediaStore.Images.Media.TITLE, urlPath);
	        	values.put(MediaStore.Images.Media.DISPLAY_NAME, urlPath);
	        	values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
	        	values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
	        	values.put(MediaStore.Images.ImageColumns.DATA, oFile.getPath());
	        	// Inserting a row with DATA set to the copied file path lets media-store readers
	        	// find the image.
	        	cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
	        }
	        
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// A missing cache file or an unwritable destination both end up here and become a
			// SaveImageException without the original cause.
			throw new SaveImageException();
		} catch (IOException e) {
			e.printStackTrace();
			throw new SaveImageException();
		} finally {
			try {
				if (iChannel != null) {
					iChannel.close();
				}
				if (oChannel != null) {
					oChannel.close();
				}
			} catch (IOException e) {
				Log.w("save", "finally");
			}
		}
    }

    
    /**
     * ImageCacheから画像を取得する
     * @param cacheDir キャッシュ保存先フォルダー
     * @param urlStr 画像取得URL名
     * @return キャッシュされている画像
     */
    public static SoftReference<Bitmap> getImage(File cacheDir, String urlStr) {
    	// メモリキャッシュを調べる
    	SoftReference<Bitmap> ref = cache.get(urlStr);
    	// A soft reference can be cleared by the garbage collector, so a reference whose referent
    	// is gone counts as a miss.
    	if(ref == null || ref.get() == null) {
    		// ファイルキャッシュから取得する
    		String localFileName = getFileName(urlStr);
    		File localFile = new File(cacheDir, localFileName);
    		// This is reset so that an exception during decoding returns null rather than the
    		// cleared reference.
    		ref = null;
    		try {
    			// decodeFile returns null for a missing or undecodable file, so the result can be
    			// a reference that holds null.
    			ref = new SoftReference<Bitmap>(BitmapFactory.decodeFile(localFile.getPath()));
    		} catch (Exception e){
    			e.printStackTrace();
    		} catch(OutOfMemoryError e) {
    			e.printStackTrace();
    		}
    	}

    	// Callers must check both the reference itself (null after an exception) and its get()
    	// (null on a miss).
    	return ref;
    }
    
    /**
     * すべてのキャッシュ画像ファイルを削除する
     * @param cacheDir キャッシュ保存先フォルダー
     */
    public static void deleteAll(File cacheDir) {
    	if (cacheDir.isDirectory()) {
    		// Only plain files are deleted; subdirectories and the in-memory map are left
    		// untouched.
    		for (File file : cacheDir.listFiles()) {
    			if (file.isFile()) {
    				file.delete();
    			}
    		}
    	}
    }
}
