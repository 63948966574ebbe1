// Stand-in for the camera library's capture request (a library role of TaskDispatcher kind 1); no job of the app runs through it.
package capture;

public class CaptureRequestData {
}
