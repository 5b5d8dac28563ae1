/*
 * Pull-to-refresh handler that only asks the home activity to reload the balance.
 */
package Y0;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galvinor.app.ui.home.HomeActivity;

public class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

    private final HomeActivity a;

    public RefreshListener(HomeActivity a) { this.a = a; }

    @Override public void onRefresh() { a.refreshBalance(); }
}
