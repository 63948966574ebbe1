// Stand-in for CameraX's TagBundle (library role of CaptureNode); no job of the app runs through it.
package meta;

import java.util.Map;

public class TagBundle {
    public Map tags;
}
