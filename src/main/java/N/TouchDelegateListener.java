package N;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

/** Also widens the nav button's touch area to the header's height. */
public class TouchDelegateListener implements OnApplyWindowInsetsListener {

    private final View button;

    public TouchDelegateListener(View button) { this.button = button; }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View header, WindowInsetsCompat insets) {
        header.setPadding(header.getPaddingLeft(), insets.getSystemWindowInsetTop(), header.getPaddingRight(), header.getPaddingBottom());
        header.post(() -> {
            Rect area = new Rect();
            button.getHitRect(area);
            area.top = 0;
            area.bottom = header.getHeight();
            header.setTouchDelegate(new TouchDelegate(area, button));
        });
        return insets;
    }
}
