/*
 * Draws one line per entry in keylines onto the RecyclerView canvas, and uses the
 * CarouselKeylineStrategy held by the carousel layout manager to choose where each line starts and
 * ends. One paint is shared across draws. Its stroke width is reset from a dimension resource on
 * each draw, and its colour is recomputed for each entry. C0() decides which axis the line lies
 * on, and the strategy's mode decides which ends are moved by G(), D(), E() or F().
 */
package carousel;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import dev.valvovan.vpn.R;

import j0.F_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/** Debug decoration for {@link CarouselLayoutManager}. */
public final class CarouselDebugDecoration extends F_2 {

    public final Paint paint = new Paint();

    /**
     * Unmodifiable, so entries cannot be added through this field; the draw loop only counts
     * entries and never reads them.
     */
    public final List keylines = Collections.unmodifiableList(new ArrayList());

    public CarouselDebugDecoration() {
        // Starting width only; the draw method replaces it before any line is drawn.
        this.paint.setStrokeWidth(5.0f);
        this.paint.setColor(Color.MAGENTA);
    }

    @Override // j0.F_2
    public final void b(Canvas canvas, RecyclerView recyclerView) {
        // The stroke width is read from the resource on every draw, which overrides the 5.0 set in
        // the constructor.
        float dimension = recyclerView.getResources().getDimension(R.dimen.carousel_debug_keyline_width);
        this.paint.setStrokeWidth(dimension);
        Iterator it = this.keylines.iterator();
        while (it.hasNext()) {
            it.next();
            // Blend of magenta and blue at a fixed ratio of 0.
            float inverseRatio = 1.0f - 0.0f;
            // With ratio 0 each channel takes only the magenta value: alpha 255*0 + 255*1 = 255,
            // red 255, green 0, blue 255, so the paint ends up opaque magenta.
            float alpha = Color.alpha(Color.BLUE) * 0.0f + Color.alpha(Color.MAGENTA) * inverseRatio;
            float red = Color.red(Color.BLUE) * 0.0f + Color.red(Color.MAGENTA) * inverseRatio;
            float green = Color.green(Color.BLUE) * 0.0f + Color.green(Color.MAGENTA) * inverseRatio;
            float blue = Color.blue(Color.BLUE) * 0.0f + Color.blue(Color.MAGENTA) * inverseRatio;
            paint.setColor(Color.argb((int) alpha, (int) red, (int) green, (int) blue));
            // When C0() returns true the line is vertical at x = 0; otherwise it is horizontal at
            // y = 0.
            if (((CarouselLayoutManager) recyclerView.getLayoutManager()).C0()) {
                CarouselKeylineStrategy carouselKeylineStrategy = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                // Mode 0 runs from 0 to o; any other mode starts at G() and ends at o - D()
                // instead.
                float top = carouselKeylineStrategy.mode == 0 ? 0 : carouselKeylineStrategy.layoutManager.G();
                CarouselKeylineStrategy carouselKeylineStrategy2 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int bottom = carouselKeylineStrategy2.mode == 0
                        ? carouselKeylineStrategy2.layoutManager.o
                        : carouselKeylineStrategy2.layoutManager.o - carouselKeylineStrategy2.layoutManager.D();
                canvas.drawLine(0.0f, top, 0.0f, bottom, paint);
            } else {
                CarouselKeylineStrategy carouselKeylineStrategy = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                // Mode 0 runs from E() to n - F(); any other mode spans 0 to n.
                float start = carouselKeylineStrategy.mode == 0 ? carouselKeylineStrategy.layoutManager.E() : 0;
                CarouselKeylineStrategy carouselKeylineStrategy2 = ((CarouselLayoutManager) recyclerView.getLayoutManager()).q;
                int end = carouselKeylineStrategy2.mode == 0
                        ? carouselKeylineStrategy2.layoutManager.n - carouselKeylineStrategy2.layoutManager.F()
                        : carouselKeylineStrategy2.layoutManager.n;
                canvas.drawLine(start, 0.0f, end, 0.0f, paint);
            }
        }
    }

}
