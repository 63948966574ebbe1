// Stand-in for Firebase's TransportRegistrar (library role of ServiceDispatcher); no job of the app runs through it.
package com.google.firebase.datatransport;

import components.ComponentLookup;

public class TransportRegistrar {
    public static Object a(ComponentLookup container) { return null; }
    public static Object b(ComponentLookup container) { return null; }
    public static Object c(ComponentLookup container) { return null; }
}
