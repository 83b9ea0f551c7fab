// Stand-in for the support library's Fragment, empty: Glide 3.7.0's with() overloads name it at
// compile time.
package android.support.v4.app;

public class Fragment {
}
