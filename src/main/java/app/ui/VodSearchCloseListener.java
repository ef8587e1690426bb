/*
 * Same behavior as MainSearchCloseListener: on close it calls MainActivity.isCastDisabled and
 * returns false, leaving SearchView's default clear-and-dismiss in place.
 */
package app.ui;

import androidx.appcompat.widget.SearchView;

import com.dorvozo.MainActivity;

public final class VodSearchCloseListener implements SearchView.OnCloseListener {

    public static final VodSearchCloseListener INSTANCE = new VodSearchCloseListener();

    private VodSearchCloseListener() {
    }

    @Override
    public final boolean onClose() {
        MainActivity.isCastDisabled();
        return false;
    }
}
