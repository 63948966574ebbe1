// Stand-in for CameraX's ImageInfo (library role of CaptureNode); no job of the app runs through it.
package core;

import meta.TagBundle;

public interface ImageInfo {
    TagBundle getTagBundle();
}
