// Stand-in for Google Play services tasks's TaskImpl (library role of SessionHolder); no job of the app runs through it.
package tasks;

public class TaskImpl extends Task {
}
