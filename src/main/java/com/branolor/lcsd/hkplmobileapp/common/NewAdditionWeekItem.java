/*
 * Describes one weekly batch of new additions: a key, name and code, plus year, month and week,
 * each kept as the string passed to the constructor. No date arithmetic happens here, so callers
 * must parse year, month and week themselves when they need numbers.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class NewAdditionWeekItem {

    private String pkey;

    private String name;

    private String code;

    private String year;

    private String month;

    private String week;

    public NewAdditionWeekItem(String pkey, String name, String code,
            String year, String month, String week) {
        super();
        this.pkey = pkey;
        this.name = name;
        this.code = code;
        this.year = year;
        this.month = month;
        this.week = week;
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

    public String getYear() {
        return year;
    }

    public String getMonth() {
        return month;
    }

    public String getWeek() {
        return week;
    }

}
