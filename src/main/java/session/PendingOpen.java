/*
 * Holds plain mutable state with no methods and no synchronization of its own; fields start at
 * zero, null and false until an open sets them.
 */
package session;

/**
 * The USB camera's open in progress and its committed device, guarded by the bridge's lock. Each
 * open bumps generation; pendingId is the device name an open still owns, committedId the device
 * name of the published session, and detached marks a pending open whose device left the bus.
 */
public final class PendingOpen {
    public int generation;
    public String pendingId;
    public String committedId;
    public boolean detached;
}
