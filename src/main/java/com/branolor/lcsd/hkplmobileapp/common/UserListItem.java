/*
 * Holder for a pkey, name and code triple, each stored as the constructor receives it and returned
 * unchanged by its getter.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class UserListItem {
    private String pkey;
    private String name;
    private String code;

    public UserListItem(String pkey, String name, String code){
        this.pkey = pkey;
        this.name = name;
        this.code = code;
    }

    public String getPkey(){
        return pkey;
    }

    public String getName(){
        return name;
    }

    public String getCode(){
        return code;
    }
}
