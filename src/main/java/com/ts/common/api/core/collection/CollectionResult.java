package com.ts.common.api.core.collection;

import java.util.Map;

/**
 * Data gathered by one collection run: a section per collector and metadata on the run itself.
 */
public interface CollectionResult {

    Object getCollectorResult(String name);

    Map<String, Object> getAllCollectorResults();

    Map<String, Object> getMetadata();
}
