/*
 * Checks through Robolectric that both history adapters render the same change rows, and that the
 * DtabaseTest screen starts for a signed-in user.
 */
package com.calvelio.goodcount;

import static com.calvelio.goodcount.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Test
    public void bothAdaptersRenderChangeRows() {
        List<UpdatedItemInfo> changes = Arrays.asList(
                new UpdatedItemInfo("bolt", "Alpha", 5, 8, 605, "add"),
                new UpdatedItemInfo("nut", "Beta", 3, 1, 62, "sub"));
        android.content.Context context = RuntimeEnvironment.getApplication();
        // Both adapters get the same list and the same checks, so any difference in row rendering
        // between InfoListAdapter and InfoListAdapter2 fails here.
        for (BaseAdapter adapter : new BaseAdapter[] {new InfoListAdapter(context, changes), new InfoListAdapter2(context, changes)}) {
            FrameLayout parent = new FrameLayout(context);
            // Passing null as convertView makes each call inflate a new row.
            View first = adapter.getView(0, null, parent);
            // The serial number is position plus one, and times are minutes shown as
            // hours:minutes: 605 gives 10:05 and 62 gives 1:02, with the minutes zero-padded.
            assertEquals("1", text(first, R.id.info_sl_id));
            assertEquals("bolt", text(first, R.id.info_item_id));
            assertEquals("Alpha", text(first, R.id.info_page_id));
            assertEquals("5", text(first, R.id.info_bVal_id));
            assertEquals("8", text(first, R.id.info_aVal_id));
            assertEquals("10:05", text(first, R.id.info_time_id));
            View second = adapter.getView(1, null, parent);
            assertEquals("2", text(second, R.id.info_sl_id));
            assertEquals("1:02", text(second, R.id.info_time_id));
        }
    }

    @Test
    public void dtabaseTestOpensForASignedInUser() {
        TestSupport.signIn("+914444444444");
        Activity screen = Robolectric.buildActivity(DtabaseTest.class).setup().get();
        screen.findViewById(R.id.button10).performClick();
        // The click must not throw, and the button must still be visible afterwards.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.button10).getVisibility());
    }
}
