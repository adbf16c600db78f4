/*
 * Holds app-wide fixed values. These cover edition markers, the log tag and switches, per-screen
 * page sizes, preference defaults, button alpha and animation values, network timeouts, request
 * endpoints, database table and column names, and keys for passing values between screens. Every
 * member is a public static final primitive or String, so each is a compile-time constant.
 */
package com.briritor.wallpapergetter.common;

public class Constants {

    /** バージョン判定 */
    // 有料版のパッケージ名
    public static final String PAY_APP_PACKAGE_NAME = "com.briritor.wallpapergetter.full";
    // 無料版の機能制限表示数
    public static final int LITE_VERSION_IMAGE_NUM = 25;

    /** ロガー */
    // ロガーのタグ名
    public static final String LOG_TAG = "wallpaper";
    /**
     * Two boolean switches for debug and error log output, both set to true.
     */
    public static final boolean MODE_LOG_OUTPUT_DEBUG = true;
    public static final boolean MODE_LOG_OUTPUT_ERROR = true;

    /** 文字コード */
    public static final String CHAR_CODE_UTF8 = "UTF-8";
    public static final String CHAR_CODE_SJIS = "SJIS";

    /** MediaStoreの列名 */
    public static final String DATE_TAKEN = "date_taken";

    /* 1ページの最大表示数 */
    public static final int PAGE_MAX_NUM_GRID_ACTIVITY = 12;
    /**
     * Items per page differ by screen: 12 on the grid screen, 18 on the manager and select
     * screens. With DEFAULT_GRID_COLUMNS of 3, these fill 4 and 6 rows.
     */
    public static final int PAGE_MAX_NUM_MANAGER_ACTIVITY = 18;
    public static final int PAGE_MAX_NUM_SELECT_ACTIVITY = 18;

    /* PreferenceValues */
    public static final int FIT_WINDOW_SIZE = 1;
    /**
     * FIT_WINDOW_SIZE and FIT_WALLPAPER_SIZE are the two resize-mode values. DEFAULT_RESIZE_MODE
     * refers to the latter, so it equals 2.
     */
    public static final int FIT_WALLPAPER_SIZE = 2;
    /**
     * Fallback wallpaper width and height, 960 and 800.
     */
    public static final int DEFAULT_WALLPAPER_WIDHT = 960;
    public static final int DEFAULT_WALLPAPER_HEIGHT = 800;

    public static final int DEFAULT_GRID_COLUMNS = 3;
    /**
     * VECTOR_RIGHT (0) and VECTOR_LEFT (1) are the two direction values, so comparisons should use
     * these names rather than the bare numbers.
     */
    public static final int VECTOR_RIGHT = 0;
    public static final int VECTOR_LEFT = 1;
    public static final int FRING_SPEED = 2000;
    public static final int DEFAULT_DURATION = 650;

    public static final int DEFAULT_RESIZE_MODE = FIT_WALLPAPER_SIZE;

    public static final boolean DEFAULT_DISP_BACKGROUND = true;
    public static final boolean DEFAULT_SCREEN_OFF = false;
    public static final boolean DEFAULT_STATUSBAR = true;
    public static final boolean DEFAULT_TOAST = false;
    /**
     * DEFAULT_ORDER and DEFAULT_CHANGE_SPAN are ints, while the search defaults that follow are
     * String values such as "0", so each must be read with its matching type.
     */
    public static final int DEFAULT_ORDER = 0;
    public static final int DEFAULT_CHANGE_SPAN = 5;
    /* 検索範囲 */
    public static final String DEFAULT_VALUE_SPAN = "0";
    /* 絞り込み */
    public static final String DEFAULT_VALUE_FILTERING = "1";
    /* 画像サイズ */
    public static final String DEFAULT_VALUE_IMAGE_SIZE = "0";
    /* 色 */
    public static final String DEFAULT_VALUE_COLOR = "0";
    /* コンテンツタイプ */
    public static final String DEFAULT_VALUE_CONTENTS_TYPE = "0";

    /** ボタンのタップ透過関連 */
    public static final float ALPHA_MAX = 1.0f;
    /**
     * Fade range for tapped buttons: alpha moves between 1.0 and 0.3. ALPHA_DURATION is a long,
     * the type Android animation durations take.
     */
    public static final float ALPHA_MIN = 0.3f;
    public static final long ALPHA_DURATION = 300;

    /** ボタン的Viewのタッチ有効・無効イメージ値 */
    public static final int BUTTON_ALPHA_ENABLE = 255;
    /**
     * These use the 0 to 255 integer alpha scale: 255 is fully opaque and 80 is about 31 percent.
     */
    public static final int BUTTON_ALPHA_DISABLE = 80;

    // 外部へのリクエストのタイムアウト時間
    public static final int CONNECT_TIMEOUT = 30 * 1000;
    public static final int REQUEST_TIMEOUT = 30 * 1000;

    /** 保存フォルダの名前 */
    public static final String PARENT_SAVE_FOLDER = "GetWallpaper";
    public static final String FOLDER_NAME = "folder_name";

    /** リクエストURL */
    public static final String DATA = "data";
    /**
     * Request endpoints. The two search strings each end with an open parameter, so a value is
     * appended after the host string and another after the query string.
     */
    public static final String REQUEST_URL_JSON_PHP = "http://wallpaper-api.example/wallpaper_json.php";
    public static final String REQUEST_URL_GOOGLE_HOST = "https://www.google.co.jp/search?imgtbs=t&as_st=y&as_q=";
    public static final String REQUEST_URL_GOOGLE_QUERY = "&biw=1286&bih=850&tbm=isch&sei=APB8T7KrMcygiQfGq4X9CA&gbv=2&hl=";
    public static final String REQUEST_URL_BING = "http://api.bing.net/json.aspx";
    public static final String CATEGORIES_URL = "http://categories.example/wallpaper/getWallpaper.php";
    /**
     * Database table and column names; _id is the primary-key column name that Android's
     * CursorAdapter requires.
     */
    public static final String TABLE_FOLDERS = "folders";
    public static final String TABLE_AUTO_CHANGE_ID = "auto_change_id";
    public static final String TABLE_ID = "_id";
    // テーブル名（おすすめカテゴリ）
    public static final String TABLE_CATEGORIES_EN = "m_categories_en";
    // テーブル名（おすすめカテゴリ）
    public static final String TABLE_CATEGORIES_JA = "m_categories_ja";
    /**
     * Keys for values passed between screens, each wrapped in underscores. Each must stay
     * distinct, or one stored value would overwrite another.
     */
    public static final String SET_NEXT_TIME_FLG_KEY = "_SET_NEXT_TIME_FLG_KEY_";
    // 選択した画像のインデックス
    public static final String SELECTED_IMAGE_KEY = "_SELECTED_IMAGE_KEY_";
    // 検索ワード
    public static final String SEARCH_WORD_KEY = "_SEARCH_WORD_KEY_";
    // 親カテゴリー
    public static final int PARENT_CATEGORY_ID = 0;
    public static final String PARENT_CATEGORY_KEY = "_PARENT_CATEGORY_KEY_";
    public static final String ASSETS_NAME_MAP_KEY = "_ASSETS_NAME_MAP_KEY_";
    public static final String TABLE_NAME_MAP_KEY = "_TABLE_NAME_MAP_KEY_";

}
