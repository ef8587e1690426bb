// Stands in for ExoPlayer's data source and its factory.
package b.b.b.b.h1;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface f_2 {
    InputStream a(Uri uri) throws IOException;

    interface a_2 {
        f_2 a();
    }
}
