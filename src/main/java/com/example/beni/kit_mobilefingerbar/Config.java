/*
 * Screen that collects a server address, database name, instance name, user and password from five
 * text fields. It builds a jTDS SQL Server JDBC URL from the first three and passes it with the
 * credentials to a Connect object. It then opens Login and closes itself. ruaj takes a View, so it
 * is meant to be bound as a click handler in the layout.
 */
package com.example.beni.kit_mobilefingerbar;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

public class Config extends Activity {

    public String db_connect_string = "jdbc:jtds:sqlserver://203.0.113.10:1433/kit_rest;instance=SQLEXPRESS";
    public String db_userid = "sa";
    public String db_password = "YOUR_DB_PASSWORD";

    String filen="Rest.db";
    String path = Environment.getExternalStorageDirectory()
            .toString()+"/KIT";
    /**
     * Adds a trailing slash so a file name such as filen can be appended directly.
     */
    String dbpath=path+"/";

    SQLiteDatabase db;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_config);
    }

    public void ruaj(View view) {
        EditText eip = (EditText)findViewById(R.id.editText);
        EditText edb = (EditText)findViewById(R.id.editText2);
        EditText ein = (EditText)findViewById(R.id.editText3);
        EditText eusr = (EditText)findViewById(R.id.editText4);
        EditText epas = (EditText)findViewById(R.id.editText5);

        String ip="jdbc:jtds:sqlserver://"+eip.getText().toString() +"/"+ edb.getText().toString() + ";instance=" + ein.getText().toString() ;

        Connect co=new Connect();
        co.create();
        co.writte(ip, eusr.getText().toString(),epas.getText().toString() );

        Intent intent = new Intent(Config.this, Login.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from Login does not return
        // here.
        finish();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.config, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


}
