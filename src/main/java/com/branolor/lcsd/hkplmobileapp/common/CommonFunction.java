package com.branolor.lcsd.hkplmobileapp.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.branolor.lcsd.hkplmobileapp.asynctask.GetResourcesUpdateTask;
import com.branolor.lcsd.hkplmobileapp.catalog.AdvSearchParmClass;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Shared helpers: the LoginDate and AccessToken form values, the order list of a payment, an app
 * check and the store of saved advanced searches.
 *
 * LoginDate is the device clock as "yyyy-MM-dd HH:mm:ss". AccessToken is the lower-case hex
 * HMAC-SHA256 of CF_libCardNo + "|" + that date, keyed with the device key the server gave in the
 * resources update (prefs "app", devicePkey), so the card number and the time alone do not give
 * it. Before the server has given a key, it is the plain SHA-256 of the same text.
 */
public class CommonFunction {

    /**
     * Input of the next AccessToken. Static, so the value set by the last task is seen by every
     * instance; tasks set it just before asking for a token.
     */
    public static String CF_libCardNo = "";

    private static final String SAVED_ADV_SEARCH_FILENAME = "savedAdvSearch";

    private Context context;

    /**
     * The device's current date and time. mCnt (the server's MCnt from the resources reply) is not
     * part of the value.
     */
    public String CF_GetDeviceDate(long mCnt) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * Callers set the context before asking for a token; the token is keyed with the device key
     * kept in its preferences.
     */
    public void CF_SetContext(Context context) {
        this.context = context;
    }

    /**
     * AccessToken for the calling task, screen or fragment (the caller is not read).
     */
    public String CF_GetAccessToken(Object caller) {
        return accessToken();
    }

    /**
     * AccessToken of the resources update; same rule as CF_GetAccessToken.
     */
    public String CF_GetResourcesUpdateAccessToken(GetResourcesUpdateTask task) {
        return accessToken();
    }

    private String accessToken() {
        try {
            byte[] text = (CF_libCardNo + "|" + CF_GetDeviceDate(0)).getBytes(StandardCharsets.UTF_8);
            String deviceKey = context == null ? ""
                    : context.getSharedPreferences("app", Context.MODE_PRIVATE).getString("devicePkey", "");
            byte[] hash;
            if (deviceKey.isEmpty()) {
                hash = MessageDigest.getInstance("SHA-256").digest(text);
            } else {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(deviceKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                hash = mac.doFinal(text);
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (GeneralSecurityException e) {
            // Every Java platform has SHA-256 and HmacSHA256, and a non-empty key is valid.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds the orderList form value from the Gson JSON of the selected AccountItems. The result
     * is a JSON array with one object per fee, in the same order:
     * [{"assessmentId":"AS100001","itemId":"..","fee":"7.50","balance":"7.50"}, ...].
     * The server picks the fees by their assessment ids. Text that is not such an array gives "[]".
     */
    public String ConstructOrderJson(String payListItemJson) {
        JSONArray order = new JSONArray();
        try {
            JSONArray items = new JSONArray(payListItemJson);
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                order.put(new JSONObject()
                        .put("assessmentId", item.optString("assessmentId"))
                        .put("itemId", item.optString("itemId"))
                        .put("fee", item.optString("fee"))
                        .put("balance", item.optString("balance")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return "[]";
        }
        return order.toString();
    }

    public boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Saved advanced searches live in one private file (savedAdvSearch) holding a serialized
     * HashMap from the name the user gave to the search. Saving under an existing name replaces
     * that search. False when the file could not be written.
     */
    public boolean AddSavedAdvSearch(Context context, String key, AdvSearchParmClass search) {
        Map<String, AdvSearchParmClass> searches = GetSavedAdvSearchList(context);
        searches.put(key, search);
        return writeSavedAdvSearchList(context, searches);
    }

    /**
     * Null when no search is saved under key.
     */
    public AdvSearchParmClass GetSavedAdvSearch(Context context, String key) {
        return GetSavedAdvSearchList(context).get(key);
    }

    /**
     * All saved searches by name; empty when none was saved yet or the file cannot be read.
     */
    @SuppressWarnings("unchecked")
    public Map<String, AdvSearchParmClass> GetSavedAdvSearchList(Context context) {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(SAVED_ADV_SEARCH_FILENAME))) {
            return (HashMap<String, AdvSearchParmClass>) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            return new HashMap<String, AdvSearchParmClass>();
        }
    }

    /**
     * False when the file could not be written.
     */
    public boolean RemoveSavedAdvSearch(Context context, String key) {
        Map<String, AdvSearchParmClass> searches = GetSavedAdvSearchList(context);
        searches.remove(key);
        return writeSavedAdvSearchList(context, searches);
    }

    private boolean writeSavedAdvSearchList(Context context, Map<String, AdvSearchParmClass> searches) {
        try (ObjectOutputStream out = new ObjectOutputStream(
                context.openFileOutput(SAVED_ADV_SEARCH_FILENAME, Context.MODE_PRIVATE))) {
            out.writeObject(searches);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
