// Stand-in for androidx.emoji2's EmojiSpan (library role of SessionHolder); no job of the app runs through it.
package emoji;

public class EmojiSpan {
}
