/*
 * Each bind call registers a listener on the object under the view, records the pair, and pushes
 * the current value at once, so the view is filled before any change. unbind and clearbinds hand
 * the recorded listener back to removeObserverListener; clearbinds undoes every bind made through
 * this instance.
 */
package cn.quavobex.alib.observer;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Binds views to observed objects: a bound view shows the object's value now and after every
 * change (text views its text, image views a Bitmap, Drawable or drawable resource id).
 */
public class ObsBind {
    /**
     * Entries are {object, view, listener}; the listener is kept because removal needs the same
     * instance.
     */
    private final List<Object[]> binds = new ArrayList<>();

    public void bind(IObsObject obj, final TextView view) {
        add(obj, view, new IObsListener<Object>() {
            @Override
            public void update(Object o) {
                // null shows as empty text; other values go through String.valueOf, e.g. 12
                // becomes "12".
                view.setText(o == null ? "" : String.valueOf(o));
            }
        });
    }

    public void bind(IObsObject obj, final ImageView view) {
        add(obj, view, new IObsListener<Object>() {
            @Override
            public void update(Object o) {
                // Any other value, null included, leaves the image as it was.
                if (o instanceof Bitmap) {
                    view.setImageBitmap((Bitmap) o);
                } else if (o instanceof Drawable) {
                    view.setImageDrawable((Drawable) o);
                } else if (o instanceof Integer) {
                    view.setImageResource((Integer) o);
                }
            }
        });
    }

    private void add(IObsObject obj, View view, IObsListener<Object> listener) {
        obj.addObserverListener(view, listener);
        binds.add(new Object[]{obj, view, listener});
        listener.update(obj.getObject());
    }

    public void unbind(IObsObject obj, View view) {
        for (Iterator<Object[]> it = binds.iterator(); it.hasNext(); ) {
            Object[] b = it.next();
            // Matched by identity; binding the same pair twice leaves two entries, and both are
            // removed.
            if (b[0] == obj && b[1] == view) {
                obj.removeObserverListener(view, (IObsListener) b[2]);
                it.remove();
            }
        }
    }

    public void clearbinds() {
        for (Object[] b : binds) {
            ((IObsObject) b[0]).removeObserverListener(b[1], (IObsListener) b[2]);
        }
        binds.clear();
    }
}
