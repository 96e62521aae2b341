/*
 * Holder for one entry in a user's book list: title, author, author link, bib, publication, type
 * and image link. The constructor sets them all, and they are read back through plain getters with
 * no validation, so null arguments come back as null.
 */
package com.branolor.lcsd.hkplmobileapp.common;

public class UserBookListItem {
    String title;
    String author;
    String authorLink;
    String bib;
    String publication;
    String type;
    String imageLink;

    /**
     * All seven parameters are Strings, so callers must pass them in exactly this order.
     */
    public UserBookListItem(String title, String author, String authorLink, String bib, String publication, String type, String imageLink){
        this.title = title;
        this.author = author;
        this.authorLink = authorLink;
        this.bib = bib;
        this.publication = publication;
        this.type = type;
        this.imageLink = imageLink;
    }

    public String getTitle(){
        return title;
    }

    public String getAuthor(){
        return author;
    }

    public String getAuthorLink(){
        return authorLink;
    }

    public String getBib(){
        return bib;
    }

    public String getPublication(){
        return publication;
    }

    public String getType(){
        return type;
    }

    public String getImageLink(){
        return imageLink;
    }
}
