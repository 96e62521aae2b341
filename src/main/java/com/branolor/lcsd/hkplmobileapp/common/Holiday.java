package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One library holiday from the descriptor. The date reads as "yyyy-MM-dd HH:mm:ss.S"; the
 * parser keeps only holidays with status "A".
 */
public class Holiday {
    String date, status;

    public Holiday(String date, String status) {
        this.date = date;
        this.status = status;
    }

    public String getHolidayDate() {
        return date;
    }
}
