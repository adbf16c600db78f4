/*
 * Base class for paged thumbnail-grid screens. It holds the paging, selection-count and
 * thumbnail-width state that subclasses fill in, such as sGridRoot, sFileNum and the selection
 * counts. Subclasses call its click handlers with their own record lists, page size and animation
 * listener. onResume keeps the save-folder button in step with the stored folder and restores the
 * default folder when that one is gone.
 */
package com.briritor.wallpapergetter;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.GridView;

import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.record.ImageRecord;

import java.util.List;

/**
 * グリッド表示系のActivityクラスの親クラスとして機能するGridBaseActivityクラス
 * @class GridBaseActivity
 * @category 親クラス
 */
public class GridBaseActivity extends AdMobBaseActivity {
	// クラス名を保持
	private static final String CLASS_NAME = GridBaseActivity.class.getName();

	/**
	 * サムネイルを並べるグリッド
	 */
	protected GridView sGridRoot = null;

	/**
	 * 現在の表示ページ数
	 */
	protected int sCurrentPage = 0;
	/**
	 * Set to true when a page animation starts. While it is true, both page-change methods return
	 * early. Nothing in this class sets it back to false.
	 */
	protected boolean sChangeingNow = false;

	/**
	 * 画像の総数
	 */
	protected int sFileNum = 0;

	/**
	 * 選択フラグの情報
	 */
	protected int sSaveFlgNumMax;
	/**
	 * Counts the records currently selected for saving. sSaveFlgNumMax is its upper bound, and
	 * onClickSelectAll compares the two to decide between selecting and deselecting.
	 */
	protected int sSaveFlgNum;

	protected Resources sRes;
	/**
	 * The width in pixels for one thumbnail. It is reloaded from the thumbnail_width_N dimension
	 * whenever the column count changes.
	 */
	protected int sThumbNailWidth;

	@Override
	public void onCreate(Bundle savedInstanceState) {
        Log.d("wallpaper", CLASS_NAME +".onCreate--->>>");

        Utils.setFullscreen(this);

        // The content view is set before super.onCreate because AdMobBaseActivity.onCreate looks
        // up the ad frame in this layout.
        setContentView(R.layout.grid_activity);
        super.onCreate(savedInstanceState);

	    sRes = getResources();
		// The starting width always comes from the 3-column dimension, whatever column count is
		// stored in preferences.
		sThumbNailWidth = sRes.getDimensionPixelSize(R.dimen.thumbnail_width_3);

		Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");
	}

	@Override
	protected void onResume() {
        Log.d("wallpaper", CLASS_NAME +".onResume--->>>");
		super.onResume();

        String saveFolderPath = Utils.getSaveFolderPath(this);
        String saveFolderName = Utils.getParentFolderName(saveFolderPath);
		Log.d("wallpaper", CLASS_NAME + " saveFolderPath=" +saveFolderPath);
		Log.d("wallpaper", CLASS_NAME + " saveFolderName=" +saveFolderName);

        //　保存先を表すパスをボタンに表示
	    if (!Utils.existsDirectory(saveFolderPath)) {
	    	// If the stored folder no longer exists, the button shows the default name and the
	    	// stored path is reset.
	    	saveFolderName = getString(R.string.default_save_folder);			// 保存先をデフォルトフォルダに戻す
	    	Utils.initSaveFolderPath(this);
	    }
	    Button btnSaveFolder = (Button)findViewById(R.id.btnSaveFolder);
	    btnSaveFolder.setText(saveFolderName);

		Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
	}
	
	/**
	 * 表示画像のカラム数に対する拡大・縮小処理
	 * @param view View 押されたボタン
	 * @param key String SharedPreference用のキー
	 */
	public void onClickChangeColumn(View view, String key) {
        Log.d("wallpaper", CLASS_NAME +".onClickGridChange--->>>");

        if (sGridRoot != null) {
        	SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
        	// A missing key falls back to DEFAULT_GRID_COLUMNS.
        	int gridColumns = data.getInt(key, Constants.DEFAULT_GRID_COLUMNS);				// キーがない時のエラーは起こさない

        	gridColumns++;
        	// Cycles the column count 1→2→3→1. For example, a stored 3 becomes 4 and wraps to 1.
        	if (gridColumns > 3) gridColumns = 1;

        	// カラム数の更新
        	SharedPreferences.Editor e = data.edit();
        	e.putInt(key, gridColumns);
        	e.commit();

        	// サムネイル大きさの再取得
        	sThumbNailWidth = sRes.getDimensionPixelSize(Utils.getResourcesId(this, "thumbnail_width_" +gridColumns, "dimen"));

        	// グリッドの再設定
    		sGridRoot.setNumColumns(gridColumns);

    		Log.d("wallpaper", CLASS_NAME +".onClickGridChange<<<---");
        }
	}

