package com.branolor.lcsd.hkplmobileapp.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One terms-and-conditions entry: a type plus its text in English, Traditional Chinese and
 * Simplified Chinese.
 */
public class TermsAndConditions {
    private String type;
    private String en;
    private String tc;
    private String sc;


    /**
     * Gets Type.
     *
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * Sets Type.
     *
     * @param  type  input type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Gets the English text with escaped line breaks expanded.
     *
     * @return the English text
     */
    public String getEn() {
        // The field must be set before this is called, since replace is called on it directly. The
        // stored value keeps the escaped form.
        return en.replace("\\n","\n");
    }

    /**
     * Sets the English text.
     *
     * @param  en  input string
     */
    public void setEn(String en) {
        this.en = en;
    }

    /**
     * Gets the Traditional Chinese text with escaped line breaks expanded.
     *
     * @return the Traditional Chinese text
     */
    public String getTc() {
        return tc.replace("\\n","\n");
    }

    /**
     * Sets the Traditional Chinese text.
     *
     * @param  tc  input string
     */
    public void setTc(String tc) {
        this.tc = tc;
    }

    /**
     * Gets the Simplified Chinese text with escaped line breaks expanded.
     *
     * @return the Simplified Chinese text
     */
    public String getSc() {
        return sc.replace("\\n","\n");
    }

    /**
     * Sets the Simplified Chinese text.
     *
     * @param  sc  input string
     */
    public void setSc(String sc) {
        this.sc = sc;
    }

    /**
     * JSONObject to generate the mapping of the TermsAndConditions data
     */
    public JSONObject getJSONObject(){
        // Writes the stored, still-escaped text. org.json drops a key whose value is null, so an
        // unset field leaves that key out of the object.
        JSONObject newObject = new JSONObject();

        try {

            newObject.put("type",type);
            newObject.put("en",en);
            newObject.put("sc",sc);
            newObject.put("tc",tc);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return newObject;
    }

    /**
     * method to set the TermsAndConditions data
     */
    public boolean setJSONObject(JSONObject curObject){

        try{

            // All four keys are required. Fields are assigned in order, so when a later key is
            // missing the earlier fields are already overwritten by the time false is returned.
            en = curObject.getString("en");
            tc = curObject.getString("tc");
            sc = curObject.getString("sc");
            type   = curObject.getString("type");

        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        return  true;
    }
}
