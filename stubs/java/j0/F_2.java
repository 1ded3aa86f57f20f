/* Stand-in for RecyclerView's ItemDecoration: draws over the list's items. */
package j0;

import android.graphics.Canvas;

import androidx.recyclerview.widget.RecyclerView;

public abstract class F_2 {
    /** Draws over the items of the given list. */
    public void b(Canvas canvas, RecyclerView parent) {
    }
}
