/*
 * Variant of the home fragment that shows the stored balance, 0 if none is stored, as read when
 * the view is created.
 */
package d1;

import W0.HomeFragment;

import y0.UserSession;

public class WalletFragment extends HomeFragment {

    @Override protected String text() { return "Wallet balance: ₹ " + new UserSession(getContext()).getBalance(); }
}
