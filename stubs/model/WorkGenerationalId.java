// Stand-in for androidx.work's WorkGenerationalId (library role of SessionHolder); no job of the app runs through it.
package model;

public class WorkGenerationalId {
}
