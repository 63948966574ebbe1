// Stand-in for androidx.emoji2's MetadataItem (flatbuffer metadata; library role of SessionHolder); no job of the app runs through it.
package flatbuffer;

public class MetadataItem {
    public Object buffer;
    public int position;
    public int offset(int field) { return 0; }
}
