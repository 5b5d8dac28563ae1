/*
 * Shows one server section named by the section argument. A section without a form is posted at
 * once when the view is created; transfer and password show two fields and a Send button and post
 * the typed values. Every body gets the member ID and auth token from the activity's session and
 * goes through the activity's enqueue, which handles offline and session-ending replies.
 * onResponse prints either the rows, one per line, or the message, and after a transfer it also
 * asks for a fresh balance.
 */
package W0;

import B0.JsonRequestHelper;
import Q0.ApiClient;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galvinor.app.ui.home.HomeActivity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/** statement, mlm, faqs: rows; transfer, password: two fields, keyed by their hints. */
public class SectionFragment extends Fragment implements View.OnClickListener, Callback<JsonObject> {

    private String section;
    private String[] form;
    private final EditText[] fields = new EditText[2];
    private TextView result;

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Requires a section argument; a fragment created without arguments gets null here and
        // throws.
        section = getArguments().getString("section");
        form = section.equals("transfer") ? new String[] {"To member ID", "Amount"}
                : section.equals("password") ? new String[] {"Old password", "New password"} : null;
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        // Created before any send because onResponse writes into it; it is added last so it sits
        // below any fields and the button.
        result = new TextView(getContext());
        if (form == null) send(new JsonObject());
        else {
            for (int i = 0; i < 2; i++) {
                fields[i] = new EditText(getContext());
                fields[i].setHint(form[i]);
                layout.addView(fields[i]);
            }
            Button send = new Button(getContext());
            send.setText("Send");
            send.setOnClickListener(this);
            layout.addView(send);
        }
        layout.addView(result);
        return layout;
    }

    @Override public void onClick(View v) {
        JsonObject body = new JsonObject();
        for (int i = 0; i < 2; i++) {
            String value = fields[i].getText().toString().trim();
            // An empty or all-space field stops the whole send with a toast naming that field, so
            // the server only ever receives both values.
            if (value.isEmpty()) {
                Toast.makeText(getContext(), "Please fill in " + form[i], Toast.LENGTH_SHORT).show();
                return;
            }
            // Keys come from the hints: To member ID becomes to_member_id, Amount becomes amount,
            // Old password becomes old_password.
            body.addProperty(form[i].toLowerCase(Locale.ROOT).replace(' ', '_'), value);
        }
        send(body);
    }

    private void send(JsonObject body) {
        HomeActivity a = (HomeActivity) getActivity();
        // member_id and auth_token are added after any form values, for forms and for immediate
        // sends alike.
        JsonRequestHelper.addMemberId(a.session, body, "member_id");
        body.addProperty("auth_token", a.session.getAuthToken());
        a.enqueue(ApiClient.getService().postSection(section, body), this);
    }

    @Override public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
        JsonObject j = response.body();
        // A rows array takes precedence over message; rows ["a","b"] shows a, then b on the next
        // line.
        result.setText(j.has("rows") ? String.join("\n", new Gson().fromJson(j.get("rows"), String[].class)) : j.get("message").getAsString());
        // Only a transfer changes the balance, so only a transfer asks the activity to reload it.
        if (section.equals("transfer")) ((HomeActivity) getActivity()).refreshBalance();
    }

    /**
     * Network and conversion failures show a fixed text; a 401 never reaches this callback because
     * enqueue sends it to onSessionEnded.
     */
    @Override public void onFailure(Call<JsonObject> call, Throwable t) { result.setText("No answer"); }
}
