/*
 * Checks three carousel helpers under Robolectric against one RecyclerView and one
 * CarouselLayoutManager: the keyline strategy's start offset in each layout direction, the
 * layout-change listener's deferred relayout, and the debug decoration's drawing and stroke width.
 * The steps share the list and manager, so their order matters. The switch to RTL stays in effect
 * for everything after it. The relayout reads the list's size only after the list has been laid
 * out again at 200 by 80.
 */
package carousel;

import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.carousel.CarouselLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
/** The example of the carousel helpers, and their test. */
@RunWith(RobolectricTestRunner.class)
public class CarouselTest {
    final RecyclerView lista = new RecyclerView(RuntimeEnvironment.getApplication());
    final CarouselLayoutManager manager = new CarouselLayoutManager();

    @Test
    public void helpers() {
        // The list gets its 300 by 100 bounds before the manager is attached, so the manager
        // starts from a sized view.
        lista.layout(0, 0, 300, 100);
        lista.setLayoutManager(manager);
        manager.q = new CarouselKeylineStrategy(manager, 0);
        assertEquals(0, manager.q.getStartOffset());
        // This strategy also starts at 0 while the layout is left to right. It stays installed for
        // the RTL check below.
        manager.q = new CarouselKeylineStrategy(manager, 1);
        assertEquals(0, manager.q.getStartOffset());
        // Android honours an RTL layout direction only when the application declares RTL support.
        // So the flag is set first, then the direction, then resolveRtlPropertiesIfNeeded makes
        // the view report it.
        lista.getContext().getApplicationInfo().flags |= ApplicationInfo.FLAG_SUPPORTS_RTL;
        lista.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        lista.resolveRtlPropertiesIfNeeded();
        // In RTL the start offset is expected to be the list's full width, 300, instead of 0.
        assertEquals(300, manager.q.getStartOffset());

        // The view's post stores each runnable instead of running it, so the test decides when the
        // deferred relayout runs.
        List<Runnable> posted = new ArrayList<>();
        View vista = new View(lista.getContext()) {
            @Override
            public boolean post(Runnable azione) {
                return posted.add(azione);
            }
        };
        CarouselLayoutChangeListener listener = new CarouselLayoutChangeListener(manager);
        // New bounds 10..310 by 0..100 against old 0..300 by 0..100: the view moved but is still
        // 300 by 100, so nothing should be posted.
        listener.onLayoutChange(vista, 10, 0, 310, 100, 0, 0, 300, 100);
        assertEquals(0, posted.size());
        // The list shrinks before the listener call, so the posted task sees the new 200 by 80
        // size when it runs.
        lista.layout(0, 0, 200, 80);
        // Here the size changes from 300 by 100 to 200 by 80, so one task is expected; get(0)
        // throws if none was posted.
        listener.onLayoutChange(vista, 0, 0, 200, 80, 0, 0, 300, 100);
        posted.get(0).run();
        assertEquals(200, manager.n);
        assertEquals(80, manager.o);

        // The canvas fails the test on any drawLine call, so the decoration is expected to draw no
        // line here.
        Canvas canvas = new Canvas() {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                throw new AssertionError("una linea senza keyline");
            }
        };
        CarouselDebugDecoration decorazione = new CarouselDebugDecoration();
        decorazione.b(canvas, lista);
        // The paint's stroke width must equal that dimension resource exactly (delta 0).
        assertEquals(lista.getResources().getDimension(0x7f0600f4), decorazione.paint.getStrokeWidth(), 0f);
    }
}
