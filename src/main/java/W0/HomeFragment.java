/*
 * Builds its whole view as one text view filled from text(), a hook that subclasses override to
 * show other text with the same view code.
 */
package W0;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment {

    protected String text() { return "Delhi"; }

    /**
     * text() is called once per view creation, so what it returns stays on screen until the view
     * is created again.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        TextView view = new TextView(getContext());
        view.setText(text());
        return view;
    }
}
