/*
 * Class with no members; ExampleServer registers it as a Spring bean.
 */
package org.talleto.opentracing;

public class ArtifactoryTracer {
}
