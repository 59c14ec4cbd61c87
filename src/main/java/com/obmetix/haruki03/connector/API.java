/*
 * Requests the permission list as JSON from the endpoint in KEY.api through one shared JsonParser,
 * sending an empty parameter list.
 */
package com.obmetix.haruki03.connector;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public class API {

    private static JsonParser jsonParser = new JsonParser();

    public static JSONObject getPermission(Context mContext) {
        List<NameValuePair> params = new ArrayList<>();
        return jsonParser.getJSONFromUrl(KEY.api, params);
    }
}
