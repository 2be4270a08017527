package com.example.beni.kit_mobilefingerbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Start;

public class PorosiaTest extends AppTest {

    // Arben opens table 1
    static Activity table1() throws Exception {
        // Signs in with the seeded waiter's name and password and takes the tables screen that
        // Login starts.
        Activity tavolina = Start.next(login("Arben", "1234"));
        Start.press(tavolina, "Tav. 1");
        Activity order = Start.next(tavolina);
        // Waiting for the total means the screen's background load has finished before the test
        // taps anything.
        total(order);
        return order;
    }

    static String total(Activity order) throws Exception {
        return shown(() -> ((TextView) order.findViewById(R.id.textView3)).getText());
    }

    static void add(Activity order, String category, String... items) {
        // Going back to all categories first makes the category button present, since press clicks
        // the first view showing that text.
        Start.press(order, "Të gjitha");
        Start.press(order, category);
        for (String item : items) {
            Start.press(order, item);
        }
    }

    // these pizzas ordered on table 1, then the totals screen
    static Activity totali(String... pizzas) throws Exception {
        Activity order = table1();
        add(order, "Pica", pizzas);
        Start.press(order, "Totali");
        return Start.next(order);
    }

    static String line(Activity order, int pos) {
        // Each adapter item is a map; a key the screen did not set prints as null, as for a line
        // without options.
        Map<?, ?> line = (Map<?, ?>) ((ListView) order.findViewById(R.id.ListView1)).getAdapter().getItem(pos);
        return line.get("ID") + "|" + line.get("Price") + "|" + line.get("Sasia") + "|" + line.get("Opsion");
    }

