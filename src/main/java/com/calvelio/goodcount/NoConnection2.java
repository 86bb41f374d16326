/*
 * Only inflates the offline layout; MainActivity and ViewPagerActivity add it in place of the
 * overlay that was asked for.
 */
package com.calvelio.goodcount;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Overlay that fills its container, takes its taps and says there is no connection.
 */
public class NoConnection2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment transaction adds the view to its
        // container.
        return inflater.inflate(R.layout.fragment_no_connection2, container, false);
    }
}
