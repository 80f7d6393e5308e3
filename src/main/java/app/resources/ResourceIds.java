/*
 * Holds one fixed public integer identifier, a compile-time constant other code can reference.
 */
package app.resources;

public final class ResourceIds {
    public static final int resourceId=0x7f030171;
}
