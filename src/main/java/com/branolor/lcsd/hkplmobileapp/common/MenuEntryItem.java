package com.branolor.lcsd.hkplmobileapp.common;

/**
 * Entry Model class: one tappable menu line. type is the menu group it belongs to and position
 * its index inside that group.
 */
public class MenuEntryItem implements MenuItem {

    private String title;
    private int position;
    private int type;
    private boolean visibility;

    public MenuEntryItem(String title) {
        this.title = title;
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    @Override
    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public boolean getVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public boolean isMenuSectionItem() {
        return false;
    }

}
