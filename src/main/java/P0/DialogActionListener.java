/*
 * On click, dismisses the dialog first and then finishes the home activity together with the
 * activities below it in the task that share its affinity.
 */
package P0;

import android.app.Dialog;
import android.view.View;

import com.galvinor.app.ui.home.HomeActivity;

public class DialogActionListener implements View.OnClickListener {

    private final HomeActivity a;
    private final Dialog dialog;

    public DialogActionListener(HomeActivity a, int index, Dialog dialog) { this.a = a; this.dialog = dialog; }

    @Override public void onClick(View v) { dialog.dismiss(); a.finishAffinity(); }
}
