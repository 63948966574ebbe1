// Stand-in for the Flutter engine's ViewUtils: only the visitor type that ServiceDispatcher implements (a library role; no job of the app runs through it).
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    public interface ViewVisitor {
        boolean run(View view);
    }
}
