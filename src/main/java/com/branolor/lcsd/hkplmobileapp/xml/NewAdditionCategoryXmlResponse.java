/*
 * Carries the category list parsed from a NewAdditionList document together with its error text,
 * both as the parser passed them in.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.NewAdditionCategoryItem;

import java.util.ArrayList;

public class NewAdditionCategoryXmlResponse implements XmlResponse {

    String error;
    ArrayList<NewAdditionCategoryItem> lists;

    public NewAdditionCategoryXmlResponse(String error, ArrayList<NewAdditionCategoryItem> lists) {
        this.error = error;
        this.lists = lists;
    }

    public String getError() {
        return error;
    }

    public ArrayList<NewAdditionCategoryItem> getLists() {
        return lists;
    }
}
