// Stand-in for the outside storage library's prune report.
package org.jfrog.storage.common.prune;

public class PruneStatusReport {
}
