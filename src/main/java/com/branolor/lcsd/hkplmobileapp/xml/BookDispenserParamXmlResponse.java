/*
 * Carries one parsed set of book dispenser settings: an error text plus five lists for sites, full
 * bins, layers, statuses and site statuses. The parser fills all of them through the constructor.
 * Only the site status list can be replaced afterwards, through its setter, and every getter
 * returns the stored list itself.
 */
package com.branolor.lcsd.hkplmobileapp.xml;

import com.branolor.lcsd.hkplmobileapp.common.BookDispenserLayerItem;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserSiteItem;
import com.branolor.lcsd.hkplmobileapp.common.BookDispenserStatusItem;

import java.util.ArrayList;

public class BookDispenserParamXmlResponse implements XmlResponse {
    ArrayList<BookDispenserSiteItem> siteList;
    String error;
    ArrayList<BookDispenserLayerItem> layerList;
    ArrayList<BookDispenserStatusItem> statusList;
    ArrayList<BookDispenserSiteItem> fullBinList;
    ArrayList<BookDispenserSiteItem> siteStatusList;

    /**
     * Parameters are positional, and three of them share the type ArrayList of
     * BookDispenserSiteItem, so swapping siteList, fullBinList or siteSatusList still compiles but
     * mixes up the data.
     */
    public BookDispenserParamXmlResponse(String error, ArrayList<BookDispenserSiteItem> siteList,
                                         ArrayList<BookDispenserSiteItem> fullBinList,
                                         ArrayList<BookDispenserLayerItem> layerList,
                                         ArrayList<BookDispenserStatusItem> statusList,
                                         ArrayList<BookDispenserSiteItem> siteSatusList) {
        this.error = error;
        this.fullBinList = fullBinList;
        this.siteList = siteList;
        this.layerList = layerList;
        this.statusList = statusList;
        this.siteStatusList = siteSatusList;
    }

    public ArrayList<BookDispenserSiteItem> getSiteStatusList() {
        return siteStatusList;
    }

    /**
     * The only mutator; the other lists keep whatever the constructor received.
     */
    public void setSiteStatusList(ArrayList<BookDispenserSiteItem> siteStatusList) {
        this.siteStatusList = siteStatusList;
    }

    public String getError() {
        return error;
    }

    public ArrayList<BookDispenserSiteItem> getFullBinList() {
        return fullBinList;
    }

    public ArrayList<BookDispenserSiteItem> getSiteList() {
        return siteList;
    }

    public ArrayList<BookDispenserLayerItem> getLayerList() {
        return layerList;
    }

    public ArrayList<BookDispenserStatusItem> getStatusList() {
        return statusList;
    }
}
