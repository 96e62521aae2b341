/*
 * Callbacks that an Activity or Fragment implements to receive search results.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

public interface AdvancedSearchTaskInterface {

    void onAdvancedSearchTaskCompleted(String xmlstring);
    void onAdvancedSearchTaskFailed(String xmlstring);

}
