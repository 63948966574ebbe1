// Stand-in for Firebase's FirebaseSessionsRegistrar (library role of ServiceDispatcher); no job of the app runs through it.
package com.google.firebase.sessions;

import components.ComponentLookup;

public class FirebaseSessionsRegistrar {
    public static Object a(ComponentLookup container) { return null; }
    public static Object b(ComponentLookup container) { return null; }
}
