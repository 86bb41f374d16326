/*
 * Drives ViewPagerActivity on page Alpha against a seeded database. It checks the live item list,
 * the add, update and delete overlays, logout, and the offline fallback. Each test opens the pager
 * with Alpha and Beta, then reaches the first page's MyFragment and its list. Taps and long
 * presses go through the list's own listeners, and idle() lets database callbacks and fragment
 * transactions finish before the asserts. As the assertions show, Alpha starts with bolt at 5 and
 * nut at 3.
 */
package com.calvelio.goodcount;

import static com.calvelio.goodcount.TestSupport.idle;
import static com.calvelio.goodcount.TestSupport.read;
import static com.calvelio.goodcount.TestSupport.row;
import static com.calvelio.goodcount.TestSupport.text;
import static com.calvelio.goodcount.TestSupport.type;
import static com.calvelio.goodcount.TestSupport.userRef;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ItemsTest {

    ViewPagerActivity pager;
    ListView list;

    @Before
    public void signInOnPageAlpha() {
        // Runs before each test, so every test starts signed in with the same two pages.
        TestSupport.signInWithTwoPages("+913333333333");
    }

    private void openAlpha() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ViewPagerActivity.class)
                .putExtra("page_names", new String[] {"Alpha", "Beta"})
                .putExtra("position", 0);
        pager = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        idle();
        // instantiateItem returns the fragment already made for position 0, which gives access to
        // its listView without searching the view tree.
        list = ((MyFragment) pager.adapter.instantiateItem(pager.viewPager, 0)).listView;
    }

    private ItemUpdateFrag tapItem(int position) {
        list.performItemClick(null, position, position);
        idle();
        // update_frag is read after idle, so the overlay's transaction has run and its view
        // exists.
        return pager.update_frag;
    }

    private void longPressItem(int position) {
        // Calls the listener directly because ListView offers no helper for long-pressing a row.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        idle();
    }

    @Test
    public void itemListIsLiveAndOpensUpdateAndDelete() {
        openAlpha();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1.", row(list, 0, R.id.serial_no));
        assertEquals("bolt", row(list, 0, R.id.text_id));
        assertEquals("5 Pcs.", row(list, 0, R.id.num_id));
        // A write made outside the screen must reach the list through the listener, taking nut
        // from 3 to 12.
        userRef().child("Pages/Alpha/nut").setValue(12);
        idle();
        assertEquals("12 Pcs.", row(list, 1, R.id.num_id));

        ItemUpdateFrag update = tapItem(1);
        assertEquals("nut", text(update.getView(), R.id.textView9));
        // An open update overlay turns paging off, and closing it with Back turns paging on again.
        assertFalse(pager.viewPager.pagingEnabled);
        pager.onBackPressed();
        idle();
        assertTrue(pager.viewPager.pagingEnabled);

        longPressItem(0);
        assertEquals("\"bolt\"", text(pager.delete_frag.getView(), R.id.textView8));
    }

    @Test
    public void addItemStoresNewNamesOnly() {
        openAlpha();
        shadowOf(pager).clickMenuItem(R.id.add_item);
        idle();
        View add = pager.findViewById(R.id.add_item_id3);
        // The add overlay sits in the activity's content view, not inside the pager layout.
        assertEquals(android.R.id.content, ((View) add.getParent()).getId());
        // "#." leaves nothing once the characters dropped from names are removed, so nothing is
        // written and no toast shows; "wa.s/h$er" becomes washer.
        type(add, R.id.add_item_id2, "#.");
        add.findViewById(R.id.add_item_id).performClick();
        idle();
        assertNull(ShadowToast.getLatestToast());

        type(add, R.id.add_item_id2, "wa.s/h$er");
        add.findViewById(R.id.add_item_id).performClick();
        idle();
        assertEquals("Item Added Successfully", ShadowToast.getTextOfLatestToast());
        // With no count typed the item is stored at 0, and the name field is cleared for the next
        // entry.
        assertEquals(0L, read("Pages/Alpha/washer"));
        assertEquals("", text(add, R.id.add_item_id2));

        type(add, R.id.add_item_id2, "pin");
        // 3000000000 is above Integer.MAX_VALUE, 2147483647, so it is refused before any write.
        type(add, R.id.num_id2, "3000000000");
        add.findViewById(R.id.add_item_id).performClick();
        idle();
        assertEquals("Item count is too large", ShadowToast.getTextOfLatestToast());
        assertNull(read("Pages/Alpha/pin"));

        type(add, R.id.add_item_id2, "bolt");
        type(add, R.id.num_id2, "40");
        add.findViewById(R.id.add_item_id).performClick();
        idle();
        assertEquals("Item Already Exists", ShadowToast.getTextOfLatestToast());
        assertEquals(5L, read("Pages/Alpha/bolt"));
        // The list has three rows, bolt, nut and the added washer; the refused pin and the
        // duplicate bolt add nothing.
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void updateAddsAndSubtractsWithinBounds() {
        openAlpha();
        ItemUpdateFrag update = tapItem(0);
        assertEquals("5", text(update.getView(), R.id.textView10));
        // Two presses of plus add 2 to bolt's 5, giving 7, and the change record under
        // update_gate/single_update carries both values.
        update.plus.performClick();
        update.plus.performClick();
        update.submit.performClick();
        idle();
        assertEquals(7L, read("Pages/Alpha/bolt"));
        Map<?, ?> change = (Map<?, ?>) read("update_gate/single_update");
        assertEquals("bolt", change.get("item"));
        assertEquals("Alpha", change.get("page"));
        assertEquals(5L, change.get("b_val"));
        assertEquals(7L, change.get("a_val"));
        assertEquals(0, pager.getSupportFragmentManager().getBackStackEntryCount());

        update = tapItem(0);
        update.option.check(R.id.r_btn_sub);
        type(update.getView(), R.id.editTextNumber2, "8");
        update.submit.performClick();
        idle();
        // Subtracting 8 from 7 would go below zero, so a balloon shows instead; subtracting 7 then
        // leaves 0.
        assertTrue(update.stock_balloon.isShowing());
        type(update.getView(), R.id.editTextNumber2, "");
        update.submit.performClick();
        idle();
        assertTrue(update.empty_balloon.isShowing());
        type(update.getView(), R.id.editTextNumber2, "7");
        update.submit.performClick();
        idle();
        assertEquals(0L, read("Pages/Alpha/bolt"));

        userRef().child("Pages/Alpha/bolt").setValue(1);
        update = tapItem(0);
        // The subtract choice is still checked when the overlay opens again, so the last operation
        // carries over.
        assertTrue(update.rbtn_sub.isChecked());
        update.option.check(R.id.r_btn_add);
        type(update.getView(), R.id.editTextNumber2, "10000001");
        update.submit.performClick();
        idle();
        assertTrue(update.cap_balloon.isShowing());
        // 10000001 trips the cap balloon, and 2147483647 and 99999999999, the second past int
        // range, write nothing either, so bolt stays at 1.
        type(update.getView(), R.id.editTextNumber2, "2147483647");
        update.submit.performClick();
        type(update.getView(), R.id.editTextNumber2, "99999999999");
        update.submit.performClick();
        idle();
        assertEquals(1L, read("Pages/Alpha/bolt"));
    }

    @Test
    public void deleteItemWithThePin() {
        openAlpha();
        longPressItem(1);
        EditText pin = pager.delete_frag.getView().findViewById(R.id.pin_del_id);
        pin.setText("1111");
        // The PIN field shows a star for every digit, including the last one typed.
        assertEquals("****", pin.getTransformationMethod().getTransformation(pin.getText(), pin).toString());
        pager.delete_frag.getView().findViewById(R.id.btn_del_id).performClick();
        // A wrong PIN costs a chance and deletes nothing; the right one removes nut, the list
        // drops to one row, and paging comes back on.
        assertEquals("2 more chances", ShadowToast.getTextOfLatestToast());
        pin.setText("1234");
        pager.delete_frag.getView().findViewById(R.id.btn_del_id).performClick();
        idle();
        assertNull(read("Pages/Alpha/nut"));
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(pager.viewPager.pagingEnabled);
    }

    @Test
    public void deleteItemWithTheFingerprint() {
        new UserData(RuntimeEnvironment.getApplication()).setBiometricStatus(true);
        openAlpha();
        longPressItem(1);
        assertEquals("Delete Item", ShadowBiometricPrompt.getCurrentPrompt().getTitle().toString());
        // A failed fingerprint only shows a toast and keeps nut at 3; the prompt stays open, so
        // the later success deletes the item.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle();
        assertEquals("Authentication failed", ShadowToast.getTextOfLatestToast());
        assertEquals(3L, read("Pages/Alpha/nut"));
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle();
        assertNull(read("Pages/Alpha/nut"));
    }

    @Test
    public void logoutLeavesOnlyLogin() {
        openAlpha();
        shadowOf(pager).clickMenuItem(R.id.logout);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent login = shadowOf(pager).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Together the two flags start login in a new task and clear the old one, so Back cannot
        // return to the signed-in screens.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, login.getFlags());
    }

    @Test
    public void offlineShowsNoConnectionInstead() {
        openAlpha();
        ConnectivityManager connectivity = (ConnectivityManager) pager.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile set to null no network counts as connected, so each of the three actions
        // stacks a NoConnection2 over the pager layout instead of its own overlay.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(pager).clickMenuItem(R.id.add_item);
        list.performItemClick(null, 0, 0);
        longPressItem(0);
        int overlays = 0;
        for (Fragment fragment : pager.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof AddItemFragment || fragment instanceof ItemUpdateFrag || fragment instanceof DeleteItemFrag);
            if (fragment instanceof NoConnection2) {
                overlays++;
                assertEquals(R.id.viewpager_activity_layout, ((View) fragment.getView().getParent()).getId());
            }
        }
        assertEquals(3, overlays);
    }
}
