/*
 * Shows a paged grid of image thumbnails found for a search word, lets the user pick images by
 * tapping them, and copies the picked images to a save folder. A search word can come from the
 * starting intent, a later intent, the search box or the reload menu item. Each search clears mIrl
 * and runs PhotoReaderTask, which parses records into mIrl only while it is empty, then cuts out
 * the page at sCurrentPage into thumbnail URLs, the position list mRecordId and two URL maps that
 * PhotoLifeAdapter and imageLoadListener read. Taps and load failures change each ImageRecord's
 * save and failed flags and the static counters sSaveFlgNum and sSaveFlgNumMax shared with
 * GridBaseActivity. PhotoSaveTask saves the flagged records of the shown page.
 */
package com.briritor.wallpapergetter.search;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.SpannableStringBuilder;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.briritor.android.urlimageview.ImageCache;
import com.briritor.android.urlimageview.SaveImageException;
import com.briritor.android.urlimageview.UrlImageView;
import com.briritor.wallpapergetter.GridBaseActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.TagPerserManager;
import com.briritor.wallpapergetter.record.ImageRecord;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens to gestures so a fling can turn the page, to touches on the grid to feed that detector,
 * and to animations so that one starting rebuilds the page.
 */
public class GridActivity extends GridBaseActivity implements GestureDetector.OnGestureListener,View.OnTouchListener,Animation.AnimationListener{
	
