/*
 * Stand-in for androidx.databinding:viewbinding, which no registry here serves. Balloon 1.2.7
 * needs only this one interface.
 */
package androidx.viewbinding;

import android.view.View;

public interface ViewBinding {
    View getRoot();
}
