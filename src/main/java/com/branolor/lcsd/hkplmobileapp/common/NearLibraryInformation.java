/*
 * Holds one library's name, code and distance as strings for listing libraries by nearness; the
 * shorter constructors leave the remaining fields null.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class NearLibraryInformation {
    private String name;
    private String libCode;
    /**
     * Kept as text, so any number format or unit is up to whoever sets it.
     */
    private String distance;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLibCode() {
        return libCode;
    }

    public void setLibCode(String libCode) {
        this.libCode = libCode;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public NearLibraryInformation() {
        super();
    }

    public NearLibraryInformation(String name) {
        super();
        this.name = name;
    }

    public NearLibraryInformation(String name, String libCode, String distance) {
        super();
        this.name = name;
        this.libCode = libCode;
        this.distance = distance;
    }
}
