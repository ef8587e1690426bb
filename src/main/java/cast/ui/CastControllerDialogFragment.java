/*
 * Supplies the media route controller dialog built with the app's controller theme, so the
 * connected-device controls use that styling instead of the library default.
 */
package cast.ui;

import android.content.Context;
import android.os.Bundle;

import androidx.mediarouter.app.MediaRouteControllerDialog;
import androidx.mediarouter.app.MediaRouteControllerDialogFragment;

import com.dorvozo.R;

public class CastControllerDialogFragment extends MediaRouteControllerDialogFragment
{
   @Override
   public MediaRouteControllerDialog onCreateControllerDialog (Context context, Bundle savedInstanceState)
   {
      return new MediaRouteControllerDialog(context, R.style.CastControllerDialogTheme);
   }
}
