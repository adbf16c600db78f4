/*
 * Reads the stream as text, parses it as a JSON object and returns a new AdRecord with its "URL"
 * link and an image address built from "IMG".
 */
package jp.co.renverel.myad.common;

import java.io.IOException;
import java.io.InputStream;

import jp.co.renverel.myad.record.AdRecord;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    public static AdRecord parseJson(InputStream is) throws IOException, JSONException {
        AdRecord ret = new AdRecord();
        String json = Utils.inputStreemToString(is);
        JSONObject rootObject = new JSONObject(json);
        // A missing key throws JSONException, so no half-filled record is returned.
        String url = rootObject.getString("URL");
        String img = rootObject.getString("IMG");
        ret.adUrl = url;
        ret.adImgUrl = Constants.IMG_DIR + img;
        return ret;
    }
}
