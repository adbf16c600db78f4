/*
 * Lists save folders, with separator rows between them, and lets the user pick one to open in
 * SelectAutoChangeImagesActivity. onCreate opens a DBManager that the activity owns until
 * onDestroy closes it. The same instance goes to Utils.getFolderRecordList and is queried by the
 * adapter for each folder's count of images registered for wallpaper changing. onResume rebuilds
 * the folder list and adapter every time the screen returns, so counts changed in the next
 * activity show up after back navigation. A tap on a non-separator row sends that folder's path as
 * an extra, keyed by the setting_key_selected_folder string.
 */
package com.briritor.wallpapergetter.autochanger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.wallpapergetter.AdMobBaseActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.Constants;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.record.FolderRecord;

import java.util.List;

public class SelectFolderActivity extends AdMobBaseActivity {

    /**
     * The fully qualified class name, used as the prefix of every log line here.
     */
    private static final String CLASS_NAME = SelectFolderActivity.class.getName();
    /**
     * Created first in onCreate because onResume and every getView call use it; closed in
     * onDestroy.
     */
    private DBManager mDbm = null; // DB管理
    private ListView mLstSaveFolder = null; // リスト
    private MyAdapter mAdapter = null; // アダプター

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(Constants.LOG_TAG, CLASS_NAME + ".onCreate--->>>");
        // DBManagerの初期化
        mDbm = new DBManager(this);
        // フルスクリーン表示に設定
        Utils.setFullscreen(this);
        // レイアウトの設定
        setContentView(R.layout.select_folder_activity);
        super.onCreate(savedInstanceState);

        // Must come after setContentView, otherwise the lookup finds nothing and the setAdapter
        // call in onResume fails.
        mLstSaveFolder = (ListView) findViewById(R.id.lstSaveFolder);

        Log.d(Constants.LOG_TAG, CLASS_NAME + ".onCreate<<<---");
    }

    @Override
    protected void onResume() {
        Log.d(Constants.LOG_TAG, CLASS_NAME + ".onResume--->>>");
        super.onResume();

        // Reloaded on each resume rather than once in onCreate, so the list and counts reflect
        // changes made while another activity was in front.
        List<FolderRecord> folderRecordList = Utils.getFolderRecordList(this, mDbm);
        mAdapter = new MyAdapter(SelectFolderActivity.this, folderRecordList);
        mLstSaveFolder.setAdapter(mAdapter);

        Log.d(Constants.LOG_TAG, CLASS_NAME + ".onResume<<<---");
    }

    @Override
    protected void onDestroy() {
        Log.d(Constants.LOG_TAG, CLASS_NAME + ".onDestroy--->>>");
        super.onDestroy();
        // DBManagerを閉じる
        if (null != mDbm) {
            // The null check covers an onDestroy that runs before mDbm was assigned.
            mDbm.close();
        }
        Log.d(Constants.LOG_TAG, CLASS_NAME + ".onDestroy<<<---");
    }

    /**
     * カスタムアダプター
     *
     */
    private class MyAdapter extends ArrayAdapter<FolderRecord> {

        private LayoutInflater mInflater;

        public MyAdapter(Context context, List<FolderRecord> objects) {
            // Resource id 0 is passed because getView inflates its own layouts instead of
            // ArrayAdapter's default one.
            super(context, 0, objects);
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // 1行分のデータを取得
            FolderRecord fr = getItem(position);
            final String saveFolderName = fr.getFolderName();
            final String saveFolderPath = fr.getFolderPath();
            boolean separatorFlg = fr.getSeparatorFlg();
            // インフレータを設定
            View rowView = null;
            // Separator records get a layout with no listener and no count. A new view is inflated
            // on every call, so a recycled row of the other layout is never reused.
            if (separatorFlg) {
                rowView = mInflater.inflate(R.layout.save_folder_separator, parent, false);
            } else {
                rowView = mInflater.inflate(R.layout.select_folder_rows, parent, false);

                LinearLayout item_container = (LinearLayout) rowView.findViewById(R.id.item_container);
                item_container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(SelectFolderActivity.this, SelectAutoChangeImagesActivity.class);
                        // The next activity receives the folder path, not the name; the name is
                        // only logged.
                        intent.putExtra(SelectFolderActivity.this.getString(R.string.setting_key_selected_folder), saveFolderPath);
                        Log.d(Constants.LOG_TAG, CLASS_NAME + " saveFolderName=" + saveFolderName);
                        startActivity(intent);
                    }
                });

                // 壁紙変更に登録されている数
                TextView txtSelectedNum = (TextView) rowView.findViewById(R.id.txtSelectedNum);
                // One database query per row, run each time the row is drawn.
                int selectedNum = mDbm.selectAutoChangerNum(saveFolderPath);
                String txtNum = "";
                // Chooses the wording: 0 uses a fixed string, 1 the singular format, and any other
                // value the plural format. For example, 4 gives txt_selected_num with 4
                // substituted.
                if (0 == selectedNum) {
                    txtNum = getString(R.string.txt_selected_num_no);
                } else if (1 == selectedNum) {
                    txtNum = String.format(getString(R.string.txt_selected_num_one), selectedNum);
                } else {
                    txtNum = String.format(getString(R.string.txt_selected_num), selectedNum);
                }
                txtSelectedNum.setText(txtNum);

                // アイテム名を設定
                TextView txtSaveFolder = (TextView) rowView.findViewById(R.id.txtSaveFolder);
                txtSaveFolder.setText(saveFolderName);
            }
            return rowView;
        }
    }
}
