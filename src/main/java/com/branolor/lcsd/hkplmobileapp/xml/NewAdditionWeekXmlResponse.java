/*
 * Carries the week entries parsed from a NewAdditionList document plus its error text, which the
 * two getters return as the parser passed them in.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NewAdditionWeekItem;

import java.util.ArrayList;

public class NewAdditionWeekXmlResponse implements XmlResponse {

    String error;
    ArrayList<NewAdditionWeekItem> lists;

    public NewAdditionWeekXmlResponse(String error, ArrayList<NewAdditionWeekItem> lists) {
        this.error = error;
        this.lists = lists;
    }

    public String getError() {
        return error;
    }

    public ArrayList<NewAdditionWeekItem> getLists() {
        return lists;
    }
}
