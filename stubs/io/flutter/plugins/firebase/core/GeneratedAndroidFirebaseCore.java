// Stand-in for the firebase_core Flutter plugin's generated API (a library role of TaskDispatcher kind 8); no job of the app runs through it.
package io.flutter.plugins.firebase.core;

public class GeneratedAndroidFirebaseCore {
    public static class CoreFirebaseOptions {
    }
}
