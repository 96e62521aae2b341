package com.branolor.lcsd.hkplmobileapp.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the terms and conditions as one JSON array string in shared preferences, and reads back
 * the entries currently in force.
 */
public class TermsAndConditionsHelper {

    private SharedPreferences prefs;
    private SharedPreferencesHelper prefsHelper = new SharedPreferencesHelper();


    /**
     * Save TermsAndConditions
     *
     * @param  list  input List
     *
     */
    public boolean savetac(List<TermsAndConditions> list) {
        Iterator<TermsAndConditions> iterator;
        iterator = list.iterator();

        TermsAndConditions curObject;
        JSONArray jsonarray = new JSONArray();

        while (iterator.hasNext()) {
            curObject   =   iterator.next();
            jsonarray.put(curObject.getJSONObject());

        }
        String strTemp = jsonarray.toString();
        SharedPreferences.Editor editor = prefs.edit();
        // Replaces the whole saved array under this key. An empty list stores an empty array.
        editor.putString("termsAndConditions", strTemp);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    /**
     * Get the terms and conditions whose display period includes the current time
     *
     * @return list
     *
     */
    public List<TermsAndConditions> getCurrenttac() {
        List<TermsAndConditions> list = new ArrayList<>();
        String result;
        // When nothing has been saved under the key, an empty list is returned.
        result = prefs.getString("termsAndConditions", "");
        if (!result.equals("")) {
            try {
                JSONArray jsonarray = new JSONArray(result);

                for (int i = 0; i < jsonarray.length(); i++) {
                try {

                    JSONObject curObject = jsonarray.getJSONObject(i);

                    // savetac writes no time keys, so a missing key leaves that end of the window
                    // open. An unparsable time jumps to the catch, which skips this entry and goes
                    // on with the next one.
                    String startTime = curObject.optString("displayEffectiveFrom", "1900-01-01 00:00:00");
                    String endTime = curObject.optString("displayEffectiveTo", "9999-12-31 23:59:59");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date currentTime = new Date();
                    // The window includes both ends: an entry is kept when start <= now <= end.
                    // SimpleDateFormat parses the times in the device's default time zone.
                    if (!currentTime.before(sdf.parse(startTime)) && !currentTime.after(sdf.parse(endTime))) {
                        TermsAndConditions curtac = new TermsAndConditions();
                        // The entry is added only when setJSONObject returns true.
                        if (curtac.setJSONObject(curObject)) {
                            list.add(curtac);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Term Conditions Constructor
     *
     * @param  activity  input activity
     *
     */
    public TermsAndConditionsHelper(Activity activity) {

        // Only code that opens the same "app" file sees these
        // keys.
        prefs = activity.getSharedPreferences("app", Context.MODE_PRIVATE);

    }
}
