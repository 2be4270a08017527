/*
 * Stand-in for the restaurant's Microsoft SQL Server, so that the app's own jTDS 1.3.1 calls run here:
 * a small TDS 7.1 listener on loopback that hands each statement to an in-process H2 database
 * (MSSQLServer mode, schema dbo) seeded from stubs/server.sql. It serves only what jTDS and the app
 * send: the login, SQL batches, sp_executesql (jTDS falls back to it when sp_prepare is refused) and
 * `exec [dbo.]NAME args` for the two procedures of the back office. Columns go back as nvarchar.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TdsServer {
    public static final String H2 = "jdbc:h2:mem:kit_rest;MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;DB_CLOSE_DELAY=-1";
    static final byte[] COLLATION = {0x09, 0x04, (byte) 0xD0, 0x00, 0x34}; // SQL_Latin1_General_CP1_CI_AS
    static final Pattern EXEC = Pattern.compile("(?is)exec(?:ute)?\\s+(?:dbo\\.)?(\\w+)\\s*(.*)");
    static final Pattern PARAM = Pattern.compile("@P(\\d+)");
    // the back office's procedures, each a SELECT over the tables with its arguments as parameters
    static final Map<String, String> PROCEDURES = Map.of(
            "i_view_tavolinat", "SELECT t.Numri, t.Grupi, p.UID, k.Emri, k.Ngjyra, t.ID FROM dbo.tavolinat t"
                    + " LEFT JOIN dbo.porosite p ON p.Tavolina = t.ID AND p.Mbyllur = 0"
                    + " LEFT JOIN dbo.kamarieret k ON k.Emri = p.Kamarieri WHERE t.Grupi = ? ORDER BY t.Numri",
            "ihap_slave", "SELECT s.ID, s.UID, p.Tavolina, s.Menush, s.Artikulli, s.Sasia, s.Cmimi,"
                    + " s.Sasia * s.Cmimi AS Vlera, s.Opsioni, p.Kamarieri FROM dbo.slave s"
                    + " JOIN dbo.porosite p ON p.UID = s.UID WHERE s.UID = ? ORDER BY s.ID");

    final ServerSocket socket;

    public TdsServer(int port) throws Exception {
        reset();
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = socket.accept();
                    new Thread(() -> serve(client)).start();
                }
            } catch (IOException closed) {
                // the listener is closed
            }
        });
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return socket.getLocalPort();
    }

    /** Empties the database and loads the seed anew. */
    public static void reset() throws SQLException {
        try (Connection h2 = DriverManager.getConnection(H2)) {
            h2.createStatement().execute("DROP ALL OBJECTS");
            h2.createStatement().execute("RUNSCRIPT FROM 'stubs/server.sql'");
        }
    }

    void serve(Socket client) {
        try (client; Connection h2 = DriverManager.getConnection(H2)) {
            h2.createStatement().execute("SET SCHEMA dbo");
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            byte[] header = new byte[8];
            while (true) {
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                do {
                    in.readFully(header);
                    byte[] body = new byte[((header[2] & 0xFF) << 8 | (header[3] & 0xFF)) - 8];
                    in.readFully(body);
                    message.write(body);
                } while ((header[1] & 1) == 0);
                Reply reply = new Reply();
                switch (header[0]) {
                    // Answers any login with success and reads only the database name, whereas SQL
                    // Server checks the user and password and refuses a wrong pair, so the empty
                    // password Start writes is accepted here.
                    case 0x10: reply.login(login(message.toByteArray())); break;
                    case 0x01: batch(h2, new String(message.toByteArray(), "UTF-16LE"), reply); break;
                    case 0x03: rpc(h2, ByteBuffer.wrap(message.toByteArray()).order(ByteOrder.LITTLE_ENDIAN), reply); break;
                    default: reply.error("Packet type " + header[0] + " is not served by this stand-in");
                }
                reply.send(out);
            }
        } catch (IOException | SQLException gone) {
            // the client has closed the connection
        }
    }

    // jTDS's session settings after login are H2's behaviour already; SELECT @@MAX_PRECISION answers 38
    void batch(Connection h2, String sql, Reply reply) {
        // Splits the batch at each CRLF and runs every line as a separate statement, where SQL
        // Server runs the whole text as one batch, so a statement spread over lines is cut apart
        // here.
        for (String line : sql.split("\r\n")) {
            reply.more();
            if (line.trim().toUpperCase().startsWith("SET ")) {
                reply.done(0, 0);
            } else {
                execute(h2, line.replace("@@MAX_PRECISION", "38"), List.of(), reply);
            }
        }
    }

    void rpc(Connection h2, ByteBuffer in, Reply reply) {
        int length = in.getShort() & 0xFFFF;
        int id = length == 0xFFFF ? in.getShort() : -1;
        String name = id == -1 ? text(in, length) : "";
        in.getShort(); // option flags
        if (id != 10 && !name.equalsIgnoreCase("sp_executesql")) {
            reply.error("Only sp_executesql is served by this stand-in");
            return;
        }
        List<Object> values = new ArrayList<>();
        while (in.hasRemaining()) {
            int nameLength = in.get() & 0xFF;
            in.position(in.position() + 2 * nameLength + 1); // the parameter's name and status
            int type = in.get() & 0xFF;
            if (type == 0x26) { // INTN
                in.get();
                int size = in.get();
                values.add(size == 0 ? null : size == 8 ? (Object) in.getLong() : (Object) in.getInt());
            } else if (type == 0xE7) { // NVARCHAR
                in.position(in.position() + 7); // max length and collation
                int size = in.getShort() & 0xFFFF;
                values.add(size == 0xFFFF ? null : text(in, size / 2));
            } else {
                // Parameter types other than INTN and NVARCHAR, which SQL Server accepts, end the
                // call with an error here.
                reply.error("Parameter type " + type + " is not served by this stand-in");
                return;
            }
        }
        execute(h2, (String) values.get(0), values.subList(2, values.size()), reply);
    }

    // the database that the login asks for: offset and length at 68 of the LOGIN7 record
    static String login(byte[] login) {
        ByteBuffer in = ByteBuffer.wrap(login).order(ByteOrder.LITTLE_ENDIAN);
        int length = in.getShort(70);
        return length == 0 ? "master" : text(in.position(in.getShort(68)), length);
    }

    static String text(ByteBuffer in, int chars) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < chars; i++) {
            s.append(in.getChar());
        }
        return s.toString();
    }

    void execute(Connection h2, String sql, List<Object> params, Reply reply) {
        List<Object> args = new ArrayList<>();
        Matcher exec = EXEC.matcher(sql.trim());
        if (exec.matches()) {
            sql = PROCEDURES.get(exec.group(1).toLowerCase());
            if (sql == null) {
                reply.error("Could not find stored procedure '" + exec.group(1) + "'.");
                return;
            }
            for (String arg : exec.group(2).split(",")) {
                Matcher p = PARAM.matcher(arg.trim());
                if (p.matches()) {
                    args.add(params.get(Integer.parseInt(p.group(1))));
                } else if (!arg.isBlank()) {
                    args.add(arg.trim().replaceAll("^N?'(.*)'$", "$1").replace("''", "'"));
                }
            }
        } else {
            Matcher p = PARAM.matcher(sql);
            while (p.find()) {
                args.add(params.get(Integer.parseInt(p.group(1))));
            }
            sql = p.replaceAll("?");
        }
        try (PreparedStatement st = h2.prepareStatement(sql)) {
            for (int i = 0; i < args.size(); i++) {
                st.setObject(i + 1, args.get(i));
            }
            if (st.execute()) {
                reply.rows(st.getResultSet());
            } else {
                reply.done(0x10, st.getUpdateCount());
            }
        } catch (SQLException e) {
            reply.error(e.getMessage());
        }
    }

    /** A response as TDS tokens, little-endian. */
    static class Reply extends ByteArrayOutputStream {
        int lastDone = -1;

        void u16(int v) {
            write(v);
            write(v >> 8);
        }

        void u32(int v) {
            u16(v);
            u16(v >>> 16);
        }

        void chars(String s) {
            for (char c : s.toCharArray()) {
                u16(c);
            }
        }

        void done(int status, int count) {
            lastDone = this.count;
            write(0xFD);
            u16(status);
            u16(0);
            u32(count);
        }

        // more follows the last DONE
        void more() {
            if (lastDone >= 0) {
                buf[lastDone + 1] |= 1;
            }
        }

        void login(String database) {
            write(0xE3); // ENVCHANGE: the database
            u16(3 + 2 * database.length());
            write(1);
            write(database.length());
            chars(database);
            write(0);
            write(0xE3); // ENVCHANGE: the collation
            u16(8);
            write(7);
            write(5);
            write(COLLATION, 0, 5);
            write(0);
            String product = "Microsoft SQL Server";
            write(0xAD); // LOGINACK, TDS 7.1, version 8.0
            u16(10 + 2 * product.length());
            write(1);
            // Always acknowledges TDS 7.1 and version 8.0 whatever the client asked for, where SQL
            // Server answers with its own version and the TDS version agreed with the client.
            write(new byte[]{7, 1, 0, 0}, 0, 4);
            write(product.length());
            chars(product);
            write(new byte[]{8, 0, 0, 0}, 0, 4);
            done(0, 0);
        }

        void rows(ResultSet rs) throws SQLException {
            ResultSetMetaData md = rs.getMetaData();
            int n = md.getColumnCount();
            write(0x81); // COLMETADATA: every column nullable nvarchar(4000)
            u16(n);
            for (int i = 1; i <= n; i++) {
                u16(0);
                u16(1);
                write(0xE7);
                u16(8000);
                write(COLLATION, 0, 5);
                write(md.getColumnLabel(i).length());
                chars(md.getColumnLabel(i));
            }
            int count = 0;
            for (; rs.next(); count++) {
                write(0xD1); // ROW
                for (int i = 1; i <= n; i++) {
                    String v = rs.getString(i);
                    u16(v == null ? 0xFFFF : 2 * v.length());
                    chars(v == null ? "" : v);
                }
            }
            done(0x10, count);
        }

        void error(String message) {
            write(0xAA); // ERROR, class 16, then a DONE with its error bit
            u16(4 + 1 + 1 + 2 + 2 * message.length() + 1 + 2 * 3 + 1 + 2);
            u32(50000);
            write(1);
            write(16);
            u16(message.length());
            chars(message);
            write(3);
            chars("KIT");
            write(0);
            u16(1);
            done(2, 0);
        }

        void send(OutputStream out) throws IOException {
            int off = 0;
            do {
                int n = Math.min(4088, count - off);
                int last = off + n == count ? 1 : 0;
                out.write(new byte[]{4, (byte) last, (byte) ((n + 8) >> 8), (byte) (n + 8), 0, 0, 1, 0});
                out.write(buf, off, n);
                off += n;
            } while (off < count);
            out.flush();
        }
    }
}
