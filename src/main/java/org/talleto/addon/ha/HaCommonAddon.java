/*
 * Hands out a ConflictsGuard over String keys for a type name.
 */
package org.talleto.addon.ha;

import org.jfrog.common.concurrency.ConflictsGuard;

public interface HaCommonAddon {

    ConflictsGuard<String> getConflictsGuard(String type);
}
