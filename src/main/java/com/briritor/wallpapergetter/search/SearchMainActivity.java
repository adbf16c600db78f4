/*
 * Lists wallpaper categories one level at a time and offers a free-text search box; both lead to
 * GridActivity with a search word. GetCategoiesTask fills the list: it sends the stored
 * last-modified stamp and the language string to the server, saves the returned categories to the
 * local table, then reads the requested level back from that table, importing the bundled asset
 * file when that level is empty. mCurrentParentCategoryId is shared by the click handler, the back
 * key and each task start: clicks move one level down, and back moves one level up through the
 * table's parent lookup. mDbm lives from onCreate to onDestroy.
 */
package com.briritor.wallpapergetter.search;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.SQLException;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.wallpapergetter.AdMobBaseActivity;
import com.briritor.wallpapergetter.MainTabActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.manager.HttpManager;
import com.briritor.wallpapergetter.manager.JsonParser;
import com.briritor.wallpapergetter.record.CategoryJsonRecord;
import com.briritor.wallpapergetter.record.CategoryRecord;

import jp.co.renverel.myad.record.AdRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Must run as a tab inside MainTabActivity: onCreate casts getParent() to that type, and the back
 * key at the top level uses it to show the exit confirmation.
 */
public class SearchMainActivity extends AdMobBaseActivity {

    private static final String CLASS_NAME = SearchMainActivity.class.getName();
    private static final String ASC = "asc";
    private static final String DESC = "desc";
    private ListView mLstCategory = null;
    /**
     * Shared by the UI-thread handlers and the background task; it is created in onCreate and
     * closed in onDestroy, so it must not be used after the activity is destroyed.
     */
    DBManager mDbm = null;
    private MainTabActivity mParentActivity = null;
    /**
     * Id of the level the list should show; it is set before each task starts, so it holds the
     * requested level even if loading fails or is cancelled.
     */
    private int mCurrentParentCategoryId;
    private static final String EXTRA_KEY_WORD = " 壁紙";
    /**
     * Defaults only: onCreate replaces both from Utils.getCategoriesTable(), so the table the
     * categories are stored in and the fallback asset file come from the same map.
     */
    private String mCategoryTable = Constants.TABLE_CATEGORIES_EN;
    private String mCategoryAssets = "category.txt";

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");
        Utils.setFullscreen(this);
        setContentView(R.layout.search_main_activity);
        // The base class's onCreate runs with the layout already inflated and fullscreen already
        // set.
        super.onCreate(savedInstanceState);

        final EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
        ViewTreeObserver viewTreeObserver = edtSearch.getViewTreeObserver();
        // The listener is never removed, so focusability is re-enabled after every layout pass,
        // not just the first.
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

