/*
 * Moves a header view's content down by the top system window inset while keeping its other
 * padding. It then routes taps anywhere in the header's full height, within the button's
 * horizontal span, to the button.
 */
package N;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

public class TouchDelegateListener implements OnApplyWindowInsetsListener {

    private final View button;

    public TouchDelegateListener(View button) { this.button = button; }

    @Override public WindowInsetsCompat onApplyWindowInsets(View header, WindowInsetsCompat insets) {
        header.setPadding(header.getPaddingLeft(), insets.getSystemWindowInsetTop(), header.getPaddingRight(), header.getPaddingBottom());
        // Posted so the rectangle is built after the next layout pass, when the header's height
        // includes the new padding. The button's left and right are in its parent's coordinates,
        // so they match the header's only when the button is a direct child.
        header.post(() -> header.setTouchDelegate(new TouchDelegate(new Rect(button.getLeft(), 0, button.getRight(), header.getHeight()), button)));
        return insets;
    }
}
