/*
 * Kinds of addon; AOL is the only constant.
 */
package org.talleto.addon;

public enum AddonType {
    AOL
}
