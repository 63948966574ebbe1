// Stand-in for androidx.work's Workers (library role of SessionHolder); no job of the app runs through it.
package workers;

public class Workers {
    public Worker common;
    public Worker network;
}
