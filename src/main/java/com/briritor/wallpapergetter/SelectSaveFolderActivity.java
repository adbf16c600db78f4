/*
 * Lists the save folders and, when the user taps one, stores its path as the save folder and
 * closes the screen. onCreate opens a DBManager and finds the list view. Each onResume reloads the
 * folder records through Utils with that DBManager and sets a fresh adapter, so the list reflects
 * changes made while away. onDestroy closes the DBManager.
 */
package com.briritor.wallpapergetter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.record.FolderRecord;

import java.util.List;

public class SelectSaveFolderActivity extends AdMobBaseActivity {
	
	private static final String CLASS_NAME = SelectSaveFolderActivity.class.getName();
	
	// フォルダ情報を取得するために使用
	private DBManager mDbm = null;

	// リストビュー
	private ListView mLstSaveFolder = null;

	// 保存フォルダ情報をリストビューに表示するために使用
	private MyAdapter mAdapter = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");

		// フォルダ情報を取得するインスタンスを生成
		mDbm = new DBManager(this);

		// タイトルバーを非表示にする
		Utils.setFullscreen(this);
		setContentView(R.layout.select_folder_activity);
		super.onCreate(savedInstanceState);

		// リストビューの取得
		mLstSaveFolder = (ListView) findViewById(R.id.lstSaveFolder);

		Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");
	}

	@Override
	protected void onResume() {
		Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");

		super.onResume();

		// 保存フォルダ一覧モデルを取得
		List<FolderRecord> folderRecordList = Utils.getFolderRecordList(this, mDbm);
		// 取得した保存フォルダ一覧モデルをリストビューの表示内容に設定
		mAdapter = new MyAdapter(this, folderRecordList);
		// Replacing the adapter on every resume rebuilds the whole list from the database rather
		// than updating the old one.
		mLstSaveFolder.setAdapter(mAdapter);

		Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
	}

	@Override
	protected void onDestroy() {
		Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");

		super.onDestroy();

		// フォルダ情報を取得するインスタンスを破棄
		if (mDbm != null) {
			// Closes the instance created in onCreate; it is created again only if onCreate runs
			// again.
			mDbm.close();
		}

		Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
	}

	/**
	 * リストビューに表示するための情報を保持するアダプタークラス
	 */
	private class MyAdapter extends ArrayAdapter<FolderRecord> {

		private LayoutInflater mInflater;

		public MyAdapter(Context context, List<FolderRecord> objects) {
			// Resource id 0 is passed because getView is overridden and inflates its own layouts,
			// so the ArrayAdapter default row view is never used.
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FolderRecord fr = getItem(position);
			// Final so the click listener below can capture the path.
			final String saveFolderName = fr.getFolderName();
			final String saveFolderPath = fr.getFolderPath();
			boolean separatorFlg = fr.getSeparatorFlg();
			View v = null;

			// convertView is ignored and a new view is inflated on every call, so a separator view
			// is never reused as a folder row or the reverse.
			if (separatorFlg) {
				// セパレータの場合
				v = mInflater.inflate(R.layout.save_folder_separator, parent, false);

			} else {
				// フォルダ情報の場合
				v = mInflater.inflate(R.layout.select_folder_rows, parent, false);

				// 項目のコンテナ
				LinearLayout item_container = (LinearLayout) v.findViewById(R.id.item_container);
				// クリックリスナー登録
				item_container.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 保存先フォルダを設定
						Utils.setSaveFolderPath(SelectSaveFolderActivity.this, saveFolderPath);

						// The chosen path is saved before finishing, so the previous screen can
						// read it when it resumes.
						SelectSaveFolderActivity.this.finish();
					}
				});

				// 選択中件数が入るテキストビュー
				TextView txtSelectedNum = (TextView) v.findViewById(R.id.txtSelectedNum);
				// This screen shows no selection count, so the view is hidden.
				txtSelectedNum.setVisibility(View.GONE);

				// 表示するテキストビュー
				TextView txtSaveFolder = (TextView) v.findViewById(R.id.txtSaveFolder);
				txtSaveFolder.setText(saveFolderName);
				// 高さを設定
				txtSaveFolder.setHeight(getResources().getDimensionPixelSize(R.dimen.folder_name_height));
			}
			return v;
		}
	}
}
