/*
 * One search result: title, author with a link, bib, publication, type, image link and a copies
 * string, plus a list of per-library copy counts. Values are stored as given, and the getters
 * return the stored fields, the list included, without copying.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class SearchResultsListItem {
    String title;
    String author;
    String authorLink;
    String bib;
    String publication;
    String type;
    String imageLink;
    /**
     * copies is a string kept separately from copiesList. Nothing here derives one from the other.
     */
    String copies;
    ArrayList<SearchResultsListItemCopies> copiesList;

    /**
     * Nine parameters, eight of them Strings, so order mistakes still compile. copiesList comes
     * last.
     */
    public SearchResultsListItem(String title,
                                 String author,
                                 String authorLink,
                                 String bib,
                                 String publication,
                                 String type,
                                 String imageLink,
                                 String copies,
                                 ArrayList<SearchResultsListItemCopies> copiesList) {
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

    public ArrayList<SearchResultsListItemCopies> getCopiesList() {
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
