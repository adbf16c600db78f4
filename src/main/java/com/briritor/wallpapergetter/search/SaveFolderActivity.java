/*
 * Lists the save folders and lets the user pick, create or delete one. onCreate opens one
 * DBManager, and every handler uses it until onDestroy closes it. Each change rebuilds the adapter
 * from Utils.getFolderRecordList so the list matches the database. Tapping a row's name stores
 * that folder's path as the save destination and closes the screen. New folders get a directory
 * and then a database record. Deleting a user-created folder removes the directory and the record,
 * and falls back to the default destination if that folder was selected.
 */
package com.briritor.wallpapergetter.search;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.briritor.wallpapergetter.AdMobBaseActivity;
import com.briritor.wallpapergetter.R;
import com.briritor.wallpapergetter.common.AlreadyExistsException;
import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.record.FolderRecord;

import java.util.List;

public class SaveFolderActivity extends AdMobBaseActivity {

	private static final String CLASS_NAME = SaveFolderActivity.class.getName();
	
	/**
	 * Shared by list loading, folder insertion and deletion; opened in onCreate and closed in
	 * onDestroy.
	 */
	private DBManager mDbm = null;
	
	private ListView mLstSaveFolder = null;
	
	private MyAdapter mAdapter = null;
	
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
        Log.d("wallpaper", CLASS_NAME + ".onCreate--->>>");
        
        // Created before the list is built because getFolderRecordList reads from it.
        mDbm = new DBManager(this);
        
        Utils.setFullscreen(this);
        setContentView(R.layout.save_folder_activity);
        
        super.onCreate(savedInstanceState);
        
        // 保存フォルダリスト
        mLstSaveFolder = (ListView) findViewById(R.id.lstSaveFolder);
        
        List<FolderRecord> frl = Utils.getFolderRecordList(this, mDbm);
		
		mAdapter = new MyAdapter(this, frl);
		
		mLstSaveFolder.setAdapter(mAdapter);
		
