/*
 * Shows a grid of table-group buttons and, below it, a grid of table buttons for the chosen group,
 * both loaded from SQL Server over jTDS each time they are drawn. onCreate builds the group grid
 * with krijobutonatg and then shows group 1, and tapping a group reloads the table grid with
 * gjenerotavolinat for that group's id. Each table query fills kam and ta so the click handler can
 * tell a free table, one matching Porosia's Kamarieri, and one held by another waiter. Opening a
 * table stores its number in Porosia.Tavolina, calls hap_porosin, starts MyActivity and finishes
 * this screen; back, menu and home keys only show a toast.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

public class Tavolina extends Activity {

    /**
     * Supplies the connection string, user id and password that both queries in this activity pass
     * to DriverManager.
     */
    Connect con = new Connect();



    public String db_connect_string = "jdbc:jtds:sqlserver://192.168.1.54:1433/vita2014";
    public String db_password= "YOUR_DB_PASSWORD";
    public String db_userid= "sa";

    /**
     * Fixed pixel size given to every group and table button through setWidth and setHeight.
     */
    public int btnwidth=222;
    public int btnheight=90;

    // waiter name and table number, indexed by the table button id
    String[] kam = new String[50000];
    /**
     * Both arrays are indexed by column 6 of the table query, so a table id of 50000 or more
     * throws inside the loop, and the catch block then leaves the grid stopped at that row.
     */
    String[] ta = new String[50000];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the JDBC calls below run on the UI thread without StrictMode stopping them, since
        // onCreate queries the database directly.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_tavolina);
        krijobutonatg();
        // Shows the tables of group 1 before any group button is tapped.
        gjenerotavolinat(1);


    }


    /**
     * Rebuilds the group grid from every row of dbo.tavgroupsremote: column 2, upper-cased, is the
     * label and column 1 becomes the button id, which the click handler passes to
     * gjenerotavolinat.
     */
    private void krijobutonatg() {
        TableLayout table = (TableLayout) findViewById(R.id.grupe);
        // Clears buttons from any earlier call so the groups are not added twice.
        table.removeAllViewsInLayout();
        table.setBaselineAligned(false);
        int col = 0;
        Connection conn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            Statement st = conn.createStatement();
            ResultSet rs = st.executeQuery("SELECT * FROM dbo.tavgroupsremote");
            TableRow tr1 = new TableRow(this);
            LinearLayout layout1 = new LinearLayout(this);
            layout1.setBaselineAligned(false);
            tr1.addView(layout1);
            table.addView(tr1);
            while (rs.next()) {
                // col counts buttons in the current row; once three are placed a new TableRow is
                // started, so seven groups give rows of 3, 3 and 1.
                if (col > 2) {
                    TableRow tr = new TableRow(this);
                    layout1 = new LinearLayout(this);
                    layout1.setBaselineAligned(false);
                    tr.addView(layout1);
                    table.addView(tr);
                    col = 0;
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 5, 5);
                final Button btn1 = new Button(this);
                btn1.setLayoutParams(lp);
                btn1.setWidth(btnwidth);
                btn1.setHeight(btnheight);
                btn1.setTypeface(null, Typeface.BOLD);
                btn1.setText(rs.getString(2).toUpperCase());
                btn1.setTextSize(10);
                btn1.setBackgroundResource(R.drawable.cbtnbad);
                btn1.setId(rs.getInt(1));
                layout1.addView(btn1);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        gjenerotavolinat(btn1.getId());
                    }

                });
                col = col + 1;
            }
        } catch (Exception e) {
            // A failed connection or query leaves only the buttons built so far, and no message is
            // shown.
            e.printStackTrace();
        } finally {
            try { if (conn != null) conn.close(); } catch (Exception e) { } //close connection
        }
    }


    /**
     * Rebuilds the table grid for group gr by running i_view_tavolinat with gr appended to the
     * command text. Per row, column 1 is the table number, column 4 the waiter name or null when
     * free, column 5 the text colour and column 6 the button id.
     */
    private void gjenerotavolinat(int gr) {

        TableLayout table = (TableLayout) findViewById(R.id.tabel);
        table.removeAllViewsInLayout();
        table.setBaselineAligned(false);

        int i = 0;
        int col = 0;
        Connection conn = null;
        try {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn = DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            Statement  st = conn.createStatement();
            ResultSet rs = st.executeQuery("exec i_view_tavolinat "+gr);


            TableRow tr1 = new TableRow(this);
            LinearLayout layout1 = new LinearLayout(this);
            layout1.setBaselineAligned(false);
            tr1.addView(layout1);
            table.addView(tr1);
            while (rs.next()) {
                if (col > 2) {
                    TableRow tr = new TableRow(this);
                    layout1 = new LinearLayout(this);
                    layout1.setBaselineAligned(false);
                    tr.addView(layout1);
                    table.addView(tr);
                    col = 0;
                }
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(0, 0, 5, 5);
                final Button btn1 = new Button(this);
                btn1.setLayoutParams(lp);
                btn1.setWidth(btnwidth);
                btn1.setHeight(btnheight);
                btn1.setTypeface(null, Typeface.BOLD);
                btn1.setTextSize(10);
                btn1.setBackgroundResource(R.drawable.cbtnbad);
                btn1.setId(rs.getInt(6));

                String str = rs.getString(4);
                kam[rs.getInt(6)] = str;

                ta[rs.getInt(6)] = rs.getString(1);

                String color=rs.getString(5);
                // A free table shows only its number; an occupied one adds the waiter on a second
                // line and the imagey icon on the left.
                if (str == null) {

                    str = "";
                } else {
                    str = "<br>"+ str + "";
                    Drawable logo = getApplicationContext().getResources().getDrawable(R.drawable.imagey);
                    btn1.setCompoundDrawablesWithIntrinsicBounds(logo, null, null, null);
                }
                // Example: table 5 with waiter W and colour red gives "<font>Tav. 5</font><font
                // color='red'><br>W</font>", which Html.fromHtml renders on two lines.
                String store = "<font>Tav. " + rs.getString(1) + "</font>"  +"<font color='"+color+"'>" +  str + "</font>";
                btn1.setText(Html.fromHtml(store));


                layout1.addView(btn1);
                btn1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Porosia porosi = new Porosia() ;
                        // Concatenating with "" turns a null entry into the text "null", which is
                        // how a free table is detected below.
                        String ka = ""+ kam[btn1.getId()];
                        String tavi = ""+ ta[btn1.getId()];
                        if (!ka.equals("null")) {
                            // A table whose waiter differs from Porosia's Kamarieri is refused
                            // with a toast and nothing opens.
                            if (!ka.equals(porosi.Kamarieri)) {
                                Toast.makeText(getApplicationContext(), "Tavolina eshte shfrytezur!!!", Toast.LENGTH_LONG).show();
                            } else {
                                // Tavolina is static, so the table number stays readable after
                                // this activity finishes; Totali shows it in its header.
                                Porosia.Tavolina = tavi;
                                 porosi.hap_porosin("" + btn1.getId());

                                Intent myIntent = new Intent(Tavolina.this, MyActivity.class);
                                startActivity(myIntent);
                                largokta();
                            }
                        }else {
                            // Free table: the same opening steps as the branch for the matching
                            // waiter.
                            Porosia.Tavolina = tavi;
                            porosi.hap_porosin("" + btn1.getId());
                            Intent myIntent = new Intent(Tavolina.this, MyActivity.class);
                            startActivity(myIntent);
                            largokta();
                        }
                    }

                });

                i = i + 1;
                col = col + 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { if (conn != null) conn.close(); } catch (Exception e) { } //close connection
        }

    }
    /**
     * Called after MyActivity is started so this screen is not left on the back stack.
     */
    private void largokta() {
        this.finish();

    }


    /**
     * Button handler that finishes the screen and then ends the whole process with status 1.
     */
    public void dalja(View oView){
        this.finish();
        System.exit(1);
    }

    /**
     * Button handler that opens Login and removes this screen from the stack.
     */
    public void logout(View oView){
        Intent myIntent = new Intent(this,Login.class);
        startActivity(myIntent);
        this.finish();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back, menu and home presses are consumed with a warning toast and true; only other keys
        // reach the default handling.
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
}
