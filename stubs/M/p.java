// Stand-in for the library type named M.p (a library role of CallbackTask's last mode); no job of the app runs through it.
package M;

public interface p {
    void d(Object value, int code);
}
