/*
 * Snapshots four maps from a pending session into new HashMaps, so later changes to the session's
 * maps are not seen here. The keys and values inside are shared, not copied.
 */
package app.keyset;

import app.camera.PendingSession;

import java.util.HashMap;

public final class PrimitiveRegistry {

    public PrimitiveRegistry(PendingSession pendingSession) {
        // Each source map must be a HashMap, or the cast throws ClassCastException.
        this.primitives = new HashMap((HashMap) pendingSession.primitiveMap);
        this.keyManagers = new HashMap((HashMap) pendingSession.managerMap);
        this.keyCreators = new HashMap((HashMap) pendingSession.creatorMap);
        this.keyDerivers = new HashMap((HashMap) pendingSession.deriverMap);
    }

    public final HashMap primitives;
    public final HashMap keyManagers;
    public final HashMap keyCreators;
    public final HashMap keyDerivers;
}
