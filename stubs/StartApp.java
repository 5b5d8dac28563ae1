package stubs;

import android.graphics.*;
import android.view.*;
import android.widget.TextView;
import com.galvinor.app.ui.home.HomeActivity;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import y0.UserSession;

/**
 * The app's start, no test: HomeActivity under Robolectric, its host here, against the stand-in server, with the data
 * file's first member logged in. Prints the texts that the screen shows and writes target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        GameServer game = new GameServer();
        UserSession session = new UserSession(RuntimeEnvironment.getApplication());
        game.login(session.prefs, 0);
        View screen = Robolectric.buildActivity(HomeActivity.class).setup().get().getWindow().getDecorView();
        GameServer.await(() -> session.prefs.contains("first_name") && session.prefs.contains("balance") && session.prefs.contains("wa_no"));
        print(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/home.png")) { picture.compress(Bitmap.CompressFormat.PNG, 100, out); }
        game.server.shutdown();
    }

    private static void print(View v) {
        if (v instanceof TextView && ((TextView) v).length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
