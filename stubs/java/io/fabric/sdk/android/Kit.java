// Stand-in for Fabric's Kit (io.fabric.sdk.android), written for this project. A kit Fabric.with accepts.
package io.fabric.sdk.android;

/**
 * Declares no members; Fabric's Kit has abstract getVersion, getIdentifier and doInBackground.
 */
public abstract class Kit {
}
