/*
 * Shows the items and total of the current order, read from SQL Server by calling dbo.ihap_slave
 * with Porosia.UID. onCreate calls totalet, which fills the list through a SimpleAdapter, sums the
 * line totals and sets the waiter, table and total labels. The fatura and paragon buttons call
 * Porosia's print methods and kthehu skips printing; all three then reopen Tavolina and finish
 * this screen. Back, menu and home keys only show a toast.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class Totali extends Activity {
    /**
     * Supplies the connection settings that totalet passes to DriverManager.
     */
    Connect con = new Connect();

    public String db_connect_string = "jdbc:jtds:sqlserver://192.168.1.54:1433/vita2014";
    public String db_password= "YOUR_DB_PASSWORD";
    public String db_userid= "sa";

    ArrayList< HashMap<String,String> > mylist;
    HashMap<String, String> map;
    /**
     * artikujt holds one map per order row for the list adapter; mapa is the map being filled for
     * the next row.
     */
    ArrayList< HashMap<String,String> > artikujt;
    HashMap<String, String> mapa;
    public Totali() {
        mylist = new ArrayList<HashMap<String, String>>();
        map = new HashMap<String, String>();
        artikujt = new ArrayList<HashMap<String, String>>();
        mapa = new HashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        setContentView(R.layout.activity_totali);
        totalet();

    }

    public void totalet() {
        // Running sum of column 8 over all rows; stays 0 when the query fails or returns nothing.
        float toa = 0.00F;
        String ka = null;
        Connection conn = null;

        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);//connect to the SQL Server
            // UID is bound as a parameter; the println only logs an equivalent command text.
            PreparedStatement st = conn.prepareStatement("exec dbo.ihap_slave ?");
            System.out.println("exec dbo.ihap_slave '"+Porosia.UID+"'");
            st.setString(1, String.valueOf(Porosia.UID));
            ResultSet rs = st.executeQuery();

            while (rs.next()) {
                toa = toa + new Float(rs.getString(8));
                // Overwritten on every row, so the waiter label shows column 10 of the last row,
                // or null when there are no rows.
                ka = rs.getString(10);
                mapa.put("ID", "Artikulli: " + rs.getString(5));
                mapa.put("Price", "Çmimi: " + rs.getString(7));
                mapa.put("Sasia", "" + rs.getInt(6));
                artikujt.add(mapa);
                // A fresh map after each add keeps every list row's values separate; reusing one
                // map would make all rows show the last item.
                mapa = new HashMap<String, String>();
            }
                ListView list = (ListView) findViewById(R.id.listView);
                // Keys ID, Price and Sasia map in order to the Art, cmim and sasia views of
                // R.layout.layout.
                SimpleAdapter adapter = new SimpleAdapter(this, artikujt,
                        R.layout.layout, new String[]{"ID", "Price","Sasia"},
                        new int[]{R.id.Art, R.id.cmim, R.id.sasia});
                list.setAdapter(adapter);

        } catch (Exception e) {
            e.printStackTrace();
            // On failure the list gets no adapter, but the header labels below are still set.
            Toast.makeText(this, "Totali nuk u lexua nga serveri!", Toast.LENGTH_LONG).show();
        } finally {
            try { if (conn != null) conn.close(); } catch (Exception e) { } //close connection
        }
        // Runs after the try block whether or not it succeeded, using whatever ka and toa hold by
        // then.
        TextView kam = (TextView) findViewById(R.id.cam);
        kam.setText(ka);
        TextView ta = (TextView) findViewById(R.id.tav);
        ta.setText(Porosia.Tavolina);
        TextView cm = (TextView) findViewById(R.id.cm);
        // At most two decimals, rounded: a total of 12.5 shows as "12.5 €" and 3.456 as "3.46 €".
        String pattern = "##.##";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        cm.setText(decimalFormat.format(toa) + " €");
    }

    /**
     * Button handler: calls Porosia.printfature, then returns to the table screen and finishes
     * this one.
     */
    public void fatura(View oView){
        Porosia porosia = new Porosia() ;
        porosia.printfature();
        Intent intent = new Intent(this, Tavolina.class);
         startActivity(intent);
         this.finish();
    }
    /**
     * Button handler: calls Porosia.printparagon, then returns to the table screen and finishes
     * this one.
     */
    public void paragon(View view){
        Porosia porosia = new Porosia() ;
        porosia.printparagon();
        Intent intent = new Intent(this, Tavolina.class);
        startActivity(intent);
        this.finish();
    }

    /**
     * Button handler: returns to the table screen without printing anything.
     */
    public void kthehu(View oView){
        Intent intent = new Intent(this, Tavolina.class);
        startActivity(intent);
        this.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back, menu and home presses are consumed with a warning toast and true; other keys go to
        // the default handling.
        boolean result = true;
        if(keyCode == KeyEvent.KEYCODE_BACK) /* Back Pushed */
        {
            Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
        }
        else /* Send any other key events to the super class */
        {
            if(keyCode == KeyEvent.KEYCODE_MENU) /* Menu Key */
            {
                Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
            }else{
                if(keyCode == KeyEvent.KEYCODE_HOME) /* Home Key  */
                {
                    Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
                }
                else
                {
                    result = super.onKeyDown(keyCode, event);
                }
            }
        }

        return(result);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Shows the warning each time the options menu is prepared; returning true still lets the
        // menu open.
        Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
        return true;
    }
    @Override
    public void onBackPressed() {
        // Not calling super keeps the activity open when back is pressed.
        Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
    }

    public static class MultiSelectionSpinner {
    }
}
