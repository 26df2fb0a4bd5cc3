// Stand-in for the outside binary store's tunables, each named by the server's property name.
package org.jfrog.storage.config;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum BinaryStoreConstValues {
    PRUNE_BATCH_SIZE("binaryStorePruneBatchSize"),
    CACHE_ENABLED("binaryStoreCacheEnabled"),
    CHECK_INTERVAL_MILLIS("binaryStoreCheckIntervalMillis");

    private final String propertyName;
}
