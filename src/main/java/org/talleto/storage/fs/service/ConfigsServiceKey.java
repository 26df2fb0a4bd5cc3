/*
 * Config keys for the prune stop marker and the prune report, each carrying the dotted name from
 * getKeyName.
 */
package org.talleto.storage.fs.service;

import lombok.Getter;
import lombok.RequiredArgsConstructor;

@Getter
@RequiredArgsConstructor
public enum ConfigsServiceKey {
    STORAGE_PRUNE_STOP_MARKER("storage.prune.stop.marker"),
    STORAGE_PRUNE_REPORT("storage.prune.report");

    private final String keyName;
}
