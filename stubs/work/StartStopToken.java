// Stand-in for androidx.work's StartStopToken (library role of SessionHolder); no job of the app runs through it.
package work;

public class StartStopToken {
}
