/*
 * Holds one ad's link, image address and decoded image; the image starts null.
 */
package jp.co.renverel.myad.record;

import android.graphics.Bitmap;

public class AdRecord {
    public String adUrl = "https://play.google.com/store/apps/developer?id=Example+Developer";
    public String adImgUrl = "";
    public Bitmap adImg;
}
