// Stand-in for the task library's completion source (a library role of TaskDispatcher kind 8); no job of the app runs through it.
package tasks;

public class TaskCompletionHolder {
}
