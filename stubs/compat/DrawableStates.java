// Stand-in for AppCompat's DrawableStates (tint resources; library role of CaptureNode); no job of the app runs through it.
package compat;

public class DrawableStates {
    public static int[] STATES;
}
