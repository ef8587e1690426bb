/*
 * Route dialog factory that returns the two themed fragments. A route button given this factory
 * opens the themed chooser while no device is connected, and the themed controller once one is.
 */
package cast.ui;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;
import androidx.mediarouter.app.MediaRouteDialogFactory;

public class CastDialogFactory extends MediaRouteDialogFactory
{
    @NonNull
    @Override
    public MediaRouteChooserDialogFragment onCreateChooserDialogFragment ()
    {
        return new CastChooserDialogFragment();
    }

    @NonNull
    @Override
    public MediaRouteControllerDialogFragment onCreateControllerDialogFragment ()
    {
        return new CastControllerDialogFragment();
    }
}
