/*
 * Dialog button handler that finishes the home activity and those below it, whichever button was
 * pressed.
 */
package Y0;

import android.content.DialogInterface;

import com.galvinor.app.ui.home.HomeActivity;

public class SessionEndedOkListener implements DialogInterface.OnClickListener {

    private final HomeActivity a;

    public SessionEndedOkListener(HomeActivity a, int index) { this.a = a; }

    @Override public void onClick(DialogInterface dialog, int which) { a.finishAffinity(); }
}
