/*
 * Supplies the media route chooser dialog built with the app's chooser theme, so device picking
 * uses that styling instead of the library default.
 */
package cast.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteChooserDialog;
import androidx.mediarouter.app.MediaRouteChooserDialogFragment;

import com.dorvozo.R;

public class CastChooserDialogFragment extends MediaRouteChooserDialogFragment
{
   @Override
   public MediaRouteChooserDialog onCreateChooserDialog (Context context, Bundle savedInstanceState)
   {
      return new MediaRouteChooserDialog(context, R.style.CastChooserDialogTheme);
   }
}
