/*
 * Carries one newly added catalogue title as strings set by the constructor, plus a list of
 * per-library copy counts. There are only getters, though the fields are package-visible.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class NewAdditionBookListItem {

    String title;
    String author;
    String authorLink;
    String bib;
    String publication;
    String type;
    String imageLink;
    /**
     * A string total held apart from copiesList; nothing here ties it to the list's entries.
     */
    String copies;
    ArrayList<NewAdditionBookListItemCopies> copiesList;

    public NewAdditionBookListItem(String title, String author,
            String authorLink, String bib, String publication, String type,
            String imageLink, String copies,
            ArrayList<NewAdditionBookListItemCopies> copiesList) {
        super();
        this.title = title;
        this.author = author;
        this.authorLink = authorLink;
        this.bib = bib;
        this.publication = publication;
        this.type = type;
        this.imageLink = imageLink;
        this.copies = copies;
        this.copiesList = copiesList;
    }

    /**
     * Returns the very list given to the constructor, so a caller's changes show up in this item.
     */
    public ArrayList<NewAdditionBookListItemCopies> getCopiesList() {
        return copiesList;
    }

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }

    public String getAuthorLink() {
        return authorLink;
    }

    public String getBib() {
        return bib;
    }

    public String getPublication() {
        return publication;
    }

    public String getType() {
        return type;
    }

    public String getImageLink() {
        return imageLink;
    }

    public String getCopies() {
        return copies;
    }


}
