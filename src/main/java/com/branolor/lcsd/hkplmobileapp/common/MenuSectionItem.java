/*
 * Menu entry that acts as a section header, carrying a title, an image path and a visibility flag;
 * isMenuSectionItem returning true is what sets it apart from other MenuItem implementations.
 */
package com.branolor.lcsd.hkplmobileapp.common;

/**
 * SectionHeader Model class
 */
public class MenuSectionItem implements MenuItem {

    private String title;
    private String imagePath;
    private boolean shouldShown;

    public MenuSectionItem(String title, String imagePath, boolean shouldShown) {
        this.title = title;
        this.imagePath = imagePath;
        this.shouldShown = shouldShown;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    public String getImagePath() {
        return this.imagePath;
    }

    @Override
    public boolean getVisibility() {
        return shouldShown;
    }

    /**
     * Section headers have no position or type of their own, so both getters return 0.
     */
    @Override
    public int getPosition() {
        return 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public boolean isMenuSectionItem() {
        return true;
    }

}
