// Stands in for ExoPlayer's player: opens the source and reports its states on the main thread; nothing is decoded.
package b.b.b.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import b.b.b.b.d1.k;
import b.b.b.b.d1.s;
import b.b.b.b.h1.d_2;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class t0 implements m0 {
    public final o c = new o();
    public final List<b.b.b.b.j1.o> f = new CopyOnWriteArrayList<>();
    public final d_2 l;
    public final b.b.b.b.v0.a_2 m = new b.b.b.b.v0.a_2();
    public final a_2 n = new a_2();
    public Surface q;
    public boolean r, G;
    public s A;
    public b.b.b.b.i1.v F;
    public List<Object> B = new ArrayList<>();
    private final Handler H = new Handler(Looper.getMainLooper());
    private boolean D;
    private int E;

    public t0(Context context, v renderersFactory, DefaultTrackSelector trackSelector, t loadControl, Object drm,
              d_2 bandwidthMeter, b.b.b.b.v0.a_2.a_3 collectorFactory, Looper looper) {
        l = bandwidthMeter;
    }

    public void a(boolean playWhenReady) {
        D = playWhenReady;
    }

    public void a(int repeatMode) {
    }

    public void a(int window, long position) {
    }

    public int p() {
        return 0;
    }

    public void r() {
    }

    public void y() {
    }

    public void b() {
    }

    public void x() {
        E++;
    }

    /**
     * Unlike ExoPlayer, which decodes the media and reports the decoded frame size, this reads the
     * whole source once on a new thread, takes the first RESOLUTION in an HLS playlist as the
     * video size, and goes from buffering (2) to ready (3) when the read ends.
     */
    public void a(s source) {
        A = source;
        int id = ++E;
        k src = (k) source;
        post(id, () -> state(2));
        new Thread(() -> {
            try (InputStream in = src.b.a().a(src.a)) {
                if (src.c) {
                    String body = new String(in.readAllBytes(), "UTF-8");
                    if (!body.startsWith("#EXTM3U")) throw new w(0, "Playlist does not start with the #EXTM3U header.", null);
                    Matcher size = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)").matcher(body);
                    if (size.find()) {
                        int width = Integer.parseInt(size.group(1)), height = Integer.parseInt(size.group(2));
                        post(id, () -> {
                            for (b.b.b.b.j1.o listener : f) listener.a(width, height, 0, 1f);
                        });
                    }
                }
                post(id, () -> state(3));
            } catch (Exception e) {
                w error = e instanceof w ? (w) e : new w(0, "Source error: " + e, e);
                post(id, () -> {
                    for (o.a_2 holder : c.h) holder.a.a(error);
                });
            }
        }).start();
    }

    private void state(int playbackState) {
        for (o.a_2 holder : c.h) holder.a.a(D, playbackState);
    }

    private void post(int id, Runnable task) {
        H.post(() -> {
            if (id == E) task.run();
        });
    }

    public static final class a_2 {
        public void a(boolean release) {
        }
    }
}
