// Stand-in for the app's shrunk copy of the Picasso image loader (com.d.a.r = Picasso): each call is
// handed on to the real Picasso 2.5.2. Short names as the app calls them: r.a(Context) = with,
// a(String) = load; on the request a(int) = placeholder, a(int, int) = resize, a() = fit,
// c() = centerCrop, d() = centerInside, a(ac) = transform, a(ImageView) / a(aa) = into.
package com.d.a;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

import java.util.HashMap;
import java.util.Map;

public class r {
    /** Where a loaded image came from (Picasso's LoadedFrom). */
    public enum d_2 { MEMORY, DISK, NETWORK }

    // Picasso holds targets weakly: keep each adapter until its load ends.
    private static final Map<aa, Target> pending = new HashMap<>();
    private final Picasso picasso;

    private r(Picasso picasso) { this.picasso = picasso; }

    public static r a(Context context) { return new r(Picasso.with(context)); }

    public Request a(String uri) { return new Request(picasso.load(uri)); }

    public static class Request {
        private final RequestCreator rc;

        Request(RequestCreator rc) { this.rc = rc; }

        public Request a(int placeholder) { rc.placeholder(placeholder); return this; }

        public Request a(int width, int height) { rc.resize(width, height); return this; }

        public Request a() { rc.fit(); return this; }

        public Request c() { rc.centerCrop(); return this; }

        public Request d() { rc.centerInside(); return this; }

        public Request a(final ac t) {
            rc.transform(new Transformation() {
                public Bitmap transform(Bitmap source) { return t.a(source); }

                public String key() { return t.a(); }
            });
            return this;
        }

        public void a(ImageView view) { rc.into(view); }

        public void a(final aa t) {
            Target target = new Target() {
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    pending.remove(t);
                    t.a(bitmap, d_2.valueOf(from.name()));
                }

                public void onBitmapFailed(Drawable error) {
                    pending.remove(t);
                    t.a(error);
                }

                public void onPrepareLoad(Drawable placeholder) { t.b(placeholder); }
            };
            pending.put(t, target);
            rc.into(target);
        }
    }
}
