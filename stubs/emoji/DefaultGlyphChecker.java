// Stand-in for androidx.emoji2's DefaultGlyphChecker (library role of SessionHolder); no job of the app runs through it.
package emoji;

import android.text.TextPaint;

public class DefaultGlyphChecker implements GlyphChecker {
    public static final ThreadLocal stringBuilder = new ThreadLocal();
    public TextPaint textPaint;
}
