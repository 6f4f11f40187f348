// Stand-in for Fabric's Kit (io.fabric.sdk.android.Kit), which is not served here: a service that
// Fabric.with starts.
package io.fabric.sdk.android;

/**
 * Empty, while Fabric's Kit declares abstract getVersion and getIdentifier.
 */
public abstract class Kit {
}
