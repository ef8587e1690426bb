// Stand-in for Play services' obfuscated availability checker (a device, not rebuilt).
package b.b.b.c.e;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

public class c_2 {
    public static final c_2 d = new c_2();

    /** 0: the services are there (the stand-in always is). */
    public int c(Context context) { return 0; }

    public Dialog a(Activity activity, int errorCode, int requestCode, DialogInterface.OnCancelListener cancelListener) {
        return new AlertDialog.Builder(activity).setMessage("Google Play services error " + errorCode)
                .setOnCancelListener(cancelListener).create();
    }
}
