// Stand-in for the library type named G.y0_2 (a library role of CallbackTask mode 4); no job of the app runs through it.
package G;

public class y0_2 {
    public Object d;
}
