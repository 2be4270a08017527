/*
 * The start: the app on Robolectric (its host here) with the SQL Server stand-in running. It brings the
 * stand-in up on loopback, loads the back office's sample menu (stubs/Rest.sql) into the device's
 * KIT/Rest.db, points the app's connection setting at the stand-in on this machine, opens the
 * manifest's launcher activity and prints what its screen shows. With -Dkamarieri=NAME
 * -Dfjalekalimi=PASSWORD it signs in on that screen and prints the next one too.
 * Run: mvn -q test -Dtest=Start
 */
package stubs;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.example.beni.kit_mobilefingerbar.Connect;
import com.example.beni.kit_mobilefingerbar.R;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Start {
    static TdsServer server;

    /** The stand-in up with its seed anew, the sample menu on the device and the setting pointing at it. */
    public static void prepare() throws Exception {
        if (server == null) {
            server = new TdsServer(0);
        }
        TdsServer.reset();
        new Connect().create();
        pointAt(server.port());
        SQLiteDatabase db = SQLiteDatabase.openDatabase(Environment.getExternalStorageDirectory() + "/KIT/Rest.db",
                null, SQLiteDatabase.OPEN_READWRITE);
        for (String sql : new String(Files.readAllBytes(Paths.get("stubs/Rest.sql")), "UTF-8").split(";")) {
            if (!sql.isBlank()) {
                db.execSQL(sql);
            }
        }
        db.close();
    }

    /** The app's connection setting pointed at this port on this machine. */
    public static void pointAt(int port) {
        new Connect().writte("jdbc:jtds:sqlserver://127.0.0.1:" + port + "/kit_rest", "sa", "");
    }

    /** What a screen shows: its texts, line by line, in the order of its views. */
    public static String screen(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        String shown = "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            shown = text.getText().length() > 0 ? text.getText() + "\n"
                    : text.getHint() != null ? "[" + text.getHint() + "]\n" : "";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown += screen(((ViewGroup) view).getChildAt(i));
            }
        }
        return shown;
    }

    /** Clicks the first view that shows this text, as a finger would. */
    public static void press(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        // performClick runs the listener even on a disabled view, which a finger could not press.
        found.get(0).performClick();
    }

    /** The activity that an intent names, opened as Android would open it. */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        return Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()),
                intent).setup().get();
    }

    /** The activity that this one has started, opened; null if none. */
    public static Activity next(Activity activity) throws Exception {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : open(next);
    }

    @Test
    public void start() throws Exception {
        prepare();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity shown = open(launch);
        print(shown);
        if (System.getProperty("kamarieri") != null) {
            ((EditText) shown.findViewById(R.id.emri)).setText(System.getProperty("kamarieri"));
            ((EditText) shown.findViewById(R.id.fjalekalimi)).setText(System.getProperty("fjalekalimi", ""));
            press(shown, "Hyr");
            Activity after = next(shown);
            if (after == null) {
                System.out.println("== Login stays: " + ShadowToast.getTextOfLatestToast());
            } else {
                print(after);
            }
        }
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName() + "\n" + screen(activity.getWindow().getDecorView()));
    }
}
