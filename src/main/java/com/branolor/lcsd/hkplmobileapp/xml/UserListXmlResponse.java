/*
 * Carries the error text and list entries produced by UserListXmlParser; the list is stored as
 * passed, without copying.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.UserListItem;

import java.util.ArrayList;

public class UserListXmlResponse implements XmlResponse
{
    ArrayList<UserListItem> lists;
    String error;

    public UserListXmlResponse(String error, ArrayList<UserListItem> lists) {
        this.error = error;
        this.lists = lists;
    }

    public String getError() {
        return error;
    }

    public ArrayList<UserListItem> getLists() {
        return lists;
    }
}
