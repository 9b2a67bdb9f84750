// Stands in for the SDK core's view of collected device data, as the host hands it over.
package com.ts.mobile.sdkhost;

import org.json.JSONObject;

public interface CollectionResult {

    /**
     * The collected sections keyed by collector name, with the collection's metadata under
     * "metadata".
     */
    JSONObject toJson();
}
