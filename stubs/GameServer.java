package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.*;
import android.view.*;
import android.widget.TextView;
import com.galvinor.app.ui.home.HomeActivity;
import com.google.gson.*;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import y0.UserSession;

/**
 * A plain stand-in of the game's server: MockWebServer does the HTTP here and this Dispatcher answers from
 * stubs/data.json, which only transfers and password changes change. start() is the app's start, no test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GameServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    public final JsonObject data = new Gson().fromJson(Files.readString(Path.of("stubs/data.json")), JsonObject.class);

    public GameServer() throws Exception {
        server.setDispatcher(this);
        server.start();
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort() + "/"); // the app's server setting
    }

    @Test
    public void start() throws Exception {
        SharedPreferences prefs = new UserSession(RuntimeEnvironment.getApplication()).prefs;
        login(prefs, 0);
        View screen = Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
        await(() -> prefs.contains("first_name") && prefs.contains("wa_no"));
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) { picture.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    private static void print(View v) {
        if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }

    /** As the app's login would. */
    public void login(SharedPreferences prefs, int index) {
        JsonObject m = data.getAsJsonArray("members").get(index).getAsJsonObject();
        prefs.edit().putInt("member_id", m.get("id").getAsInt()).putString("auth_token", m.get("auth_token").getAsString()).apply();
    }

    /** Runs the main looper until done, five seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 250) throw new AssertionError("no answer");
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        JsonObject settings = data.getAsJsonObject("settings"), out = new JsonObject();
        if (request.getMethod().equals("GET")) return reply(200, settings);
        JsonObject body = new Gson().fromJson(request.getBody().readUtf8(), JsonObject.class), m = member(body.get("member_id"));
        if (m == null || !m.get("auth_token").equals(body.get("auth_token"))) return message(401, "Your session has ended.");
        String path = request.getPath().substring(1);
        switch (path) {
            case "transfer": return message(200, transfer(m, member(body.get("to_member_id")), body.get("amount").getAsString()));
            case "password":
                boolean right = m.get("password").equals(body.get("old_password"));
                if (right) m.add("password", body.get("new_password"));
                return message(200, right ? "Password changed" : "The old password is wrong");
            case "faqs": m = settings; // falls through: the FAQs are rows of the settings
            case "statement": case "mlm": out.add("rows", m.get(path)); return reply(200, out);
        }
        return reply(200, m); // profile and balance: the member's record
    }

    private String transfer(JsonObject from, JsonObject to, String text) {
        int amount = text.matches("[0-9]{1,9}") ? Integer.parseInt(text) : 0;
        if (to == null) return "Unknown member";
        if (amount < 1 || amount > from.get("balance").getAsInt()) return "The amount must be from 1 to your balance";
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

    private static MockResponse message(int code, String text) {
        JsonObject out = new JsonObject();
        out.addProperty("message", text);
        return reply(code, out);
    }

    private static MockResponse reply(int code, JsonObject body) { return new MockResponse().setResponseCode(code).setBody(body.toString()); }
}
