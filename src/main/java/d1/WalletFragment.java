package d1;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import y0.UserSession;

public class WalletFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        TextView view = new TextView(getContext());
        view.setText("Wallet balance: ₹ " + new UserSession(getContext()).getBalance());
        return view;
    }
}
