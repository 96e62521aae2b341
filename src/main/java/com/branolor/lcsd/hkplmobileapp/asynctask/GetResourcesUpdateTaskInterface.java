/*
 * Callback for a finished resources-update request, receiving the response text or an empty
 * string.
 */
package com.branolor.lcsd.hkplmobileapp.asynctask;

public interface GetResourcesUpdateTaskInterface {
    void onGetResourcesUpdateTaskCompleted(String _result);
}
