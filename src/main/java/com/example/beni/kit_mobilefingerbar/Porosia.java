/*
 * Holds one order at a time in static parallel arrays, one slot per line (article, quantity,
 * option, price, menu id), with the waiter, table and server UID, and opens a new jTDS connection
 * for each call. hap_porosin clears the arrays and finds or creates the table's open order,
 * proceso_art inserts lines under that UID, rarray compacts the arrays after deletions, and
 * printfature or printparagon close the order. The other methods rely on the UID that hap_porosin
 * sets.
 */
package com.example.beni.kit_mobilefingerbar;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.UUID;

// the open order: its lines, waiter, table and UID on the server
public class Porosia {
    /**
     * Every array has this fixed length; an index of 500 or more throws, which proceso_art's catch
     * turns into false.
     */
    static final int MAX = 500;
    public static String[] Arti = new String[MAX];
    public static String[] Sasia = new String[MAX];
    public static String[] Opsion = new String[MAX];
    public static String[] Cmime = new String[MAX];
    public static int[] Menush = new int[MAX];
    public static String Kamarieri;
    public static String UID;
    public static String Tavolina;

    private Connection lidhu() throws Exception {
        Connect con = new Connect();
        Class.forName("net.sourceforge.jtds.jdbc.Driver").newInstance();
        return DriverManager.getConnection(con.db_connect_string, con.db_userid, con.db_password);
    }

    public void hap_porosin(String tavolina) {
        // Fresh arrays drop the lines of the previous table; lines already on the server are not
        // read back into them.
        Arti = new String[MAX];
        Sasia = new String[MAX];
        Opsion = new String[MAX];
        Cmime = new String[MAX];
        Menush = new int[MAX];
        try {
            Connection conn = lidhu();
            PreparedStatement st = conn.prepareStatement("SELECT UID FROM dbo.porosite WHERE Tavolina=? AND Mbyllur=0");
            // A table that is not a number throws here, and the catch leaves UID as it was.
            st.setInt(1, Integer.parseInt(tavolina));
            ResultSet rs = st.executeQuery();
            if (rs.next()) {
                UID = rs.getString(1);
            } else {
                UID = UUID.randomUUID().toString();
                st = conn.prepareStatement("INSERT INTO dbo.porosite (UID, Tavolina, Kamarieri, Mbyllur) VALUES (?, ?, ?, 0)");
                st.setString(1, UID);
                st.setInt(2, Integer.parseInt(tavolina));
                st.setString(3, Kamarieri);
                st.executeUpdate();
            }
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // sends the first num lines; false if they did not reach the server
    public boolean proceso_art(int num) {
        try {
            Connection conn = lidhu();
            PreparedStatement st = conn.prepareStatement("INSERT INTO dbo.slave (UID, Menush, Artikulli, Sasia, Cmimi, Opsioni) VALUES (?, ?, ?, ?, ?, ?)");
            // Each line is its own insert under autocommit, so a failure part-way leaves the
            // earlier lines on the server and returns false; a null quantity fails parseInt in the
            // same way.
            for (int i = 0; i < num; i++) {
                st.setString(1, UID);
                st.setInt(2, Menush[i]);
                st.setString(3, Arti[i]);
                st.setInt(4, Integer.parseInt(Sasia[i]));
                st.setString(5, Cmime[i]);
                st.setString(6, Opsion[i]);
                st.executeUpdate();
            }
            conn.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // drops the lines marked with Menush -1 among the first num, the rest keep their order
    public void rarray(int num) {
        int j = 0;
        // Example with num 3 and Menush {1, -1, 4}: slot 0 stays, slot 1 is skipped, slot 2 moves
        // to 1, and the loop below clears slot 2.
        for (int i = 0; i < num; i++) {
            if (Menush[i] != -1) {
                Arti[j] = Arti[i];
                Sasia[j] = Sasia[i];
                Opsion[j] = Opsion[i];
                Cmime[j] = Cmime[i];
                Menush[j] = Menush[i];
                j++;
            }
        }
        for (; j < num; j++) {
            Arti[j] = null;
            Sasia[j] = null;
            Opsion[j] = null;
            Cmime[j] = null;
            Menush[j] = 0;
        }
    }

    public void printfature() {
        mbyll("Fature");
    }

    public void printparagon() {
        mbyll("Paragon");
    }

    // closes the order with its document; the back office prints it
    private void mbyll(String dokumenti) {
        try {
            Connection conn = lidhu();
            PreparedStatement st = conn.prepareStatement("UPDATE dbo.porosite SET Mbyllur=1, Dokumenti=? WHERE UID=?");
            st.setString(1, dokumenti);
            st.setString(2, UID);
            st.executeUpdate();
            conn.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
