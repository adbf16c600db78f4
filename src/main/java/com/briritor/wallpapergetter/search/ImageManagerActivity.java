/*
 * Shows the images in the chosen save folder as a paged thumbnail grid and deletes the ones the
 * user marks. PhotoReaderTask builds mIrl from the folder when it is null or empty, cuts out the
 * current page, and hands the grid a file list plus mRecordId, which maps each grid position to an
 * mIrl index. Taps toggle a record's save flag through that map and adjust sSaveFlgNum.
 * PhotoDeleteTask deletes the file of every record whose flag is false, clears mIrl and starts a
 * new read. Resume, a finished delete and an animation start each run a read, and the tasks share
 * mIrl, mRecordId and the inherited counters with the UI code.
 */
package com.briritor.wallpapergetter.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.wallpapergetter.GridBaseActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.SelectSaveFolderActivity;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.record.ImageRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Listens for gestures on the grid, for raw touches to feed the gesture detector, and for
 * animations whose start triggers a page reload.
 */
public class ImageManagerActivity extends GridBaseActivity
						implements GestureDetector.OnGestureListener, View.OnTouchListener, Animation.AnimationListener{
	/**
	 * Prefix for this class's log lines, the inner tasks' included.
	 */
	private static final String CLASS_NAME = ImageManagerActivity.class.getName();
	private GestureDetector mGestureDetector;
    /**
     * All records of the save folder, in the order Utils.getFileList returned them. Null or empty
     * means the next PhotoReaderTask rereads the folder. A record whose save flag is true survives
     * a delete.
     */
    private List<ImageRecord> mIrl = null;
    /**
     * Grid position to mIrl index for the page on screen; each PhotoReaderTask replaces the list
     * rather than editing it.
     */
    private List<Integer> mRecordId = new ArrayList<Integer>();
    private PhotoLifeAdapter mAdapter = null;
    /**
     * Folder that mIrl was read from; onResume compares it with the current setting.
     */
    private String mSaveFolderPath = "";

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");
		super.onCreate(savedInstanceState);

		final GridView grdRoot = (GridView)findViewById(R.id.grdRoot);
		TextView txtExplain = (TextView)findViewById(R.id.txtExplain);
		Button btnSave = (Button)findViewById(R.id.btnSave);

		txtExplain.setText(R.string.txt_explain_delete);
		btnSave.setBackgroundResource(R.xml.btn_delete);
		// Touches reach the gesture detector first, so a horizontal fling can change pages.
		grdRoot.setOnTouchListener(this);

		sGridRoot = grdRoot;
		sGridRoot.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				// The map is empty while a read is running, so the size check drops taps until the
				// new page is shown.
				if (mIrl != null &&
						mIrl.size() != 0 &&
						mRecordId != null &&
						position < mRecordId.size())
				{
					// The position goes through mRecordId: position 3 on page 2 with a page size
					// of 20 gives index 43.
					ImageRecord ir = mIrl.get(mRecordId.get(position));

					float fromAlpha = 1.0f;
					float toAlpha = 1.0f;
					boolean flg = !ir.getSaveFlg();
					ir.setSaveFlg(flg);
					// A record now kept fades up to full alpha, and one now marked for deletion
					// fades down.
					fromAlpha = flg ? Constants.ALPHA_MIN : Constants.ALPHA_MAX;
					toAlpha = flg ? Constants.ALPHA_MAX : Constants.ALPHA_MIN;
					Utils.animationClickImage(v, fromAlpha, toAlpha, Constants.ALPHA_DURATION);

					// 削除するものされないものをカウント
					if (flg)
					{
						sSaveFlgNum++;
					}
					else
					{
						sSaveFlgNum--;
					}

					Log.d("wallpaper", CLASS_NAME + " onclick:" + position);
				}
			}
		});

		// カラム数の取得
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		int gridColumns = prefs.getInt(getString(R.string.setting_key_columns_manager), Constants.DEFAULT_GRID_COLUMNS);
		grdRoot.setNumColumns(gridColumns);
		// With 3 columns the width comes from the dimen resource thumbnail_width_3, so each
		// selectable column count needs its own resource.
		sThumbNailWidth = sRes.getDimensionPixelSize(Utils.getResourcesId(this, "thumbnail_width_" + gridColumns, "dimen"));

	    mGestureDetector = new GestureDetector(this, this);

	    Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");

		String saveFolderPath = Utils.getSaveFolderPath(this);
		// A different folder replaces mIrl with an empty list, which PhotoReaderTask treats as
		// unread and fills from the new folder.
		if (!mSaveFolderPath.equals(saveFolderPath))
		{
			// パスが変わっている場合リストを破棄して作り直し
			mSaveFolderPath = saveFolderPath;
			mIrl = new ArrayList<ImageRecord>();
		}

        try
        {
            System.gc();
            // Each resume rebuilds the current page from mIrl, reading the folder first only when
            // mIrl is empty.
            new PhotoReaderTask( this ).execute();
        }
        catch( Exception e )
        {
            Log.e( "wallpaper", CLASS_NAME, e);
            System.gc();
        }
		sChangeingNow = false;

		Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
	}

	@Override
	protected void onDestroy()
	{
		Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");
		super.onDestroy();
		Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
	}

	public void onClickSaveFolder(View view)
	{
		Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");
		Intent i = new Intent(this, SelectSaveFolderActivity.class);
		startActivity(i);
		Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");
	}

	public void onClickPre(View view)
	{
		Log.d("wallpaper", CLASS_NAME + ".onClickPre--->>>");
		super.onClickPre(view, this);
		Log.d("wallpaper", CLASS_NAME + ".onClickPre<<<---");
	}

	public void onClickNext(View view)
	{
		Log.d("wallpaper", CLASS_NAME + ".onClickNext--->>>");
		super.onClickNext(view, this, Constants.PAGE_MAX_NUM_MANAGER_ACTIVITY);
		Log.d("wallpaper", CLASS_NAME + ".onClickNext<<<---");
	}

	public void onClickChangeColumn(View view)
	{
		Log.d("wallpaper", CLASS_NAME + ".onClickGridChange--->>>");
		super.onClickChangeColumn(view, getString(R.string.setting_key_columns_manager));
		// Setting the adapter again makes the grid rebuild its cells with the new column layout.
		sGridRoot.setAdapter(mAdapter);
		Log.d("wallpaper", CLASS_NAME + ".onClickGridChange<<<---");
	}

	public void onClickSelectAll(View view)
	{
		Log.d("wallpaper", CLASS_NAME + ".onClickSelectAll--->>>");
		super.onClickSelectAll(view, mRecordId, mIrl);
		Log.d("wallpaper", CLASS_NAME + ".onClickSelectAll<<<---");
	}


	public void onClickSave(View view)
	{
		Log.d("wallpaper", CLASS_NAME + ".onClickDelete--->>>");
		// With nothing loaded there is nothing to delete.
		if (mIrl == null || mIrl.size() == 0)
		{
			return;
		}
		boolean flg = false;
		// Scans all records, not only the current page, for one marked for deletion. If none is
		// marked, the explanation dialog is shown instead of a confirmation.
		for (ImageRecord ir : mIrl)
		{
			if (ir.getSaveFlg() == false)
			{
				flg = true;
				break;
			}
		}
		if (!flg)
		{
			Utils.showOkDialog(this, R.string.txt_explain_delete);
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.dialog_delete_confirm);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
			    // Deletion starts only after the user confirms.
			    new PhotoDeleteTask(ImageManagerActivity.this).execute();
			}
		});
		builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(final DialogInterface dialog, final int id)
			{
				dialog.cancel();
			}
		});
		builder.show();
		Log.d("wallpaper", CLASS_NAME + ".onClickDelete<<<---");
	}

	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Clears the page-change flag once the animation has finished.
		sChangeingNow = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}

	@Override
	public void onAnimationStart(Animation animation)
	{
        try
        {
            System.gc();
            // The reload starts when the animation starts, so the new page loads while it plays.
            new PhotoReaderTask( this ).execute();
        }
        catch( Exception e )
        {
            Log.e( "wallpaper", CLASS_NAME, e);
            System.gc();
        }
	}

	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		mGestureDetector.onTouchEvent(event);
		// Returning false leaves the touch to the grid, so item clicks and scrolling still work.
		return false;
	}
	@Override
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
	{
		Log.d("wallpaper", CLASS_NAME + ".onFling--->>>" + velocityX);
		// A leftward swipe faster than FRING_SPEED (negative velocityX) goes to the next page, and
		// a rightward one goes to the previous page. Slower flings return false and are not
		// consumed.
		if (velocityX < -Constants.FRING_SPEED)
		{
			changePageNext(this, Constants.PAGE_MAX_NUM_MANAGER_ACTIVITY);
		} else if (velocityX > Constants.FRING_SPEED)
		{
			changePagePre(this);
		} else
		{
			Log.d("wallpaper", CLASS_NAME + ".onFling<<<---");
			return false;
		}

		return true;
	}
	@Override
	public void onLongPress(MotionEvent e)
	{
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e)
	{
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	}


    /* ******************************
     *		非同期処理
     ****************************** */
	private class PhotoDeleteTask
	extends AsyncTask<Void, Void, Integer>
	{
	    protected Context mContext;
	    protected ProgressDialog mProgress;

	    public PhotoDeleteTask( final Context context )
	    {
	    	mContext = context;
	    }

	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        Log.d("wallpaper", CLASS_NAME + ".onPreExecute--->>>");

			mProgress = new ProgressDialog(mContext);
			// Cancelling the dialog cancels the task, and AsyncTask then skips onPostExecute.
			// Files already deleted stay deleted, mIrl keeps its old records, and no new read
			// starts.
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					cancel(true);
				}
			});

			mProgress.setMessage(mContext.getString(R.string.now_deleting));
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.show();

			Log.d("wallpaper", CLASS_NAME + ".onPreExecute<<<---");
	    }

	    @Override
	    protected Integer doInBackground( Void... params )
	    {
			Log.d("wallpaper", CLASS_NAME + ".doInBackground--->>>");
			// Starts as success. A single failed delete switches the toast to the failure message
			// for the whole run.
			int messageResource = R.string.toast_deleted;
	        ContentResolver cr = getContentResolver();
	        for (ImageRecord ir : mIrl)
	        {
	        	// 削除しないなら抜け
	        	if (ir.getSaveFlg()) continue;

	        	// A file that fails to delete is skipped before the content resolver step, so its
	        	// media entry stays.
	        	if (!ir.getImageFile().delete())
	        	{
					messageResource = R.string.toast_failed_delete;
	        		continue;
	        	}

	        	// コンテントリゾルバに登録されていたら消す
	        	Utils.deleteImagefromContent(cr, ir.getImageFile().getPath());
	        }

			Log.d("wallpaper", CLASS_NAME + ".doInBackground<<<---");
			return messageResource;
	    }

	    @Override
	    protected void onPostExecute( Integer messageResource )
	    {
			Log.d("wallpaper", CLASS_NAME + ".onPostExecute--->>>");
			if (mProgress != null && mProgress.isShowing())
			{
				mProgress.dismiss();
			}
			Toast.makeText(getApplicationContext(), messageResource, Toast.LENGTH_SHORT).show();

			// Clearing mIrl makes the following read rebuild the list from disk, dropping the
			// deleted files and every old flag.
			mIrl = null;
	        try
	        {
	            System.gc();
	            new PhotoReaderTask( ImageManagerActivity.this ).execute();
	        }
	        catch( Exception e )
	        {
	            Log.e( "wallpaper", CLASS_NAME, e);
	            System.gc();
	        }

			super.onPostExecute(messageResource);
			Log.d("wallpaper", CLASS_NAME + ".onPostExecute<<<---");
	    }
    }


	private class PhotoReaderTask
	extends AsyncTask<Void, Void, ArrayList<File>>
	{
	    protected Context mContext;
	    protected ProgressDialog mProgress;
	    /** This page's grid positions to mIrl indexes, handed to mRecordId with the page in onPostExecute */
	    protected List<Integer> mPageRecordId = new ArrayList<Integer>();

	    public PhotoReaderTask( final Context context )
	    {
	    	mContext = context;
			sFileNum = 0;
			sSaveFlgNum = 0;
			sSaveFlgNumMax = 0;
			// The counters and the position map are reset here, on the calling thread. The
			// background pass refills the counters and mPageRecordId; the map stays empty, so taps
			// change nothing, until onPostExecute shows the page with it.
			mRecordId = new ArrayList<Integer>();
	    }

	    @Override
	    protected void onPreExecute()
	    {
	        super.onPreExecute();
	        Log.d("wallpaper", CLASS_NAME + ".onPreExecute--->>>");

			mProgress = new ProgressDialog(mContext);
			mProgress.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				public void onCancel(DialogInterface dialog)
				{
					cancel(true);
				}
			});

			mProgress.setMessage(mContext.getString(R.string.now_loading));
			mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mProgress.show();

			Log.d("wallpaper", CLASS_NAME + ".onPreExecute<<<---");
	    }

	    @Override
	    protected ArrayList<File> doInBackground( Void... params )
	    {
			Log.d("wallpaper", CLASS_NAME + ".doInBackground--->>>");

			String saveFolderPath = Utils.getSaveFolderPath(ImageManagerActivity.this);
			ArrayList<File> imageFiles = new ArrayList<File>();

			// リストが空なら取得
			if (mIrl == null || mIrl.size() == 0)
			{
				// Filled in its own list, so the grid never sees a half-filled mIrl.
				List<ImageRecord> irl = new ArrayList<ImageRecord>();
				File[] files = Utils.getFileList(saveFolderPath);
				// A null listing returns an empty page and leaves mIrl as it was. onPostExecute
				// then shows the no-images dialog and an empty grid.
				if (files == null)
				{
					return imageFiles;
				}
				for (File file : files)
				{
					irl.add(new ImageRecord(file));
				}
				mIrl = irl;
			}

			// 現在のページが最終ページを超えないよう補正
			int maxPage = (mIrl.size() - 1) / Constants.PAGE_MAX_NUM_MANAGER_ACTIVITY;
			if (sCurrentPage > maxPage)
			{
				sCurrentPage = maxPage;
			}

			// 表示する範囲
			final int startCount = sCurrentPage * Constants.PAGE_MAX_NUM_MANAGER_ACTIVITY;
			// Page 2 with a page size of 20 covers indexes 40 to 59 inclusive.
			final int endCount = ((sCurrentPage + 1) * Constants.PAGE_MAX_NUM_MANAGER_ACTIVITY) - 1;

			int i = -1;
			// Every record is walked so that i ends on the last index, even after the page is
			// filled.
			for (ImageRecord ir : mIrl)
			{
				// ファイル数をインクリメント
				i++;

				// 開始点前は処理しない
				if (i < startCount)
				{
					continue;
				}
				// 終了点後も最後まで数えるため処理しない
				if (i > endCount)
				{
					continue;
				}

				imageFiles.add(ir.getImageFile());

				// 削除しないカウントをインクリメント
        		sSaveFlgNumMax++;

				// 現在表示しているIDを記憶
				mPageRecordId.add(i);
			}

			// Stores the last index, not the count: 45 records store 44, and an empty list stores
			// -1.
			sFileNum = i;
			// Taps then move sSaveFlgNum up and down from this starting value.
			sSaveFlgNum = sSaveFlgNumMax;

			Log.d("wallpaper", CLASS_NAME + ".doInBackground<<<---");
	        return imageFiles;
	    }

	    @Override
	    protected void onPostExecute(ArrayList<File> imageFiles)
	    {
			Log.d("wallpaper", CLASS_NAME + ".onPostExecute--->>>");
	        if( mProgress != null && mProgress.isShowing() )
	        {
	            mProgress.dismiss();
	        }

	        // A cancelled load leaves the grid and its adapter as they were, and the position map
	        // empty, though the counters have already been refilled.
	        if( !this.isCancelled() )
	        {
				// ボタンの透明化
				ImageManagerActivity.super.setButtonAlpha(Constants.PAGE_MAX_NUM_MANAGER_ACTIVITY);

				// 結果が０なら表示
				if (sSaveFlgNumMax == 0)
				{
					Utils.showOkDialog(ImageManagerActivity.this, R.string.dialog_no_images);
				}

	            if( imageFiles != null )
	            {
		            // Map and adapter are swapped together on the UI thread, so taps and getView
		            // both point at the new page.
		            mRecordId = mPageRecordId;
		            mAdapter = new PhotoLifeAdapter(imageFiles);
		            sGridRoot.setAdapter(mAdapter);
	            }

	            super.onPostExecute(imageFiles);
				Log.d("wallpaper", CLASS_NAME + ".onPostExecute<<<---");
	        }
	    }
	}

	private class PhotoLifeAdapter extends BaseAdapter
	{
		/**
		 * Files of one page in grid order; entry n matches entry n of mRecordId.
		 */
		private ArrayList<File> mImageFiles;

		@Override
		public int getCount()
		{
			return mImageFiles.size();
		}

		@Override
		public File getItem(int position)
		{
			return mImageFiles.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		private class ViewHolder
		{
			ImageView thumbnail;
		}

		public PhotoLifeAdapter(ArrayList<File> imageFiles)
		{
			mImageFiles = imageFiles;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent)
		{
			Log.d("wallpaper", CLASS_NAME + ".getView--->>>");
			ViewHolder holder;
			// New cells are square ImageViews sized to the thumbnail width, and recycled cells
			// reuse their holder.
			if (contentView == null)
			{
				Log.d("wallpaper", CLASS_NAME + " contentView == null");
				contentView = new ImageView(ImageManagerActivity.this);
				holder = new ViewHolder();
				holder.thumbnail = (ImageView)contentView;
				holder.thumbnail.setLayoutParams(new AbsListView.LayoutParams(
						sThumbNailWidth, sThumbNailWidth));
				holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
				contentView.setTag(holder);
			}
			else
			{
				Log.d("wallpaper", CLASS_NAME + " contentView != null");
				holder = (ViewHolder)contentView.getTag();
			}

			try
			{
				// The bitmap is decoded for the thumbnail width. An OutOfMemoryError is logged and
				// the cell is left blank so the grid keeps running.
				holder.thumbnail.setImageBitmap(
						Utils.getBitmapFromFile(getItem(position), sThumbNailWidth));
			}
			catch (OutOfMemoryError e)
			{
				Log.e("wallpaper", CLASS_NAME, e);
				// A recycled cell must not keep another file's image.
				holder.thumbnail.setImageBitmap(null);
				System.gc();
			}

			// 表示すべきか判定
			float fromAlpha = 1.0f;
			float toAlpha = 1.0f;
			try
			{
				// Alpha is set with zero duration so that a redrawn cell shows its record's flag
				// at once. While the map is empty during a read, this lookup throws and the alpha
				// step is skipped for that cell.
				int id = mRecordId.get(position);
				ImageRecord ir = mIrl.get(id);
				fromAlpha = ir.getSaveFlg() ? Constants.ALPHA_MIN : Constants.ALPHA_MAX;
				toAlpha = ir.getSaveFlg() ? Constants.ALPHA_MAX : Constants.ALPHA_MIN;
				if (holder.thumbnail != null)
        		{
					Utils.animationClickImage(holder.thumbnail, fromAlpha, toAlpha, 0);
        		}
			}
			catch(IndexOutOfBoundsException e)
			{
			}

	        Log.d( "wallpaper", CLASS_NAME + ".getView<<<---");
			return contentView;
		}
	}
}
