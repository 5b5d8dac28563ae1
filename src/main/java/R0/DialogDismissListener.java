/*
 * Closes the dialog on every click; only index 2 then clears the whole stored session and finishes
 * the home activity with the activities below it.
 */
package R0;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.view.View;

import com.galvinor.app.ui.home.HomeActivity;

/** 1 Cancel, 2 Logout. */
public class DialogDismissListener implements View.OnClickListener {

    private final Dialog dialog;
    private final int index;

    public DialogDismissListener(Dialog dialog, int index) { this.dialog = dialog; this.index = index; }

    @Override public void onClick(View v) {
        dialog.dismiss();
        if (index != 2) return;
        // The dialog's context must be a ContextWrapper around the HomeActivity, or these casts
        // throw after the dialog has already closed.
        HomeActivity a = (HomeActivity) ((ContextWrapper) dialog.getContext()).getBaseContext();
        a.session.clearSession();
        a.finishAffinity();
    }
}
