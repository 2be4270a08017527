/*
 * Saves a server setting through the Config screen and checks that a new Connect reads it back and
 * that Config then starts Login.
 */
package com.example.beni.kit_mobilefingerbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.Start;

public class ConfigTest extends AppTest {

    @Test
    public void savedServerIsReadBackAndLoginOpens() throws Exception {
        String port = new Connect().db_connect_string.replaceAll(".*:(\\d+)/.*", "$1");
        Activity login = Robolectric.buildActivity(Login.class).setup().get();
        Start.press(login, "Konfigurimi");
        Activity config = Start.next(login);
        String[] typed = {"127.0.0.1:" + port, "kit_rest", "SQLEXPRESS", "sa", "sekret"};
        int[] fields = {R.id.editText, R.id.editText2, R.id.editText3, R.id.editText4, R.id.editText5};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) config.findViewById(fields[i])).setText(typed[i]);
        }
        Start.press(config, "Ruaj");

        Connect con = new Connect();
        // The five fields are expected to join as host:port, then /database, then ;instance=.
        assertEquals("jdbc:jtds:sqlserver://127.0.0.1:" + port + "/kit_rest;instance=SQLEXPRESS", con.db_connect_string);
        assertEquals("sa", con.db_userid);
        assertEquals("sekret", con.db_password);
        assertTrue(Start.next(config) instanceof Login);
    }
}
