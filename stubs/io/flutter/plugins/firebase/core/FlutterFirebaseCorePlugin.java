// Stand-in for the firebase_core Flutter plugin (a library role of TaskDispatcher kind 8); no job of the app runs through it.
package io.flutter.plugins.firebase.core;

import tasks.TaskCompletionHolder;

public class FlutterFirebaseCorePlugin {
    public static void k(FlutterFirebaseCorePlugin plugin, GeneratedAndroidFirebaseCore.CoreFirebaseOptions options, String appName, TaskCompletionHolder source) {
    }
}
