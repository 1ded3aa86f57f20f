package carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselKeylineStrategy {
    public final int kind;
    public int mode;
    public CarouselLayoutManager layoutManager;

    public int getStartOffset() {
        switch (mode) {
            case 0:
                // Mode 0 always starts at offset 0.
                return 0;
            default:
                return layoutManager.D0() ? layoutManager.n : 0;
        }
    }

    public CarouselKeylineStrategy(CarouselLayoutManager carouselLayoutManager, int mode) {
        // Argument 1 gives kind 0 and any other value gives kind 1, while mode keeps the argument
        // as is. For example, mode 1 gives kind 0.
        this(mode == 1 ? 0 : 1);
        this.mode = mode;
        this.layoutManager = carouselLayoutManager;
    }

    public CarouselKeylineStrategy(int kind) {
        this.kind = kind;
    }
}
