/*
 * Holds the seven filter lists a search result can be narrowed by: two publication year lists,
 * language, publication place, library, format and item class. Each is a list of
 * SearchResultsListFilterItem. The no-argument constructor leaves every list null. Each getter
 * returns the stored list itself, so a change made through it is seen by every holder.
 */
package com.branolor.lcsd.hkplmobileapp.common;

import java.util.ArrayList;

public class SearchResultsListFilter {
    /**
     * These two year lists are separate fields despite their near-identical names, and each getter
     * returns only its own field.
     */
    ArrayList<SearchResultsListFilterItem> publicationYearsList;
    ArrayList<SearchResultsListFilterItem> publicationYearList;
    ArrayList<SearchResultsListFilterItem> languageList;
    ArrayList<SearchResultsListFilterItem> publicationPlaceList;
    ArrayList<SearchResultsListFilterItem> libraryList;
    ArrayList<SearchResultsListFilterItem> formatList;
    ArrayList<SearchResultsListFilterItem> itemClassList;

    public SearchResultsListFilter() {

    }

    /**
     * All seven parameters have the same type, so arguments out of order still compile. Callers
     * must keep this sequence, with publicationYearsList before publicationYearList.
     */
    public SearchResultsListFilter(ArrayList<SearchResultsListFilterItem> publicationYearsList,
                                   ArrayList<SearchResultsListFilterItem> publicationYearList,
                                   ArrayList<SearchResultsListFilterItem> languageList,
                                   ArrayList<SearchResultsListFilterItem> publicationPlaceList,
                                   ArrayList<SearchResultsListFilterItem> libraryList,
                                   ArrayList<SearchResultsListFilterItem> formatList,
                                   ArrayList<SearchResultsListFilterItem> itemClassList) {
        this.publicationYearsList = publicationYearsList;
        this.publicationYearList = publicationYearList;
        this.languageList = languageList;
        this.publicationPlaceList = publicationPlaceList;
        this.libraryList = libraryList;
        this.formatList = formatList;
        this.itemClassList = itemClassList;
    }

    public ArrayList<SearchResultsListFilterItem> getPublicationYearsList() {
        return publicationYearsList;
    }

    public ArrayList<SearchResultsListFilterItem> getPublicationYearList() {
        return publicationYearList;
    }

    public ArrayList<SearchResultsListFilterItem> getLanguageList() {
        return languageList;
    }

    public ArrayList<SearchResultsListFilterItem> getPublicationPlaceList() {
        return publicationPlaceList;
    }

    public ArrayList<SearchResultsListFilterItem> getLibraryList() {
        return libraryList;
    }

    public ArrayList<SearchResultsListFilterItem> getFormatList() {
        return formatList;
    }

    public ArrayList<SearchResultsListFilterItem> getItemClassList() {
        return itemClassList;
    }
}
