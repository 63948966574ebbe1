// Stand-in for the library type named j1.c_2 (a library role of CallbackTask mode 4); no job of the app runs through it.
package j1;

public interface c_2 {
    void l(int code, Object argument);
}
