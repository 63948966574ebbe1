// Stand-in for CameraX's per-format capture output tracker (library role of CaptureNode); no job of the app runs through it.
package imagecapture;

public class FormatOutputs {
    public void record(int format) {
    }
    public boolean isDone() { return false; }
}
