/*
 * Shows the images of one folder, chosen through the intent, as a paged thumbnail grid and lets
 * the user mark which of them belong to the auto-change set kept through DBManager. Each tap
 * toggles one image's flag and writes it to the database at once. PhotoReaderTask reloads the
 * current page on every resume and at the start of each swipe animation. Its constructor empties
 * the record lists, doInBackground reads the media cursor into new lists for sCurrentPage, and
 * onPostExecute swaps them in with a fresh PhotoLifeAdapter. The page number, selection counts,
 * grid view and thumbnail width are fields shared with GridBaseActivity.
 */
package com.briritor.wallpapergetter.autochanger;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore.Images;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.briritor.wallpapergetter.ApplicationStrage;
import com.briritor.wallpapergetter.GridBaseActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.record.ImageRecord;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自動更新画像選択画面 Activity クラス
 */
public class SelectAutoChangeImagesActivity extends GridBaseActivity implements OnGestureListener,
        OnTouchListener, AnimationListener {
    private static final String CLASS_NAME = SelectAutoChangeImagesActivity.class.getName();
    private GestureDetector mGestureDetector; // グリッドレイアウトのフリック検出用

    /**
     * Holds a record for every image in the folder whose file exists, in cursor order. The values
     * in mRecordId are indexes into this list.
     */
    private List<ImageRecord> mIrl = null; // 全画像情報のレコード
    /**
     * Maps a grid position on the current page to an index in mIrl. It keeps the same order as the
     * adapter's content IDs, so position 0 is the page's first image.
     */
    private List<Integer> mRecordId = new ArrayList<Integer>(); // 現在の表示ページ上の画像情報のレコードのID

    private PhotoLifeAdapter mAdapter = null;
    private ApplicationStrage mAs = null;
    /**
     * Read from the intent in each onResume and passed to Utils.getContentsCursor to choose which
     * images are listed.
     */
    private String mSelectedFolderPath = ""; // ユーザーが選択した、画像の入っているフォルダのパス

    private DBManager mDbm = null;
    /**
     * Written by the loading task and read by onPause, which stops managing the cursor if the
     * screen pauses.
     */
    private Cursor mCursor = null;

    /*
     * (非 Javadoc)
     * 
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");

        super.onCreate(savedInstanceState);

        mAs = (ApplicationStrage) getApplication();
        mDbm = new DBManager(this);

        GridView grdRoot = (GridView) findViewById(R.id.grdRoot);
        TextView txtExplain = (TextView) findViewById(R.id.txtExplain);
        Button btnSave = (Button) findViewById(R.id.btnSave);
        Button btnSaveFolder = (Button) findViewById(R.id.btnSaveFolder);
        btnSaveFolder.setVisibility(View.GONE);

        btnSave.setBackgroundResource(R.xml.btn_ok);
        txtExplain.setText(R.string.txt_explain_select);

        grdRoot.setOnTouchListener(this);

        sGridRoot = grdRoot;

        grdRoot.setOnItemClickListener(new OnItemClickListener() {
            /*
             * （非 Javadoc）
             * @see android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView, android.view.View, int, long)
             */
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Ignores taps while a load has emptied the lists, and taps on a cell beyond the
                // current page's records.
                if (mIrl == null || mIrl.size() == 0 || mRecordId == null
                        || position >= mRecordId.size()) {
                    return;
                }

                mAs.setCurrentId(mRecordId.get(position));

                ImageRecord ir = mIrl.get(mRecordId.get(position));
                // flg is the state after the tap: true means the image is being added to the
                // auto-change set.
                boolean flg = !ir.getSaveFlg();
                // フルバージョンじゃなくて、25枚以上になりそうなら弾く
                if (!Utils.isPaymentApp(SelectAutoChangeImagesActivity.this)
                        && mDbm.selectAutoChangerNum("") >= 25 && flg) {
                    // Only adding is refused here; removing is always allowed, and when the dialog
                    // shows, neither the flag nor the database changes.
                    Utils.showBuyFullVersionDialog(SelectAutoChangeImagesActivity.this,
                            R.string.dialog_limit_lite_version);
                } else {
                    // Selecting fades the cell from ALPHA_MIN up to ALPHA_MAX and clearing fades
                    // it back down, the same alpha getView uses to show a stored state.
                    float fromAlpha = flg ? Constants.ALPHA_MIN : Constants.ALPHA_MAX;
                    float toAlpha = flg ? Constants.ALPHA_MAX : Constants.ALPHA_MIN;

                    Utils.animationClickImage(v, fromAlpha, toAlpha, Constants.ALPHA_DURATION);

                    ir.setSaveFlg(flg);

                    if (flg) {
                        // The database is written on every tap, which is why onClickSave only has
                        // to close the screen.
                        mDbm.insertAutoChangerId(ir.getContentId(), ir.getDateTaken(), ir.getData());
                    } else {
                        mDbm.deleteAutoChangeId(ir.getContentId());
                    }

                    // Keeps the page's selected count in step with the taps, capped at
                    // sSaveFlgNumMax, the number of images on the page.
                    if (flg) {
                        sSaveFlgNum++;
                    } else {
                        sSaveFlgNum--;
                    }
                    if (sSaveFlgNum > sSaveFlgNumMax) {
                        sSaveFlgNum = sSaveFlgNumMax;
                    }
                    Log.d("wallpaper", CLASS_NAME + " onclick:" + position);

                }
            }
        });

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The column count is stored under this screen's own key and falls back to
        // DEFAULT_GRID_COLUMNS.
        int gridColumns = prefs.getInt(getString(R.string.setting_key_columns_select_auto_changer),
                Constants.DEFAULT_GRID_COLUMNS);
        grdRoot.setNumColumns(gridColumns);

        // The thumbnail size comes from a dimen resource looked up by name. For example, 3 columns
        // reads "thumbnail_width_3", so each possible column count needs a matching resource.
        sThumbNailWidth = sRes.getDimensionPixelSize(Utils.getResourcesId(this,
                "thumbnail_width_" + gridColumns, "dimen"));
        // The detector receives the grid's touch events through onTouch, which was registered on
        // the grid above.
        mGestureDetector = new GestureDetector(this, this);// グリッドレイアウトのフリック検出用
    }

    /**
     * 画像・フォルダ情報を局所変数に格納し、リストビュー・アダプタを作成
     * <p>
     * ローカルストレージを読み込むと時間がかかる（場所によっては長い場合ある） 親クラスのメソッドをオーバーライドし、
     * AsyncTask を使って読み込みは非同期で行う。 （それまでの間、処理中ダイアログを表示する）
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");
        // The folder path is taken from the starting intent before the load that uses it begins.
        Intent i = getIntent();
        mSelectedFolderPath = i.getStringExtra(getString(R.string.setting_key_selected_folder));
        Log.d("wallpaper", CLASS_NAME + " selected_folder=" + mSelectedFolderPath);

        try {
            // 読み込み
            System.gc();
            // Each resume reloads the current page and rereads every image's flag from the
            // database, so the grid matches the stored set.
            new PhotoReaderTask(this).execute();
        } catch (Exception e) {
            Log.e("wallpaper", CLASS_NAME, e);
            System.gc();
        }
        // Clears the page-change lock, as onAnimationEnd also does.
        sChangeingNow = false;
        Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d("wallpaper", CLASS_NAME + ".onPause--->>>");
        // mCursor is set only by the loading task, so it stays null until a load has started.
        if (mCursor != null) {
            stopManagingCursor(mCursor);
        }
        Log.d("wallpaper", CLASS_NAME + ".onPause<<<---");
    }

    @Override
    protected void onDestroy() {
        Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");
        super.onDestroy();
        // The DBManager made in onCreate is closed only here, so it stays open across pauses for
        // later taps and loads.
        if (mDbm != null) {
            mDbm.close();
        }
        Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
    }

    /**
     * 「&lt;&lt;&nbsp;Prev」ボタン押下時の処理
     * 
     * @see GridBaseActivity.onClickPre
     * @param view この関数を呼び出した {@link android.view.View} オブジェクト
     */
    public void onClickPre(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickPre--->>>");
        super.onClickPre(view, this);
        Log.d("wallpaper", CLASS_NAME + ".onClickPre<<<---");
    }

    /**
     * 「Next&nbsp;&gt;&gt;」ボタン押下時
     * <p>
     * 親クラスの onClickNext を実行した後、コンテキスト依存の処理を実行
     * 
     * @see GridBaseActivity.onClickNext
     * @param view この関数を呼び出した {@link android.view.View} オブジェクト
     */
    public void onClickNext(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickNext--->>>");
        // Passes this screen's page size, the same PAGE_MAX_NUM_SELECT_ACTIVITY that
        // doInBackground uses to cut out the page.
        super.onClickNext(view, this, Constants.PAGE_MAX_NUM_SELECT_ACTIVITY);
        Log.d("wallpaper", CLASS_NAME + ".onClickNext<<<---");
    }

    /**
     * 「Change Column Number」ボタン押下時
     * <p>
     * 親クラスの onClickChangeColumn を実行した後、コンテキスト依存の処理を実行
     * 
     * @see GridBaseActivity.onClickChangeColumn
     * @param view この関数を呼び出した {@link android.view.View} オブジェクト
     */
    public void onClickChangeColumn(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickGridChange--->>>");

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String key = getString(R.string.setting_key_columns_select_auto_changer);
        // 3列の場合は親クラスの処理の前に1列として保存する
        int gridColumns = prefs.getInt(key, Constants.DEFAULT_GRID_COLUMNS);
        if (3 == gridColumns) {
            SharedPreferences.Editor e = prefs.edit();
            e.putInt(key, 1);
            e.commit();
        }

        super.onClickChangeColumn(view, key);

        // Setting mAdapter again after the column change makes the grid rebuild every cell through
        // getView. mAdapter is still null if no load has finished yet.
        sGridRoot.setAdapter(mAdapter);
        Log.d("wallpaper", CLASS_NAME + ".onClickGridChange<<<---");
    }

    /**
     * 「Save」ボタン押下時
     * <p>
     * 選択状態は画像をタップした時点でデータベースに保存されているので、ここでは
     * この画面を終了するだけ。
     * 
     * @param view この関数を呼び出した {@link android.view.View} オブジェクト
     */
    public void onClickSave(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickSave--->>>");

        finish();
        Log.d("wallpaper", CLASS_NAME + ".onClickSave<<<---");
    }

    public void onClickSelectAll(View view) {
        Log.d("wallpaper", CLASS_NAME + ".onClickSelectAll--->>>");
        // Both lists are needed to map the page's positions to their records.
        if (mRecordId == null || mIrl == null) {
            return;
        }
        if (Utils.isPaymentApp(this)) {

            // GridBaseActivity receives the page's positions and records. The loop below then
            // writes each page record's resulting flag to the database, adding it or removing it.
            super.onClickSelectAll(view, mRecordId, mIrl);
            // DB に保存する
            for (int id : mRecordId) {
                // A failure on one record is swallowed so that the remaining records on the page
                // are still written.
                try {
                    ImageRecord ir = mIrl.get(id);
                    if (ir.getSaveFlg()) {
                        mDbm.insertAutoChangerId(ir.getContentId(), ir.getDateTaken(), ir.getData());
                    } else {
                        mDbm.deleteAutoChangeId(ir.getContentId());
                    }
                } catch (Exception e) {
                }
            }

            Log.d("wallpaper", CLASS_NAME + ".onClickSelectAll<<<---");
        } else {
            // In the free version, select-all changes nothing; only the purchase dialog is shown.
            Utils.showBuyFullVersionDialog(this, R.string.dialog_limit_lite_version);
        }
    }

    /* スワイプで画面移動する時のアニメーション処理用 （スワイプ移動アニメーション終了時） */
    public void onAnimationEnd(Animation animation) {
        // ボタンをロック中では無くす
        sChangeingNow = false;
    }

    /* nothing to do */
    public void onAnimationRepeat(Animation animation) {
    }

    /* スワイプで画面移動する時のアニメーション処理用 （スワイプ移動アニメーション開始時） */
    public void onAnimationStart(Animation animation) {
        // Loads whatever page sCurrentPage names while the swipe animation plays; onAnimationEnd
        // then releases the lock.
        try {
            // 読み込み
            System.gc();
            new PhotoReaderTask(this).execute();
        } catch (Exception e) {
            Log.e("wallpaper", CLASS_NAME, e);
            System.gc();
        }
    }

    /**
     * ギャラリー用画像リストアダプタ クラス
     */
    private class PhotoLifeAdapter extends BaseAdapter {
        
        /**
         * Content IDs of the images on the current page, in the same order as mRecordId, so one
         * grid position indexes both lists.
         */
        private ArrayList<Long> mImageIds;

        public PhotoLifeAdapter(ArrayList<Long> imageIds) {
            mImageIds = imageIds;
        }

        public int getCount() {
            return mImageIds.size();
        }

        public Long getItem(int position) {
            return mImageIds.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            // Cells are plain ImageViews forming a square of sThumbNailWidth on each side, reused
            // through the ViewHolder kept in the view's tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = new ImageView(SelectAutoChangeImagesActivity.this);
                holder = new ViewHolder();
                holder.thumbnail = (ImageView) convertView;
                holder.thumbnail.setLayoutParams(new GridView.LayoutParams(sThumbNailWidth,
                        sThumbNailWidth));
                holder.thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
                convertView.setTag(holder);
            } else {
                Log.d("wallpaper", CLASS_NAME + " contentView != null");
                holder = (ViewHolder) convertView.getTag();
            }

            try {
                // The micro thumbnail is read from MediaStore for each cell. If memory runs out,
                // the cell keeps whatever bitmap it showed before.
                holder.thumbnail.setImageBitmap(Images.Thumbnails.getThumbnail(
                        getContentResolver(), getItem(position), Images.Thumbnails.MICRO_KIND,
                        null));
            } catch (OutOfMemoryError e) {
                Log.e("wallpaper", CLASS_NAME, e);
                System.gc();
            }
            // A zero-length alpha animation sets the selection look at once. This is needed
            // because a reused cell may still carry another image's state.
            try {
                // While a new load has emptied mRecordId, the old adapter can still draw. The
                // lookup then throws and the cell keeps its current alpha.
                int id = mRecordId.get(position);
                ImageRecord ir = mIrl.get(id);
                float fromAlpha = ir.getSaveFlg() ? Constants.ALPHA_MIN : Constants.ALPHA_MAX;
                float toAlpha = ir.getSaveFlg() ? Constants.ALPHA_MAX : Constants.ALPHA_MIN;
                if (holder.thumbnail != null) {
                    Utils.animationClickImage(holder.thumbnail, fromAlpha, toAlpha, 0);
                }
            } catch (IndexOutOfBoundsException e) {
            }
            return convertView;
        }
    }

    /**
     * 画像ファイルを読み込む非同期処理 クラス
     */
    private class PhotoReaderTask extends AsyncTask<Void, Void, ArrayList<Long>> {
        /**
         * The activity that owns the progress dialog. The other steps use the outer activity
         * directly.
         */
        protected Context mContext;
        protected ProgressDialog mProgress;
        /** The records and the page's grid map this load fills; onPostExecute hands them on with the page */
        protected List<ImageRecord> mLoadIrl = new ArrayList<ImageRecord>();
        /**
         * Values are indexes into mLoadIrl, the numbering onItemClick relies on once these lists
         * become mIrl and mRecordId.
         */
        protected List<Integer> mLoadRecordId = new ArrayList<Integer>();

        /**
         * コンストラクタ
         * <p>
         * ユーザーが新たに選択した場合を想定し、 念のためレコード一覧をクリア
         * 
         * @param context 非同期処理を実行する Activity
         */
        public PhotoReaderTask(Context context) {
            // Runs on the calling thread before execute, so the record lists and counters are
            // emptied before any loading starts; taps change nothing until a page is shown.
            mContext = context;
            mIrl = new ArrayList<ImageRecord>();
            sFileNum = 0;
            sSaveFlgNum = 0;
            mRecordId = new ArrayList<Integer>();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("wallpaper", CLASS_NAME + ".onPreExecute--->>>");

            // The spinner stays up for the whole load. Cancelling it cancels the task, and
            // onPostExecute then installs nothing new.
            mProgress = new ProgressDialog(mContext);
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    PhotoReaderTask.this.cancel(true);
                }
            });
            mProgress.setMessage(mContext.getString(R.string.now_loading));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mProgress.show();

            Log.d("wallpaper", CLASS_NAME + ".onPreExecute<<<---");
        }

        /**
         * 非同期処理」実行部分
         * <p>
         * ストレージ・アクセス・処理をバックグラウンドで実行。 複数の画像フォルダがある場合も、タイムアウトにならないように等。
         */
        protected ArrayList<Long> doInBackground(Void... params) {
            Log.d("wallpaper", CLASS_NAME + ".doInBackground--->>>");

            ArrayList<Long> imageId = new ArrayList<Long>();

            // The cursor covers the selected folder. A null cursor skips the reading, and an empty
            // ID list is returned.
            mCursor = Utils.getContentsCursor(SelectAutoChangeImagesActivity.this,
                    mSelectedFolderPath);

            // Lets the Activity manage the cursor while it is read; it is let go of and closed
            // below.
            startManagingCursor(mCursor);
            if (mCursor != null) {
                // 何ページ目かから、何枚目から何枚目が表示されるかを算出
                int startCount = sCurrentPage * Constants.PAGE_MAX_NUM_SELECT_ACTIVITY;
                // The page covers existing-file indexes from startCount to endCount inclusive. For
                // example, with 12 per page and sCurrentPage 2, these are 24 and 35.
                int endCount = (sCurrentPage + 1) * Constants.PAGE_MAX_NUM_SELECT_ACTIVITY - 1;
                // Counts only rows whose file exists, as SelectImagesActivity does, so its values
                // in mRecordId are the indexes into mIrl.
                int i = -1;
                // Reset here and counted once per page image below, so it ends as the number of
                // images on this page. sSaveFlgNum was already reset by the constructor.
                sSaveFlgNumMax = 0;
                mCursor.moveToFirst();
                for (int k = 0; k < mCursor.getCount(); k++, mCursor.moveToNext()) {
                    long id = mCursor.getLong(mCursor
                            .getColumnIndexOrThrow(Images.Media._ID));
                    long dateTaken = mCursor.getLong(mCursor
                            .getColumnIndexOrThrow(Images.Media.DATE_TAKEN));
                    String data = mCursor.getString(mCursor
                            .getColumnIndexOrThrow(Images.Media.DATA));
                    Log.d("wallpaper", CLASS_NAME + " " + id + " " + data);

                    // A row whose file is gone is removed from the content provider and gets no
                    // index, so the indexes of existing files stay consecutive.
                    if (!new File(data).exists()) {
                        Utils.deleteImagefromContent(getContentResolver(), id);
                        continue;
                    }
                    i++;
                    // Each record's flag is read from the database, so earlier choices appear as
                    // selected.
                    boolean changeflg = mDbm.isAutoChangerId(id);
                    // 設定に関係なく全画像をレコードオブジェクトのリストを作成
                    // 以降の処理で参照され、ImageView データリストも同じように作られる
                    mLoadIrl.add(new ImageRecord(id, dateTaken, data, changeflg));
                    // Every existing file gets a record, but only those inside the page range add
                    // an ID, a count and a position mapping.
                    if (i >= startCount && i <= endCount) {
                        imageId.add(id);
                        if (changeflg) {
                            sSaveFlgNum++;
                        }
                        sSaveFlgNumMax++;
                        mLoadRecordId.add(i);
                    }

                }
                // The full record list is also stored on the application object.
                mAs.setImageRecordList(mLoadIrl);
                // This holds the last existing index, not a count. For example, 40 rows give 39,
                // and an empty cursor leaves -1.
                sFileNum = i;

                // The rows are read: the cursor is closed, after both its managers, managedQuery's
                // and the one above, let go of it, so no later stop or restart touches it.
                stopManagingCursor(mCursor);
                stopManagingCursor(mCursor);
                mCursor.close();
            }
            Log.d("wallpaper", CLASS_NAME + ".doInBackground<<<---");

            return imageId;
        }

        /**
         * 非同期処理結果処理
         * <p>
         * 読み込みが完了した時点で、画像ファイルの数で、次・前ボタンの有効・無効を判断。
         * ギャラリー用、アダプタの作成、グリッドレイアウトへのセット。
         */
        @Override
        protected void onPostExecute(ArrayList<Long> imageId) {
            Log.d("wallpaper", CLASS_NAME + ".onPostExecute--->>>");
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }

            // 次ボタン&前ボタンの有効化
            setButtonAlpha(Constants.PAGE_MAX_NUM_SELECT_ACTIVITY);
            // sSaveFlgNumMax counts only this page. The finishing dialog therefore also appears
            // when the page range holds no existing file, not only when the folder is empty.
            if (sSaveFlgNumMax == 0) {
                // 一つも画像ファイルが無い場合、警告ダイアログ表示。ボタンを押すとこのActivityを閉じる
                Utils.showOkFinishDialog(SelectAutoChangeImagesActivity.this,
                        R.string.dialog_no_images);
                return;
            }

            Log.d("wallpaper", CLASS_NAME + " isCancelled=" + isCancelled());
            // On cancel, mIrl and mRecordId stay as the constructor emptied them, so taps do
            // nothing.
            if (isCancelled()) {
                // キャンセルがかかっていたら処理を終える
                return;
            }

            if (imageId != null) {

                // This load's lists go with its page
                mIrl = mLoadIrl;
                mRecordId = mLoadRecordId;
                // ギャラリー用リストアダプタを作成し、表示
                mAdapter = new PhotoLifeAdapter(imageId);
                sGridRoot.setAdapter(mAdapter);
            }

            super.onPostExecute(imageId);
            Log.d("wallpaper", CLASS_NAME + ".onPostExecute<<<---");
        }

    }

    /*
     * 
     * 以下 ImageView 対応 Viewｈｏｌｄｅｒクラス
     */
    private class ViewHolder {
        ImageView thumbnail;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Every event is passed to the detector. Returning false leaves the grid its own scrolling
        // and item clicks.
        mGestureDetector.onTouchEvent(event);
        return false;
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    public boolean onFling(MotionEvent _e1, MotionEvent _e2, float velocityX, float velocityY) {
        Log.d("wallpaper", CLASS_NAME + ".onFling--->>>" + velocityX);
        boolean result = false;
        // A fast leftward fling, with velocityX below minus FRING_SPEED, goes to the next page,
        // and a fast rightward one goes back. Anything slower is not consumed and returns false.
        if (velocityX < -Constants.FRING_SPEED) {
            changePageNext(this, Constants.PAGE_MAX_NUM_SELECT_ACTIVITY);
        } else if (velocityX > Constants.FRING_SPEED) {
            changePagePre(this);
        } else {
            Log.d("wallpaper", CLASS_NAME + ".onFling<<<---");
            return result;
        }

        result = true;
        return result;
    }

    public void onLongPress(MotionEvent e) {
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public void onShowPress(MotionEvent e) {
    }

    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

}
