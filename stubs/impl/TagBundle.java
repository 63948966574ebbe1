// Stand-in for CameraX's TagBundle (library role of SessionHolder); no job of the app runs through it.
package impl;

import java.util.Map;

public class TagBundle {
    public static TagBundle EMPTY;
    public Map tagMap;
    /**
     * Keeps nothing of the map, unlike CameraX, whose TagBundle stores the tags.
     */
    public TagBundle(Map tags) {
    }
}
