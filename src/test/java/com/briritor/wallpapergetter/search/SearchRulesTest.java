/*
 * Checks the rules under the search tab without any screen. JsonParser turns category JSON into a
 * flat record list, and parseGoogle adds one ImageRecord per image link on a results page fetched
 * from the server StandInServer.ensureStarted starts. DBManager replaces and reads category tables
 * by name and keeps one last-modified value. Utils.isNumeric tells numbers from words. The parse
 * helper feeds each JSON string to the parser as a UTF-8 byte stream.
 */
package com.briritor.wallpapergetter.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.briritor.wallpapergetter.common.Utils;
import com.briritor.wallpapergetter.manager.DBManager;
import com.briritor.wallpapergetter.manager.JsonParser;
import com.briritor.wallpapergetter.manager.TagPerserManager;
import com.briritor.wallpapergetter.record.CategoryJsonRecord;
import com.briritor.wallpapergetter.record.CategoryRecord;
import com.briritor.wallpapergetter.record.ImageRecord;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.StandInServer;

/** The rules the search tab rests on: the category JSON, the results page parse, the category tables. */
@RunWith(RobolectricTestRunner.class)
public class SearchRulesTest {

	private static CategoryJsonRecord parse(String json) throws Exception {
		return JsonParser.parseJson(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)));
	}

	/** "id:name:parentId", or "id:name" for the table reads, which give no parent. */
	private static List<String> rows(List<CategoryRecord> crl, boolean parent) {
		List<String> rows = new ArrayList<String>();
		for (CategoryRecord cr : crl) {
			// With parent false the parent id is left out, giving for example "22:Bridge".
			rows.add(cr.getId() + ":" + cr.getCategoryName() + (parent ? ":" + cr.getParentId() : ""));
		}
		return rows;
	}

	@Test
	public void categoryJsonIsFlattenedParentFirst() throws Exception {
		CategoryJsonRecord cjr = parse("{\"LastModified\":\"2024-06-01\",\"Items\":["
				+ "{\"categoryId\":1,\"categoryName\":\"Nature\",\"childlen\":[{\"id\":11,\"name\":\"Forest\"},{\"id\":12,\"name\":\"Sea\"}]},"
				+ "{\"categoryId\":2,\"categoryName\":\"City\",\"childlen\":[]}]}");
		assertEquals("2024-06-01", cjr.getLastModified());
		// Top categories get parent 0, and each child follows its own parent with that parent's
		// id; City has no children, so only its own row appears.
		assertEquals(Arrays.asList("1:Nature:0", "11:Forest:1", "12:Sea:1", "2:City:0"), rows(cjr.getCategoryRecordList(), true));
		try {
			// Without LastModified the parse throws JSONException; fail runs only if it does not.
			parse("{\"Items\":[{\"categoryId\":1,\"categoryName\":\"Nature\",\"childlen\":[]}]}");
			fail("no LastModified");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void resultsPageGivesOneRecordPerImageLink() throws Exception {
		StandInServer.ensureStarted();
		Context context = RuntimeEnvironment.getApplication();
		List<ImageRecord> irl = new ArrayList<ImageRecord>();
		// The list passed in is the one returned, with the page's records added to it.
		assertSame(irl, TagPerserManager.parseGoogle(context, "forest", 0, irl));
		List<String> urls = new ArrayList<String>();
		for (ImageRecord ir : irl) {
			// Strips the scheme, loopback host and port so the paths compare the same whatever
			// port the server took.
			urls.add(ir.getImageUrl().replaceFirst("^http://127\\.0\\.0\\.1:\\d+/", "/"));
		}
		assertEquals(Arrays.asList("/images/forest_01.jpg", "/images/forest_02.jpg", "/images/forest_03.jpg"), urls);
		// a second page adds to the same list; a page without links adds nothing
		TagPerserManager.parseGoogle(context, "dog", 1, irl);
		// The "dog" page, page 1, adds one record (3 + 1 = 4), and "zzz" adds none.
		assertEquals(4, irl.size());
		TagPerserManager.parseGoogle(context, "zzz", 0, irl);
		assertEquals(4, irl.size());
	}

	@Test
	public void categoryTableIsReplacedAndLastModifiedKeepsOneValue() throws Exception {
		DBManager dbm = new DBManager(RuntimeEnvironment.getApplication());
		// Nothing stored yet gives an empty string.
		assertEquals("", dbm.getCategoryLastModified());
		// Row 9 goes in first; the next setCategories replaces the whole table, so 9 is gone and
		// its parent lookup gives 0.
		dbm.setCategories(Arrays.asList(new CategoryRecord(9, "Old", 0)), "m_categories_en");
		dbm.setCategories(parse("{\"LastModified\":\"x\",\"Items\":["
				+ "{\"categoryId\":2,\"categoryName\":\"City\",\"childlen\":[{\"id\":22,\"name\":\"Bridge\"},{\"id\":21,\"name\":\"Night\"}]},"
				+ "{\"categoryId\":1,\"categoryName\":\"Nature\",\"childlen\":[]}]}").getCategoryRecordList(), "m_categories_en");
		// getCategories takes a parent id, an order and a table name: parent 0 ascending gives 1
		// then 2 whatever order they went in, and parent 2 descending gives 22 then 21.
		assertEquals(Arrays.asList("1:Nature", "2:City"), rows(dbm.getCategories(0, "asc", "m_categories_en"), false));
		assertEquals(Arrays.asList("22:Bridge", "21:Night"), rows(dbm.getCategories(2, "desc", "m_categories_en"), false));
		// A table with another name is untouched and stays empty.
		assertEquals(0, dbm.getCategories(0, "asc", "m_categories_ja").size());
		assertEquals(2, dbm.getParentCategoryId(21, "m_categories_en"));
		assertEquals(0, dbm.getParentCategoryId(9, "m_categories_en"));

		// Two sets leave only the later value.
		dbm.setCategoryLastModified("2012-06-01");
		dbm.setCategoryLastModified("2024-06-01");
		assertEquals("2024-06-01", dbm.getCategoryLastModified());
		dbm.close();
	}

	@Test
	public void numericCheckAnswersFalseForAWord() {
		assertTrue(Utils.isNumeric("800"));
		// A decimal such as "1.5" counts as numeric.
		assertTrue(Utils.isNumeric("1.5"));
		assertFalse(Utils.isNumeric("wide"));
	}
}
