// Stand-in for the outside security library: the encrypter of the master key file.
package org.jfrog.security.crypto;

import java.io.File;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class JFrogMasterKeyEncrypter {

    private final File masterKey;
}
