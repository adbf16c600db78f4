/*
 * Pairs a flattened category list with the LastModified string from the same JSON; defaults are an
 * empty list and an empty string.
 */
package com.briritor.wallpapergetter.record;

import java.util.ArrayList;
import java.util.List;

public class CategoryJsonRecord {

	private List<CategoryRecord> mCrl = new ArrayList<CategoryRecord>();
	private String mLm = "";

	public void setCategoryRecordList(final List<CategoryRecord> crl) {
		mCrl = crl;
	}

	public List<CategoryRecord> getCategoryRecordList() {
		return mCrl;
	}

	public void setLastModified(final String lm) {
		mLm = lm;

	}

	public String getLastModified() {
		return mLm;
	}
}
