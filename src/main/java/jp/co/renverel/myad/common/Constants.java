package jp.co.renverel.myad.common;

public class Constants {
    // Time for reqesting and connection Timeout
    public static final int CONNECT_TIMEOUT = 30000;
    public static final int REQUEST_TIMEOUT = 30000;

    // URL AND DIR OF ADS
    public static final String AD_DOMAIN = "http://203.0.113.10/";
    /**
     * Built from AD_DOMAIN, so changing the host moves both the banner request and the image
     * folder together.
     */
    public static final String AD_URL = AD_DOMAIN + "android/ads/get_banner.php";
    public static final String IMG_DIR = AD_DOMAIN + "android/ads/imgs/";
}
