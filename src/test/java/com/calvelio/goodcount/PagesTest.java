/*
 * Exercises MainActivity's page list against a seeded database holding Alpha, with two items, and
 * an empty Beta. It covers live counts, the add and delete overlays, the offline fallback, and
 * opening a page in ViewPagerActivity. The setup signs in, builds the activity and waits with
 * idle(), so the first snapshot has filled the list. swipeRight feeds the pager a synthetic drag
 * to show that disableSwipe and enableSwipe really gate paging.
 */
package com.calvelio.goodcount;

import static com.calvelio.goodcount.TestSupport.idle;
import static com.calvelio.goodcount.TestSupport.read;
import static com.calvelio.goodcount.TestSupport.row;
import static com.calvelio.goodcount.TestSupport.text;
import static com.calvelio.goodcount.TestSupport.type;
import static com.calvelio.goodcount.TestSupport.userRef;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    MainActivity main;
    ListView list;

    @Before
    public void signInWithTwoPages() {
        TestSupport.signInWithTwoPages("+912222222222");
        // setup() runs onCreate through onResume, so the listener is attached before idle lets its
        // first snapshot arrive.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        list = main.findViewById(R.id.page_list_id);
    }

    @Test
    public void listsPagesWithLiveItemCounts() {
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("1.", row(list, 0, R.id.num));
        assertEquals("Alpha", row(list, 0, R.id.name_id));
        assertEquals("2 items", row(list, 0, R.id.item_num));
        assertEquals("Beta", row(list, 1, R.id.name_id));
        assertEquals("0 items", row(list, 1, R.id.item_num));

        // Adding an item under Pages changes Beta's count through the same listener, because that
        // listener watches the whole user node.
        userRef().child("Pages/Beta/washer").setValue(7);
        idle();
        assertEquals("1 items", row(list, 1, R.id.item_num));
    }

    @Test
    public void addPageStripsNamesAndRefusesEmptyAndDuplicates() {
        shadowOf(main).clickMenuItem(R.id.add_page);
        idle();
        View add = main.findViewById(R.id.frame_id);
        // "#.[]" is made only of characters dropped from names, which leaves an empty name and the
        // length toast.
        type(add, R.id.page_name, "#.[]");
        add.findViewById(R.id.page_confirm).performClick();
        assertEquals("page name length should between 1 to 20", ShadowToast.getTextOfLatestToast());

        type(add, R.id.page_name, "Alpha");
        add.findViewById(R.id.page_confirm).performClick();
        idle();
        assertEquals("Page already exists", ShadowToast.getTextOfLatestToast());

        // "Ga.r/a$ge#" is stored as Garage with value 0 under pagelist, the overlay pops itself,
        // and the list grows to three rows.
        type(add, R.id.page_name, "Ga.r/a$ge#");
        add.findViewById(R.id.page_confirm).performClick();
        idle();
        assertEquals(0L, read("pagelist/Garage"));
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void offlineMenuShowsNoConnection() {
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With mobile gone no network counts as connected, so showOverlay adds NoConnection2 and
        // the add overlay never appears.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        shadowOf(main).clickMenuItem(R.id.add_page);
        idle();
        List<Fragment> overlays = main.getSupportFragmentManager().getFragments();
        assertEquals(1, overlays.size());
        assertTrue(overlays.get(0) instanceof NoConnection2);
        assertEquals(R.id.main_layout, ((View) overlays.get(0).getView().getParent()).getId());
    }

    @Test
    public void deletePageNeedsThePin() {
        // Long-pressing row 1 picks Beta, and the overlay quotes the name about to be deleted.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        idle();
        View delete = main.findViewById(R.id.frame2_id);
        assertEquals("\"Beta\"", text(delete, R.id.textView8));
        type(delete, R.id.pin_del_id, "1111");
        // A wrong PIN only counts down the remaining chances; the page stays until 1234 is
        // entered.
        delete.findViewById(R.id.btn_del_id).performClick();
        assertEquals("2 more chances", ShadowToast.getTextOfLatestToast());
        assertNotNull(read("pagelist/Beta"));

        type(delete, R.id.pin_del_id, "1234");
        delete.findViewById(R.id.btn_del_id).performClick();
        idle();
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertNull(read("pagelist/Beta"));
        assertEquals(1, list.getAdapter().getCount());
        // After a delete the overlay leaves the back stack and the list drops to one row.
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void openPageShowsItInThePager() {
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The intent carries all the names and the tapped row, so the pager opens on Beta with
        // Beta as its title.
        assertArrayEquals(new String[] {"Alpha", "Beta"}, intent.getStringArrayExtra("page_names"));
        assertEquals(1, intent.getIntExtra("position", 0));

        ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, intent).setup().get();
        idle();
        assertEquals("Beta", pager.getTitle().toString());
        assertEquals(1, pager.viewPager.getCurrentItem());

        // While swiping is disabled a right swipe leaves the pager on Beta; once enabled, the same
        // swipe moves to Alpha and the title follows.
        pager.disableSwipe();
        swipeRight(pager.viewPager);
        assertEquals(1, pager.viewPager.getCurrentItem());
        pager.enableSwipe();
        swipeRight(pager.viewPager);
        assertEquals(0, pager.viewPager.getCurrentItem());
        assertEquals("Alpha", pager.getTitle().toString());
    }

    private static void swipeRight(View view) {
        // All events share one down time, and the drag runs from x=10 to about five-sixths of the
        // width in ten moves 10 ms apart, so the pager takes it as a move to the previous page.
        long down = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int step = 1; step <= 10; step++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 10, MotionEvent.ACTION_MOVE, 10 + step * view.getWidth() / 12f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 10 + view.getWidth() * 10 / 12f, y, 0));
        idle();
    }
}
