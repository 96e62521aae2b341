package com.branolor.lcsd.hkplmobileapp.common;

/**
 * Define the interface for menu item
 */

public interface MenuItem {

    String getTitle();

    int getPosition();

    int getType();

    boolean getVisibility();

    /**
     * Lets a list tell section headers apart from ordinary entries.
     */
    boolean isMenuSectionItem();
}
