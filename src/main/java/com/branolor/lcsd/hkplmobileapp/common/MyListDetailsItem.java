package com.branolor.lcsd.hkplmobileapp.common;

/**
 * One title of a patron's list. removeMe is "Y" while the title is marked for removal, else "N".
 */
public class MyListDetailsItem {
    String name, author, bibId, edition, publication, callno;
    String removeMe = "N";

    public MyListDetailsItem(String name, String author, String bibId, String edition,
                             String publication, String callno) {
        this.name = name;
        this.author = author;
        this.bibId = bibId;
        this.edition = edition;
        this.publication = publication;
        this.callno = callno;
    }

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getBibid() {
        return bibId;
    }

    public String getEdition() {
        return edition;
    }

    public String getPublication() {
        return publication;
    }

    public String getCallNo() {
        return callno;
    }

    public void setRemoveMe(String removeMe) {
        this.removeMe = removeMe;
    }
}
