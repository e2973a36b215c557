// Stand-in for the Android support library's Pair (served by no registry here): the framework's Pair.
package android.support.v4.util;

public class Pair<F, S> extends android.util.Pair<F, S> {

    public Pair(F first, S second) {
        super(first, second);
    }
}
