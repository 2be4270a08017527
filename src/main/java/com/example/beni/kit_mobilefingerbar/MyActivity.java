/*
 * Builds an order on one screen. A grid of category buttons is read from a local SQLite file, and
 * tapping a category replaces the grid with that category's item buttons. Tapping an item writes
 * it into the next free slot of Porosia's static arrays, with num as the slot counter, and
 * rebuilds the order list from those arrays. A long press on a list row opens a dialog that edits
 * that slot's quantity and options or deletes it. A worker thread started in onCreate reads option
 * names and a running total from a SQL Server through jTDS. The exit buttons send the order
 * through dergo before leaving for Tavolina or Totali.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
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

public class MyActivity extends Activity {
    private static final int NUM_ROWS = 2;
    private static final int NUM_COLS = 4;
    int count = 0;
    CheckBox cb;
    /**
     * Count of filled order slots, and the index the next tapped item is written to in Porosia's
     * arrays. Item clicks raise it by one and the delete button lowers it by one.
     */
    public int num;
    TextView tv_q, tv_ch, tv_b,sas,artn;
    TextView tvops;
    Dialog dialog;
    Spinner spiner;
    String newname,sp_selected;
    ArrayAdapter<String> probs;
    /**
     * Filled by opsion with one map per option row, holding the keys OPS and ID.
     */
    ArrayList<HashMap<String,String>> mylist = new ArrayList<HashMap<String,String>>();
    /**
     * Scratch map: after each add to mylist a fresh map replaces it, so every list entry is a
     * distinct object.
     */
    HashMap<String,String> map =new HashMap<String,String>();
    /**
     * Row data behind ListView1. refreshl clears and rebuilds it from Porosia's arrays, so row i
     * always shows slot i.
     */
    ArrayList<HashMap<String,String>> artikujt = new ArrayList<HashMap<String,String>>();
    ArrayList<HashMap<String, String>> ars = new ArrayList<HashMap<String,String>>();
    /**
     * Scratch map for artikujt rows, replaced after each add in the same way as map.
     */
    HashMap<String,String> mapa = new HashMap<String,String>();
    /**
     * Option names from the server, fed to the spinner in the long-press dialog. It is filled on
     * the worker thread, so a dialog opened before opsion finishes sees only the names read so
     * far.
     */
    ArrayList<String> Opsionet = new ArrayList<String>();
    /**
     * The server queries in this class read their connection settings from con, not from these
     * three fields.
     */
    public String db_connect_string="jdbc:jtds:sqlserver://203.0.113.10:1433/kit_rest;instance=SQLEXPRESS";
    public String db_password="YOUR_DB_PASSWORD";
    public String db_userid="sa";
    public int category=0;
    /**
     * The local database is the file Rest.db in the KIT folder on external storage, opened anew by
     * each grid builder.
     */
    String path = Environment.getExternalStorageDirectory().toString()+"/KIT";
    String dbpath=path+"/";
    String filen="Rest.db";
    /**
     * Item prices as strings, indexed by the item id from column 0 of tbMenu. An id outside
     * 0..49999 throws, and the catch in loadmenubycat turns that into the error toast.
     */
    String[] cmimet = new String[50000];
    Connect con = new Connect();
    /**
     * Pixel sizes passed to setWidth and setHeight for every grid button.
     */
    public int btnwidth=222;
    public int btnheight=90;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //to remove title
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //to remove notification bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // A permit-all thread policy turns off StrictMode's checks on the UI thread, so the SQLite
        // reads in the grid builders and the work done from click handlers run there without
        // penalty.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        setContentView(R.layout.activity_my);
        // Shows every category before the worker thread starts, so the grid appears without
        // waiting on the server.
        first();
        // opsion runs first and totalet second on one worker thread. totalet posts its label text
        // back through runOnUiThread.
        new Thread() {
            public void run() {
                opsion();
                totalet();
            }
        }.start();
        final ListView list = (ListView) findViewById(R.id.ListView1);
        // A long press opens an editor for that row. pos indexes both the list and Porosia's
        // arrays because refreshl builds rows in slot order.
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> av, View v,
                                           int pos, long id) {


                    return onLongListItemClick(v,pos,id);
            }

            protected boolean onLongListItemClick(View v, final int pos, long id) {

                    // A new local dialog on each press. It hides the field of the same name, which
                    // is never assigned here.
                    final Dialog dialog = new Dialog(MyActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_chocolate);
                    dialog.setCancelable(true);
                    final Spinner sp = (Spinner) dialog.findViewById(R.id.spinner);
                    // The spinner lists Opsionet as it stands when the dialog opens.
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyActivity.this, R.layout.row, Opsionet);
                    sp.setAdapter(adapter);
                    // The view is stored in the field tvops so that the save and add-option
                    // listeners below read the same text box.
                    tvops = (EditText) dialog.findViewById(R.id.sasia);
                    artn = (TextView) dialog.findViewById(R.id.artn);
                    sas = (TextView) dialog.findViewById(R.id.sas);
                    // The dialog starts with the name, quantity and option text of slot pos.
                    artn.setText(Porosia.Arti[pos]);
                    Button btnsp = (Button) dialog.findViewById(R.id.sp);

                    sas.setText(Porosia.Sasia[pos]);
                    tvops.setText(Porosia.Opsion[pos]);
                    btnsp.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view)
                        {
                            // The quantity is stored as a string and parsed back here. A
                            // non-numeric value throws NumberFormatException.
                            int sp=new Integer(Porosia.Sasia[pos]);
                            // Plus is refused at zero or below. Otherwise, for example, "3"
                            // becomes 4, the slot, the list and the dialog label all take the new
                            // value, and the dialog stays open.
                            if (sp <= 0) {
                                Toast.makeText(getApplicationContext(), "Sasia nuk duhet te jete 0", Toast.LENGTH_LONG).show();
                            } else {
                                sp++;
                                Porosia.Sasia[pos] = "" + sp;
                                refreshl(num,pos);
                                sas.setText(""+sp);
                            }
                        }});
                    Button btnsm = (Button) dialog.findViewById(R.id.sm);
                    btnsm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view)
                        {
                            int sp=new Integer(Porosia.Sasia[pos]);
                            // Minus stops at 1, so this button never lowers a quantity below 1.
                            // From "2" it gives 1, and a further press only shows the toast.
                            if (sp <= 1) {
                                Toast.makeText(getApplicationContext(), "Sasia nuk duhet te jete 0", Toast.LENGTH_LONG).show();
                            } else {
                                sp--;
                                Porosia.Sasia[pos] = "" + sp;
                                refreshl(num,pos);
                                sas.setText("" + sp);
                            }
                        }});
                    Button btnop = (Button) dialog.findViewById(R.id.opsp);
                    Button dela=(Button) dialog.findViewById(R.id.dela);
                    dela.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view)
                        {
                            // The row is dropped from artikujt, Menush[pos] is set to -1 (Menush
                            // is static, so the new Porosia instance touches the same array) and
                            // rarray receives the count from before the delete. Then num drops by
                            // one and refreshl rebuilds the list from the first num slots.
                            artikujt.remove(pos);
                            Porosia por=new Porosia();
                            por.Menush[pos]=-1;
                            por.rarray(num);
                            num=num-1;
                            refreshl(num,pos);
                            dialog.dismiss();
                        }});
                    Button btnSave = (Button) dialog.findViewById(R.id.Button_Save);
                    btnSave.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0)
                        {
                            // Save copies the text box, including any hand edits, into Opsion[pos]
                            // and rebuilds the list before closing.
                            Porosia.Opsion[pos]=tvops.getText().toString();
                            System.out.println(Porosia.Opsion[pos]+pos+" <-Qitu");
                            refreshl(num,pos);
                            dialog.dismiss();
                        }});
                    Button btnCancel = (Button) dialog.findViewById(R.id.Button_Cancel);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0)
                        {
                        dialog.dismiss();
                        }});
                    btnop.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view)
                        {   String vlera=tvops.getText().toString();
                            if(vlera.equals(""))
                            {
                                vlera=sp.getSelectedItem().toString();
                                tvops.setText(vlera);
                            }
                            else
                            {
                                vlera=vlera+", "+sp.getSelectedItem().toString();
                                tvops.setText(vlera);
                            }
                        }});

                    dialog.show();

                // Returning true consumes the long press, so no ordinary item click follows it.
                return true;
            }
        });

    }
    /**
     * Totali opens only if dergo reports the order sent. Otherwise the screen stays, with dergo's
     * warning shown.
     */
    public void total(View view)
    {
        if (!dergo()) {
            return;
        }
        Intent i = new Intent(this,Totali.class);
        startActivity(i);
        // finish() takes this screen off the back stack, and the same holds after every navigation
        // below.
        finish();
    }
    /**
     * Returns to Tavolina without sending anything.
     */
    public void kth(View view)
    {
        Intent i = new Intent(this,Tavolina.class);
        startActivity(i);
        finish();
    }
    /**
     * Hides the ktheh button and the total panel, then redraws the grid with categories whose
     * Kuzhine is 1.
     */
    public void loadKuzh(View view){
        Button b=(Button) findViewById(R.id.ktheh);
        b.setVisibility(View.INVISIBLE);
        LinearLayout l =(LinearLayout) findViewById(R.id.total);
        l.setVisibility(View.GONE);
        final TableLayout table = ((TableLayout)findViewById(R.id.tabela));
        // The grid is emptied first, so every builder replaces the buttons rather than adding to
        // them.
        table.removeAllViewsInLayout();
        table.setBaselineAligned(false);
        Cursor allrows=null;
        SQLiteDatabase mydb=null;
        int col=0;
        try{
            //Create/Open database
            mydb=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            //Execute query and open cursor
            allrows =  mydb.rawQuery("SELECT * FROM tbcCategories where Kuzhine=1",null);
            LinearLayout linear=null;
            // One row is always added, even when the cursor is empty.
            TableRow tableRow=new TableRow(this);
            linear=new LinearLayout(this);
            linear.setBaselineAligned(false);
            tableRow.addView(linear);
            table.addView(tableRow);
            if(allrows.moveToFirst())
            {
                do
                {
                    // col counts buttons in the current row, and a new row is started before the
                    // fourth. Seven categories therefore give rows of 3, 3 and 1.
                    if(col>2)
                    {
                        TableRow tableRow1=new TableRow(this);
                        linear=new LinearLayout(this);
                        linear.setBaselineAligned(false);
                        tableRow1.addView(linear);
                        table.addView(tableRow1);
                        col=0;
                    }
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 5, 5);
                    final Button btn=new Button(this);
                    btn.setLayoutParams(layoutParams);
                    btn.setWidth(btnwidth);
                    btn.setHeight(btnheight);
                    btn.setTypeface(null, Typeface.BOLD);
                    btn.setText(allrows.getString(1));
                    btn.setTextSize(10);
                    btn.setBackgroundResource(R.drawable.cbtnbad);
                    // The view id carries the category key from column 0, and the click handler
                    // reads it back to choose the items.
                    btn.setId(allrows.getInt(0));
                    linear.addView(btn);
                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            loadmenubycat(btn.getId());
                        }
                    });

                    col++;
                }while(allrows.moveToNext());
            }
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        finally{
            // Both are closed on every path, so each call opens and releases its own connection to
            // the file.
            if(allrows!=null) allrows.close();
            if(mydb!=null) mydb.close();
        }
    }
    /**
     * Same grid as loadKuzh, but for categories whose Kuzhine is 0.
     */
    public void loadBar(View view){
        Button b=(Button) findViewById(R.id.ktheh);
        b.setVisibility(View.INVISIBLE);
        LinearLayout l =(LinearLayout) findViewById(R.id.total);
        l.setVisibility(View.GONE);
        final TableLayout table = ((TableLayout)findViewById(R.id.tabela));
        table.removeAllViewsInLayout();
        table.setBaselineAligned(false);
        Cursor allrows=null;
        SQLiteDatabase mydb=null;
        int col=0;
        try{
            //Create/Open database
            mydb=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            //Execute query and open cursor
            allrows =  mydb.rawQuery("SELECT * FROM tbcCategories where Kuzhine=0",null);
            LinearLayout linear=null;
            TableRow tableRow=new TableRow(this);
            linear=new LinearLayout(this);
            linear.setBaselineAligned(false);
            tableRow.addView(linear);
            table.addView(tableRow);
            if(allrows.moveToFirst())
            {
                do
                {
                    if(col>2)
                    {
                        TableRow tableRow1=new TableRow(this);
                        linear=new LinearLayout(this);
                        linear.setBaselineAligned(false);
                        tableRow1.addView(linear);
                        table.addView(tableRow1);
                        col=0;
                    }
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 5, 5);
                    final Button btn=new Button(this);
                    btn.setLayoutParams(layoutParams);
                    btn.setWidth(btnwidth);
                    btn.setHeight(btnheight);
                    btn.setTypeface(null, Typeface.BOLD);
                    btn.setText(allrows.getString(1));
                    btn.setTextSize(10);
                    btn.setBackgroundResource(R.drawable.cbtnbad);
                    btn.setId(allrows.getInt(0));
                    linear.addView(btn);
                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            loadmenubycat(btn.getId());
                        }
                    });

                    col++;
                }while(allrows.moveToNext());
            }
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        finally{
            if(allrows!=null) allrows.close();
            if(mydb!=null) mydb.close();
        }
    }
    /**
     * Runs on the worker thread and appends one option name per tbcMenuOptions row to Opsionet and
     * to mylist. In mylist the ID entry holds the row index, starting at 0.
     */
    public void opsion()
    {
        int toa=0;
        String[] ops=new String[10000];
        java.sql.Connection conn=null;
        try
        {
            // Loading the jTDS class registers its driver with DriverManager before getConnection
            // is called.
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn=DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            Statement statement = conn.createStatement();
            ResultSet rs = statement.executeQuery("Select * from tbcMenuOptions");

            while(rs.next())
            {
                ops[toa]=rs.getString("Opsioni");
                Opsionet.add(rs.getString("Opsioni"));
                map.put("OPS", "Artikulli: "+rs.getString("Opsioni"));
                map.put("ID","Çmimi: "+toa);
                mylist.add(map);
                map = new HashMap<String ,String>();
                toa++;
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // A failure prints the trace and posts a warning toast. Opsionet keeps any names read
            // before the error.
            paralajmero("Opsionet nuk u lexuan nga serveri!");
        }
        finally
        {
            // The connection is closed on every path, and errors from close are ignored.
            try { if (conn!=null) conn.close(); } catch (Exception e) {}
        }
    }
    /**
     * Sums column 8 of every row returned by the stored procedure ihap_slave for Porosia.UID and
     * shows the sum in textView3.
     */
    public void totalet()
    {
        float toa=0;
        java.sql.Connection conn=null;
        try
        {
            Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
            conn=DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
            PreparedStatement statement = conn.prepareStatement("exec dbo.ihap_slave ?");
            statement.setString(1, String.valueOf(Porosia.UID));
            ResultSet rs = statement.executeQuery();

            while(rs.next())
            {
                // JDBC columns are 1-based, so 8 is the eighth column. Each value is read as text
                // and parsed as a float.
                toa=toa+(new Float(rs.getString(8)));
            }

        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // On failure the sum stays at whatever had been added so far, possibly 0, and that
            // value is still displayed below.
            paralajmero("Totali nuk u lexua nga serveri!");
        }
        finally
        {
            try { if (conn!=null) conn.close(); } catch (Exception e) {}
        }
        final TextView cm = (TextView) findViewById(R.id.textView3);
        // "##.##" keeps at most two decimals and drops trailing zeros: 12.5 shows as "12.5", 3.456
        // as "3.46" and 0 as "0".
        String pattern="##.##";
        DecimalFormat decimalFormat=new DecimalFormat(pattern);
        final String totali=decimalFormat.format(toa)+ " €     ";
        // The view is looked up on the worker thread, but setText is posted to the UI thread.
        runOnUiThread(new Runnable() {
            public void run() {
                cm.setText(totali);
            }
        });
    }
    // sends the order's lines; if they did not reach the server, says so and returns false
    boolean dergo()
    {
        // proceso_art receives num, the count of filled slots, and its boolean alone decides the
        // result.
        if (new Porosia().proceso_art(num)) {
            return true;
        }
        paralajmero("Porosia nuk u dergua!");
        return false;
    }
    // a warning toast, shown on the UI thread whichever thread asks
    void paralajmero(final String teksti)
    {
        // Posting through runOnUiThread lets opsion, totalet and the porosia thread all call this
        // safely. On the UI thread it runs at once.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), teksti, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Draws every category with no filter. Unlike loadAll it leaves ktheh and the total panel as
     * the layout sets them, which suits its call from onCreate.
     */
    public void first(){
        final TableLayout table = ((TableLayout)findViewById(R.id.tabela));
        table.removeAllViewsInLayout();
        table.setBaselineAligned(false);
        Cursor allrows=null;
        SQLiteDatabase mydb=null;
        int col=0;
        try{
            //Create/Open database
            mydb=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            //Execute query and open cursor
            allrows =  mydb.rawQuery("SELECT * FROM tbcCategories",null);
            LinearLayout linear=null;
            TableRow tableRow=new TableRow(this);
            linear=new LinearLayout(this);
            linear.setBaselineAligned(false);
            tableRow.addView(linear);
            table.addView(tableRow);
            if(allrows.moveToFirst())
            {
                do
                {
                    if(col>2)
                    {
                        TableRow tableRow1=new TableRow(this);
                        linear=new LinearLayout(this);
                        linear.setBaselineAligned(false);
                        tableRow1.addView(linear);
                        table.addView(tableRow1);
                        col=0;
                    }
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 5, 5);
                    final Button btn=new Button(this);
                    btn.setLayoutParams(layoutParams);
                    btn.setWidth(btnwidth);
                    btn.setHeight(btnheight);
                    btn.setTypeface(null, Typeface.BOLD);
                    btn.setText(allrows.getString(1));
                    btn.setTextSize(10);
                    btn.setBackgroundResource(R.drawable.cbtnbad);
                    btn.setId(allrows.getInt(0));
                    linear.addView(btn);
                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            loadmenubycat(btn.getId());
                        }
                    });

                   col++;
                }while(allrows.moveToNext());
            }
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        finally{
            if(allrows!=null) allrows.close();
            if(mydb!=null) mydb.close();
        }

    }
    /**
     * Same grid as first, for a button in the layout, but it also hides ktheh and the total panel
     * and logs each tapped category.
     */
    public void loadAll(View view){
        Button b=(Button) findViewById(R.id.ktheh);
        b.setVisibility(View.INVISIBLE);
        LinearLayout l =(LinearLayout) findViewById(R.id.total);
        l.setVisibility(View.GONE);
        final TableLayout table = ((TableLayout)findViewById(R.id.tabela));
        table.removeAllViewsInLayout();
        table.setBaselineAligned(false);
        Cursor allrows=null;
        SQLiteDatabase mydb=null;
        int col=0;
        try{
            //Create/Open database
            mydb=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            //Execute query and open cursor
            allrows =  mydb.rawQuery("SELECT * FROM tbcCategories",null);
            LinearLayout linear=null;
            TableRow tableRow=new TableRow(this);
            linear=new LinearLayout(this);
            linear.setBaselineAligned(false);
            tableRow.addView(linear);
            table.addView(tableRow);
            if(allrows.moveToFirst())
            {
                do
                {
                    if(col>2)
                    {
                        TableRow tableRow1=new TableRow(this);
                        linear=new LinearLayout(this);
                        linear.setBaselineAligned(false);
                        tableRow1.addView(linear);
                        table.addView(tableRow1);
                        col=0;
                    }
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 5, 5);
                    final Button btn=new Button(this);
                    btn.setLayoutParams(layoutParams);
                    btn.setWidth(btnwidth);
                    btn.setHeight(btnheight);
                    btn.setTypeface(null, Typeface.BOLD);
                    btn.setText(allrows.getString(1));
                    btn.setTextSize(10);
                    btn.setBackgroundResource(R.drawable.cbtnbad);
                    btn.setId(allrows.getInt(0));
                    linear.addView(btn);
                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            System.out.println(btn.getText()+" "+btn.getId());
                            loadmenubycat(btn.getId());
                        }
                    });

                    col++;
                }while(allrows.moveToNext());
            }
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        finally{
            if(allrows!=null) allrows.close();
            if(mydb!=null) mydb.close();
        }

    }
    /**
     * Replaces the grid with the items of category id. Each button also records its price from
     * column 3 into cmimet under the item's id.
     */
    private void loadmenubycat(int id) {
        Button b=(Button) findViewById(R.id.ktheh);
        b.setVisibility(View.INVISIBLE);
        LinearLayout l =(LinearLayout) findViewById(R.id.total);
        l.setVisibility(View.GONE);
        final TableLayout table = ((TableLayout)findViewById(R.id.tabela));
        table.removeAllViewsInLayout();
        table.setBaselineAligned(false);
        Cursor allrows=null;
        SQLiteDatabase mydb=null;
        int col=0;
        try{
            //Create/Open database
            mydb=SQLiteDatabase.openDatabase(dbpath+filen, null, SQLiteDatabase.CREATE_IF_NECESSARY);
            //Execute query and open cursor
            allrows =  mydb.rawQuery("SELECT * FROM tbMenu where menucat='"+id+"'",null);
            System.out.println("Query Meny : SELECT * FROM tbMenu where menucat='"+id+"'");
            LinearLayout linear=null;
            TableRow tableRow=new TableRow(this);
            linear=new LinearLayout(this);
            linear.setBaselineAligned(false);
            tableRow.addView(linear);
            table.addView(tableRow);
            if(allrows.moveToFirst())
            {
                do
                {
                    if(col>2)
                    {
                        TableRow tableRow1=new TableRow(this);
                        linear=new LinearLayout(this);
                        linear.setBaselineAligned(false);
                        tableRow1.addView(linear);
                        table.addView(tableRow1);
                        col=0;
                    }
                    LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParams.setMargins(0, 0, 5, 5);
                    final Button btn=new Button(this);
                    btn.setLayoutParams(layoutParams);
                    btn.setWidth(btnwidth);
                    btn.setHeight(btnheight);
                    btn.setTypeface(null, Typeface.BOLD);
                    btn.setText(allrows.getString(1));
                    btn.setTextSize(10);
                    System.out.println(allrows.getString(0));
                    btn.setBackgroundResource(R.drawable.cbtnbad);
                    btn.setId(allrows.getInt(0));
                    cmimet[allrows.getInt(0)]=allrows.getString(3);
                    linear.addView(btn);
                    btn.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {   Porosia.Menush[num]=btn.getId();
                            Porosia.Sasia[num]="1";
                            Porosia.Cmime[num]=cmimet[btn.getId()];
                            Porosia.Arti[num]=btn.getText().toString();
                            num=num+1;
                            mapa.put("ID", btn.getText().toString());
                            mapa.put("Price","Çmimi: "+cmimet[btn.getId()]);
                            mapa.put("Sasia","1");
                            mapa.put("Opsion","");
                            // This row is discarded right away, because refreshl clears artikujt
                            // and rebuilds it from the arrays.
                            artikujt.add(mapa);
                            mapa = new HashMap<String,String>();
                            refreshl(num,1);
                        }
                    });

                    col++;
                }while(allrows.moveToNext());
            }
        }
        catch(Exception e){
            Toast.makeText(getApplicationContext(), "Error encountered.", Toast.LENGTH_LONG).show();
        }
        finally{
            if(allrows!=null) allrows.close();
            if(mydb!=null) mydb.close();
        }
    }
    /**
     * The parameter num hides the field, and every caller passes the field. Only slots 0 to num-1
     * are shown.
     */
    public void refreshl(int num,int pos)
    {
        artikujt.clear();
        for(int i=0;i<num;i++)
        {
            mapa.put("ID", Porosia.Arti[i]);
            // The list shows the price with a prefix and the euro sign. The stored price string is
            // left unchanged.
            mapa.put("Price", "Çmimi: "+Porosia.Cmime[i]+" €");
            mapa.put("Sasia", Porosia.Sasia[i]);
            mapa.put("Opsion",Porosia.Opsion[i]);
            artikujt.add(mapa);
            mapa = new HashMap<String,String>();
        }
        ListView list = (ListView) findViewById(R.id.ListView1);
        // A new adapter is built on every call. The four keys map in order to the four views of
        // R.layout.layout.
        SimpleAdapter adapter = new SimpleAdapter(this,artikujt , R.layout.layout,
                new String[] {"ID","Price","Sasia","Opsion" }, new int[] { R.id.Art,R.id.cmim,R.id.sasia,R.id.opsioni});
        list.setAdapter(adapter);
    }
    /**
     * Prints through printfature and returns to Tavolina only after dergo reports the order sent.
     * On failure the screen stays open.
     */
    public void fatura(View view){
        Porosia por=new Porosia();
        if (!dergo()) {
            return;
        }
        por.printfature();
        Intent i = new Intent(this,Tavolina.class);
        startActivity(i);
        finish();
    }
    /**
     * Same as fatura, but prints through printparagon.
     */
    public void paragon(View view){
        Porosia por=new Porosia();
        if (!dergo()) {
            return;
        }
        por.printparagon();
        Intent i = new Intent(this,Tavolina.class);
        startActivity(i);
        finish();
    }
    /**
     * Unlike total, fatura and paragon, the move to Tavolina does not wait for the send. dergo
     * runs afterwards on its own thread, its result is ignored here, and any exception it throws
     * is swallowed.
     */
    public void porosia(View view){
        Intent i = new Intent(this,Tavolina.class);
        startActivity(i);
        finish();
        Thread thread = new Thread() {
            public void run() {
                try {
                    dergo();
                }catch(Exception e) {}
            }
        };
        thread.start();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();        }

        else if (keyCode == KeyEvent.KEYCODE_HOME) {
            Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
        }
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;}
    /**
     * The warning shows each time the menu is about to open. Returning true still lets the menu
     * display.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
        return true;
    }
    /**
     * super is not called, so back never closes this screen. Leaving happens only through the
     * handlers that call finish().
     */
    public void onBackPressed() {
        Toast.makeText(this, "Kujdes!!!.", Toast.LENGTH_LONG).show();
    }

}
