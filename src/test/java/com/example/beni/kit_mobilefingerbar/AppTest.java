package com.example.beni.kit_mobilefingerbar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.Start;
import stubs.TdsServer;

// the app as a waiter uses it, against the SQL Server stand-in with its seed anew
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void prepare() throws Exception {
        Start.prepare();
    }

    static Activity login(String name, String password) throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.emri)).setText(name);
        ((EditText) login.findViewById(R.id.fjalekalimi)).setText(password);
        // Returns the Login screen itself, not the next one; callers get the started screen with
        // Start.next.
        Start.press(login, "Hyr");
        return login;
    }

    // what the screen shows once the app's background work has posted it
    static String shown(Callable<CharSequence> view) throws Exception {
        // Up to 200 rounds of 50 ms, about 10 seconds, each running the main looper's queued work;
        // after that the text is returned even if still empty, and a null one reads as "null".
        for (int i = 0; i < 200 && (view.call() == null || view.call().length() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return String.valueOf(view.call());
    }

    // the server's rows, each as its columns joined by commas
    static List<String> server(String sql, Object... args) throws Exception {
        List<String> rows = new ArrayList<>();
        try (Connection h2 = DriverManager.getConnection(TdsServer.H2)) {
            PreparedStatement st = h2.prepareStatement(sql);
            for (int i = 0; i < args.length; i++) {
                st.setObject(i + 1, args[i]);
            }
            // An insert or update gives no result set, so the list comes back empty.
            if (!st.execute()) {
                return rows;
            }
            ResultSet rs = st.getResultSet();
            while (rs.next()) {
                String row = rs.getString(1);
                for (int i = 2; i <= rs.getMetaData().getColumnCount(); i++) {
                    row += "," + rs.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }
}
