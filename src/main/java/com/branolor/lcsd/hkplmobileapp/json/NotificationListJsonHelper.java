/*
 * Converts notification data to and from JSON array strings using org.json. Date-grouped
 * NotificationListItem lists are flattened to one object per date, type and itemCount entry.
 * jsonToArrayList regroups adjacent entries that share a date, so grouping survives a round trip
 * only when same-date entries sit next to each other. Library news notifications map to one object
 * per record with fixed keys. Each method catches JSONException, prints it and returns whatever it
 * built before the failure.
 */
package com.branolor.lcsd.hkplmobileapp.json;

import com.branolor.lcsd.hkplmobileapp.common.LibraryNewsNotification;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItem;
import com.branolor.lcsd.hkplmobileapp.common.NotificationListItemInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationListJsonHelper {

	public String createJsonStringFromArrayList(ArrayList<NotificationListItem> notiList) {

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;

		try {
			// Loop through all items for converting to JSONObject
			for (int i = 0; i < notiList.size(); ++i) {
				// An item with an empty info list writes nothing, so its date does not appear in
				// the output.
				for (int j = 0; j < notiList.get(i).getItemInfoList().size(); j++) {

					jsonObject = new JSONObject();
					jsonObject.put("date", notiList.get(i).getDate());
					jsonObject.put("type", notiList.get(i).getItemInfoList().get(j).getType());
					jsonObject.put("itemCount", notiList.get(i).getItemInfoList().get(j).getItemCount());
				    jsonArray.put(jsonObject);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}

	/**
	 * Each map must hold date, type and itemCount. Every value is stored through toString, so
	 * itemCount becomes a JSON string, and a missing key throws NullPointerException, which the
	 * JSONException handler does not catch.
	 */
	public String createJsonStringFromMap(List < Map < String, Object >> notiList) {

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;

		try {
			// Loop through all items for converting to JSONObject
			for (int i = 0; i < notiList.size(); ++i) {

				jsonObject = new JSONObject();
				jsonObject.put("date", notiList.get(i).get("date").toString());
				jsonObject.put("type", notiList.get(i).get("type").toString());
				jsonObject.put("itemCount", notiList.get(i).get("itemCount").toString());
			    jsonArray.put(jsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}

	public ArrayList < NotificationListItem > jsonToArrayList(String jsonString) {

		ArrayList < NotificationListItem > notiList = new ArrayList < NotificationListItem > ();

		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			// Collects the infos of the current date run; it is replaced with a fresh list each
			// time a run is closed, so finished items never share a list.
			ArrayList < NotificationListItemInfo > notiListItemInfoList = new ArrayList < NotificationListItemInfo > ();
			String date;

			for (int i = 0; i < jsonArray.length(); i++) {

				JSONObject jsonObject = jsonArray.getJSONObject(i);
				date = jsonObject.getString("date");

				// getString accepts numbers too and turns them into text, so a numeric itemCount
				// reads back as a string.
				notiListItemInfoList.add(new NotificationListItemInfo(jsonObject.getString("type"), jsonObject.getString("itemCount")));

				// group consecutive entries with the same date into one item
				if ((i + 1) < jsonArray.length()) {
					// A run closes when the next entry's date differs, or at the last entry.
					// Example: A/x, A/y, B/z gives i=0 keep; i=1 next is B, so item(A,[x,y]) and a
					// new list; i=2 is last, so item(B,[z]). An empty array returns an empty list.
					if (!date.equals(jsonArray.getJSONObject(i + 1).getString("date"))) {
						notiList.add(new NotificationListItem(date, notiListItemInfoList));
						notiListItemInfoList = new ArrayList < NotificationListItemInfo > ();
					}
				} else {
					notiList.add(new NotificationListItem(date, notiListItemInfoList));
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return notiList;
	}

	/**
	 * Counts top-level array elements, which are flattened entries rather than grouped dates;
	 * unparsable input yields 0.
	 */
	public int jsonToMessageCount(String jsonString) {

		int msgCnt = 0;

		try {
			JSONArray jsonArray = new JSONArray(jsonString);

			for (int i = 0; i < jsonArray.length(); i++) {

					msgCnt++;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return msgCnt;
	}


	public String createLibNewsJsonStringFromArrayList(List<LibraryNewsNotification> notiList) {

		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = null;

		try {
			// Loop through all items for converting to JSONObject
			for(LibraryNewsNotification notification : notiList){

					jsonObject = new JSONObject();
					jsonObject.put("newsCode", notification.getNewsCode());
					jsonObject.put("dateStr", notification.getDateStr());
					jsonObject.put("startTimeStr", notification.getStartTimeStr());
					jsonObject.put("endTimeStr", notification.getEndTimeStr());
					jsonObject.put("urlEn", notification.getUrlEn());
					jsonObject.put("urlTc", notification.getUrlTc());
					jsonObject.put("urlSc", notification.getUrlSc());
					jsonObject.put("newsEn", notification.getNewsEn());
					jsonObject.put("newsTc", notification.getNewsTc());
					jsonObject.put("newsSc", notification.getNewsSc());
					jsonObject.put("newsStatus", notification.getNewsStatus());
					// read is stored as a JSON boolean, matching the getBoolean call in
					// libNewsJsonToArrayList.
					jsonObject.put("read", notification.isRead());
					jsonArray.put(jsonObject);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonArray.toString();
	}


	/**
	 * Every key must be present. A missing key, or a read value that cannot be taken as a boolean,
	 * throws JSONException and ends the loop, so the list holds only the records before the bad
	 * one.
	 */
	public ArrayList<LibraryNewsNotification> libNewsJsonToArrayList(String jsonString) {

		ArrayList<LibraryNewsNotification> notiList = new ArrayList<>();

		try {
			JSONArray jsonArray = new JSONArray(jsonString);

			for (int i = 0; i < jsonArray.length(); i++) {
				LibraryNewsNotification notification = new LibraryNewsNotification();
				JSONObject jsonObject = jsonArray.getJSONObject(i);

				notification.setNewsCode(jsonObject.getString("newsCode"));
				notification.setDateStr(jsonObject.getString("dateStr"));
				notification.setStartTimeStr(jsonObject.getString("startTimeStr"));
				notification.setEndTimeStr(jsonObject.getString("endTimeStr"));
				notification.setUrlEn(jsonObject.getString("urlEn"));
				notification.setUrlTc(jsonObject.getString("urlTc"));
				notification.setUrlSc(jsonObject.getString("urlSc"));
				notification.setNewsEn(jsonObject.getString("newsEn"));
				notification.setNewsTc(jsonObject.getString("newsTc"));
				notification.setNewsSc(jsonObject.getString("newsSc"));
				notification.setNewsStatus(jsonObject.getString("newsStatus"));
				notification.setRead(jsonObject.getBoolean("read"));

				notiList.add(notification);
			}


		} catch (JSONException e) {
			e.printStackTrace();
		}

		return notiList;
	}
}
