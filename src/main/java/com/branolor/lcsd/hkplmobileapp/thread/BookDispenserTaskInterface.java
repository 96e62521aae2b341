/*
 * Callbacks for a book dispenser response; PARAM tasks use the param pair, and every other type
 * uses the search pair.
 */
package com.branolor.lcsd.hkplmobileapp.thread;

// book dispenser task interface
public interface BookDispenserTaskInterface {

    void onBookDispenserParamTaskCompleted(String xmlstring);
    void onBookDispenserParamTaskFailed(String xmlstring);

    void onBookDispenserSearchTaskCompleted(String xmlstring);
    void onBookDispenserSearchTaskFailed(String xmlstring);
}
