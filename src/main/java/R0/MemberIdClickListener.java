/*
 * Copies the member ID it was built with to the clipboard as plain text labeled Member ID, then
 * confirms with a short toast.
 */
package R0;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.galvinor.app.ui.home.HomeActivity;

public class MemberIdClickListener implements View.OnClickListener {

    private final int memberId;
    private final HomeActivity a;

    /**
     * The ID is captured here, so a later change to the stored ID shows only in a listener built
     * after that change.
     */
    public MemberIdClickListener(int memberId, int index, HomeActivity a) { this.memberId = memberId; this.a = a; }

    @Override public void onClick(View v) {
        a.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("Member ID", String.valueOf(memberId)));
        Toast.makeText(a, "Member ID copied", Toast.LENGTH_SHORT).show();
    }
}
