// Stand-in for Firebase encoders's FormatConfig (library role of SessionHolder); no job of the app runs through it.
package format;

public class FormatConfig {
}
