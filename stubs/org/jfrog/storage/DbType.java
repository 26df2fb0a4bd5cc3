// Stand-in for the outside storage library's database types.
package org.jfrog.storage;

public enum DbType {
    MARIADB, POSTGRESQL
}