	/** ログ用のクラス名 */
    private static final String CLASS_NAME = GridActivity.class.getName();
    /** ジェスチャーディテクター */
    private GestureDetector mGestureDetector;
	/** 検索ワード */
	private String mSearchWord = "";
	/** Image Url List */
	private ArrayList<String> mImageUrls = null;
	/** ImageRecord List */
	private List<ImageRecord> mIrl = null;
	/** サムネイルとImageRecordList Id List */
	private List<Integer> mRecordId = new ArrayList<Integer>();
	/** サムネイルとImageRecordを紐づけるMap */
	private Map<String,ImageRecord> mUrlMapImage = null;
	/** サムネイルとgetView()でのポジション */
	private Map<String,Integer> mUrlMapPosition = null;
	/** Adapater */
	private PhotoLifeAdapter mAdapter = null;
	/** 検索ワード入力テキストボックス */
	private EditText mEdtSearch = null;
	
    
    /** {@inheritDoc} */
    public void onCreate(Bundle savedInstanceState) {
    	Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");
    	
        super.onCreate(savedInstanceState);
        GridView grdRoot = (GridView)findViewById(R.id.grdRoot);
        // 検索
        final LinearLayout linSearch = (LinearLayout)findViewById(R.id.linSearch);
        linSearch.setVisibility(View.VISIBLE);
        mEdtSearch = (EditText)findViewById(R.id.edtSearch);
        // Keeps the soft keyboard hidden when the screen opens, even though the search box is the
        // first editable view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ViewTreeObserver viewTreeObserver = mEdtSearch.getViewTreeObserver();
        // The listener is never removed, so focusability is set again on every layout pass, not
        // only once.
        viewTreeObserver.addOnGlobalLayoutListener
        (new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // EditTextのフォーカスをリセット
            	mEdtSearch.setFocusable(true);
            	mEdtSearch.setFocusableInTouchMode(true);

            }
        });
        // Touch設定 for Scroll
        grdRoot.setOnTouchListener(this);
        // Stored in the static field so the base class, the tasks and the load listener all reach
        // the same grid.
        sGridRoot = grdRoot;
        // Click設定
        grdRoot.setOnItemClickListener
        (new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		    	// Before the first result mRecordId is empty, and a stale position can exceed it
		    	// while a new page is being swapped in, so such taps are ignored.
		    	if(mIrl != null && mIrl.size() != 0 && mRecordId != null && position < mRecordId.size()) {
		    		// The grid position is translated through mRecordId into an index of mIrl,
		    		// because the grid shows one page while mIrl holds every record.
		    		int rId = mRecordId.get(position);
					ImageRecord ir = mIrl.get(rId);
					// Records whose image failed to load cannot be picked.
					if(ir != null && !ir.getFailedFlg()) {
			    		boolean flg = !(ir.getSaveFlg());
						ir.setSaveFlg(flg);
				    	// A picked image animates from ALPHA_MIN to ALPHA_MAX and an unpicked one
				    	// the other way, the same mapping getView applies with no duration.
				    	float fromAlpha = flg?Constants.ALPHA_MIN:Constants.ALPHA_MAX;
				    	float toAlpha = !flg?Constants.ALPHA_MIN:Constants.ALPHA_MAX;
				    	Utils.animationClickImage(view, fromAlpha, toAlpha, Constants.ALPHA_DURATION);
				    	if(flg) {
				    		sSaveFlgNum++;
				    	}else {
				    		sSaveFlgNum--;
				    	}
			    		// The count is capped at sSaveFlgNumMax, the number of loadable images on
			    		// the page, which onFailed lowers as loads fail.
			    		if(sSaveFlgNum > sSaveFlgNumMax) {
			    			sSaveFlgNum = sSaveFlgNumMax;
			    		}
			    		Log.d("wallpaper", CLASS_NAME + " onclick:" + position);
		    		}
			    }
	    	}
		}
		);
        //　インテント取得
        Intent intent = getIntent();
        // The extra can be missing, giving null, which skips the search below.
        String searchWord = intent.getStringExtra(Constants.SEARCH_WORD_KEY);
        mEdtSearch.setText(searchWord);
        Log.d("wallpaper", CLASS_NAME + ".SearchWord=" + searchWord);
        // With no search word, no task runs and the screen shows only the search box; the gesture
        // detector and the columns below are set up either way, for a search from the box.
        if(searchWord != null && !"".equals(searchWord)) {
	        mSearchWord = searchWord;
	        // A fresh empty list makes doInBackground parse again, since it only parses while mIrl
	        // is null or empty.
	        mIrl = new ArrayList<ImageRecord>();
	        try {
	        	System.gc();
	            new PhotoReaderTask(this, searchWord).execute();
	        }catch(Exception e) {
	        	Log.e("wallpaper", CLASS_NAME, e);
	        	System.gc();
	        }
        }
	        // GestureDetector生成
	        mGestureDetector = new GestureDetector(this, this);
	    	// 列数
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
	    	// The column count saved in preferences, or the default when none is saved yet.
	    	int gridColumns = prefs.getInt(getString(R.string.setting_key_columns), Constants.DEFAULT_GRID_COLUMNS);
	    	grdRoot.setNumColumns(gridColumns);
	        // The thumbnail size is looked up by resource name, so 3 columns reads the dimension
	        // named "thumbnail_width_3".
	        sThumbNailWidth = sRes.getDimensionPixelSize(Utils.getResourcesId(this, "thumbnail_width_" + gridColumns, "dimen"));
	        
	        Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onNewIntent(Intent intent) {
        //　インテント取得
        String searchWord = intent.getStringExtra(Constants.SEARCH_WORD_KEY);
    	// An equal word keeps the current results; a new one is searched from its first page.
    	if(!mSearchWord.equals(searchWord)) {
	        mIrl = new ArrayList<ImageRecord>();
	        mSearchWord = searchWord;
	        // A new word starts from the first page of its results.
	        sCurrentPage = 0;
	        try {
	        	System.gc();
	            new PhotoReaderTask(this, searchWord).execute();
	        }catch(Exception e) {
	        	Log.e("wallpaper", CLASS_NAME, e);
	        	System.gc();
	        }
    	}
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onResume() {
    	super.onResume();
    	Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");
    	
    	// Clears the page-change flag on return to the screen, as onAnimationEnd does.
    	sChangeingNow = false;

    	Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
    }
    
    /** {@inheritDoc} */
    @Override
    protected void onDestroy() {
    	Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");
    	
    	// Cached images are removed when the activity goes away, so PhotoSaveTask can only copy
    	// while the activity lives.
    	ImageCache.deleteAll(getCacheDir());
    	
     	super.onDestroy();
    	Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
    }
    
    /** 検索ボタン押下イベント.
     * @param v 押下されたView
     **/
    public void onClickSearch(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickSearch--->>>");
    	
    	// The cast expects the box's text to be a SpannableStringBuilder.
    	SpannableStringBuilder editable = (SpannableStringBuilder)mEdtSearch.getText();
    	// An empty box shows a dialog and starts no search.
    	if(editable.length() == 0) {
    		Utils.showOkDialog(this, R.string.dialog_empty_word);
    	}else {
    		mIrl = new ArrayList<ImageRecord>();
    		mSearchWord = editable.toString();
    		sCurrentPage = 0;
    		try {
    			System.gc();
    			new PhotoReaderTask(this, editable.toString()).execute();
    		}catch(Exception e) {
    			Log.e("wallpaper", CLASS_NAME, e);
    			System.gc();
    		}
			Log.d("wallpaper", CLASS_NAME + ".onClickSearch<<<---"); 
    	}	    	
    }
    
    /** Save Folder Button押下イベント.
     * @param v 押下されたView
     **/
    public void onClickSaveFolder(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");
    	Intent intent = new Intent(this, SaveFolderActivity.class);
		startActivity(intent);
    	Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");
    }
    
    /** Pre Button押下イベント.
     * @param v 押下されたView
     **/
    public void onClickPre(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickPre--->>>");
		super.onClickPre(v, this);
    	Log.d("wallpaper", CLASS_NAME + ".onClickPre<<<---");
    }
    
    /** Next Button押下イベント.
     * @param v 押下されたView
     **/
    public void onClickNext(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickNext--->>>");
		// The base class gets this screen's page size for its page limit.
		super.onClickNext(v, this, Constants.PAGE_MAX_NUM_GRID_ACTIVITY);
    	Log.d("wallpaper", CLASS_NAME + ".onClickNext<<<---");
    }
    
    /** Grid Change Button押下イベント.
     * @param v 押下されたView
     **/
    public void onClickChangeColumn(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickGridChange--->>>");
    	super.onClickChangeColumn(v, getString(R.string.setting_key_columns));
    	// Setting the same adapter again makes the grid build new cells, which getView sizes from
    	// sThumbNailWidth only when it creates them.
    	sGridRoot.setAdapter(mAdapter);
    	Log.d("wallpaper", CLASS_NAME + ".onClickGridChange<<<---");
    }
    
    /** Save Button押下イベント.
     * @param v 押下されたView
     **/
    public void onClickSave(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickSave--->>>");
    	// With nothing picked no save task starts.
    	if(sSaveFlgNum != 0) {
    		new PhotoSaveTask(this).execute();
        	Log.d("wallpaper", CLASS_NAME + ".onClickSave<<<---"); 
    	} 	
    }
    
    /** Select All Button押下イベント.
     * @param v 押下されたView
     **/
    public void onClickSelectAll(View v) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickSelectAll--->>>");
    	// The base class gets the shown page's position list and the records it points into.
    	super.onClickSelectAll(v, mRecordId, mIrl);
    	Log.d("wallpaper", CLASS_NAME + ".onClickSelectAll<<<---");
    }
 	
    /** {@inheritDoc} */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
	Log.d("wallpaper", CLASS_NAME + ".onPrepareOptionsMenu---");
	return super.onPrepareOptionsMenu(menu);
    }
	
    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
    }

    /** {@inheritDoc} */
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
		Log.d("wallpaper", CLASS_NAME + ".onMenuSelected---");
		int id = item.getItemId();
		if(id == R.id.reload) {
	        // Clearing mIrl re-parses the current word; sCurrentPage is kept, so the same page
	        // number is rebuilt.
	        mIrl = new ArrayList<ImageRecord>();
	        try {
	        	System.gc();
	            new PhotoReaderTask(this, mSearchWord).execute();
	        }catch(Exception e) {
	        	Log.e("wallpaper", CLASS_NAME, e);
	        	System.gc();
	        }
			Log.d("wallpaper", CLASS_NAME + ".reload");
		}else if(id == R.id.setting) {
			// 設定画面へ
			Intent intent = new Intent(this, SettingActivity.class);
			startActivity(intent);	
			Log.d("wallpaper", CLASS_NAME + "setting");
		}
		return true;
    }
    
    /** {@inheritDoc} */
    public boolean onDown(MotionEvent e) {
	return false;
    }
    
    /** {@inheritDoc} */
    public boolean onFling(MotionEvent e1, MotionEvent e2, 
    	float velocityX, float velocityY) {
	Log.d("wallpaper", CLASS_NAME + ".onFling--->>>" + velocityX);
	
	// A fast swipe to the left (negative velocity) goes to the next page, a fast swipe to the
	// right to the previous one.
	if(velocityX < -Constants.FRING_SPEED) {
		super.changePageNext(this, Constants.PAGE_MAX_NUM_GRID_ACTIVITY);	
	}else if(velocityX > Constants.FRING_SPEED) {
		super.changePagePre(this);
	}else {
		Log.d("wallpaper", CLASS_NAME + ".onFling<<<---");
		// Slower flings are not consumed.
		return false; 
	}		
	return true;
    }
    
    /** {@inheritDoc} */
    public void onLongPress(MotionEvent e) {
    }
    
    /** {@inheritDoc} */
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	return false;
    }
    
    /** {@inheritDoc} */
    public void onShowPress(MotionEvent e) {
    }
    
    /** {@inheritDoc} */
    public boolean onSingleTapUp(MotionEvent e) {
	return false;
    }
    
    /** {@inheritDoc} */
    public boolean onTouch(View v, MotionEvent event) {
	// 検索ワードなしで起動した場合は未生成
	if(mGestureDetector != null) {
		mGestureDetector.onTouchEvent(event);
	}
	// Returning false lets the grid go on handling the same touch for scrolling and item clicks.
	return false;
    }

    /** {@inheritDoc} */
    public void onAnimationEnd(Animation animation) {
    	Log.d("wallpaper", CLASS_NAME + ".onAnimationEnd");
    	sChangeingNow = false;
    }
    
    /** {@inheritDoc} */
    public void onAnimationRepeat(Animation animation) {
    }
    
    /** {@inheritDoc} */
    public void onAnimationStart(Animation animation) {
    	try {
    		System.gc();
    		// The empty word matters only if mIrl is empty; with records present the task just
    		// cuts out the page at sCurrentPage again, and its constructor resets the counters and
    		// mRecordId first.
    		new PhotoReaderTask(this, "").execute();
    	}catch(Exception e) {
    		Log.e("wallpaper", CLASS_NAME, e);
    		System.gc();
    	}
    }
    
    /** Photo用Adapter.
     */
    private class PhotoLifeAdapter extends BaseAdapter {
		/** URL */
		private ArrayList<String> mImageUrls;

		/** {@inheritDoc} */
		public int getCount() {
	    	// One cell for each thumbnail URL of the current page.
	    	return mImageUrls.size();
		}

		/** {@inheritDoc} */
		public String getItem(int position) {
			return mImageUrls.get(position);
		}

		/** {@inheritDoc} */
		public long getItemId(int position) {
			return position;
		}

		/** コンストラクタ.
		 * @param imageUrls Image URL
		 */
		public PhotoLifeAdapter(ArrayList<String> imageUrls) {
			super();
			mImageUrls = imageUrls;
		}

		/** {@inheritDoc} */
		public View getView(final int position, View convertView, ViewGroup parent) {
			Log.d("wallpaper", CLASS_NAME + ".getView--->>>");
			ViewHolder holder;
			// New cells are made only when the grid has none to recycle; the holder is kept as the
			// view's tag.
			if(convertView == null) {
			    convertView = new UrlImageView(GridActivity.this);			    
			    holder = new ViewHolder();
			    holder.thumbnail = (UrlImageView)convertView;
			    // Cells are square, sized once at creation, so a changed column count needs the
			    // grid to rebuild its cells.
			    holder.thumbnail.setLayoutParams(new AbsListView.LayoutParams(sThumbNailWidth, sThumbNailWidth));
			    holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);			    
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag(); 
			}
			// クリック時の画像変化
			try {
				// Restores the cell's picked or unpicked alpha at once, since a recycled cell may
				// last have shown another record.
				int id = mRecordId.get(position);
				ImageRecord ir = mIrl.get(id);
		    	float fromAlpha = ir.getSaveFlg()?Constants.ALPHA_MIN:Constants.ALPHA_MAX;
		    	float toAlpha = !ir.getSaveFlg()?Constants.ALPHA_MIN:Constants.ALPHA_MAX;
		    	
				if(holder.thumbnail != null) {
					Utils.animationClickImage(holder.thumbnail, fromAlpha, toAlpha, 0);
				}
			}catch(IndexOutOfBoundsException e) {
				// アップデート時
				// 無視
			}
		    String imageUrlMedium = getItem(position);
		    // Loads go to imageLoadListener, which handles failures.
		    holder.thumbnail.setImageUrl(imageUrlMedium, imageLoadListener);
			Log.d("wallpaper", CLASS_NAME + ".getView<<<---");
			return convertView;
		}
    }
    
    /** ViewHolderクラス.
     */
    private class ViewHolder {
    	/** サムネイルイメージ */
        UrlImageView thumbnail;
    }
    
    /** 画像を取得するAsyncTask.
     */
	private class PhotoReaderTask extends AsyncTask<Void, Void, ArrayList<String>> {
	    /** プログレスダイアログ */
	    protected ProgressDialog mProgress;
	    /** コンテキスト */
	    protected Context mContext;
	    /** 検索ワード */
	    protected String mSearchWord;
	    /** This page's grid positions to mIrl indexes, handed to mRecordId with the page in onPostExecute */
	    protected List<Integer> mPageRecordId = new ArrayList<Integer>();
	    		
	    /** Constructor.
	     * @param context コンテキスト
	     * @param searchWord 検索文字列
	     */
	    public PhotoReaderTask(Context context, String searchWord) {
	    	super();
	    	mContext = context;
	    	mSearchWord = searchWord;
	    	// These counters and mRecordId are reset on the calling thread when the task is built;
	    	// doInBackground fills the counters and mPageRecordId, which onPostExecute hands on.
	    	sFileNum = 0;
	    	sSaveFlgNum = 0;
	    	sSaveFlgNumMax = 0;
	    	mRecordId = new ArrayList<Integer>();
	    }
	    	
	    /** {@inheritDoc}.
	     */
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	Log.d("wallpaper", CLASS_NAME + ".onPreExecute--->>>");
			
	    	// Cancelling the spinner cancels the task, so onPostExecute skips putting the page in
	    	// place.
	    	mProgress = new ProgressDialog(mContext);
	    	mProgress.setMessage(mContext.getString(R.string.now_loading));
	    	mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    	mProgress.setOnCancelListener(new ProgressDialog.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
	        if(mProgress != null) {
	            mProgress.show();
	        }
	        Log.d("wallpaper", CLASS_NAME + ".onPreExecute<<<---");
	    }
	    		
	    /** {@inheritDoc}.
	     */
	    @Override
		protected ArrayList<String> doInBackground(Void... params) {
	    	Log.d("wallpaper", CLASS_NAME + ".doInBackground--->>>");
			ArrayList<String> ret = new ArrayList<String>();
			try {
				// Parsing happens only when no records are held; page turns reuse the records
				// already parsed.
				if(mIrl == null || mIrl.size() == 0) {
					// Parsed into its own list, so the grid never sees a half-filled mIrl.
					List<ImageRecord> irl = new ArrayList<ImageRecord>();
					TagPerserManager.parseGoogle(GridActivity.this,mSearchWord,0,irl);
					mIrl = irl;
				}
				mUrlMapImage = new HashMap<String, ImageRecord>();
				mUrlMapPosition = new HashMap<String, Integer>();
				mImageUrls = new ArrayList<String>();
				// With a page size of 12 and sCurrentPage 1, startCount is 12 and endCount 23, so
				// only mIrl indexes 12 to 23 land on the page.
				int startCount = sCurrentPage*Constants.PAGE_MAX_NUM_GRID_ACTIVITY;
				int endCount = ((sCurrentPage+1)*Constants.PAGE_MAX_NUM_GRID_ACTIVITY)-1;
				int i = -1;
				for(ImageRecord ir: mIrl) {
					String url = ir.getImageUrl();
					Log.d("wallpaper", CLASS_NAME + " >>>" + url);
					i++;
					if(i >= startCount && i <= endCount) {
						mUrlMapImage.put(url, ir);
						// sSaveFlgNumMax here still equals the number of records taken so far, so
						// this stores the grid position of this URL for onFailed.
						mUrlMapPosition.put(url, sSaveFlgNumMax);

						// mPageRecordId maps a grid position to an index in mIrl. For page 1 it
						// holds 12..23, so grid position 0 points at mIrl index 12.
						mPageRecordId.add(i);
						sSaveFlgNumMax++;
						// The grid shows thumbnails, while the maps are keyed by the full image
						// URL.
						ret.add(ir.getThumbnailUrl());
					}
				}
				// After the loop this is the index of the last record, so 30 records give 29 and
				// none give -1.
				sFileNum = i;
				// Every image on a new page starts out picked.
				sSaveFlgNum = sSaveFlgNumMax;
			} catch (IOException e) {
				Log.e("wallpaper", CLASS_NAME, e);
			}
			Log.d("wallpaper", CLASS_NAME + ".doInBackground<<<---");
			return ret;
	    }
	    
	    /** {@inheritDoc}.
	     */
	    @Override
	    protected void onPostExecute(ArrayList<String> result) {
	    	Log.d("wallpaper", CLASS_NAME + ".onPostExecute--->>>");
			if(mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
			// ボタンの表示切替
        	GridActivity.super.setButtonAlpha(Constants.PAGE_MAX_NUM_GRID_ACTIVITY);
			Log.d("wallpaper", CLASS_NAME + " isCancelled=" + isCancelled());
			if(!isCancelled()) {
				// A page with no records shows the no-images dialog instead of a grid.
				if(sSaveFlgNumMax == 0) {
					Utils.showOkFinishDialog(GridActivity.this, R.string.dialog_no_images);
				}else {
					if(result != null) {
						// The position list and the adapter are swapped in together on the UI
						// thread, so taps and getView never mix two pages.
						mRecordId = mPageRecordId;
						mAdapter = new PhotoLifeAdapter(result);
						sGridRoot.setAdapter(mAdapter);
					}
					super.onPostExecute(result);
					Log.d("wallpaper", CLASS_NAME + ".onPostExecute<<<---");
				}
			}
	    }
	    
	}    
   
	/** ImageLoadListener.
	 */
    private final UrlImageView.OnImageLoadListener imageLoadListener = new UrlImageView.OnImageLoadListener() {
   
	/** 画像ダウンロード開始時.
	 * @param url 画像アドレス
	 */
	public void onStart(final String url) {
		
	}
	
	/** 画像ダウンロード成功時.
	 * @param url 画像アドレス
	 */
	public void onComplete(String url) {
		
	}
	
	/** 画像ダウンロード失敗時.
	 * @param url 画像アドレス
	 */
	public void onFailed(String url) {
		Log.d("wallpaper", CLASS_NAME + ".onFailed " + url);
		// URLs not on the current page find no record and are ignored.
		ImageRecord ir = mUrlMapImage.get(url);
		// A record counts once: a redrawn cell that fails again changes nothing, and a deselected
		// one was already taken off sSaveFlgNum.
		if(ir != null && !ir.getFailedFlg()) {
			Log.d("wallpaper", CLASS_NAME + ".imageUrl " + ir.getImageUrl());
			if(ir.getSaveFlg()) {
				sSaveFlgNum--;
			}
			ir.setFailedFlg(true);
			ir.setSaveFlg(false);
			// カウントを減らす
			sSaveFlgNumMax--;
	    	
			// The stored grid position finds the cell; when that cell is not laid out, getChildAt
			// gives null and the dimming is skipped.
			View v = sGridRoot.getChildAt(mUrlMapPosition.get(url));
			if(v != null) {
		    	// Dims the cell to the unpicked look with no duration.
		    	Utils.animationClickImage(v, Constants.ALPHA_MAX, Constants.ALPHA_MIN, 0);
			}
		}
	}
    };
    
    /** 画像保存用AsyncTask.
     */
	private class PhotoSaveTask extends AsyncTask<Void, Void, Integer> {
	    /** プログレスダイアログ */
	    protected ProgressDialog mProgress;
	    /** コンテキスト */
	    protected Context mContext;
	    	    
	    /** Constructor.
	     * @param context コンテキスト
	     */
	    public PhotoSaveTask(Context context) {
	    	super();
	    	mContext = context;
	    }
	    		
	    /** {@inheritDoc}.
	     */
	    @Override
	    protected void onPreExecute() {
	    	super.onPreExecute();
	    	Log.d("wallpaper", CLASS_NAME + ".onPreExecute--->>>");
        	mProgress = new ProgressDialog(mContext);
        	mProgress.setOnCancelListener
        	(
				new ProgressDialog.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						cancel(true);
					}
				}
        	);
			mProgress.setMessage(mContext.getString(R.string.now_saving));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.show();

	    	Log.d("wallpaper", CLASS_NAME + ".onPreExecute<<<---");
	    }
	    		
	    /** {@inheritDoc}.
	     */
	    @Override
		protected Integer doInBackground(Void... params) {
	    	Log.d("wallpaper", CLASS_NAME + ".doInBackground--->>>");
	    	int ret = R.string.toast_saved;
        	// The folder path and content resolver are read once and used for every image.
        	String saveFolder = Utils.getSaveFolderPath(mContext);
            ContentResolver cr = getContentResolver();
			// Only the shown page is saved: mRecordId holds its indexes into mIrl, and unpicked
			// records are skipped.
			for(Integer iId : mRecordId) {
				ImageRecord ir = mIrl.get(iId);
				if(ir.getSaveFlg()) {
					Log.d("wallpaper", CLASS_NAME + " save file=" + ir.getImageUrl());
					try {
						// The image is first copied from the download cache; if that throws
						// SaveImageException, it is added as a still image instead.
						ImageCache.copyCache2SD(cr, getCacheDir(), ir.getImageUrl(), saveFolder);
					}catch(SaveImageException e) {
						Log.e("wallpaper", CLASS_NAME, e);
						// 静止画として、保存
						if(Utils.addImageAsApplication(cr, ir.getImageUrl(), saveFolder) == null) {
							// One failed image makes the whole result the failure message; a later
							// success does not change it back.
							ret = R.string.toast_failed_save; 
						}
					}
				}
			}
			Log.d("wallpaper", CLASS_NAME + ".doInBackground<<<---");
			return ret;
	    }
	    
	    /** {@inheritDoc}.
	     */
	    @Override
	    protected void onPostExecute(Integer result) {
	    	Log.d("wallpaper", CLASS_NAME + ".onPostExecute--->>>");
			if(mProgress != null && mProgress.isShowing()) {
				mProgress.dismiss();
			}
            // The result is a string resource id, shown as a short toast.
            Toast.makeText(getApplicationContext(), result.intValue(), Toast.LENGTH_SHORT ).show();
			super.onPostExecute(result);
			Log.d("wallpaper", CLASS_NAME + ".onPostExecute<<<---");
	    }	

	}
    
}
