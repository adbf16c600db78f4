/*
 * Static helpers for a wallpaper app. They save downloaded images as JPEG files and register them
 * in the MediaStore, query and delete those media rows, build an image-search URL from stored
 * settings, and list folders and files. The rotation path runs from setNextWallpaper to
 * getNextImageId, which reads the current id from default SharedPreferences and the ordered
 * id/path map from DBManager. It then goes through getBitmapfromContent to Context.setWallpaper
 * and writes the chosen id back, so the next call continues from it. The save-folder path is
 * shared preference state that falls back to the default folder under GetWallpaper on external
 * storage.
 */
package com.briritor.wallpapergetter.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.briritor.android.urlimageview.ImageCache;
import com.briritor.wallpapergetter.MainTabActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.record.FolderRecord;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 共通ライブラリ
 */
public class Utils {
    /**
     * Prefixed to most log messages; every log call here uses LOG_TAG as its tag.
     */
    private static final String CLASS_NAME = Utils.class.getName();
    private static final String LOG_TAG = "wallpaper";

    /**
     * FULLSCREEN化
     * @param act
     */
    public static void setFullscreen(Activity act){
    	// The platform only accepts window features before the content view is set, so call this
    	// early in onCreate.
    	act.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Returns true for every context; the argument is not read.
     */
    public static boolean isPaymentApp(final Context context) {
        return true;
    }
    /**
     * ディレクトリ設定
     * @param strDirPath
     * @return
     */
    public static boolean setDirectory(String strDirPath) throws AlreadyExistsException{

    	// Throws AlreadyExistsException when anything exists at the path, a plain file included.
    	// mkdir creates only the last path component, so it returns false when the parent is
    	// missing.
    	File outDir = new File(strDirPath);
        if (outDir.exists()){
            throw new AlreadyExistsException();
        }

    	return outDir.mkdir();
    }

    /**
     * ディレクトリ存在確認(自フォルダ限定)
     * @param strDirName:自フォルダ名
     * @return
     */
    public static boolean existsSelfDirectory(String strDirName){
   	    // Resolves the bare folder name under the GetWallpaper folder on external storage before
   	    // checking it.
   	    return existsDirectory(Utils.getSelfSaveFolderPath(strDirName));
    }

    /**
     * ディレクトリ存在確認
     * @param strDirPath:フルパス
     * @return true:存在・false:ディレクトリ無し
     */
    public static boolean existsDirectory(String strDirPath){

        File outDir = new File(strDirPath);

    	// exists() is also true for a regular file, so a file at this path counts as present.
    	return outDir.exists();
    }
    
    /**
     * 受け取ったInputStreamをUTF-8にエンコードしてStringに変換して返却する
     * @param in
     * @return
     * @throws IOException
     */
    public static String inputStreemToString(InputStream in) throws IOException {
        // Each line read gets a "\n" appended, the last one included, and readLine strips "\r\n"
        // as well. So "a\r\nb" comes back as "a\nb\n". The caller keeps ownership of the stream.
        StringBuffer buf = new StringBuffer();
        try {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
	
	        String str;
	        while ((str = reader.readLine()) != null){
	            buf.append(str);
	            buf.append("\n");
	        }
        } catch(OutOfMemoryError e) {
        	// On OutOfMemoryError the text read so far is returned, so the result can be truncated
        	// without any exception reaching the caller.
        	Log.e(LOG_TAG, "error", e);
        }
        return buf.toString();
    }
    /**
     * ファイルをSD(または内部記憶域)に保存
     * @param file
     * @param data
     * @return
     */
    public final static boolean saveFile2SD(File file, byte[] data) {
        // Overwrites any existing file. A false result covers open, write and close failures
        // alike.
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            os.write(data, 0, data.length);
            os.flush();
        } catch (FileNotFoundException e2) {
            Log.e(LOG_TAG,CLASS_NAME+" Save File: False=" + file);
            return false;
        } catch (IndexOutOfBoundsException e) {
            Log.e(LOG_TAG,CLASS_NAME+" Failed to save file as inputed value was illegal",e);
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if(os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failing close turns an otherwise successful write into false, because this
                    // return in finally replaces the normal path.
                    return false;
                }
            }
        }
        return true;
    }
    
	public static Uri addImageAsApplication(ContentResolver cr, String imageUrl, String galleryName) {
		// Downloads the image synchronously, so this must run off the main thread. If the download
		// or decode fails, the bitmap is null and the overload below returns null without touching
		// storage. galleryName is used as the target directory path.
		return addImageAsApplication(cr, Utils.getBitmapFromURL(imageUrl), galleryName, ImageCache.getFileName(imageUrl));
	}
    
	/**
	 * 新規画像ファイルをMediaStoreに保存
	 * @param cr
	 * @param bitmap 追加対象のBitmap
	 * @param path カテゴリフォルダ名
	 * @param filename
	 * @return Uri
	 */
	public static Uri addImageAsApplication(ContentResolver cr, Bitmap bitmap, String path, String fileName) {
		long dateTaken = System.currentTimeMillis();
		// Both the title and the file name get ".jpg" appended, e.g. "abc" becomes "abc.jpg".
		String fileNameJpg = fileName+".jpg";
 
        if(bitmap != null){
        	// jpegData is null here because the non-null bitmap is compressed instead.
        	return addImageAsApplication(cr, fileNameJpg, dateTaken, path, fileNameJpg, bitmap, null);
        }
        return null;
	}
    /**
     * Save the image and add it to media store. Returns the URI of the image.
     */
    public static Uri addImageAsApplication(ContentResolver cr, String title, long dateTaken, String path, String filename, Bitmap source, byte[] jpegData) {
        OutputStream outputStream = null;
        // path must be a directory path without a trailing slash, e.g. ".../GetWallpaper/Cars"
        // plus "/abc.jpg".
        String filePath = path+"/"+filename;
        boolean exitsFlg = false;

        try {
            File file = new File(filePath);
            // The existence check runs before createNewFile, which returns false for an existing
            // file. So nothing is written over it and no second media row is inserted.
            if (file.exists()) {
            	exitsFlg=true;
            }
            if (file.createNewFile()) {
                outputStream = new FileOutputStream(file);
                if (source != null) {
                    // Quality 100 is the highest JPEG quality; the file is written whole before
                    // the media row is added.
                    source.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                } else {
                    outputStream.write(jpegData);
                }
            } 
        } catch (FileNotFoundException ex) {
            Log.e(LOG_TAG, CLASS_NAME, ex);
            return null;
        } catch (IOException ex) {
            Log.e(LOG_TAG, CLASS_NAME, ex);
            return null;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Throwable t) {
                }
            }
        }
        
        // For an already existing file the collection URI is returned rather than an item URI, so
        // callers can only treat a non-null result as success.
        if(exitsFlg){
        	return MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        }

        // Add the image to the media store
        ContentValues values = new ContentValues(7);
        values.put(Images.Media.TITLE, title);
        values.put(Images.Media.DISPLAY_NAME, filename);
        values.put(Images.Media.DATE_TAKEN, dateTaken);
        values.put(Images.Media.MIME_TYPE, "image/jpeg");
        values.put(Images.Media.DATA, filePath);
        // DATA holds the absolute path, which the prefix match in getContentsCursor and the
        // path-based delete match against.
        return cr.insert(Images.Media.EXTERNAL_CONTENT_URI, values);
    }
	
	  /**
	   * 文字配列が数値であればtrueを返す。
	   * @param str 対象文字列
	   * @return boolean
	   */
	  public final static boolean isNumeric(String str)
	  {
	    // "42" passes the int parse. "2147483648" overflows int but passes as a double, and " 7 "
	    // is also accepted because Double.parseDouble trims whitespace. "NaN" and "Infinity" count
	    // as numeric too.
	    boolean numericFlg=false;
	    try {
	      // When neither integer nor double parsing succeeds, this returns false.
	      Integer.parseInt(str);
	      numericFlg=true;
	    }catch(NumberFormatException e) {
	      try {
	        Double.parseDouble(str);
	        numericFlg=true;
	      }catch(NumberFormatException ee) {
	        // Every non-numeric input is logged at error level.
	        Log.e(LOG_TAG,CLASS_NAME+ee.getMessage());
	      }
	    }
	    return numericFlg;
	  }
	  /**
	   * 指定URLより画像を取得しビットマップで返す
	   * @param src
	   * @return
	   */
	  public static Bitmap getBitmapFromURL(String src){
	        // Returns null when the URL is malformed, the connection fails, memory runs out, or
	        // the data is not a decodable image. In that last case decodeStream itself yields
	        // null.
	        Bitmap bitmap = null;
	        HttpURLConnection connection = null;
	        try {
	            URL url = new URL(src);
	            connection = (HttpURLConnection)url.openConnection();
	            connection.setDoInput(true);
	            connection.connect();
	            InputStream input = connection.getInputStream();
	            bitmap = BitmapFactory.decodeStream(input);
	        } catch (IOException e) {
	            Log.e(LOG_TAG,CLASS_NAME,e);
	        } catch(OutOfMemoryError e) {
	        	Log.e(LOG_TAG,CLASS_NAME,e);
	        	// Only a hint to the collector; the method still returns null after an
	        	// OutOfMemoryError.
	        	System.gc();
	        } finally {
	            if (connection != null) {
	                connection.disconnect();
	            }
	        }

	        return bitmap;
	  }
	  /**
	   * 指定ファイルより画像を取得しビットマップで返す(メモリー削減)
	   * @param srcFile
	   * @param thumbNailWidth
	   * @return
	   */
		public static Bitmap getBitmapFromFile(File srcFile, int thumbNailWidth) {
			Bitmap bm = null;
			  try {
			        // The first decode only fills outWidth and outHeight without allocating
			        // pixels. The sample size is then chosen so the real decode stays small.
			        BitmapFactory.Options options = new BitmapFactory.Options();
			        options.inJustDecodeBounds = true;
			        BitmapFactory.decodeFile(srcFile.getPath(),
			                options);
			        // The +1 keeps the sample size at least 1 and rounds up. For example, a
			        // 3000x2000 file with thumbNailWidth 300 gives scaleW 11 and scaleH 7, so 11
			        // is requested. A zero width throws ArithmeticException, which the catch below
			        // turns into a null result.
			        int scaleW = options.outWidth / thumbNailWidth + 1;
			        int scaleH = options.outHeight / thumbNailWidth + 1;
			        int scale = Math.max(scaleW, scaleH);

			        options.inJustDecodeBounds = false;
			        options.inSampleSize = scale;
			        bm = BitmapFactory.decodeFile(srcFile.getPath(), options);
			    } catch (Exception e) {
			    	System.gc();
			        Log.e(LOG_TAG,CLASS_NAME,e);
			    }

		    return bm;
		}
	  /**
	   * 指定ディレクトリパスのファイル取得
	   * ディレクトリの場合は子ファルダ、ファイルの場合は兄弟ファイルを取得(日時の降順)
	   * @param strPath
	   * @return
	   */
	public static File[] getFileList(String strPath){

		//ファイル
		File file = new File(strPath);

		//ファイル指定の場合
		if(file.isFile()){
			// For a file path the listing switches to its parent, so the result holds the file's
			// siblings and the file itself. The filesystem root has no parent and yields null.
			file = file.getParentFile();
			if(file == null) return null;
		}

		//ファイル一覧取得
		File[] afTmp = file.listFiles();

		//ファイルが取得できない場合
		if(afTmp == null || afTmp.length == 0){
			// Returns null rather than an empty array both for an empty directory and for one that
			// cannot be listed.
			return null;
		}

		//クラス
    	final class Data {
    	    /**
    	     * Wraps a File so it can be ordered by the Compare rule below.
    	     */
    	    private File _data;
    	    public Data(File data){
    	    	this._data = data;
    	    }

    	    public File getFile() { return this._data; }

    	    /**
    	     * Directories sort before files. Within the same kind, newer entries come first
    	     * because the comparison is reversed. With A modified at 200 and B at 100, Compare(A,
    	     * B) is 100.compareTo(200) = -1, so A comes first.
    	     */
    	    public int Compare(Data cmp)
    	    {

    	    	Long date1 = this._data.lastModified();
    	    	Long date2 = cmp._data.lastModified();

    	    	if(cmp == null || cmp._data == null || this._data == null){
    	    		return 0;
    	    	} else if(this._data.isDirectory() == cmp._data.isDirectory()){
    	    		return date2.compareTo(date1);
    	    	} else if(this._data.isDirectory()){
    	    		return -1;
    	    	} else {
    	    		return 1;
    	    	}
    	    }

    	}

    	//データ
    	ArrayList<Data> alist = new ArrayList<Data>();
    	for(int i=0; i < afTmp.length; i++){
    		//隠しファイルを除外(拡張子jpgは除く)
    		if(afTmp[i].isHidden() && !afTmp[i].getName().endsWith("jpg")){
    			continue;
    		}
    		alist.add(new Data(afTmp[i]));
        }

    	//ソート
    	Object[] aObject = alist.toArray();

    	final class DataComparator implements Comparator {
    		public int compare(Object o1, Object o2) {
    			return ((Data)o1).Compare((Data)o2);
    		}
    	}
        // Arrays.sort on objects is stable, so entries with equal timestamps keep the listFiles
        // order.
        Arrays.sort(aObject, new DataComparator());


    	//File配列へ格納
    	afTmp = new File[aObject.length];
    	for(int i=0; i < aObject.length; i++){
    		afTmp[i] = ((Data)aObject[i]).getFile();
        }

    	return afTmp;
	}
	  /**
	   * 指定ディレクトリにあるフォルダ一覧を取得
	   * @param folder
	   * @return
	   */
	public static List<String> getFolderList(File folder){
		// listFiles gives null for a non-directory or unreadable folder, which yields an empty
		// list. Only names are returned, not full paths.
		File[] listOfFiles = folder.listFiles();
		List<String> retFolders = new ArrayList<String>();
		if(listOfFiles != null) {
			for (int i = 0; i < listOfFiles.length; i++) {
		        if (listOfFiles[i].isDirectory()) {
		        	retFolders.add(listOfFiles[i].getName());
		        }
			}
		}
		return retFolders;
	}


	/**
	 * Because fill-after is on, the view keeps toAlpha once the animation ends. A 1.0 to 0.5 run
	 * leaves it half-transparent until another animation replaces it.
	 */
	public static void animationClickImage(View v, float fromAlpha, float toAlpha, long duration) {
		// フェードアニメーションを用意
		AlphaAnimation anime = new AlphaAnimation(fromAlpha, toAlpha);
		// アニメーションの継続時間をミリ秒で指定
		anime.setDuration(duration);
		// 減速Interpolatorを指定
		anime.setInterpolator(new DecelerateInterpolator());
		// アニメーションの終了状態を保持
		anime.setFillAfter(true);
		// アニメーションの実施
		v.startAnimation(anime);
	}

	/**
	 * Slides the view horizontally by the screen_witdh dimension while fading it out. VECTOR_RIGHT
	 * moves it right and VECTOR_LEFT left; any other value leaves toX at 0, so the view only
	 * fades.
	 */
	public static void animationChangePage(Resources res, Animation.AnimationListener listener, View v, int vector, int duration) {
		int width = res.getDimensionPixelSize(R.dimen.screen_witdh);

		float fromX=0;
		float fromY=0;
		float toX=0;
		float toY=0;
		
		switch(vector){
		  case Constants.VECTOR_RIGHT:
			toX=width;
			break;
		  case Constants.VECTOR_LEFT:
			toX=width*-1;
			break;
		};

		// Passing true makes the children share the set's AccelerateInterpolator. The setDuration
		// call on the set likewise applies to both children.
		AnimationSet set = new AnimationSet(true);
		TranslateAnimation trans = new TranslateAnimation(fromX, toX, fromY, toY);
		// Only the translation carries the listener, so its callbacks mark the slide's start and
		// end. Since fill-after is off, the view returns to its place and opacity when the set
		// ends.
		trans.setAnimationListener(listener);
		AlphaAnimation anime = new AlphaAnimation(1.0f, 0.0f);
		set.addAnimation(trans);
		set.addAnimation(anime);
		// アニメーションの継続時間をミリ秒で指定
		set.setDuration(duration);
		// 加速Interpolatorを指定
		set.setInterpolator(new AccelerateInterpolator());
		// アニメーションの終了状態
		set.setFillAfter(false);

		v.startAnimation(set);
	}

	/**
	 * The dialog is cancelable, so the back key dismisses it without finishing the activity. Only
	 * the OK button ends it.
	 */
	public static void showOkFinishDialog(final Activity act, int id){

		AlertDialog.Builder builder = new AlertDialog.Builder(act);
		builder.setMessage(id)
		       .setCancelable(true)
		       .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		                // The activity is finished only after the dialog is dismissed, so the
		                // dialog is not left attached to a finishing window.
		                act.finish();
		           }
		       });
		builder.show();
	}
	
	/**
	 * id is a string resource for the message. OK only dismisses, and the click handler's id
	 * parameter shadows this one.
	 */
	public static void showOkDialog(Context context, int id){

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(id)
		       .setCancelable(true)
		       .setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		builder.show();
	}

	public static void showBuyFullVersionDialog(Context context, int message){
	}
	
	  /**
	   * Googleの画像検索用URLを作成する。 
	   * @param context
	   * @param searchWord 検索ワード
	   * @param page 現在のページ
	   * @return String
	   */
	  public static String makeGoogleUrl(Context context, String searchWord, int page) {
		// The fixed parameters are sent as they stand. Only the search word and the
		// preference-driven filters vary.
		String url = "https://www.google.co.jp/search?imgtbs=t";
		url = url+"&as_st=y";
		// The one-argument encode uses the platform default charset and turns spaces into "+", so
		// "blue sky" becomes "blue+sky".
		url = url+"&as_q="+URLEncoder.encode(searchWord);
		url = url+"&biw=1286&bih=850&tbm=isch&sei=APB8T7KrMcygiQfGq4X9CA&gbv=2&hl=en";

		// Each filter is stored as a string index into a string-array resource, parsed with
		// Integer.parseInt and used to pick the value sent.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		try{
			//イメージタイプ
			String imgtype = context.getResources().getStringArray(R.array.list_contents_type_string)[Integer.parseInt(prefs.getString(context.getString(R.string.setting_key_type), Constants.DEFAULT_VALUE_CONTENTS_TYPE))];
			//イメージサイズ
			String size = context.getResources().getStringArray(R.array.list_image_size_string)[Integer.parseInt(prefs.getString(context.getString(R.string.setting_key_image_size), Constants.DEFAULT_VALUE_IMAGE_SIZE))];
			//イメージ幅
			String sizeWidth = prefs.getString(context.getString(R.string.setting_key_image_size_width), "");
			String sizeHeight = prefs.getString(context.getString(R.string.setting_key_image_size_height), "");
			// カラー
			String color = context.getResources().getStringArray(R.array.list_color_string)[Integer.parseInt(prefs.getString(context.getString(R.string.setting_key_color), Constants.DEFAULT_VALUE_COLOR))];
			// フィルター
			String safe = context.getResources().getStringArray(R.array.list_filtering_string)[Integer.parseInt(prefs.getString(context.getString(R.string.setting_key_filtering), Constants.DEFAULT_VALUE_FILTERING))];
			// スパン
			String span = context.getResources().getStringArray(R.array.list_span_string)[Integer.parseInt(prefs.getString(context.getString(R.string.setting_key_span), Constants.DEFAULT_VALUE_SPAN))];;

			// url is reassigned only after every lookup has succeeded. A non-numeric preference or
			// an out-of-range index jumps to the catch and returns the URL with none of these
			// filters. Unset width and height give empty "imgw=" and "imgh=" values.
			url = url + "&imgtype="+imgtype+"&"
			          + "imgsz="+size+"&"
					  + "imgc="+color+"&"
					  + "safe="+safe+"&"
					  + "tbs="+span+"&"
					  + "imgw="+sizeWidth+"&"
					  + "imgh="+sizeHeight;
		} catch (Exception e) {
			Log.e(LOG_TAG,CLASS_NAME,e);
		}

		return url;
	}

	/**
	 * The whole input is written to the debug log on each call.
	 */
	public static Matcher getBetweenTags(String tag1, String tag2, String str){
		Log.d(LOG_TAG,CLASS_NAME+" str:"+str);
		String quotedTag1 = Pattern.quote(tag1);
		String quotedTag2 = Pattern.quote(tag2);
		// Group 1 is text after tag1 that holds neither tag, up to tag2. Without DOTALL a match
		// cannot span a line break, and MULTILINE has no effect since no anchors are used. Leading
		// whitespace is consumed by the first \s*, but the greedy group keeps trailing whitespace.
		// With "<b>" and "</b>", the input "<b> hi </b>" gives group 1 as "hi ".
		Pattern p = Pattern.compile(quotedTag1+"\\s*(((?!"+quotedTag1+"|"+quotedTag2+").)+)\\s*"+quotedTag2 ,Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE );

		// The matcher is returned unstarted; callers call find() to walk each match.
		return p.matcher(str);
	}

	/**
	 * リソースIDの取得.
	 *
	 * @param context
	 * @param idName
	 * @param defType
	 * @return
	 */
	public static int getResourcesId(Context context, String idName, String defType){
		// getIdentifier returns 0 when no resource with that name and type exists in the app
		// package.
		return context.getResources().getIdentifier(idName, defType, context.getPackageName());
	}

	public static String getDefaultSaveFolderPath(Context context){
		// context is not read; the path is built from the external storage directory alone.
		String saveFolderPath = Environment.getExternalStorageDirectory()+"/GetWallpaper";
		return saveFolderPath;
	}
	public static String getSelfSaveFolderPath(String folderName){
		// An empty folderName gives the GetWallpaper path with a trailing slash.
		String saveFolderPath = Environment.getExternalStorageDirectory()+"/GetWallpaper/"+folderName;
		return saveFolderPath;
	}
	public static String getSaveFolderPath(Context context){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to the default folder under GetWallpaper while no path has been stored;
		// getContentsCursor(Activity) uses the same fallback.
		return prefs.getString(context.getString(R.string.setting_key_save_folder_path), getSelfSaveFolderPath(context.getString(R.string.default_save_folder)));
	}

	public static void initSaveFolderPath(Context context){
		// Overwrites any folder the user has chosen with the default one.
		setSaveFolderPath(context, getSelfSaveFolderPath(context.getString(R.string.default_save_folder)));
	}

	public static void setSaveFolderPath(Context context, String folderPath){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(context.getString(R.string.setting_key_save_folder_path), folderPath);
		// commit writes synchronously, so the value is persisted when this returns.
		e.commit();
	}
	/**
	 * folderName is a full path. The walk is depth-first: each file's media row is removed by
	 * exact path before the file is deleted. A directory is deleted only after its children, since
	 * deleting a non-empty directory fails; the result of delete is not checked.
	 */
	public static void delFolder(ContentResolver cr, String folderName) throws Exception{
		File file = new File(folderName);
		Log.d(LOG_TAG,CLASS_NAME+" delete "+file.getPath());

		if (file.isDirectory()) {
			String[] children = file.list();
			for (int i=0; i<children.length; i++) {
				delFolder(cr, new File(file, children[i]).getPath());
			}
		} else{
			Utils.deleteImagefromContent(cr, file.getPath());
		}
		file.delete();
	}

    public static boolean isMediaMounted() {
        // A read-only mount reports a different state, so this returns false for it.
        return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState());
    }
    public static long getNextTime(Context context, int selectIndex){
		// change_span_millis holds millisecond counts as strings, indexed by selectIndex; an entry
		// of 3600000 gives one hour from now.
		long span=Long.parseLong(context.getResources().getStringArray(R.array.change_span_millis)[selectIndex]);
		return System.currentTimeMillis() + span;

    }
    public static String getNextTimeString(long time){
    	// Formats as 12-hour time with the default locale's AM/PM marker, e.g. 13:05 becomes "1:05
    	// PM" in an English locale.
    	SimpleDateFormat sdf = new SimpleDateFormat("h:mm a");
		return sdf.format(new Date(time));
    }

    public static Cursor getContentsCursor(Activity act) {
		Context cnt = act.getApplicationContext();
        //設定から読込
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
		String folderPath = prefs.getString(cnt.getString(R.string.setting_key_save_folder_path), getSelfSaveFolderPath(cnt.getString(R.string.default_save_folder)));

		return getContentsCursor(act, folderPath);
    }
    public static Cursor getContentsCursor(Activity act, String folderPath){
        Uri URI = Images.Media.EXTERNAL_CONTENT_URI;
        String[] PROJECTIONS = {Images.Media._ID, Images.Media.DATA, Images.Media.DATE_TAKEN};
        // Matches the paths that start with folderPath and "/", so files inside folderPath and its
        // subfolders, not sibling folders that share the same prefix; "_", "%" and letter case in
        // the path match only themselves.
        String[] WHERE_PARAM = {folderPath+"/", folderPath+"/"};

        // managedQuery ties the cursor to the activity's lifecycle, so callers should not close
        // it. Rows come newest DATE_TAKEN first.
        Cursor cursor = act.managedQuery(URI, PROJECTIONS, "substr("+Images.Media.DATA+", 1, length(?)) = ?", WHERE_PARAM, Images.Media.DATE_TAKEN + " desc");
        return cursor;
    }
    /**
     * メディアからBitmapを取得
     */
	public static Bitmap getBitmapfromContent(Activity act, Service srv, long id, int resize) throws OutOfMemoryError{
		// Exactly one of act or srv is expected to be non-null. The image is decoded at full size
		// before any resizing.
		Context context = getContext(act, srv);

		BitmapFactory.Options opts = new BitmapFactory.Options();
		Uri imageUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
		Bitmap image=null;
		InputStream is=null;
		try {
			is =  context.getContentResolver().openInputStream(imageUri);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// A missing or unreadable media row leaves is null, and the method then returns null.
		if (is != null) {
			try {
				image = BitmapFactory.decodeStream(is, null, opts);
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (image == null) {
				return null;

			}
			// 0 returns the decoded image unchanged. Values other than the two fit modes fall to
			// default and do the same.
			if (resize != 0) {
				switch(resize){

				// 上下左右にフィットするようリサイズ.
				case Constants.FIT_WALLPAPER_SIZE:
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					int width = prefs.getInt(context.getString(R.string.key_wallpaper_width), 640);
					int height = prefs.getInt(context.getString(R.string.key_wallpaper_height), 480);
					// Scales by the larger ratio so the result fits inside the stored wallpaper
					// size while keeping the aspect ratio, and it also enlarges smaller images.
					// For a 1280x720 image with the 640x480 defaults, s_x is 2.0 and s_y 1.5, so
					// scale 2 gives 640x360. A 320x240 image would become 640x480.
					float s_x = image.getWidth() / (float)width;
					float s_y = image.getHeight() / (float)height;
					float scale = Math.max(s_x, s_y);
					int new_x = (int)(image.getWidth() / scale);
					int new_y = (int)(image.getHeight() / scale);

					Log.d(LOG_TAG,CLASS_NAME+"width =" + new_x);
					Log.d(LOG_TAG,CLASS_NAME+"height=" + new_y);


					return Bitmap.createScaledBitmap(image, new_x, new_y, false);
				// 比率を保ったまま最大にフィットする.
				case Constants.FIT_WINDOW_SIZE:
					WindowManager windowManager = null;
					if(act!=null){
						windowManager = act.getWindowManager();
					}else{
						windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
					}
					Display display = windowManager.getDefaultDisplay();
					DisplayMetrics metrics = new DisplayMetrics();

					display.getMetrics(metrics);

					Bitmap bitmap = null;
					try{
						// A screen-sized black canvas is prepared for letterboxing. On
						// OutOfMemoryError one retry follows a GC, and a second failure propagates
						// to the caller.
						bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);  
					}catch (OutOfMemoryError e) {
						System.gc();
						bitmap = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);  
					}
					Canvas bitmapCanvas = new Canvas(bitmap);  
					Paint paint = new Paint();  
					paint.setColor(Color.BLACK);
					bitmapCanvas.drawRect(0, 0, metrics.widthPixels, metrics.heightPixels, paint);

					s_x = image.getWidth() / (float)metrics.widthPixels;
					s_y = image.getHeight() / (float)metrics.heightPixels;
					scale = Math.max(s_x, s_y);

					// Only an image larger than the screen in some dimension is shrunk and centred
					// on the black canvas. Otherwise the original image is returned without
					// letterboxing. On a 480x800 screen, a 960x640 image has scale 2 and becomes
					// 480x320, drawn at offset 0, 240.
					if(scale>1){
						new_x = (int)(image.getWidth() / scale);
						new_y = (int)(image.getHeight() / scale);
						int w = (metrics.widthPixels-new_x) / 2;
						int h = (metrics.heightPixels-new_y) / 2;

						Log.d(LOG_TAG,CLASS_NAME+"width =" + new_x);
						Log.d(LOG_TAG,CLASS_NAME+"height=" + new_y);

						Bitmap image1 = Bitmap.createScaledBitmap(image, new_x, new_y, false);

						Log.d(LOG_TAG,CLASS_NAME+"image_width =" + image1.getWidth());
						Log.d(LOG_TAG,CLASS_NAME+"image_height=" + image1.getHeight());

						bitmapCanvas.drawBitmap(image1, w, h, null);  

						Log.d(LOG_TAG,CLASS_NAME+"w =" + w);
						Log.d(LOG_TAG,CLASS_NAME+"h =" + h);

						image = bitmap;
					}
					break;
				default:
				}
			}
		}

		return image;
	}

	/**
	 * idの画像を削除
	 * @param cr
	 * @param id
	 */
    public static void deleteImagefromContent(ContentResolver cr, long id){
    	// Deletes the single media row addressed by its id URI.
    	cr.delete(ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id), null, null);
    }
	/**
	 * 画像のパスを使ってメディアから削除
	 * @param cr
	 * @param fileName
	 */
    public static void deleteImagefromContent(ContentResolver cr, String fileName){
    	// Matches the exact stored path, as delFolder passes each file's full path.
    	cr.delete(Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{fileName});
    }
	/**
	 * 次のIDを取得
	 * @param act アクティビティ(どちらか)
	 * @param srv サービス(どちらか)
	 * @param tempId 現在のid
	 * @return 次のid
	 */
	public static long getNextImageId(Activity act, Service srv, Long tempId) throws Exception{
		Context context = getContext(act, srv);
        //設定から読込
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 is the starting id when no rotation has happened yet; a non-null tempId overrides the
        // stored value.
        long currentId = prefs.getLong(context.getString(R.string.setting_key_current_id), 0L);
        if(tempId!=null) currentId = tempId;
		//DBオブジェクト
        DBManager dbm = new DBManager(context);

		String[] orderArray = context.getResources().getStringArray(R.array.change_order_sql);
		int index = prefs.getInt(context.getString(R.string.setting_key_order), Constants.DEFAULT_ORDER);
		// The order preference indexes change_order_sql, and the chosen entry is handed to
		// DBManager to order the id/path map.
		String order = orderArray[index];
		//idを取得
		Map<Long, String> idMap = dbm.selectAutoChangerIdPath(order);
		// The database is closed before iterating because the map is already fully built.
		dbm.close();

		// -1 means nothing to rotate; setNextWallpaper then leaves the wallpaper and the stored id
		// alone.
		if(idMap.size()==0){
			//一枚も無ければ
			return -1;
		}

		// With keys 5, 9 and 12, a current id of 9 gives 12 and 12 gives 5. An id not in the map,
		// such as 7, never hits the break, so the first key, 5, is returned.
		boolean firstFlg = true;
        Set<Long> keySet = idMap.keySet();
        Iterator<Long> keyIte = keySet.iterator();
		long nextId=0;

		String nextPath="";
        while(keyIte.hasNext()){
        	Long id = keyIte.next();
		    String path =idMap.get(id);
			if(firstFlg){
				nextId = id;
				nextPath = path;
				firstFlg=false;
			}
			// Once the current id is found, the next key in the map's iteration order is taken; if
			// the current id is the last key, nextId still holds the first key, so the rotation wraps
			// round to the start.
			if(currentId==id){
					if(keyIte.hasNext()){
						nextId = keyIte.next();
						nextPath=idMap.get(nextId);
				}
				break;
			}
		}
		// A missing file is skipped by recursing from the chosen id, but only on the outer call
		// (tempId null), so the recursion goes exactly one level: the nested call receives nextId as
		// tempId and returns its pick without checking whether that file exists.
		if(!new File(nextPath).exists()&&tempId==null) nextId=getNextImageId(act, srv, nextId);
		return nextId;
	}
	/**
	 * 次の画像を設定する。
	 * @param act
	 */
	public static void setNextWallpaper(Activity act, Service srv, boolean nowFlg){
		// Takes its context from whichever of act or srv is non-null, preferring the activity.
		Context context = getContext(act, srv);

		long id = -1L;
		try {
			// Any failure while choosing the id leaves it at -1, so nothing changes.
			id = Utils.getNextImageId(act, srv, null);
		} catch(Exception e){
            Log.e(LOG_TAG,CLASS_NAME,e);
		}


		Log.d(LOG_TAG, CLASS_NAME+" next id="+id);

		if(-1L != id){
	        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	        SharedPreferences.Editor e = prefs.edit();
			// The id is stored before decoding, so an image that fails to load still advances the
			// rotation on the next call.
			e.putLong(context.getString(R.string.setting_key_current_id), id);
			e.commit();

			boolean toastFlg = prefs.getBoolean(context.getString(R.string.setting_key_toast), Constants.DEFAULT_TOAST);
			int resize = prefs.getInt(context.getString(R.string.setting_key_resize), Constants.DEFAULT_RESIZE_MODE);
			Bitmap bitmap=null;
			try{
				bitmap = getBitmapfromContent(act, srv, id, resize);
			} catch(OutOfMemoryError er){
				//リトライ
				System.gc();
				Log.e(LOG_TAG, CLASS_NAME, er);
				try{
					// One retry after a GC; a second OutOfMemoryError is logged and the wallpaper
					// is left unchanged.
					bitmap = getBitmapfromContent(act, srv, id, resize);
				} catch (OutOfMemoryError e2){
					Log.e(LOG_TAG, CLASS_NAME, er);
				}
			}
			if(bitmap!=null){
				try {
					// setWallpaper needs the SET_WALLPAPER permission and throws IOException when
					// the wallpaper cannot be written.
					context.setWallpaper(bitmap);
					Log.d(LOG_TAG, CLASS_NAME+" toastFlg="+toastFlg);
					// The toast shows when the user enabled it or when nowFlg marks a change asked
					// for right away.
					if(toastFlg||nowFlg) Toast.makeText(context, R.string.toast_set_wallpaper, Toast.LENGTH_SHORT).show();
				} catch (IOException e1) {
					Log.e(LOG_TAG,CLASS_NAME,e1);
				}
				try{
					// The bitmap is recycled once the wallpaper has been set; any failure from
					// recycle or gc is ignored.
					bitmap.recycle();
				    System.gc();
				}catch(Exception e2){}
			}
		}
	}

	/**
	 * Returns the application context of the activity if given, else of the service, and null when
	 * both are null.
	 */
	private static Context getContext(Activity act, Service srv) {
		Context context = null;
		if(act!=null){
			context = act.getApplicationContext();
		}else if(srv!=null){
			context = srv.getApplicationContext();
		}
		return context;
	}

	/**
	 * Posts an ongoing notification that opens MainTabActivity with the start_tab extra set to 2.
	 * It uses R.string.app_name as the notification id, the same id cancelNotification removes, so
	 * repeated calls replace one notification.
	 */
	public static void setNotification(Context context, String summary) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	// ステータスバーに表示されるテキスト
    	Notification notification = new Notification(R.drawable.ic_statusbar,context.getString(R.string.app_name),System.currentTimeMillis());
    	Intent intent = new Intent(context, MainTabActivity.class);
    	intent.putExtra(context.getString(R.string.start_tab), 2);
    	// フラグ
    	notification.flags = Notification.FLAG_ONGOING_EVENT;

    	PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intent, 0);
    	// summary is inserted into the status_summary format string.
    	notification.setLatestEventInfo(context, context.getString(R.string.app_name),String.format(context.getString(R.string.status_summary), summary), contextIntent);
    	// Send the Notification to the Notification Manager
    	notificationManager.notify(R.string.app_name, notification);
	}
	
	
	public static void cancelNotification(Context context) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(R.string.app_name);
	}
	/**
	 * Scans every external image and groups images by parent folder. A folder directly under the
	 * GetWallpaper root is registered in the database instead of being returned. Each other
	 * distinct folder is returned once, in cursor order, as a FolderRecord with false.
	 */
	public static ArrayList<FolderRecord> getImageFolderNames(Activity act) {
		List<String> pathList = new ArrayList<String>();
		ArrayList<FolderRecord> frl = new ArrayList<FolderRecord>();
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		Cursor c = act.managedQuery(uri, null, null, null, null);
		if (c != null) {
			DBManager dbm = new DBManager(act.getApplicationContext());
			// The cursor is positioned on the first row and advanced once per iteration, getCount
			// times.
			c.moveToFirst();
			for(int k=0; k<c.getCount(); k++) {
				String path = c.getString(c.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				//フォルダ名を取得
				String parentFolderPath = new File(path).getParent();

				// A leading separator leaves an empty first part. For
				// "/mnt/sdcard/GetWallpaper/Cars" the parts are "", "mnt", "sdcard",
				// "GetWallpaper" and "Cars". The loop rebuilds "/mnt/sdcard/GetWallpaper" as the
				// grandparent and "Cars" as the folder name.
				String[] parts = parentFolderPath.split(File.separator);
	    		String parentFolderName = parts[parts.length-1];

	    		StringBuffer buf = new StringBuffer();
	    		for(int i=0; i<parts.length-1; i++){
	    			if(i>0) buf.append(File.separator);
	    			buf.append(parts[i]);
	    		}
	    		String grandParentPath = buf.toString();
	    		//GetWallpaperが保存先の場合はデフォルトから表示しない
	    		if(getDefaultSaveFolderPath(act.getApplicationContext()).equals(grandParentPath)){
	    			// Called once per image in such a folder, so the same name can be passed many
	    			// times in one scan.
	    			dbm.insertFolderName(parentFolderName);
	    		}else{
					// pathList keeps each outside folder to a single record however many images it
					// holds.
					if(!pathList.contains(parentFolderPath)){
						pathList.add(parentFolderPath);
						frl.add(new FolderRecord(parentFolderName, parentFolderPath, false));
					}
	    		}
	    		c.moveToNext();
	    	}

			dbm.close();
		}
		return frl;
	}
	public static String getParentFolderName(String path){
		// Returns the last path segment, not the parent: "/a/b/c" gives "c". Because split drops
		// trailing empty strings, "/a/b/" gives "b".
		String[] parts = path.split(File.separator);
		return parts[parts.length-1];
	}
	public static ArrayList<FolderRecord> getSaveFolder(Context context, DBManager dbm){
		ArrayList<String> saveFolder = dbm.selectFolderName(null);
		ArrayList<FolderRecord> frl = new ArrayList<FolderRecord>();
		// The default save folder is always the first entry, and only there: getImageFolderNames
		// registers it in the DB once it holds images.
		frl.add(new FolderRecord(context.getString(R.string.default_save_folder), Utils.getSelfSaveFolderPath(context.getString(R.string.default_save_folder)), true));
		for(String folder : saveFolder){
			// The default folder is skipped here so it is not added twice.
			if(folder.equals(context.getString(R.string.default_save_folder))) continue;
			// Database entries whose folder no longer exists under GetWallpaper are deleted and
			// left out. This prunes the stored list as a side effect of reading it.
			if(!Utils.existsSelfDirectory(folder)){
				dbm.deleteFolderName(folder);
				continue;
			}
			FolderRecord fr = new FolderRecord(folder, Utils.getSelfSaveFolderPath(folder), true);
			frl.add(fr);
		}
		return frl;
	}

	public static List<FolderRecord> getFolderRecordList(Activity act, DBManager dbm) {
		// getSaveFolder runs before getImageFolderNames registers folders in the database. A
		// GetWallpaper subfolder found in this call therefore appears among the saved folders only
		// on a later call.
		List<FolderRecord> frl = getSaveFolder(act.getApplicationContext(), dbm);
		// The list order is saved folders with the default first, then this single-flag
		// FolderRecord, then folders from the media scan.
		frl.add(new FolderRecord(true));
		frl.addAll(Utils.getImageFolderNames(act));
		return frl;
	}
	public static Map<String,String> getCategoriesTable(){
		Map<String,String> cMap = new HashMap<String,String>();
		
		// Only an exact ja_JP default locale selects the Japanese table and asset. Plain "ja" or
		// another Japanese variant gets the English ones.
		if (Locale.JAPAN.equals(Locale.getDefault())) {
			cMap.put(Constants.TABLE_NAME_MAP_KEY, Constants.TABLE_CATEGORIES_JA);
			cMap.put(Constants.ASSETS_NAME_MAP_KEY, "category_ja.txt");
		} else {
			cMap.put(Constants.TABLE_NAME_MAP_KEY, Constants.TABLE_CATEGORIES_EN);
			cMap.put(Constants.ASSETS_NAME_MAP_KEY, "category.txt");
		}
		return cMap;
	}
	
	
	public static boolean getExtraKeyWord(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to true while the setting has never been stored.
        return prefs.getBoolean(context.getString(R.string.setting_key_extra_word), true);
		
	}
}
