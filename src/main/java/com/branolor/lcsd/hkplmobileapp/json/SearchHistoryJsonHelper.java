package com.branolor.lcsd.hkplmobileapp.json;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Converts the search keyword history to and from a JSON object holding one array under the given
 * key, e.g. {"history":["cat","dog"]}. Both methods catch JSONException, print it, and return
 * whatever was built before the failure.
 */
public class SearchHistoryJsonHelper {

	public JSONObject arrayListToJson(ArrayList<String> list, String key) {

		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put(key, new JSONArray(list));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonObject;
	}

	/**
	 * Text that is not such an object, such as "", gives an empty list.
	 */
	public ArrayList<String> jsonToArrayList(String jsonString, String key) {

		ArrayList<String> list = new ArrayList<String>();

		try {
			JSONArray jsonArray = new JSONObject(jsonString).getJSONArray(key);
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(jsonArray.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
}
