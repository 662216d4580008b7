// Stand-in for Fabric's Kit (a crash-reporting service, not rebuilt here).
package io.fabric.sdk.android;

/**
 * Empty and not generic, unlike Fabric's Kit<Result>.
 */
public abstract class Kit {
}
