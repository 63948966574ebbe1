// Stand-in for the library type named z.j0_2 (a library role of CallbackTask's last mode); no job of the app runs through it.
package z;

public class j0_2 {
}
