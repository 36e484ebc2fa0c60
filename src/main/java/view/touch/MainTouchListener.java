/*
 * Touch listener with two shared instances, kind 0 and kind 1, whose onTouch reports the event as
 * handled.
 */
package view.touch;

import android.view.MotionEvent;
import android.view.View;

public final class MainTouchListener implements View.OnTouchListener {
    public static final MainTouchListener primary = new MainTouchListener(0);
    public static final MainTouchListener secondary = new MainTouchListener(1);
    public final int kind;

    public MainTouchListener(int kind) {
        this.kind = kind;
    }

    // Both variants consume the touch event.
    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Returning true tells Android the event is handled, so the view's own onTouchEvent is
        // skipped; the two branches return the same value.
        switch (this.kind) {
            case 0:
                {
                    return true;
                }
            default:
                {
                    return true;
                }
        }
    }
}
