/*
 * Downloads an update APK on the IntentService worker thread into the app cache, showing
 * percentage progress in notification 0. It installs the APK only if its signing certificates
 * match the running app's; otherwise the file is deleted. onHandleIntent drives the whole flow and
 * sets notificationManager and notificationBuilder, which showProgress relies on, so showProgress
 * must not run before them. On any exception the notification switches to an error message instead
 * of being cancelled.
 */
package com.dorvozo.util;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

/**
 * Servicio de Actualizacion de Aplicacion App
 */
public class UpdateService extends IntentService {

    public NotificationManager notificationManager;
    public NotificationCompat.Builder notificationBuilder;

    public UpdateService() {
        // The string is the name given to the worker thread.
        super("DownloadService");
    }

    public final void showProgress(final int progreso) {
        // The maximum is fixed at 100, so progreso is a percentage; 50 shows "Progreso: 50%" with
        // a half-filled bar.
        notificationBuilder.setContentText(String.format("Progreso: %1$d%%", progreso)).setProgress(100, progreso, false);

        // An empty Intent with FLAG_CANCEL_CURRENT replaces any earlier pending intent for request
        // code 0 on each update.
        final PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT);
        notificationBuilder.setContentIntent(pendingIntent);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override public void onHandleIntent(final Intent intent) {
        InputStream input = null;
        FileOutputStream output = null;
        long total = 0;

        // Permite abrir el APK descargado mediante una URI file://
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // Called by reflection; if the lookup or the call fails, the stack trace is
                // printed and the download still proceeds.
                Method method = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                method.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(this);

        // This runs outside the try, so a labelRes of 0 would make getString throw and end the
        // handler without the error notification.
        String aplicationName = getString(getApplicationInfo().labelRes);
        int aplicationIcon = getApplicationInfo().icon;

        notificationBuilder.setContentTitle(aplicationName).setSmallIcon(aplicationIcon);

        try {
            URL url = new URL("https://files.player.example/update.apk");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoOutput(false);

            urlConnection.setConnectTimeout(10 * 1000);
            urlConnection.setReadTimeout(10 * 1000);
            urlConnection.setRequestProperty("Connection", "Keep-Alive");
            urlConnection.setRequestProperty("Charset", "UTF-8");
            urlConnection.setRequestProperty("Accept-Encoding", "gzip, deflate");
            urlConnection.connect();

            // getContentLength returns -1 when the server sends no length, which the guard in the
            // loop handles.
            long lenghtOfFile = urlConnection.getContentLength();

            input = urlConnection.getInputStream();
            // El nombre del archivo es la última parte de la URL
            File installFile = new File(getDownloadFolder(this), "https://files.player.example/update.apk".substring(29, 39));
            output = new FileOutputStream(installFile);

            // Each read fills up to 10240 bytes but may return fewer, so only count bytes are
            // written.
            byte data[] = new byte[10240];
            int count;
            int porcentajePrevio = 0;
            int porcentajeActual = 0;

            while ((count = input.read(data)) != -1) {
                total += count;
                output.write(data, 0, count);
                // total is a long, so total * 100 cannot overflow. For example, 5120000 of
                // 10240000 bytes gives 50. Without a known length the percentage stays 0.
                if (lenghtOfFile > 0) {
                    porcentajeActual = (int) (total * 100 / lenghtOfFile);
                }
                // A notification goes out only when the integer percentage changes, so at most 100
                // updates, not one per buffer.
                if (porcentajeActual != porcentajePrevio) {
                    showProgress(porcentajeActual);
                }
                porcentajePrevio = porcentajeActual;
            }
            output.flush();
            // Verification happens before installation; a mismatch or an unreadable archive
            // deletes the download.
            if (isSignedLikeThisApp(installFile)) {
                UpdateService.this.installApk(installFile);
            } else {
                installFile.delete();
            }
            // The progress notification is cancelled whether or not the APK passed the check.
            notificationManager.cancel(0);

        } catch (Exception e) {
            e.printStackTrace();
            // setProgress(0, 0, false) removes the bar, leaving only the error text.
            notificationBuilder.setContentText("Error al descargar la actualización").setProgress(0, 0, false);
            notificationManager.notify(0, notificationBuilder.build());
        } finally {
            // Each stream is closed in its own try, so a failure closing output does not skip
            // closing input.
            try {
                if (output != null) {
                    output.close();
                }
            } catch (IOException ignored) {
            }
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public final void installApk(File application) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            // Mode 644 lets the package installer, a different process, read the file from the
            // private cache; a failed chmod is only printed and installation is still attempted.
            String[] commands = {"chmod", "644", application.toString()};
            ProcessBuilder proceso = new ProcessBuilder(commands);
            Process chmod = proceso.start();
            chmod.waitFor();
            chmod.destroy();
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
        }
        intent.setDataAndType(Uri.fromFile(application), "application/vnd.android.package-archive");
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Returns true only when both packages have a non-empty signature array and the two sets are
     * equal; comparing HashSets ignores order and duplicates. An archive that cannot be parsed
     * gives a null PackageInfo and returns false.
     */
    private boolean isSignedLikeThisApp(File apk) {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || installed.signatures.length == 0) {
                return false;
            }
            return new HashSet<Signature>(Arrays.asList(archive.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The app's private cache directory: shared external storage would let other apps replace the
     * APK between the signature check and the install.
     */
    public static File getDownloadFolder(final Context context) {
        return context.getCacheDir();
    }
}
