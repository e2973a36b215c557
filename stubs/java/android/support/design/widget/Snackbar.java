// Stand-in for the Android design library's Snackbar (served by no registry here): its text goes up as a Toast,
// on the main thread, whatever thread shows it.
package android.support.design.widget;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

public class Snackbar {

    public static final int LENGTH_LONG = Toast.LENGTH_LONG;

    private final View view;
    private final CharSequence text;
    private final int duration;

    private Snackbar(View view, CharSequence text, int duration) {
        this.view = view;
        this.text = text;
        this.duration = duration;
    }

    /**
     * Any view serves; the library's make throws without a parent.
     */
    public static Snackbar make(View view, CharSequence text, int duration) {
        return new Snackbar(view, text, duration);
    }

    // The action's button is not drawn: a Toast has none
    public Snackbar setAction(CharSequence text, View.OnClickListener listener) {
        return this;
    }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(view.getContext(), text, duration).show());
    }
}
