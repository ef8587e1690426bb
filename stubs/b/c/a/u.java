// Stand-in for Picasso under an obfuscated name: hands on to the real com.squareup.picasso.Picasso.
package b.c.a;

import android.widget.ImageView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public final class u {
    private final Picasso picasso;

    private u(Picasso picasso) { this.picasso = picasso; }

    public static u a() { return new u(Picasso.get()); }
    public y a(String path) { return new y(picasso.load(path)); }

    public static final class y {
        private final RequestCreator request;

        y(RequestCreator request) { this.request = request; }

        public void a(ImageView target, Callback callback) { request.into(target, callback); }
    }
}
