// Stand-in for androidx.emoji2's GlyphChecker (library role of SessionHolder); no job of the app runs through it.
package emoji;

public interface GlyphChecker {
}
