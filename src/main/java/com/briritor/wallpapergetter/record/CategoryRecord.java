/*
 * Holds one category's id, name and parent id, where parent id 0 marks a top-level category, as
 * JsonParser builds them.
 */
package com.briritor.wallpapergetter.record;

public class CategoryRecord {

	private String mCategoryName = "";
	private int mId = 0;
	/**
	 * Stays 0 unless the three-argument constructor or setParentId sets it.
	 */
	private int mParentId = 0;

	public CategoryRecord() {
	}

	/**
	 * Leaves parent id at 0, so a record built this way counts as top-level.
	 */
	public CategoryRecord(final int id, final String name) {
		this.mCategoryName = name;
		this.mId = id;
	}

	public CategoryRecord(final int id, final String name, final int parentId) {
		this.mCategoryName = name;
		this.mId = id;
		this.mParentId = parentId;
	}

	/**
	 * @return categoryName
	 */
	public String getCategoryName() {
		return mCategoryName;
	}

	/**
	 * @return id
	 */
	public int getId() {
		return mId;
	}

	/**
	 * @return parentId
	 */
	public int getParentId() {
		return mParentId;
	}

	/**
	 * @param categoryName
	 *            セットする categoryName
	 */
	public void setCategoryName(final String categoryName) {
		mCategoryName = categoryName;
	}

	/**
	 * @param id
	 *            セットする id
	 */
	public void setId(final int id) {
		mId = id;
	}

	/**
	 * @param parentId
	 *            セットする parentId
	 */
	public void setParentId(final int parentId) {
		mParentId = parentId;
	}
}
