/*
 * Checked exception thrown by ConfigsService operations, with only a no-argument constructor.
 */
package org.talleto.storage;

public class StorageException extends Exception {
}
