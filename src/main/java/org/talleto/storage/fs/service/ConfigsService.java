/*
 * Named config store: delete by name returns a count; add or update by ConfigsServiceKey.
 */
package org.talleto.storage.fs.service;

import org.talleto.storage.StorageException;

public interface ConfigsService {

    int deleteConfig(String name) throws StorageException;

    void addOrUpdateConfig(ConfigsServiceKey key, Object config, long lastModified) throws StorageException;
}
