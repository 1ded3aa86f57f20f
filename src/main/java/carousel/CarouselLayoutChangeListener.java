/*
 * Watches a view for layout changes and, only when its width or height changes, posts a task built
 * from the layout manager to run later on the view's thread.
 */
package carousel;

import android.view.View;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselLayoutChangeListener implements View.OnLayoutChangeListener {
    public final CarouselLayoutManager layoutManager;

    public CarouselLayoutChangeListener(CarouselLayoutManager carouselLayoutManager) {
        this.layoutManager = carouselLayoutManager;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(
            View view, int left, int top, int right, int bottom,
            int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only react when the view's size changes.
        if (right - left == oldRight - oldLeft && bottom - top == oldBottom - oldTop) {
            // Example: left going 0→10 with right going 100→110 keeps the width at 100, so a pure
            // move returns here.
            return;
        }
        view.post(new V.a_2(6, this.layoutManager));
    }
}
