/*
 * Source of database ids; nextId gives the next one on each call.
 */
package org.talleto.storage.db;

public interface InternalDbService {

    long nextId();
}
