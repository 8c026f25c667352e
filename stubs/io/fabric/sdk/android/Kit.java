/*
 * Stand-in for the Fabric SDK's Kit, which no registry serves: a part started through Fabric.with.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
