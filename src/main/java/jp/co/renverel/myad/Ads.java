/*
 * Shows one banner ad in a frame the caller supplies: either an AdMob banner or an in-house image
 * that opens a link when tapped. The activity and frame are kept from construction. setAdsRandom
 * picks one of the two paths, and the host should call onDestroy when it is torn down to release
 * the AdView. Both paths do nothing when either stored reference is null.
 */
package jp.co.renverel.myad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import jp.co.renverel.myad.common.Constants;
import jp.co.renverel.myad.common.Utils;
import jp.co.renverel.myad.record.AdRecord;

// 広告を表示する
public class Ads {

	/**
	 * Holds only the latest AdMob view. setMyAds does not clear it, so onDestroy can still destroy
	 * a banner already removed from the frame.
	 */
	private AdView mAdView = null;

	private Activity mAct = null;
	private FrameLayout mFrmParent = null;
	
	// コンストラクタ
	public Ads(Activity act, FrameLayout frmParent){
		mAct = act;
		mFrmParent = frmParent;
	}

	// onDestroy
	public void onDestroy(){
		if(mAdView != null){
			mAdView.destroy();
		}
	}

	
	/**
	 * 広告を確率で表示する。
	 * @param adUnitId  AdMobの画像広告のID
	 */
	public void setAdsRandom(String adUnitId){
		// Math.random returns a value in [0, 1), so AdMob is picked about 75% of the time. For
		// example, 0.74 shows AdMob and 0.75 shows the in-house ad.
		if(Math.random() < 0.75){
			setAdmob(adUnitId);
		} else {
			setMyAds();
		}
	}
	
	/**
	 * AdMobを表示する
	 * @param adUnitId  AdMobの画像広告のID
	 */
	public void setAdmob(String adUnitId){
		// Unlike setMyAds, existing children of the frame are left in place.
		if(mAct != null && mFrmParent != null){
			// 新規のAdViewを生成する
			mAdView = new AdView(mAct, AdSize.BANNER, adUnitId);

			// リクエスト情報をセットする
			AdRequest adRequest = new AdRequest();

			// リクエストをロードして、広告を読みに行く
			mAdView.loadAd(adRequest);

			// リスナーをセットする
			mAdView.setAdListener(new AdListener(){
				// Every callback is empty, so receiving or failing to receive an ad changes
				// nothing here.
				@Override
				public void onDismissScreen(Ad arg0) {
				}
				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
				}
				@Override
				public void onLeaveApplication(Ad arg0) {
				}
				@Override
				public void onPresentScreen(Ad arg0) {
				}
				@Override
				public void onReceiveAd(Ad arg0) {
				}
				
			});

			// FrameLayoutの Layout parameter を設定する
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.CENTER; // 中央、中央

			// レイアウトにAdViewを追加する
			mFrmParent.addView(mAdView, params);
		}
	}

	public void setMyAds(){
		if(mAct != null && mFrmParent != null){
			// Clears any earlier ad, including an AdMob banner, before the image is added.
			mFrmParent.removeAllViews();
			
			// 自社広告をセットする
			AdRecord adRecord = Utils.getBanner(Constants.AD_URL);
			// 自社広告がなかった場合
			if(adRecord == null){
				// An empty record lets the bundled fallback image below take effect.
				adRecord = new AdRecord();
			}
			if(adRecord.adImg == null){
				adRecord.adImg = BitmapFactory.decodeResource(mAct.getResources(), R.drawable.br_appseries);
			}
			
			ImageView imgAd = new ImageView(mAct.getApplicationContext());
			imgAd.setBackgroundDrawable(new BitmapDrawable(adRecord.adImg));
			
			// 広告のリンク先を開く
			final Uri adUrl = Uri.parse(adRecord.adUrl);
			imgAd.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent it = new Intent(Intent.ACTION_VIEW, adUrl);
					mAct.startActivity(it);
				}
			});
			// FrameLayoutの Layout parameter を設定する
			Resources res = mAct.getResources();
			// The size comes from dimension resources converted to pixels, while the AdMob banner
			// uses wrap_content.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(res.getDimensionPixelSize(R.dimen.ad_width), res.getDimensionPixelSize(R.dimen.ad_height));
			params.gravity = Gravity.CENTER; // 中央、中央
			// レイアウトに広告画像を追加する
			mFrmParent.addView(imgAd, params);
		}
	}


}
