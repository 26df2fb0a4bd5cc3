// Stand-in for the outside system-config library: the server's settings of system.yaml.
package com.jfrog.sysconf;

import java.io.File;

import lombok.RequiredArgsConstructor;

@RequiredArgsConstructor
public class SysConfig {

    private final File systemYaml;
}
