/*
 * Base activity that shows an ad banner. Subclasses must call setContentView before super.onCreate
 * because the ad frame is looked up in their layout.
 */
package com.briritor.wallpapergetter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.renverel.myad.Ads;

/** 
 * 広告を表示するのに必要な処理を行うだけのActivity
 * 	@class AdMobBaseActivity
 * 	@category 親クラス
 */
public class AdMobBaseActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Throws a NullPointerException if the layout has no incAdMob view.
    	FrameLayout frmAdmob = (FrameLayout)findViewById(R.id.incAdMob);
    	frmAdmob.setVisibility(View.VISIBLE);

    	Ads ads = new Ads(this, frmAdmob);
    	ads.setAdmob(getString(R.string.adUnit));
    }
}
