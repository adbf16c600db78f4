/*
 * Shows one image full-screen and lets the user page through the shared image list kept in
 * ApplicationStrage, or set the shown image as wallpaper. onResume loads the list, the current
 * index and the content id passed in the intent, then displays that id. Flings and the
 * previous/next buttons move mCurrentId with wraparound and start a page animation with this
 * activity as listener. onAnimationEnd then loads the record at the new index, and mChangeingNow
 * blocks further paging until then.
 */
package com.briritor.wallpapergetter.set;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.briritor.wallpapergetter.AdMobBaseActivity;
import com.briritor.wallpapergetter.ApplicationStrage;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.record.ImageRecord;

import java.io.IOException;
import java.util.List;

public class DetailActivity extends AdMobBaseActivity implements
		View.OnTouchListener, Animation.AnimationListener {

	private ImageView mImgRoot = null;
	private ApplicationStrage mAs = null;
	private List<ImageRecord> mIrl = null;
	/**
	 * Index into mIrl, unlike mId, which is the content id of the displayed image and is what
	 * changeWallpaper applies.
	 */
	private int mCurrentId;
	private long mId;
	/**
	 * Set when a page change starts and cleared in onAnimationEnd or onResume.
	 */
	private boolean mChangeingNow = false;
	private static final String CLASS_NAME = DetailActivity.class.getName();

	private GestureDetector mGestureDetector = null;
	private final GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			Log.d("wallpaper", CLASS_NAME + ".onFling--->>>" + velocityX);
			// Negative X velocity is a leftward swipe and shows the next image; swipes no faster
			// than FRING_SPEED either way are ignored and return false.
			if (velocityX < -Constants.FRING_SPEED) {
				// 左に速くフリック
				changePageNext();
				result = true;
			} else if (velocityX > Constants.FRING_SPEED) {
				// 右に速くフリック
				changePagePre();
				result = true;
			} else {
				Log.d("wallpaper", CLASS_NAME + ".onFling<<<---");
			}
			return result;
		}

		public void onLongPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");
		Utils.setFullscreen(this);
		setContentView(R.layout.detail_activity);
		super.onCreate(savedInstanceState);
		mAs = (ApplicationStrage) getApplication();

		mImgRoot = (ImageView) findViewById(R.id.imgRoot);
		// Touches on the image feed mGestureDetector through onTouch, which is how flings reach
		// onGestureListener.
		mImgRoot.setOnTouchListener(this);
		mGestureDetector = new GestureDetector(this, onGestureListener);

	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");
		// Reset on resume so paging does not stay locked across a pause.
		mChangeingNow = false;

		mIrl = mAs.getImageRecordList();
		// The index comes from application state while the shown image comes from the intent
		// extra; paging continues from that index.
		mCurrentId = mAs.getCurrentId();

		mId = getIntent().getLongExtra(Constants.SELECTED_IMAGE_KEY, -1L);

		// A missing extra yields -1, and then nothing is drawn.
		if (mId != -1L) {
			setImage(mId, 0);
			Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d("wallpaper", CLASS_NAME + ".onPause--->>>");
		Log.d("wallpaper", CLASS_NAME + ".onPause<<<---");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");
		Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");

	}

	/**
	 * Offers the resize modes from R.array.resize_mode; the tapped item's position becomes the
	 * resize mode, so the third entry passes 2 to changeWallpaper.
	 */
	public void onClickSetWallpaper(View view) {
		Log.d("wallpaper", CLASS_NAME + ".onClickSetWallpaper--->>>");

		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

		String[] resizeMode = getResources().getStringArray(
				R.array.resize_mode);

		// アラートダイアログのタイトルを設定します
		alertDialogBuilder.setTitle(R.string.dialog_title_resize);

		alertDialogBuilder.setItems(resizeMode,
				new DialogInterface.OnClickListener() {

					public void onClick(
							DialogInterface dialog,
							int which) {
						dialog.cancel();
						changeWallpaper(which);
					}
				});

		// アラートダイアログのキャンセルが可能かどうかを設定します
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();

		// アラートダイアログを表示します
		alertDialog.show();

		Log.d("wallpaper", CLASS_NAME + ".onClickSetWallpaper<<<---");
	}

	public void onClickPre(View view) {
		Log.d("wallpaper", CLASS_NAME + ".onClickPre--->>>");
		changePagePre();
		Log.d("wallpaper", CLASS_NAME + ".onClickPre<<<---");

	}

	public void onClickNext(View view) {
		Log.d("wallpaper", CLASS_NAME + ".onClickNext--->>>");
		changePageNext();
		Log.d("wallpaper", CLASS_NAME + ".onClickNext<<<---");

	}

	/**
	 * Decodes the image for the given content id and shows it; on OutOfMemoryError it collects
	 * garbage and retries once, and if that also fails or yields null the view keeps its old
	 * image.
	 */
	private void setImage(long id, int resizeMode) {
		Bitmap bitmap = null;
		try {
			bitmap = Utils.getBitmapfromContent(this, null, id, resizeMode);
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e("wallpaper", CLASS_NAME, e);
			try {
				bitmap = Utils.getBitmapfromContent(this, null, id, resizeMode);
			} catch (OutOfMemoryError e2) {
				System.gc();
				Log.e("wallpaper", CLASS_NAME, e2);
			}
		}
		if (bitmap != null) {
			try {
				mImgRoot.setImageBitmap(bitmap);
			} catch (OutOfMemoryError e) {
				Log.e("wallpaper", CLASS_NAME, e);
				System.gc();
			}
		}

	}

	/**
	 * Advances with wraparound: with 5 records, index 4 becomes 5, which is not below the size, so
	 * it resets to 0. Only the index changes here; the image is swapped in onAnimationEnd.
	 */
	protected void changePageNext() {
		if (!mChangeingNow) {
			// 切り替え終わるまでは切り替えても無視する
			mChangeingNow = true;

			mCurrentId++;
			if (mIrl.size() <= mCurrentId) {
				mCurrentId = 0;
			}

			Utils.animationChangePage(getResources(), this, mImgRoot,
					Constants.VECTOR_LEFT, 350);

		} else {
			Log.d("wallpaper", CLASS_NAME + " 切替中");
		}
	}

	protected void changePagePre() {

		if (!mChangeingNow) {
			mChangeingNow = true;
			mCurrentId--;
			// Wraps backward: index 0 becomes -1 and is reset to size - 1, e.g. 4 for 5 records.
			if (0 > mCurrentId) {
				mCurrentId = mIrl.size() - 1;
			}
			Utils.animationChangePage(getResources(), this, mImgRoot,
					Constants.VECTOR_RIGHT, 350);
		} else {
			Log.d("wallpaper", CLASS_NAME + " 切替中");
		}
	}

	/**
	 * Decodes mId with the chosen resize mode under a spinner, with the same single
	 * OutOfMemoryError retry as setImage, then applies it via setWallpaper; a null bitmap or an
	 * IOException shows the failure toast, otherwise the success toast.
	 */
	private void changeWallpaper(int resizeMode) {
		// 指定した画像を壁紙に設定
		Log.d("wallpaper", CLASS_NAME + ".changeWallpaper--->>>");

		final ProgressDialog progress = new ProgressDialog(this);
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.show();

		Bitmap bitmap = null;
		try {
			bitmap = Utils.getBitmapfromContent(this, null, mId, resizeMode);
		} catch (OutOfMemoryError e) {
			System.gc();
			Log.e("wallpaper", CLASS_NAME, e);
			try {
				bitmap = Utils.getBitmapfromContent(this, null, mId, resizeMode);
			} catch (OutOfMemoryError e2) {
				System.gc();
				Log.e("wallpaper", CLASS_NAME, e2);
			}
		}

		if (bitmap == null) {

			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			Toast toast = Toast.makeText(getApplicationContext(),
					R.string.toast_failed_set_wallpaper, Toast.LENGTH_SHORT);
			toast.show();

		} else {

			int message = R.string.toast_set_wallpaper;
			try {
				setWallpaper(bitmap);
			} catch (IOException e) {
				Log.e("wallpaper", CLASS_NAME, e);
				message = R.string.toast_failed_set_wallpaper;
			}

			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}

			Toast toast = Toast.makeText(getApplicationContext(),
					message, Toast.LENGTH_SHORT);
			toast.show();
			Log.d("wallpaper", CLASS_NAME + ".changeWallpaper<<<---");
		}
	}

	public boolean onTouch(View v, MotionEvent event) {
		Log.d("wallpaper", CLASS_NAME + ".onTouch--->>>");
		mGestureDetector.onTouchEvent(event);

		Log.d("wallpaper", CLASS_NAME + ".onTouch<<<---");
		// Returning false leaves the event unconsumed so the view's own touch handling still runs.
		return false;
	}

	/**
	 * Ends the paging lock, then loads the record at the index chosen by changePageNext or
	 * changePagePre and updates mId, so a later set-wallpaper uses this image.
	 */
	public void onAnimationEnd(Animation animation) {
		Log.d("wallpaper", CLASS_NAME + ".onAnimationEnd");

		mChangeingNow = false;

		ImageRecord ir = mIrl.get(mCurrentId);
		mId = ir.getContentId();
		setImage(mId, 0);
	}

	public void onAnimationRepeat(Animation animation) {
	}

	public void onAnimationStart(Animation animation) {
	}

}