    static Dialog longPress(Activity order, int pos) {
        ListView list = order.findViewById(R.id.ListView1);
        // Calls the long-click listener directly with no view, then takes the dialog it opened.
        list.getOnItemLongClickListener().onItemLongClick(list, null, pos, pos);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuShowsCategoriesAndACategorysItems() throws Exception {
        Activity order = table1();
        assertEquals("[Pica, Sallata, Pije, Kafe]", TavolinaTest.texts(order.findViewById(R.id.tabela)).toString());
        Start.press(order, "Kuzhina");
        assertEquals("[Pica, Sallata]", TavolinaTest.texts(order.findViewById(R.id.tabela)).toString());
        Start.press(order, "Bari");
        assertEquals("[Pije, Kafe]", TavolinaTest.texts(order.findViewById(R.id.tabela)).toString());
        Start.press(order, "Pije");
        assertEquals("[Coca-Cola, Uje]", TavolinaTest.texts(order.findViewById(R.id.tabela)).toString());
        Start.press(order, "Të gjitha");
        assertEquals("[Pica, Sallata, Pije, Kafe]", TavolinaTest.texts(order.findViewById(R.id.tabela)).toString());
    }

    @Test
    public void tapAddsALineAndTheDialogEditsIt() throws Exception {
        Activity order = table1();
        add(order, "Pica", "Margarita");
        assertEquals("Margarita|Çmimi: 4.5 €|1|null", line(order, 0));

        Dialog dialog = longPress(order, 0);
        // At quantity 1 the minus button refuses with a toast, and the model in Porosia.Sasia
        // stays "1".
        dialog.findViewById(R.id.sm).performClick();
        assertEquals("Sasia nuk duhet te jete 0", ShadowToast.getTextOfLatestToast());
        assertEquals("1", Porosia.Sasia[0]);
        // 1 plus 1 plus 1 minus 1 leaves 2 in the dialog.
        dialog.findViewById(R.id.sp).performClick();
        dialog.findViewById(R.id.sp).performClick();
        dialog.findViewById(R.id.sm).performClick();
        assertEquals("2", ((TextView) dialog.findViewById(R.id.sas)).getText().toString());
        // Each press adds the option once more, joined with a comma and a space.
        dialog.findViewById(R.id.opsp).performClick();
        dialog.findViewById(R.id.opsp).performClick();
        assertEquals("Pa kripe, Pa kripe", ((EditText) dialog.findViewById(R.id.sasia)).getText().toString());
        dialog.findViewById(R.id.Button_Save).performClick();
        assertEquals("Margarita|Çmimi: 4.5 €|2|Pa kripe, Pa kripe", line(order, 0));

        dialog = longPress(order, 0);
        ((EditText) dialog.findViewById(R.id.sasia)).setText("E forte");
        // Cancel drops the typed option, so the line keeps the values saved before.
        dialog.findViewById(R.id.Button_Cancel).performClick();
        assertEquals("Margarita|Çmimi: 4.5 €|2|Pa kripe, Pa kripe", line(order, 0));
    }

    @Test
    public void deletingAMiddleLineKeepsTheRestInOrder() throws Exception {
        Activity order = table1();
        add(order, "Pica", "Margarita", "Capricciosa");
        add(order, "Pije", "Uje");
        Dialog dialog = longPress(order, 2);
        dialog.findViewById(R.id.opsp).performClick();
        dialog.findViewById(R.id.Button_Save).performClick();

        // Deleting Capricciosa is expected to close the gap, and the next item appended takes
        // index 2.
        longPress(order, 1).findViewById(R.id.dela).performClick();
        add(order, "Kafe", "Makiato");
        assertEquals(3, ((ListView) order.findViewById(R.id.ListView1)).getAdapter().getCount());
        assertEquals("Margarita|Çmimi: 4.5 €|1|null", line(order, 0));
        assertEquals("Uje|Çmimi: 0.5 €|1|Pa kripe", line(order, 1));
        assertEquals("Makiato|Çmimi: 0.8 €|1|null", line(order, 2));
    }

    @Test
    public void orderScreenShowsTheServersTotal() throws Exception {
        Activity tavolina = Start.next(login("Arben", "1234"));
        // Order a1 on table 1 sums 2 × 4.5 + 1 × 1.5 = 10.5; the b2 line belongs to another order
        // and stays out.
        server("INSERT INTO dbo.porosite (UID, Tavolina, Kamarieri, Mbyllur) VALUES ('a1', 1, 'Arben', 0)");
        server("INSERT INTO dbo.slave (UID, Menush, Artikulli, Sasia, Cmimi) VALUES ('a1', 1, 'Margarita', 2, 4.5),"
                + " ('a1', 4, 'Coca-Cola', 1, 1.5), ('b2', 4, 'Coca-Cola', 3, 1.5)");
        Start.press(tavolina, "Tav. 1");
        assertEquals("10.5 €     ", total(Start.next(tavolina)));

        // a slow server does not hold the screen: it opens at once and shows the total once the server has answered
        ServerSocket slow = new ServerSocket(0);
        AtomicBoolean answered = new AtomicBoolean();
        // Port 0 gave a free port; this listener accepts each connection and holds it 2 seconds
        // without ever answering in TDS.
        new Thread(() -> {
            try {
                while (true) {
                    Socket connection = slow.accept();
                    Thread.sleep(2000);
                    answered.set(true);
                    connection.close();
                }
            } catch (Exception e) {
                // closed
            }
        }).start();
        Start.pointAt(slow.getLocalPort());
        Activity order = Robolectric.buildActivity(MyActivity.class).setup().get();
        // setup has returned before the 2 seconds pass, so opening the screen did not wait for the
        // server.
        assertFalse(answered.get());
        // With no server answer the total reads 0.
        assertEquals("0 €     ", total(order));
        // Closing the socket makes accept throw, which ends the listener thread.
        slow.close();
    }

    @Test
    public void sendStoresTheLinesAndReturnsToTheTables() throws Exception {
        Activity order = table1();
        add(order, "Pica", "Margarita");
        Dialog dialog = longPress(order, 0);
        dialog.findViewById(R.id.sp).performClick();
        dialog.findViewById(R.id.opsp).performClick();
        dialog.findViewById(R.id.Button_Save).performClick();
        add(order, "Pije", "Uje");
        Start.press(order, "Porosit");
        assertTrue(Start.next(order) instanceof Tavolina);
        String sql = "SELECT Menush, Artikulli, Sasia, Cmimi, Opsioni FROM dbo.slave WHERE UID = ? ORDER BY ID";
        // Sending runs in the background, so this waits up to 100 × 50 ms for both rows.
        for (int i = 0; i < 100 && server(sql, Porosia.UID).size() < 2; i++) {
            Thread.sleep(50);
        }
        // Margarita has menu id 1 and Uje 5; H2 returns the price with two decimals, and the line
        // without an option prints null.
        assertEquals(List.of("1,Margarita,2,4.50,Pa kripe", "5,Uje,1,0.50,null"), server(sql, Porosia.UID));

        order = table1();
        add(order, "Pica", "Margarita");
        // Nothing listens on port 1 of this machine, so the connection fails and the screen shows
        // its toast.
        Start.pointAt(1); // no server answers there
        Start.press(order, "Porosit");
        assertEquals("Porosia nuk u dergua!", shown(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void totalsSendThenShowTheServersLinesSumWaiterAndTable() throws Exception {
        // Each tap is its own line, and 4.5 + 4.5 + 5.5 for Capricciosa gives 14.5.
        Activity totali = totali("Margarita", "Margarita", "Capricciosa");
        assertEquals(3, ((ListView) totali.findViewById(R.id.listView)).getAdapter().getCount());
        assertEquals("14.5 €", ((TextView) totali.findViewById(R.id.cm)).getText().toString());
        assertEquals("Arben", ((TextView) totali.findViewById(R.id.cam)).getText().toString());
        assertEquals("1", ((TextView) totali.findViewById(R.id.tav)).getText().toString());
    }

    @Test
    public void invoiceFromTheOrderScreenSendsAndClosesTheOrder() throws Exception {
        Activity order = table1();
        add(order, "Pica", "Margarita");
        Start.press(order, "Fatura");
        Activity tavolina = Start.next(order);
        // Fatura sends the lines, then closes the one open order with Fature.
        assertEquals(List.of("1,Fature"), server("SELECT Mbyllur, Dokumenti FROM dbo.porosite"));
        assertEquals(List.of("Margarita"), server("SELECT Artikulli FROM dbo.slave"));
        assertEquals("[Tav. 1, Tav. 2, Tav. 3, Tav. 4]", TavolinaTest.texts(tavolina.findViewById(R.id.tabel)).toString());

        order = table1();
        add(order, "Pica", "Margarita");
        Start.pointAt(1); // no server answers there
        Start.press(order, "Fatura");
        // A failed send starts no screen and keeps the unsent line on the order screen.
        assertNull(Start.next(order));
        assertEquals("Porosia nuk u dergua!", ShadowToast.getTextOfLatestToast());
        assertEquals("Margarita|Çmimi: 4.5 €|1|null", line(order, 0));
    }

    @Test
    public void receiptFromTotaliClosesTheOrder() throws Exception {
        Activity totali = totali("Margarita");
        Start.press(totali, "Paragon");
        assertTrue(Start.next(totali) instanceof Tavolina);
        assertEquals(List.of("1,Paragon"), server("SELECT Mbyllur, Dokumenti FROM dbo.porosite"));
        // Paragon does not insert the line again: the one sent on the way to Totali stays the only
        // one.
        assertEquals(1, server("SELECT Artikulli FROM dbo.slave").size());
    }

    @Test
    public void backWithoutSending() throws Exception {
        Activity order = table1();
        Start.press(order, "Kthehu");
        assertTrue(Start.next(order) instanceof Tavolina);

        Activity totali = totali("Margarita");
        Start.press(totali, "Kthehu");
        assertTrue(Start.next(totali) instanceof Tavolina);
        // Going back leaves the order open; the second visit to table 1 reuses it, so there is one
        // order row, and its single line was sent by Totali.
        assertEquals(List.of("0"), server("SELECT Mbyllur FROM dbo.porosite"));
        assertEquals(1, server("SELECT Artikulli FROM dbo.slave").size());
    }
}
