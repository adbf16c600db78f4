/*
 * Carries one image through the app, whichever way it came in: a content id, an id with date taken
 * and a data string, a local File, or one or two URLs. Flags record whether the image should be
 * saved and whether it failed. Each constructor fills only its own fields and leaves the rest at
 * their defaults of empty strings, zero, false or null.
 */
package com.briritor.wallpapergetter.record;

import java.io.File;

public class ImageRecord {

	private String mThumbnailUrl = "";
	private String mImageUrl = "";
	/**
	 * True after the File and URL constructors, taken from the argument in the four-argument one,
	 * and false after the id-only one.
	 */
	private boolean mSaveFlg = false; // 保存するか?
	private File mImageFile = null;
	private boolean mFailedFlg = false;
	private long mContentId = 0;
	private String mData ="";
	private long mDateTaken = 0;

	public ImageRecord(final long tbnId) {
		super();
		this.mContentId = tbnId;
	}

	public ImageRecord(final long id, final long dateTaken, final String data,
			final boolean saveFlg) {
		super();
		this.mContentId = id;
		this.mSaveFlg = saveFlg;
		this.mDateTaken = dateTaken;
		this.mData = data;
	}

	public ImageRecord(final File imageFile) {
		super();
		this.mImageFile = imageFile;
		mSaveFlg = true;// デフォルトではセーブ
	}

	/**
	 * Used by TagPerserManager for scraped links; the same URL fills both the thumbnail and the
	 * full image fields, so getThumbnailUrl and getImageUrl agree until a setter changes one.
	 */
	public ImageRecord(final String imageUrl) {
		this.mThumbnailUrl = imageUrl;
		this.mImageUrl = imageUrl;
		mSaveFlg = true;
		mFailedFlg = false;
	}

	public ImageRecord(final String imageUrl, final String thumbnailUrl) {
		super();
		this.mThumbnailUrl = thumbnailUrl;
		this.mImageUrl = imageUrl;
		mSaveFlg = true;// デフォルトではセーブ
		mFailedFlg = false;// デフォルトではfalse
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public String getImageUrl() {
		return mImageUrl;
	}

	public boolean getSaveFlg() {
		return mSaveFlg;
	}

	public File getImageFile() {
		return mImageFile;
	}

	public boolean getFailedFlg() {
		return mFailedFlg;
	}

	public long getContentId() {
		return mContentId;
	}

	public String getData() {
		return mData;
	}

	public long getDateTaken() {
		return mDateTaken;
	}

	/**
	 * @param thumbnailUrl
	 *            セットする thumbnailUrl
	 */
	public void setThumbnailUrl(final String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
	}

	/**
	 * @param imageUrl
	 *            セットする imageUrl
	 */
	public void setImageUrl(final String imageUrl) {
		mImageUrl = imageUrl;
	}

	/**
	 * @param saveFlg
	 *            セットする saveFlg
	 */
	public void setSaveFlg(final boolean saveFlg) {
		mSaveFlg = saveFlg;
	}

	/**
	 * @param imageFile
	 *            セットする imageFile
	 */
	public void setImageFile(final File imageFile) {
		mImageFile = imageFile;
	}

	/**
	 * @param failedFlg
	 *            セットする failedFlg
	 */
	public void setFailedFlg(final boolean failedFlg) {
		mFailedFlg = failedFlg;
	}

	/**
	 * @param tbnId
	 *            セットする tbnId
	 */
	public void setTbnId(final long tbnId) {
		// Writes mContentId, the same field the long constructors set and getContentId returns.
		mContentId = tbnId;
	}

	/**
	 * @param dateTaken
	 *            セットする dateTaken
	 */
	public void setDateTaken(final long dateTaken) {
		mDateTaken = dateTaken;
	}

	/**
	 * @param data
	 *            セットする data
	 */
	public void setData(final String data) {
		mData = data;
	}
}
