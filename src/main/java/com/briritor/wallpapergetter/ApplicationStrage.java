package com.briritor.wallpapergetter;

import android.app.Application;

import com.briritor.wallpapergetter.record.ImageRecord;

import java.util.List;

/**
 * 1枚拡大画像表示用にデータを格納するための、アプリケーション単位のクラス
 * @class ApplicationStrage
 * @category データホルダ
 */
public class ApplicationStrage extends Application {

	/**
	 * Holds the list only for this process, so it is null again after the process restarts.
	 */
	private List<ImageRecord> mIrl = null;
	private int mId;
	
	@Override
	public void onCreate() {
		// 特に使うこともない
	}
	
	/**
	 * 対象となる画像ペアリスト格納
	 * @param irl List<ImageRecord> 画像ペアリスト
	 */
	public void setImageRecordList(List<ImageRecord> irl) {
		mIrl = irl;
	}

	/**
	 * 現在表示区画のIDをセット
	 * @param id int 表示IDの指定
	 */
	public void setCurrentId(int id) {
		mId = id;
	}

	/**
	 * 対象となる画像ペアリストを返す
	 * @return List<ImageRecord> 画像ペアリスト
	 */
	public List<ImageRecord> getImageRecordList() {
		return mIrl;
	}
	
	/**
	 * 現在表示区画のIDを返す
	 * @return int 表示ID
	 */
	public int getCurrentId() {
		return mId;
	}
}
