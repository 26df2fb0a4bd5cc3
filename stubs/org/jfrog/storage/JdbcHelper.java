// Stand-in for the outside storage library's JDBC helper.
package org.jfrog.storage;

public class JdbcHelper {
}
