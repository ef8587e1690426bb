/*
 * On search close, calls MainActivity.isCastDisabled and returns false, so SearchView still clears
 * and dismisses its field as usual.
 */
package app.ui;

import androidx.appcompat.widget.SearchView;

import com.dorvozo.MainActivity;

public final class MainSearchCloseListener implements SearchView.OnCloseListener {

    public static final MainSearchCloseListener INSTANCE = new MainSearchCloseListener();

    private MainSearchCloseListener() {
    }

    @Override
    public final boolean onClose() {
        MainActivity.isCastDisabled();
        return false;
    }
}
