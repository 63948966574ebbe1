// Stand-in for the library type named w.g_2 (a library role of CallbackTask's last mode); no job of the app runs through it.
package w;

import z.j0_2;

public final class g_2 {
    public static Object c(j0_2 value) {
        return value;
    }
}