	/**
	 * Select-all toggle: when every selectable record is already selected, it deselects them and
	 * fades from ALPHA_MAX to ALPHA_MIN; otherwise it selects the unselected ones with the reverse
	 * fade.
	 */
	public void onClickSelectAll(View view, List<Integer> recordId, List<ImageRecord> irl) {
        Log.d("wallpaper", CLASS_NAME +".onClickSelectAll--->>>");
        Log.d("wallpaper", CLASS_NAME +" NumMax=" +sSaveFlgNumMax +" : Num=" +sSaveFlgNum);

        float fromA, toA;

        boolean flg = false;
        if (sSaveFlgNumMax == sSaveFlgNum) {
        	flg = true;
        	fromA = Constants.ALPHA_MAX;
        	toA = Constants.ALPHA_MIN;

        } else {
        	fromA = Constants.ALPHA_MIN;
        	toA = Constants.ALPHA_MAX;
        }

		int i = 0;
        // Each recordId value indexes irl, while i counts grid child positions.
        for (Integer id : recordId) {
        	ImageRecord ir = irl.get(id);
        	// 強制的に効かないように処理されてるエントリは対象外
        	if (ir.getSaveFlg() == flg && !ir.getFailedFlg()) {
        		// 選択数を加減する
        		sSaveFlgNum = (flg ?
					(sSaveFlgNum -1) : (sSaveFlgNum +1)
				);

        		// フラグや、アニメーション用情報更新
        		ir.setSaveFlg(!ir.getSaveFlg());
        		View v = sGridRoot.getChildAt(i);							// v->nullありうる
        		// A record with no visible child view still has its flag and count changed; only
        		// its animation is skipped.
        		if (v == null) continue;

        		// アニメ実行
        		Utils.animationClickImage(v, fromA, toA, Constants.ALPHA_DURATION);
        	}
        	i++;
        }

        // Clamps the count so that repeated selection cannot push it above the maximum.
        if (sSaveFlgNum > sSaveFlgNumMax) sSaveFlgNum = sSaveFlgNumMax;

        Log.d("wallpaper", CLASS_NAME +".onClickSelectAll<<<---");
	}


	/**
	 *  表示を変更する処理を実行
	 */
	public void onClickPre(View view, Animation.AnimationListener al) {
        Log.d("wallpaper", CLASS_NAME +".onClickPre--->>>");

        changePagePre(al);

		Log.d("wallpaper", CLASS_NAME +".onClickPre<<<---");
	}

	/**
	 * 表示を変更する処理を実行
	 */
	public void onClickNext(View view, Animation.AnimationListener al, int pageMaxNum) {
        Log.d("wallpaper", CLASS_NAME +".onClickNext--->>>");

        changePageNext(al, pageMaxNum);

		Log.d("wallpaper", CLASS_NAME +".onClickNext<<<---");
	}



	/**
	 * 前ページへとページを変更する時の処理
	 */
	protected void changePagePre(Animation.AnimationListener al) {
		Log.d("wallpaper", CLASS_NAME +" currentPage=" +sCurrentPage);

		// 0ページ目の時は何もしない
		if (sCurrentPage == 0) return;

		//アニメーション実行中は無視する
		if (sChangeingNow) {
			Log.d("wallpaper", CLASS_NAME +" \u5207\u66ff\u4e2d");
			return;
		}

		sChangeingNow = true;										//アニメーション開始時に true にセット
		// The page number changes as soon as the animation starts, not when it ends.
		Utils.animationChangePage(getResources(), al, sGridRoot, Constants.VECTOR_RIGHT, Constants.DEFAULT_DURATION);

        sCurrentPage--;
	}
	/**
	 * 次ページへとページを変更する時の処理
	 */
	protected void changePageNext(Animation.AnimationListener al, int pageMaxNum) {
		Log.d("wallpaper", CLASS_NAME +" currentPage=" +sCurrentPage);

		// 最後のページの時は何もしない
		if (sFileNum < (sCurrentPage +1) * pageMaxNum) return;

		//アニメーション実行中は無視する
		if (sChangeingNow) {
			Log.d("wallpaper", CLASS_NAME +" \u5207\u66ff\u4e2d");
			return;
		}
		sChangeingNow = true;										//アニメーション開始時に true にセット
		Utils.animationChangePage(getResources(), al, sGridRoot, Constants.VECTOR_LEFT, Constants.DEFAULT_DURATION);

        sCurrentPage++;
	}

	/**
	 * ボタンの活性、非活性のセット（実は透過度の変更）
	 */
	protected void setButtonAlpha(int pageMaxNum) {
		// Uses the same tests as changePageNext and changePagePre, so a button looks dimmed
		// exactly when its handler would return early.
		Button btnNext = (Button)findViewById(R.id.btnNext);
		Button btnPre = (Button)findViewById(R.id.btnPre);

		// 透過度処理
		if (sFileNum < (sCurrentPage +1) * pageMaxNum) {
			// This only dims the button; clicks still reach the handler, which returns early.
			btnNext.getBackground().setAlpha(Constants.BUTTON_ALPHA_DISABLE);				// 非活性
		} else {
			btnNext.getBackground().setAlpha(Constants.BUTTON_ALPHA_ENABLE);				// 活性
		}
		if (sCurrentPage == 0) {
			btnPre.getBackground().setAlpha(Constants.BUTTON_ALPHA_DISABLE);				// 非活性
		} else {
			btnPre.getBackground().setAlpha(Constants.BUTTON_ALPHA_ENABLE);				// 活性
		}
	}
}
