// Stand-in for Firebase components's Component (library role of SessionHolder); no job of the app runs through it.
package components;

public class Component {
}
