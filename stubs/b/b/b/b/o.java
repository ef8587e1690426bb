// Stands in for ExoPlayer's player core: its listeners, each held in a wrapper.
package b.b.b.b;

import java.util.concurrent.CopyOnWriteArrayList;

public class o {
    public final CopyOnWriteArrayList<a_2> h = new CopyOnWriteArrayList<>();

    public void x() {
        h.clear();
    }

    public static final class a_2 {
        public final m0.b_2 a;

        public a_2(m0.b_2 listener) {
            a = listener;
        }
    }
}