          @Override
          public void onGlobalLayout() {
            edtSearch.setFocusable(true);
            edtSearch.setFocusableInTouchMode(true);
          }
        });



        //有料版では購入ボタンを非表示
        if (Utils.isPaymentApp(this)) {
        	((Button) findViewById(R.id.btnBuyFllVersion)).setVisibility(View.GONE);
        }

        // getParent() is null when the activity is not embedded, which leaves this field null; a
        // host of another type makes the cast throw.
        mParentActivity = (MainTabActivity) getParent();

        mDbm = new DBManager(this);
        Map<String, String> categoryMap = Utils.getCategoriesTable();
        mCategoryTable = categoryMap.get(Constants.TABLE_NAME_MAP_KEY);
        mCategoryAssets = categoryMap.get(Constants.ASSETS_NAME_MAP_KEY);

        mLstCategory = (ListView) findViewById(R.id.lstCategory);
        mLstCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ListView listView = (ListView) parent;
                CategoryRecord cr = (CategoryRecord) listView.getItemAtPosition(position);
                int selectedId = cr.getId();
                // A category with at least one child row in the local table is a branch, and the
                // list reloads one level down; otherwise it is a leaf and starts a search. This
                // query runs on the UI thread.
                if (mDbm.getCategories(selectedId, ASC, mCategoryTable).size() > 0) {
                    mCurrentParentCategoryId = selectedId;
                    new GetCategoiesTask(SearchMainActivity.this, mCurrentParentCategoryId).execute();
                } else {
                    // Leaf: the search word is the category name plus the extra_word string when
                    // Utils.getExtraKeyWord is true, so a category named Sky gives Sky followed by
                    // that text, or just Sky when it is off.
                    Intent i = new Intent(SearchMainActivity.this, GridActivity.class);
                    String extra_word = "";
                    if (Utils.getExtraKeyWord(SearchMainActivity.this)) {
                        extra_word = getString(R.string.extra_word);
                    }
                    i.putExtra(Constants.SEARCH_WORD_KEY, cr.getCategoryName() + extra_word);
                    SearchMainActivity.this.startActivity(i);
                }
            }
        });

        // Start at the top level; the field is set before the task starts, so the back key sees
        // the top-level id at once.
        mCurrentParentCategoryId = Constants.PARENT_CATEGORY_ID;
        new GetCategoiesTask(this, Constants.PARENT_CATEGORY_ID).execute();
        Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");
        Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mDbm != null) {
    		mDbm.close();
    	}
    }

    public void onClickSearch(View v) {
        Log.d("wallpaper", CLASS_NAME + ".onClickSearch--->>>");
        EditText edtSearch = (EditText) findViewById(R.id.edtSearch);
        SpannableStringBuilder sb = (SpannableStringBuilder) edtSearch.getText();
        // Only a zero-length entry is refused with a dialog; text made only of spaces still starts
        // a search.
        if (sb.length() == 0) {
            Utils.showOkDialog(this, R.string.dialog_empty_word);
            return;
        }

        Intent i = new Intent(this, GridActivity.class);
        // The typed text is sent as is, without the extra_word suffix that category searches get.
        i.putExtra(Constants.SEARCH_WORD_KEY, sb.toString());
        this.startActivity(i);
        Log.d("wallpaper", CLASS_NAME + ".onClickSearch<<<---");
    }

    public void onClickSaveFolder(View v) {
        Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");
        Intent i = new Intent(this, SaveFolderActivity.class);
        this.startActivity(i);
        Log.d("wallpaper", CLASS_NAME + ".onClickSaveFolder--->>>");
    }

    public void onClickManager(View v) {
        Log.d("wallpaper", CLASS_NAME + ".onClickManager--->>>");
        Intent i = new Intent(this, ImageManagerActivity.class);
        this.startActivity(i);
        Log.d("wallpaper", CLASS_NAME + ".onClickManager<<<---");
    }

    public void onClickSettings(View v) {
        Log.d("wallpaper", CLASS_NAME + ".onClickSettings--->>>");
        Intent i = new Intent(this, SettingActivity.class);
        this.startActivity(i);
        Log.d("wallpaper", CLASS_NAME + ".onClickSettings<<<---");
    }

    public void onClickOtherApps(View v) {
        Log.d("wallpaper", CLASS_NAME + ".onClickOtherApps--->>>");
        // Opens the adUrl of a new AdRecord with ACTION_VIEW, which hands the address to whatever
        // app handles that URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(new AdRecord().adUrl)));
    }

    public void onClickFullVersion(View v) {
        Log.d("wallpaper", CLASS_NAME + ".onClickBuyFullVersion--->>>");
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Android calls this each time the options menu is about to open, so pressing the menu key
        // starts SettingActivity; super still prepares the menu.
        Log.d("wallpaper", CLASS_NAME + ".onPrepareOptionsMenu--->>>");

        Intent i = new Intent(this, SettingActivity.class);
        startActivity(i);

        Log.d("wallpaper", CLASS_NAME + ".onPrepareOptionsMenu<<<---");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.d("wallpaper", CLASS_NAME + ".dispatchKeyEvent ---------->>>");
        // Only the back key's ACTION_DOWN is handled here, and it is consumed in both branches;
        // every other event, including the back key's ACTION_UP, gets the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            Log.d("wallpaper", CLASS_NAME + " mCurrentParentCategoryId=" + mCurrentParentCategoryId);
            // Below the top level, back climbs one step: if the current level is 12 and the table
            // gives 3 as its parent, the field becomes 3 and level 3 is reloaded. At the top level
            // the host tab activity is asked to confirm leaving.
            if (mCurrentParentCategoryId != Constants.PARENT_CATEGORY_ID) {
                mCurrentParentCategoryId = (mDbm.getParentCategoryId(mCurrentParentCategoryId, mCategoryTable));
                new GetCategoiesTask(this, mCurrentParentCategoryId).execute();
                return true;
            } else {
                mParentActivity.showConfirmDialog(R.string.dialog_confilm_message);
                return true;
            }
        } else {
            Log.d("wallpaper", CLASS_NAME + ".dispatchKeyEvent <<<----------");
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * One instance per level load, because an AsyncTask can run only once, so every caller creates
     * a new one. onPreExecute and onPostExecute run on the UI thread, and doInBackground runs on a
     * worker thread.
     */
    private class GetCategoiesTask extends AsyncTask<Void, Void, List<CategoryRecord>> {
        protected Context mContext;
        protected ProgressDialog mProgress;
        protected int mSelectedCategoryId;

        public GetCategoiesTask(Context context, int id) {
            mContext = context;
            mSelectedCategoryId = id;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("wallpaper", CLASS_NAME + ".onPreExecute--->>>");

            mProgress = new ProgressDialog(mContext);
            mProgress.setMessage(mContext.getString(R.string.now_loading));
            mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Cancelling the spinner calls cancel(true), which interrupts the worker; the list is
            // then left as it was.
            mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });
            if (mProgress != null) {
            	mProgress.show();
            }
            Log.d("wallpaper", CLASS_NAME + ".onPreExecute<<<---");
        }

        @Override
        protected List<CategoryRecord> doInBackground(Void... params) {
            Log.d("wallpaper", CLASS_NAME + ".doInBackground--->>>");
            List<CategoryRecord> crl = new ArrayList<CategoryRecord>();
            // The stored stamp and the language string are sent as the lm and la query parameters;
            // the stamp that comes back in the response replaces the stored one.
            String lm = mDbm.getCategoryLastModified();
            String requestUrl = "http://catalog.example/wallpaper/getWallpaper.php" + "?lm=" + lm
                    + "&la=" + getString(R.string.language);
            Log.d("wallpaper", CLASS_NAME + " requestUrl=" + requestUrl);
            // Network and JSON failures are only printed; the table keeps what it held, and the
            // level is still read from it below.
            try {
                InputStream is = HttpManager.getInputStream(requestUrl);
                CategoryJsonRecord cjr = JsonParser.parseJson(is);
                crl = cjr.getCategoryRecordList();
                Log.d("wallpaper", CLASS_NAME + " lastModified=" + cjr.getLastModified());
                mDbm.setCategoryLastModified(cjr.getLastModified());
                mDbm.setCategories(crl, mCategoryTable);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The list shown is always re-read from the table for the requested level, not taken
            // from the downloaded list itself.
            crl = mDbm.getCategories(mSelectedCategoryId, ASC, mCategoryTable);
            Log.d("wallpaper", CLASS_NAME + " crl size=" + crl.size());
            // An empty level, for example an empty table after a failed first download, triggers
            // the import of the bundled asset file.
            if (crl.size() == 0) {
                //取得失敗
                AssetManager as = getResources().getAssets();
                try {
                    // The asset is parsed with the same JsonParser as the server response and
                    // stored the same way; on a JSON or I/O failure crl stays the empty list, and
                    // an empty list is shown.
                    InputStream is = as.open(mCategoryAssets);
                    CategoryJsonRecord cjr;
                    try {
                        cjr = JsonParser.parseJson(is);
                        crl = cjr.getCategoryRecordList();
                        mDbm.setCategoryLastModified(cjr.getLastModified());
                        mDbm.setCategories(crl, mCategoryTable);
                        // After the asset import this always lists the top level (parent 0) in
                        // ASC order, as the other reads do, whatever id was requested, while
                        // mCurrentParentCategoryId keeps the requested id.
                        crl = mDbm.getCategories(Constants.PARENT_CATEGORY_ID, ASC, mCategoryTable);
                    } catch (JSONException e) {
                        Log.e("wallpaper", CLASS_NAME, e);
                    } catch (SQLException e) {
                        Log.e("wallpaper", CLASS_NAME, e);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            Log.d("wallpaper", CLASS_NAME + ".doInBackground<<<---");
            return crl;
        }

        @Override
        protected void onPostExecute(List<CategoryRecord> crl) {
            Log.d("wallpaper", CLASS_NAME + ".onPostExecute--->>>");
            // The spinner is dismissed before the cancel check, so it never stays on screen.
            if (mProgress != null && mProgress.isShowing()) {
                mProgress.dismiss();
            }
            if (isCancelled()) {
                return;
            }
            // Each load builds a new adapter, which replaces the whole list.
            if (crl != null) {
                Log.d("wallpaper", CLASS_NAME + " crl != null size=" + crl.size());
                ListCategoryAdapter lca = new ListCategoryAdapter(mContext, crl);
                mLstCategory.setAdapter(lca);
            }
            super.onPostExecute(crl);
            Log.d("wallpaper", CLASS_NAME + ".onPostExecute<<<---");
        }
    }

    /**
     * Caches the row's TextView in the view's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView txtCategoryName;
    }

    private class ListCategoryAdapter extends BaseAdapter {
        private final LayoutInflater inflater;
        /**
         * Keeps the list the task hands in; getItem returns its CategoryRecord elements, which the
         * click listener casts back.
         */
        private List<CategoryRecord> list;

        public ListCategoryAdapter(Context context, List<CategoryRecord> crl) {
            this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.list = crl;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is only the position; the click listener takes the category id from the
            // record instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            CategoryRecord cr = (CategoryRecord) getItem(position);
            View view = convertView;

            if (view == null) {
                // Inflated without a parent, so the row layout's root layout parameters are not
                // applied.
                view = inflater.inflate(R.layout.category_rows, null);
                holder = new ViewHolder();
                holder.txtCategoryName = (TextView)view.findViewById(R.id.txtCategoryName);
                view.setTag(holder);
            } else {
                // A recycled view was created by this method, so its tag is a ViewHolder.
                holder = (ViewHolder)convertView.getTag();
            }

            holder.txtCategoryName.setText(cr.getCategoryName());
            return view;
        }
    }
}
