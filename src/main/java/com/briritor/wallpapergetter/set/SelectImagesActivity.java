/*
 * Shows one page of the device's images as a thumbnail grid and opens a detail screen for the
 * tapped image. Each resume and each page-change animation start runs a PhotoReaderTask. Its
 * constructor clears the lists and the inherited static counters on the UI thread. doInBackground
 * walks every media row, drops rows whose file is gone, and gathers all remaining records plus the
 * content ids of the current page. onPostExecute swaps those lists in and gives the ids to the
 * adapter. Horizontal flings on the grid ask the base class to change page.
 */
package com.briritor.wallpapergetter.set;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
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

import com.briritor.wallpapergetter.ApplicationStrage;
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

public class SelectImagesActivity extends GridBaseActivity implements
        GestureDetector.OnGestureListener, View.OnTouchListener, Animation.AnimationListener {
    private static final String CLASS_NAME = SelectImagesActivity.class
            .getName();

    /**
     * Fed every grid touch by onTouch, so it can report flings to onFling.
     */
    private GestureDetector mGestureDetector;
    /**
     * Every existing image record in cursor order, across all pages, so an index counted in
     * doInBackground points at the same record here.
     */
    private List<ImageRecord> mIrl = null;
    /**
     * Maps a grid position on the current page to an index in mIrl.
     */
    private List<Integer> mRecordId = new ArrayList<Integer>();

    /**
     * Kept so onClickChangeColumn can attach the same page again after the column change.
     */
    private PhotoLifeAdapter mAdapter = null;
    private ApplicationStrage mAs = null;
    /**
     * The cursor from the latest load, assigned on the background thread; onPause stops managing
     * it.
     */
    private Cursor mCursor = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");
        super.onCreate(savedInstanceState);

        mAs = (ApplicationStrage) getApplication();

        GridView grdRoot = (GridView) findViewById(R.id.grdRoot);
        TextView txtExplain = (TextView) findViewById(R.id.txtExplain);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        Button btnSelectAll = (Button) findViewById(R.id.btnSelectAll);
        Button btnGrid = (Button) findViewById(R.id.btnGrid);

        // 説明文の設定
        txtExplain.setText(R.string.txt_explain_select);

        btnSave.setVisibility(View.GONE);
        btnSelectAll.setVisibility(View.GONE);
        btnGrid.setVisibility(View.GONE);

        // Touches go to onTouch, which passes them to the gesture detector.
        grdRoot.setOnTouchListener(this);

        // Stored in the inherited static field, where the adapter code and the task's
        // onPostExecute reach the grid.
        sGridRoot = grdRoot;

        grdRoot.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {

                if (mIrl != null && mIrl.size() != 0) {

                    // Positions beyond the mapped cells of this page are ignored.
                    if (mRecordId != null && position < mRecordId.size()) {
                        // 詳細画面へ遷移
                        // 選択されたデータを詳細画面へ渡す
                        mAs.setCurrentId(mRecordId.get(position));
                        // The grid position is turned into a whole-list index. For example, with a
                        // page size of 20 on page 2, cell 0 maps to index 40, and mIrl.get(40) is
                        // the 41st existing file.
                        ImageRecord ir = mIrl.get(mRecordId.get(position));
                        Intent i = new Intent(SelectImagesActivity.this,
                                DetailActivity.class);

                        i.putExtra(
                                Constants.SELECTED_IMAGE_KEY,
                                ir.getContentId());
                        startActivity(i);
                        Log.d("wallpaper", CLASS_NAME + " onclick:" + position);
                    }
                }
            }
        });

        int gridColumns = Constants.DEFAULT_GRID_COLUMNS;
        grdRoot.setNumColumns(gridColumns);
        // The dimension is looked up by name from the column count, so with 3 columns it reads
        // "thumbnail_width_3". The value becomes both the width and the height of each cell.
        sThumbNailWidth = sRes.getDimensionPixelSize(Utils.getResourcesId(
                SelectImagesActivity.this, "thumbnail_width_" + gridColumns,
                "dimen"));

        mGestureDetector = new GestureDetector(this, this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");

        try {
            System.gc();
            // Reloading on every resume picks up images that were added or removed while another
            // screen was showing.
            new PhotoReaderTask(this).execute();
        } catch (Exception e) {
            Log.e("wallpaper", CLASS_NAME, e);
            System.gc();
        }

        // 変更フラグOFF
        sChangeingNow = false;

        Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("wallpaper", CLASS_NAME + ".onPause--->>>");

        // カーソルの管理を解除
        if (mCursor != null) {
            // Detaches the activity from the cursor so it is not requeried while paused.
            stopManagingCursor(mCursor);
        }

        Log.d("wallpaper", CLASS_NAME + ".onPause<<<---");
    }

    @Override
    protected void onDestroy() {
        Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");
        super.onDestroy();

        Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
    }

    /**
     * 「画像の保存先の選択」の押下時処理
     * 
     * @param view 対象となるView
     */
    public void onClickSaveFolder(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");

        // 保存先選択画面に遷移させる

        Intent i = new Intent(SelectImagesActivity.this,
                SelectSaveFolderActivity.class);
        startActivity(i);

        Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");

    }

    /**
     * 「前へ」の押下時処理
     * 
     * @param view 対象となるView
     */
    public void onClickPre(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickPre--->>>");
        // The base class does the paging and gets this activity so it can drive it.
        super.onClickPre(view, this);
        Log.d("wallpaper", CLASS_NAME + ".onClickPre<<<---");
    }

    /**
     * 「次へ」の押下時処理
     * 
     * @param view 対象となるView
     */
    public void onClickNext(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickNext--->>>");
        // Passes the same page size that doInBackground uses to cut pages.
        super.onClickNext(view, this, Constants.PAGE_MAX_NUM_SELECT_ACTIVITY);
        Log.d("wallpaper", CLASS_NAME + ".onClickNext<<<---");
    }

    /**
     * グリッド変更
     * 
     * @param view 対象となるView
     */
    public void onClickChangeColumn(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickGridChange--->>>");
        super.onClickChangeColumn(view,
                getString(R.string.setting_key_columns_manager));

        // Setting the adapter again makes the grid rebuild its cells for the new column layout.
        sGridRoot.setAdapter(mAdapter);

        Log.d("wallpaper", CLASS_NAME + ".onClickGridChange<<<---");
    }

    /**
     * 自分自身のクラスのグリッドに画像をセットするクラス
     */
    private class PhotoLifeAdapter extends BaseAdapter {
        /**
         * Content ids for the current page only; a position here is the same position in
         * mRecordId.
         */
        private ArrayList<Long> mImageIds;

        @Override
        public int getCount() {
            return mImageIds.size();
        }

        @Override
        public Long getItem(int position) {
            return mImageIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position; the click handler also works from positions, not
            // content ids.
            return position;
        }

        public PhotoLifeAdapter(ArrayList<Long> imageIds) {
            mImageIds = imageIds;
        }

        public View getView(int position, View contentView, ViewGroup parent) {
            Log.d("wallpaper", CLASS_NAME + ".getView--->>>");
            ViewHolder holder;
            if (contentView == null) {
                Log.d("wallpaper", CLASS_NAME +
                        " contentView == null");
                // A new cell is a square ImageView of sThumbNailWidth, and its holder is kept as
                // the tag for reuse.
                contentView = new ImageView(SelectImagesActivity.this);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) contentView;
                holder.thumbnail.setLayoutParams(new AbsListView.LayoutParams(
                        sThumbNailWidth, sThumbNailWidth));
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                contentView.setTag(holder);
            } else {
                Log.d("wallpaper", CLASS_NAME +
                        " contentView != null");
                holder = (ViewHolder) contentView.getTag();
            }

            try {
                // The micro thumbnail is fetched from the media store by content id each time a
                // cell is bound, on the calling thread.
                holder.thumbnail
                        .setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(
                                getContentResolver(), getItem(position),
                                MediaStore.Images.Thumbnails.MICRO_KIND, null));
            } catch (OutOfMemoryError e) {
                Log.e("wallpaper", CLASS_NAME, e);
                System.gc();
            }

            Log.d("wallpaper", CLASS_NAME + ".getView<<<---");
            return contentView;
        }
    }

    private class ViewHolder {
        ImageView thumbnail;
    }

    /**
     * 非同期で写真を読み込み、表示ページ分の画像IDを返す
     */
    private class PhotoReaderTask extends
            AsyncTask<Void, Void, ArrayList<Long>> {
        protected Context mContext;
        protected ProgressDialog mProgress;
        /** The records and the page's grid map this load fills; onPostExecute hands them on with the page */
        protected List<ImageRecord> mLoadIrl = new ArrayList<ImageRecord>();
        /**
         * The grid-position-to-index map for the page this load produces.
         */
        protected List<Integer> mLoadRecordId = new ArrayList<Integer>();

        public PhotoReaderTask(Context context) {
            super();
            mContext = context;

            // The constructor runs on the UI thread and replaces mIrl, mRecordId and the counters
            // before loading, so clicks during the load see empty lists and do nothing. The load
            // fills its own lists, so an earlier load still running never mixes into them.
            mIrl = new ArrayList<ImageRecord>();

            // カウンターのリセット
            sFileNum = 0;
            sSaveFlgNum = 0;
            sSaveFlgNumMax = 0;
            mRecordId = new ArrayList<Integer>();
        }

        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("wallpaper", CLASS_NAME + ".onPreExecute--->>>");

            // The spinner stays up from before the background work until onPostExecute dismisses
            // it.
            mProgress = new ProgressDialog(mContext);

            mProgress
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling the dialog cancels the task, so its lists never replace
                            // the current ones.
                            PhotoReaderTask.this.cancel(true);
                        }
                    });
            mProgress.setMessage(mContext.getString(R.string.now_loading));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.show();

            Log.d("wallpaper", CLASS_NAME + ".onPreExecute<<<---");
        }

        protected ArrayList<Long> doInBackground(Void... params) {
            Log.d("wallpaper", CLASS_NAME + ".doInBackground--->>>");

            ArrayList<Long> imageId = new ArrayList<Long>();
            // The cursor may be null, and then an empty id list is returned.
            mCursor = Utils.getContentsCursor(SelectImagesActivity.this);

            // 管理させる
            SelectImagesActivity.this.startManagingCursor(mCursor);

            // カーソル存在チェック
            if (mCursor != null) {
                // Page n covers the existing-file indices n*P to (n+1)*P-1, where P is the page
                // size. For example, with P of 20 and page 1 this is 20 to 39.
                int startCount = sCurrentPage * Constants.PAGE_MAX_NUM_SELECT_ACTIVITY;
                int endCount = (sCurrentPage + 1) * Constants.PAGE_MAX_NUM_SELECT_ACTIVITY - 1;
                int index = -1;

                // カーソルループ
                for (mCursor.moveToFirst(), index = -1; mCursor.getCount() > mCursor
                        .getPosition(); mCursor.moveToNext()) {

                    long id = mCursor.getLong(mCursor
                            .getColumnIndexOrThrow( MediaStore.Images.Media._ID));
                    String data = mCursor
                            .getString(mCursor
                                    .getColumnIndexOrThrow(MediaStore.MediaColumns.DATA));

                    Log.d("wallpaper", CLASS_NAME + " " + id + " " + data);

                    // ファイルの存在チェック
                    if (!new File(data).exists()) {
                        Utils.deleteImagefromContent(getContentResolver(), id);
                        continue;
                    }

                    // mIrl の位置と揃えるため、存在するファイルだけ数える
                    index++;

                    // Every existing record is kept, whatever its page, so positions in this list
                    // match index.
                    mLoadIrl.add(new ImageRecord(id));

                    // 表示ページのものを生成
                    if (index < startCount || index > endCount) {
                        continue;
                    }
                    imageId.add(id);
                    // Ends as the number of cells on this page.
                    sSaveFlgNumMax++;
                    mLoadRecordId.add(index);

                }

                // Publishes the full record list application-wide.
                mAs.setImageRecordList(mLoadIrl);

                // Holds the last existing-file index, not a count. With 45 files it is 44, and
                // with none it stays -1.
                sFileNum = index;
                sSaveFlgNum = sSaveFlgNumMax;

                // The rows are read: the cursor is closed, after both its managers, managedQuery's
                // and the one above, let go of it, so no later stop or restart touches it.
                stopManagingCursor(mCursor);
                stopManagingCursor(mCursor);
                mCursor.close();
            }
            Log.d("wallpaper", CLASS_NAME + ".doInBackground<<<---");
            return imageId;
        }

        protected void onPostExecute(ArrayList<Long> imageId) {
            Log.d("wallpaper", CLASS_NAME + ".onPostExecute--->>>");

            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            // A cancelled load leaves the previous lists and grid as they are.
            if (isCancelled()) {
                return;
            }

            // This load's lists go with its page
            mIrl = mLoadIrl;
            mRecordId = mLoadRecordId;

            // ボタン用初期化
            SelectImagesActivity.super.setButtonAlpha(Constants.PAGE_MAX_NUM_SELECT_ACTIVITY);

            // データ存在チェック アラートを表示
            Log.d("wallpaper", CLASS_NAME + " sSaveFlgNumMax=" + sSaveFlgNumMax);
            // An empty page, including one past the last file, shows a notice.
            if (sSaveFlgNumMax == 0) {
                Utils.showOkDialog(SelectImagesActivity.this,
                        R.string.dialog_no_images);
            }
            if (imageId != null) {

                // グリッドに画像リストを埋め込む
                mAdapter = new PhotoLifeAdapter(imageId);
                // Attaching the new adapter replaces the previous page's cells.
                sGridRoot.setAdapter(mAdapter);

            }
            super.onPostExecute(imageId);

            Log.d("wallpaper", CLASS_NAME + ".onPostExecute<<<---");

        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Clears sChangeingNow, the same flag that onResume clears.
        sChangeingNow = false;

    }

    /**
     * 未使用
     */
    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    @Override
    public void onAnimationStart(Animation animation) {

        try {
            System.gc();
            // Each page-change animation start loads the page that sCurrentPage names at that
            // moment.
            new PhotoReaderTask(this).execute();
        } catch (Exception e) {
            Log.e("wallpaper", CLASS_NAME, e);
            System.gc();
        }

    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        Log.d("wallpaper", CLASS_NAME + ".onFling--->>>" + velocityX);

        // A negative X velocity means the finger moved left, which goes to the next page; a
        // positive one goes back. Speeds within FRING_SPEED either way are left unhandled.
        if (velocityX < -Constants.FRING_SPEED) {
            changePageNext(this, Constants.PAGE_MAX_NUM_SELECT_ACTIVITY);

        } else if (velocityX > Constants.FRING_SPEED) {

            changePagePre(this);

        } else {
            Log.d("wallpaper", CLASS_NAME + ".onFling<<<---");
            // Returning false tells the detector this fling was not used.
            return false;
        }

        return true;

    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {

        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mGestureDetector.onTouchEvent(event);

        // Returning false lets the grid still handle the same touch for scrolling and item clicks.
        return false;
    }

}
