/*
 * Builds the Cast framework configuration: four notification transport actions, two of them also
 * shown in compact form, a tap target of ExpandedControlsActivity, and media options wrapped into
 * the returned CastOptions. getCastOptions checks the compact indices against the action list
 * before storing copies of both in the builder, so a bad index throws IllegalArgumentException as
 * soon as the options are built.
 */
package com.dorvozo.cast;

import android.content.Context;

import b.b.b.a.i.b.o;

import com.google.android.gms.cast.LaunchOptions;
import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;
import com.google.android.gms.internal.cast.zzej;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Proveedor de Opciones de Cast
 */
public class CastOptionsProvider implements OptionsProvider {

    @Override public CastOptions getCastOptions(Context context) {
        // The order of this list fixes what the compact indices below point to; inserting or
        // removing an action shifts them.
        List<String> buttonActions = new ArrayList<>();
        buttonActions.add("com.google.android.gms.cast.framework.action.REWIND");
        buttonActions.add("com.google.android.gms.cast.framework.action.TOGGLE_PLAYBACK");
        buttonActions.add("com.google.android.gms.cast.framework.action.FORWARD");
        buttonActions.add("com.google.android.gms.cast.framework.action.STOP_CASTING");
        // Indices into buttonActions: 1 and 3 select TOGGLE_PLAYBACK and STOP_CASTING for the
        // compact notification.
        int[] compatButtonActionsIndices = new int[]{1, 3};
        NotificationOptions.Builder notificationBuilder = new NotificationOptions.Builder();
        notificationBuilder.a = ExpandedControlsActivity.class.getName();
        // Validación de los índices de las acciones compactas
        int size = buttonActions.size();
        // With 4 actions, at most 4 compact indices are accepted; the current 2 pass.
        if (compatButtonActionsIndices.length > size) {
            throw new IllegalArgumentException(String.format(Locale.ROOT, "Invalid number of compat actions: %d > %d.",
                    compatButtonActionsIndices.length, size));
        }
        for (int index : compatButtonActionsIndices) {
            // Each index must lie in [0, size - 1], here [0, 3], which is the closed range the
            // message reports.
            if (index < 0 || index >= size) {
                throw new IllegalArgumentException(String.format(Locale.ROOT,
                        "Index %d in compatActionIndices out of range: [0, %d]", index, size - 1));
            }
        }
        // Copies are stored, so later changes to the local list or array do not reach the builder.
        notificationBuilder.b = new ArrayList<>(buttonActions);
        notificationBuilder.d = Arrays.copyOf(compatButtonActionsIndices, compatButtonActionsIndices.length);
        o.b(true, "skipStepMs must be positive.");
        notificationBuilder.r = 30000L;
        NotificationOptions notificationOptions = notificationBuilder.build();
        new NotificationOptions.Builder().build();
        String expandedControlsActivityClassName = ExpandedControlsActivity.class.getName();
        // The media options name the library's MediaIntentReceiver and this package's
        // expanded-controls activity, and carry the notification options built above.
        CastMediaOptions mediaOptions = new CastMediaOptions("com.google.android.gms.cast.framework.media.MediaIntentReceiver",
                expandedControlsActivityClassName, null, notificationOptions, false, true);
        ArrayList<String> applications = new ArrayList<>();
        LaunchOptions launchOptions = new LaunchOptions();
        CastMediaOptions castMediaOptions;
        // When zzej.zzb returns a holder, its zzft result becomes the media options; otherwise a
        // fallback with default notification options and no expanded-controls activity is used.
        zzej optionsHolder = zzej.zzb(mediaOptions);
        if (optionsHolder != null) {
            castMediaOptions = (CastMediaOptions) optionsHolder.zzft();
        } else {
            NotificationOptions defaultNotificationOptions = new NotificationOptions.Builder().build();
            castMediaOptions = new CastMediaOptions("com.google.android.gms.cast.framework.media.MediaIntentReceiver", null,
                    null, defaultNotificationOptions, false, true);
        }
        // The returned options carry an empty application list and default LaunchOptions along
        // with the media options chosen above.
        return new CastOptions("CC1AD845", applications, false, launchOptions, true, castMediaOptions, true, 0.05000000074505806, false);
    }

    @Override public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
