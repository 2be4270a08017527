/*
 * Checks sign-in and the tables screen against the seeded server: right and wrong passwords, group
 * and table buttons, opening a free, an own and another waiter's table, logout, and the back and
 * menu keys on three screens. texts flattens a layout into its button captions for the assertions.
 */
package com.example.beni.kit_mobilefingerbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubs.Start;

public class TavolinaTest extends AppTest {

    @Test
    public void rightPasswordOpensTheTablesAsThatWaiter() throws Exception {
        Activity tavolina = Start.next(login("Arben", "1234"));
        assertTrue(tavolina instanceof Tavolina);
        // Login stores the matched name in this static for the screens that follow.
        assertEquals("Arben", Porosia.Kamarieri);
    }

    @Test
    public void wrongPasswordStaysWithAToast() throws Exception {
        // Statics outlive a test, so this clears what an earlier sign-in may have left, letting
        // the null check below mean this login set nothing.
        Porosia.Kamarieri = null;
        Activity login = login("Arben", "0000");
        assertNull(Start.next(login));
        assertEquals("Emri ose fjalekalimi gabim!", ShadowToast.getTextOfLatestToast());
        assertNull(Porosia.Kamarieri);
    }

    @Test
    public void groupsThreeToARowAndAGroupsTables() throws Exception {
        Activity tavolina = Start.next(login("Arben", "1234"));
        TableLayout grupe = tavolina.findViewById(R.id.grupe);
        // Four groups laid out three per row give one full row and a row with the last group.
        assertEquals("[SALLA, TERASA, KATI I DYTE]", texts(grupe.getChildAt(0)).toString());
        assertEquals("[BARI]", texts(grupe.getChildAt(1)).toString());
        // Before any press the first group's tables are shown.
        assertEquals("[Tav. 1, Tav. 2, Tav. 3, Tav. 4]", texts(tavolina.findViewById(R.id.tabel)).toString());
        Start.press(tavolina, "TERASA");
        assertEquals("[Tav. 10, Tav. 11]", texts(tavolina.findViewById(R.id.tabel)).toString());
    }

    @Test
    public void freeTableOpensAnOrderAndTheWaitersOwnTableTheSameOrder() throws Exception {
        Activity tavolina = Start.next(login("Arben", "1234"));
        Start.press(tavolina, "Tav. 2");
        assertTrue(Start.next(tavolina) instanceof MyActivity);
        String uid = Porosia.UID;
        // Opening a free table inserted one open order with a new UID, this table and the waiter.
        assertEquals(List.of(uid + ",2,Arben,0"), server("SELECT UID, Tavolina, Kamarieri, Mbyllur FROM dbo.porosite"));
        assertEquals("2", Porosia.Tavolina);

        tavolina = Robolectric.buildActivity(Tavolina.class).setup().get();
        // First row, second button of the table layout: Tav. 2.
        Button taken = (Button) ((ViewGroup) ((ViewGroup) ((TableLayout) tavolina.findViewById(R.id.tabel))
                .getChildAt(0)).getChildAt(0)).getChildAt(1);
        // A table with an open order shows its waiter's name on a second line and a drawable on
        // the left.
        assertEquals("Tav. 2\nArben", taken.getText().toString());
        assertNotNull(taken.getCompoundDrawables()[0]);
        taken.performClick();
        assertTrue(Start.next(tavolina) instanceof MyActivity);
        // The waiter's own table reopens the same order, so UID is unchanged and no second row
        // appears.
        assertEquals(uid, Porosia.UID);
        assertEquals(1, server("SELECT UID FROM dbo.porosite").size());
    }

    @Test
    public void anotherWaitersTableStaysWithAToast() throws Exception {
        // An open order of another waiter on table 3 makes the press refuse with a toast and start
        // nothing.
        server("INSERT INTO dbo.porosite (UID, Tavolina, Kamarieri, Mbyllur) VALUES ('d1', 3, 'Drita', 0)");
        Activity tavolina = Start.next(login("Arben", "1234"));
        Start.press(tavolina, "Tav. 3");
        assertNull(Start.next(tavolina));
        assertEquals("Tavolina eshte shfrytezur!!!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutReturnsToLogin() throws Exception {
        Activity tavolina = Start.next(login("Arben", "1234"));
        Start.press(tavolina, "Dil");
        assertTrue(Start.next(tavolina) instanceof Login);
        assertTrue(tavolina.isFinishing());
    }

    @Test
    public void backAndMenuKeysWarnAndStay() throws Exception {
        login("Arben", "1234");
        for (Class<? extends Activity> screen : List.of(Tavolina.class, MyActivity.class, Totali.class)) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // Clearing first makes sure the toast checked comes from this key press.
            ShadowToast.reset();
            activity.onBackPressed();
            assertEquals("Kujdes!!!.", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            // onKeyDown returning true means the menu key was consumed; the toast shows and the
            // activity stays.
            assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
            assertEquals("Kujdes!!!.", ShadowToast.getTextOfLatestToast());
            assertTrue(!activity.isFinishing());
        }
    }

    // the texts of the buttons in a layout, in their order
    static List<String> texts(android.view.View view) {
        List<String> texts = new ArrayList<>();
        // Depth-first: a Button gives its own text and is not searched further, a view group gives
        // its children's texts in child order, anything else gives none.
        if (view instanceof Button) {
            texts.add(((Button) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
