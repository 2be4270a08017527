/*
 * Sign-in screen: hyrja looks the typed name and password up in dbo.kamarieret through jTDS,
 * stores the matching name in the static Porosia.Kamarieri and starts Tavolina, while konfigurimi
 * starts Config. Both finish this activity, so it leaves the back stack.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class Login extends Activity {

    Connect con = new Connect();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lifts StrictMode's checks so the JDBC call in hyrja can run on the main thread without
        // Android throwing for network access.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_login);
    }

    public void hyrja(View view) {
        EditText emri = (EditText) findViewById(R.id.emri);
        EditText fjalekalimi = (EditText) findViewById(R.id.fjalekalimi);
        String kamarieri = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            Connection conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            PreparedStatement st = conn.prepareStatement("SELECT Emri FROM dbo.kamarieret WHERE Emri=? AND Fjalekalimi=?");
            st.setString(1, emri.getText().toString());
            st.setString(2, fjalekalimi.getText().toString());
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                kamarieri = rs.getString(1);
            }
            conn.close();
        } catch (Exception e) {
            // Any failure, from loading the driver to running the query, shows the first toast and
            // keeps this screen; a wrong password does not land here, it only leaves kamarieri
            // null.
            e.printStackTrace();
            Toast.makeText(this, "Nuk u lidh me serverin!", Toast.LENGTH_LONG).show();
            return;
        }
        if (kamarieri == null) {
            Toast.makeText(this, "Emri ose fjalekalimi gabim!", Toast.LENGTH_LONG).show();
            return;
        }
        // Later screens read this static as the signed-in waiter, for example when Porosia inserts
        // a new order.
        Porosia.Kamarieri = kamarieri;
        startActivity(new Intent(this, Tavolina.class));
        finish();
    }

    public void konfigurimi(View view) {
        startActivity(new Intent(this, Config.class));
        finish();
    }
}
