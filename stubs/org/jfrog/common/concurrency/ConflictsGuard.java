// Stand-in for the outside common library's guard against concurrent changes of one key.
package org.jfrog.common.concurrency;

public interface ConflictsGuard<K> {
}
