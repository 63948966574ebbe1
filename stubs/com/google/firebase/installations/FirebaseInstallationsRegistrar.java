// Stand-in for Firebase's FirebaseInstallationsRegistrar (library role of ServiceDispatcher); no job of the app runs through it.
package com.google.firebase.installations;

import components.ComponentLookup;

public class FirebaseInstallationsRegistrar {
    public static Object a(ComponentLookup container) { return null; }
}
