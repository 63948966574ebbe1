// Stand-in for CameraX camera-pipe's PipeComponent (library role of SessionHolder); no job of the app runs through it.
package pipe;

public class PipeComponent {
}
