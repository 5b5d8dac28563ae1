package stubs;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import com.google.gson.*;
import java.nio.file.*;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import okhttp3.mockwebserver.*;

/**
 * A plain stand-in of the game's server, not the real one: MockWebServer does the HTTP on this machine and this
 * Dispatcher answers from a data file, stubs/data.json. Only transfers and password changes change the data.
 */
public class GameServer extends Dispatcher {

    public final MockWebServer server = new MockWebServer();
    /** The paths asked for, in order. */
    public final List<String> paths = new CopyOnWriteArrayList<>();
    public final JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data.json"))).getAsJsonObject();

    /** Starts the server and points the app's api.url setting at it. */
    public GameServer() throws Exception {
        server.setDispatcher(this);
        server.start();
        System.setProperty("api.url", "http://127.0.0.1:" + server.getPort() + "/");
    }

    /** Stores a member's session as the app's login would. */
    public void login(SharedPreferences prefs, int index) {
        JsonObject m = data.getAsJsonArray("members").get(index).getAsJsonObject();
        prefs.edit().putInt("member_id", m.get("id").getAsInt()).putString("auth_token", m.get("auth_token").getAsString()).apply();
    }

    /** Runs the app's main looper until the answers have come, five seconds at most. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        paths.add(request.getPath());
        JsonObject settings = data.getAsJsonObject("settings"), out = new JsonObject();
        if (request.getMethod().equals("GET")) return reply(200, settings);
        String path = request.getPath().substring(1);
        JsonObject body = JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject(), m = member(body.get("member_id"));
        if (m == null || !m.get("auth_token").equals(body.get("auth_token"))) return message(401, "Your session has ended. Please log in again.");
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
        move(from, -amount, "Transfer to " + to.get("id"));
        move(to, amount, "Transfer from " + from.get("id"));
        return "Transferred ₹ " + amount;
    }

    private static void move(JsonObject m, int amount, String note) {
        m.addProperty("balance", m.get("balance").getAsInt() + amount);
        m.getAsJsonArray("statement").add(note + ": " + amount);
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
