/*
 * Describes one row of a folder list: either a named folder with its path and selfFolderFlg, or a
 * separator row built by the one-argument constructor, whose name and path stay empty strings.
 */
package com.briritor.wallpapergetter.record;

public class FolderRecord {

	/**
	 * Empty strings rather than null, so the getters on a separator row return "" instead of null.
	 */
	private String mFolderName = "";
	private String mFolderPath = "";
	private boolean mSelfFolderFlg = false;
	/**
	 * Set only through the one-argument constructor or setSeparatorFlg; the three-argument
	 * constructor leaves it false.
	 */
	private boolean mSeparatorFlg = false;

	public FolderRecord(final String folderName, final String folderPath,
			final boolean selfFolderFlg) {
		mFolderName = folderName;
		mFolderPath = folderPath;
		mSelfFolderFlg = selfFolderFlg;
	}

	public FolderRecord(final boolean separatorFlg) {
		this.mSeparatorFlg = true;
	}

	public String getFolderName() {
		return mFolderName;
	}

	public String getFolderPath() {
		return mFolderPath;
	}

	public boolean getSelfFolderFlg() {
		return mSelfFolderFlg;
	}

	public boolean getSeparatorFlg() {
		return mSeparatorFlg;
	}

	/**
	 * @param folderName
	 *            セットする folderName
	 */
	public void setFolderName(final String folderName) {
		mFolderName = folderName;
	}

	/**
	 * @param folderPath
	 *            セットする folderPath
	 */
	public void setFolderPath(final String folderPath) {
		mFolderPath = folderPath;
	}

	/**
	 * @param selfFolderFlg
	 *            セットする selfFolderFlg
	 */
	public void setSelfFolderFlg(final boolean selfFolderFlg) {
		mSelfFolderFlg = selfFolderFlg;
	}

	/**
	 * @param separatorFlg
	 *            セットする separatorFlg
	 */
	public void setSeparatorFlg(final boolean separatorFlg) {
		mSeparatorFlg = separatorFlg;
	}

}
