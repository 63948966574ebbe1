// Stand-in for androidx.emoji2's TypefaceEmojiRasterizer (library role of SessionHolder); no job of the app runs through it.
package emoji;

import flatbuffer.MetadataItem;

public class TypefaceEmojiRasterizer {
    public int glyphState;
    public MetadataItem getMetadataItem() { return null; }
}
