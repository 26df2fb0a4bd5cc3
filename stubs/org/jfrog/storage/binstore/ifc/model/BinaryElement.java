// Stand-in for the outside binary store's model of a stored binary.
package org.jfrog.storage.binstore.ifc.model;

import lombok.Value;

@Value
public class BinaryElement {

    String sha1;
}
