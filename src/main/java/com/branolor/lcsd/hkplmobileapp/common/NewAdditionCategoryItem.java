/*
 * Describes one category of new additions by key, display name, code and group. All are strings
 * set once by the constructor and read through getters, with no checking or parsing.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class NewAdditionCategoryItem {

    private String pkey;

    private String name;

    private String code;

    private String group;

    public NewAdditionCategoryItem(String pkey, String name, String code,
            String group) {
        super();
        this.pkey = pkey;
        this.name = name;
        this.code = code;
        this.group = group;
    }

    public String getPkey() {
        return pkey;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public String getGroup() {
        return group;
    }

}
