// Stand-in for a Flutter plugin's reply wrapper (a library role of TaskDispatcher kind 2); no job of the app runs through it.
package results;

import io.flutter.plugin.common.MethodChannel;

public class ResultWrapper {
    public MethodChannel.Result result;
}
