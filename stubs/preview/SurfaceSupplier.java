// Stand-in for CameraX preview's SurfaceSupplier (library role of ServiceDispatcher); no job of the app runs through it.
package preview;

public interface SurfaceSupplier {
    void configureSurface(PreviewSurfaceRequest request);
}
