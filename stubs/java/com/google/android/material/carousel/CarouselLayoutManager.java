/* Stand-in for Material's CarouselLayoutManager: its keyline strategy, orientation and direction. */
package com.google.android.material.carousel;

import androidx.recyclerview.widget.RecyclerView;

import carousel.CarouselKeylineStrategy;

public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public CarouselKeylineStrategy q;

    /** Horizontal. */
    public final boolean C0() {
        return q.kind == 0;
    }

    /** Right to left. */
    public final boolean D0() {
        return isLayoutRtl();
    }
}
