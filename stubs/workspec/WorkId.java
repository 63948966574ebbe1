// Stand-in for the work scheduler's work id (a library role of TaskDispatcher kind 7); no job of the app runs through it.
package workspec;

public class WorkId {
    public String id;
}