        Log.d("wallpaper", CLASS_NAME + ".onCreate<<<---");	
	}
	
	
	
	
    @Override
	protected void onResume() {
    	Log.d("wallpaper", CLASS_NAME + ".onResume--->>>");

		super.onResume();

        Log.d("wallpaper", CLASS_NAME + ".onResume<<<---");
	}
    
	
	
	
    @Override
    protected void onDestroy() {
    	Log.d("wallpaper", CLASS_NAME + ".onDestroy--->>>");
        
    	super.onDestroy();
        
        // The null check covers a destroy that happens before onCreate has assigned the manager.
        if (mDbm != null) {
        	mDbm.close();
        }
        
        Log.d("wallpaper", CLASS_NAME + ".onDestroy<<<---");
    }
    
    
    
    
    /**
     * Its View parameter is not used; the dialog builds its own single-line text field for the
     * folder name.
     */
    public void onClickNewSaveFolder(View view) {
    	Log.d("wallpaper", CLASS_NAME + ".onClickNewSaveFolder--->>>");
    	
    	final EditText edit = new EditText(this);
    	edit.setWidth(50);
    	edit.setMaxLines(1);
    	edit.setInputType(InputType.TYPE_CLASS_TEXT);
    	
    	new AlertDialog.Builder(this)
    		.setTitle(R.string.dialog_new_folder_title)
    		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					int messageResource = R.string.toast_new_folder_created;

					SpannableStringBuilder sb = (SpannableStringBuilder) edit.getText();
					String folderName = sb.toString();
					// An empty name does nothing: no directory, no record and no toast.
					if (folderName.length() != 0) {
						try {
							Log.d("wallpaper", CLASS_NAME + " " + Utils.getSelfSaveFolderPath(folderName));
							// A false return leaves the database and list unchanged and switches
							// the toast to the failure message.
							if (!Utils.setDirectory(Utils.getSelfSaveFolderPath(folderName))) {
								messageResource = R.string.toast_new_folder_failed;
							} else {
								mDbm.insertFolderName(folderName);
								List<FolderRecord> frl = Utils.getFolderRecordList(SaveFolderActivity.this, mDbm);
								mAdapter = new MyAdapter(SaveFolderActivity.this, frl);		
								mLstSaveFolder.setAdapter(mAdapter);		
							}
						} catch (AlreadyExistsException e) {
							mDbm.insertFolderName(folderName);
							List<FolderRecord> frl = Utils.getFolderRecordList(SaveFolderActivity.this, mDbm);
							mAdapter = new MyAdapter(SaveFolderActivity.this, frl);		
							mLstSaveFolder.setAdapter(mAdapter);		
						}
						
						// Shown on both paths, with the message chosen above.
						Toast.makeText(SaveFolderActivity.this.getApplicationContext(), messageResource, Toast.LENGTH_SHORT).show();
					}
				};
			})
			.setNegativeButton(R.string.dialog_cancel,  new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {};
				
			})
			.setView(edit)
			.show();
    	
        Log.d("wallpaper", CLASS_NAME + ".onClickNewSaveFolder<<<---");
    }
    
    
    
    
    
    /**
     * folderName drives the directory deletion and the database removal, while folderPath is
     * compared with the current save destination.
     */
    private void showConfirmDialog(final String folderName, final String folderPath) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(SaveFolderActivity.this);
    	
        // The folder name is substituted into the confirmation format string.
        builder.setMessage(String.format(getString(R.string.dialog_delete_folder_confirm), folderName));
        builder.setCancelable(true);
        builder.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
               public void onClick(DialogInterface dialog, int id) {
                    
            	   // The default folder is refused by name, and an OK dialog explains why instead
            	   // of deleting.
            	   if (getString(R.string.default_save_folder).equals(folderName)) {
                       dialog.cancel();
                       Utils.showOkDialog(SaveFolderActivity.this, R.string.dialog_failed_delete_default);
            	   } else {
            		   
            		   ProgressDialog progress = null;
                  	    
            		   progress = new ProgressDialog(SaveFolderActivity.this);
                       progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                       progress.show();
                        
                        int message = R.string.toast_deleted;
                        
	                    // If the directory deletion fails, only the toast changes to the failure
	                    // message; the database record is still removed below and the list is
	                    // still refreshed.
	                    try {
	                    	Utils.delFolder(getContentResolver(), Utils.getSelfSaveFolderPath(folderName));
	                    } catch (Exception e) {
	                    	message = R.string.toast_failed_delete_folder;
	                    }
                        
	                    mDbm.deleteFolderName(folderName);
	                    
	                    // 削除されたフォルダが現在の選択フォルダの場合は、
	                    // 保存先をデフォルトに戻す
	                    if (Utils.getSaveFolderPath(SaveFolderActivity.this).equals(folderPath)) {
	                    	Utils.initSaveFolderPath(SaveFolderActivity.this);
	                    }
	                    
	                    if (progress != null && progress.isShowing()) {
	                    	progress.dismiss();
	                    }
	                    
						Toast.makeText(SaveFolderActivity.this.getApplicationContext(), getString(message),
								Toast.LENGTH_SHORT).show();
						
                        // The adapter is rebuilt instead of removing one item, so separators and
                        // ordering come from getFolderRecordList again.
                        List<FolderRecord> frl = Utils.getFolderRecordList(SaveFolderActivity.this, mDbm);
						mAdapter = new MyAdapter(SaveFolderActivity.this, frl);		
						mLstSaveFolder.setAdapter(mAdapter);		
            	   }
              }
          });
        
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
        
        builder.show();
    }
    
    
	
	
    /**
     * Renders two row kinds from one FolderRecord list: separator rows and folder rows with a name
     * and a delete button.
     */
    private class MyAdapter extends ArrayAdapter<FolderRecord> {
    	
    	private LayoutInflater mInflater = null;

		public MyAdapter(Context context, List<FolderRecord> objects) {
			// The resource id is 0 because getView inflates its own layouts and never uses the
			// ArrayAdapter default.
			super(context, 0, objects);

			mInflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		
		
		
		/**
		 * convertView is not used, so every call inflates a new row and a new ViewHolder.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View row;
            ViewHolder holder = null;
            
			FolderRecord fr = getItem(position);
			
			// These are final so the click listeners created below can capture them for this row.
			final String saveFolderName = fr.getFolderName();
			final String saveFolderPath = fr.getFolderPath();
			boolean separatorFlg = fr.getSeparatorFlg();
            boolean selfFlg = fr.getSelfFolderFlg();

            // A separator row gets its own layout with no holder and no text set, so its name is
            // not shown.
            if (separatorFlg) {
	        	// セパレータ行用レイアウト
				row = mInflater.inflate(R.layout.save_folder_separator, parent, false);
				
	        } else {
					holder = new ViewHolder();
		        	
					// 通常行用レイアウト
					row = mInflater.inflate(R.layout.save_folder_rows, parent, false);
					
					holder.txtSaveFolder = (TextView) row.findViewById(R.id.txtSaveFolder);
					holder.txtSaveFolder.setOnClickListener(new View.OnClickListener() {
	
						@Override
						public void onClick(View v) {
							// Stores this row's path as the save destination and finishes the
							// activity, returning to the caller.
							Utils.setSaveFolderPath(SaveFolderActivity.this, saveFolderPath);
							finish();
						}
					});
					
					final Button btnDelSaveFolder = (Button) row.findViewById(R.id.btnDelSaveFolder);
					// The default folder never shows a delete button, matching the refusal in
					// showConfirmDialog.
					if (getString(R.string.default_save_folder).equals(saveFolderName)) {
						// 不可視にする
						btnDelSaveFolder.setVisibility(View.INVISIBLE);
					} else {
						// Only folders with the self flag get a working delete button; the others
						// hide it.
						if (selfFlg) {
							// クリックＯＫ
							btnDelSaveFolder.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									showConfirmDialog(saveFolderName, saveFolderPath);
								}
							});
						} else {
							// 不可視にする
							btnDelSaveFolder.setVisibility(View.INVISIBLE);
						}
					}
						
					// ViewHolder をタグに格納する
					row.setTag(holder);

				holder.txtSaveFolder.setText(saveFolderName);
			}
	        
	        return row;
		}
    }
    
    

    
	/**
	 * Holds the row's name TextView; it is stored as the row tag.
	 */
	static class ViewHolder {
		TextView txtSaveFolder;
	}
}
