// Stand-in for androidx.work's Processor (library role of SessionHolder); no job of the app runs through it.
package work;

public class Processor {
}
