/*
 * Runs the app under Robolectric against a MockWebServer whose dispatch answers every GET with the
 * settings object, and every other request, once its member_id and auth_token match a member in
 * stubs/data.json, by path: transfer, password, faqs, statement or mlm, or else with the member
 * itself. Changes stay only in the JSON held in memory. start() logs in as the first member, waits
 * for the profile prefs, then prints and saves the home screen.
 */
package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.*;
import android.view.View;
import com.galvinor.app.ui.home.HomeActivity;
import com.google.gson.*;
import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import y0.UserSession;

/**
 * A plain stand-in of the game's server: MockWebServer, with this Dispatcher answering from stubs/data.json.
 * start() is the app's start, no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final JsonObject data = new Gson().fromJson(java.nio.file.Files.readString(java.nio.file.Path.of("stubs/data.json")), JsonObject.class);

    public GameServer() throws Exception {
        server.setDispatcher(this);
        server.start();
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    @Test
    public void start() throws Exception {
        SharedPreferences prefs = login();
        View screen = Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
        await(() -> prefs.contains("first_name") && prefs.contains("wa_no"));
        System.out.println(shadowOf(screen).innerText());
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) { picture.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    public SharedPreferences login() {
        SharedPreferences prefs = new UserSession(RuntimeEnvironment.getApplication()).prefs;
        JsonObject m = data.getAsJsonArray("members").get(0).getAsJsonObject();
        prefs.edit().putInt("member_id", m.get("id").getAsInt()).putString("auth_token", m.get("auth_token").getAsString()).apply();
        return prefs;
    }

    public static void await(BooleanSupplier done) {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 250) throw new AssertionError("no answer");
            LockSupport.parkNanos(20_000_000);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Override public synchronized MockResponse dispatch(RecordedRequest request) {
        JsonObject settings = data.getAsJsonObject("settings");
        if (request.getMethod().equals("GET")) return reply(200, settings);
        JsonObject body = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class), m = member(body.get("member_id"));
        if (m == null || !m.get("auth_token").equals(body.get("auth_token"))) return reply(401, Map.of("message", "Session ended"));
        String path = request.getPath().substring(1);
        switch (path) {
            case "transfer": return reply(200, Map.of("message", transfer(m, member(body.get("to_member_id")), body.get("amount").getAsString())));
            case "password":
                boolean right = m.get("password").equals(body.get("old_password"));
                if (right) m.add("password", body.get("new_password"));
                return reply(200, Map.of("message", right ? "Password changed" : "Wrong old password"));
            case "faqs": m = settings; // falls through
            case "statement": case "mlm": return reply(200, Map.of("rows", m.get(path)));
        }
        return reply(200, m);
    }

    private String transfer(JsonObject from, JsonObject to, String text) {
        int amount = text.matches("[0-9]{1,9}") ? Integer.parseInt(text) : 0;
        if (to == null || amount < 1 || amount > from.get("balance").getAsInt()) return "Transfer refused";
        for (JsonObject m : new JsonObject[] {from, to}) {
            int change = m == from ? -amount : amount;
            m.addProperty("balance", m.get("balance").getAsInt() + change);
            m.getAsJsonArray("statement").add("Transfer " + from.get("id") + " to " + to.get("id") + ": " + change);
        }
        return "Transferred ₹ " + amount;
    }

    private JsonObject member(JsonElement id) {
        for (JsonElement m : data.getAsJsonArray("members")) if (m.getAsJsonObject().get("id").getAsString().equals(id.getAsString())) return m.getAsJsonObject();
        return null;
    }

    private static MockResponse reply(int code, Object body) { return new MockResponse().setResponseCode(code).setBody(new Gson().toJson(body)); }
}
