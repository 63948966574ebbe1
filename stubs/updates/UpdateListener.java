// Stand-in for Google Play services location's UpdateListener (library role of CaptureNode); no job of the app runs through it.
package updates;

public class UpdateListener {
}
