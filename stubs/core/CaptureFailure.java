// Stand-in for CameraX core's CaptureFailure (library role of CaptureNode); no job of the app runs through it.
package core;

public class CaptureFailure extends Exception {
}
