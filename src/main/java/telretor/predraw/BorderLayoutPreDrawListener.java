/*
 * Pre-draw callback that forwards each draw pass to YLBorderLayout.handlePreDraw for the layout it
 * holds.
 */
package telretor.predraw;

import android.view.ViewTreeObserver;

import li.yapp.sdk.features.telretor.view.customview.YLBorderLayout;

public final class BorderLayoutPreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    public final int kind;
    public final YLBorderLayout layout;

    public BorderLayoutPreDrawListener(YLBorderLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        // The switch has only a default branch, so any kind value takes this path; returning true
        // lets the pending draw pass go ahead.
        switch (this.kind) {
            default:
                YLBorderLayout.handlePreDraw(this.layout);
                return true;
        }
    }
}
