/* Stand-in for Material's carousel task that runs after a resize: id 6 lays the carousel out again. */
package V;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class a_2 implements Runnable {
    private final int id;
    private final CarouselLayoutManager layoutManager;

    public a_2(int id, CarouselLayoutManager layoutManager) {
        this.id = id;
        this.layoutManager = layoutManager;
    }

    @Override
    public void run() {
        if (id == 6) {
            layoutManager.requestLayout();
        }
    }
}
