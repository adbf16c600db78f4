/*
 * Reads a category JSON document from a stream and flattens its two-level tree into one list of
 * CategoryRecord, with each top-level item followed by its children. Top-level entries get parent
 * id 0, and children carry their parent's categoryId. The list and the LastModified string are
 * returned together in a CategoryJsonRecord.
 */
package com.briritor.wallpapergetter.manager;

import com.briritor.wallpapergetter.common.Log;
import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.record.CategoryJsonRecord;
import com.briritor.wallpapergetter.record.CategoryRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

	public static CategoryJsonRecord parseJson(final InputStream is)
			throws IOException, JSONException {
		List<CategoryRecord> crl = new ArrayList<CategoryRecord>();
		String json = Utils.inputStreemToString(is);
		Log.d("wallpaper",json);
		JSONObject rootObject = new JSONObject(json);
		JSONArray itemArray = rootObject.getJSONArray("Items");
		int count = itemArray.length();
		Log.d("wallpaper"," count=" + count);
		for(int i = 0 ; i < count ; i++){
			CategoryRecord cr = new CategoryRecord();
			JSONObject item = itemArray.getJSONObject(i);
			// Kept in a local so every child built in the inner loop can point back to it; for
			// example, categoryId 3 with one child id 7 yields records (3, parent 0) then (7,
			// parent 3).
			int parentId = item.getInt("categoryId");
			cr.setId(parentId);
			cr.setCategoryName(item.getString("categoryName"));
			// 親カテゴリは親IDなし(0)
			cr.setParentId(0);
			crl.add(cr);
			JSONArray childArray = item.getJSONArray("childlen");
			int childCount = childArray.length();
			for(int x = 0 ; x < childCount ; x++){
				CategoryRecord childCr = new CategoryRecord();
				JSONObject childItem = childArray.getJSONObject(x);
				childCr.setId(childItem.getInt("id"));
				childCr.setCategoryName(childItem.getString("name"));
				childCr.setParentId(parentId);
				crl.add(childCr);
			}
		}
		// Read only after all items are parsed, so a missing LastModified key throws JSONException
		// and the built list is lost; missing item or child keys throw the same way.
		String lastModified = rootObject.getString("LastModified");
		Log.d("wallpaper","lastModified=" + lastModified);
		CategoryJsonRecord cjr = new CategoryJsonRecord();
		cjr.setLastModified(lastModified);
		cjr.setCategoryRecordList(crl);
		return cjr;
	}

}
