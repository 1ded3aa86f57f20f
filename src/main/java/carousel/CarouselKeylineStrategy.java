package carousel;

import com.google.android.material.carousel.CarouselLayoutManager;

public final class CarouselKeylineStrategy {
    public final int kind;
    public int mode;
    public com.google.android.material.carousel.CarouselLayoutManager layoutManager;

    public int getStartOffset() {
        switch (mode) {
            case 0:
                // Mode 0 always starts at offset 0.
                return 0;
            default:
                CarouselLayoutManager carouselLayoutManager = layoutManager;
                return carouselLayoutManager.D0() ? carouselLayoutManager.n : 0;
        }
    }

    public CarouselKeylineStrategy(CarouselLayoutManager carouselLayoutManager, int i) {
        // Argument 1 gives kind 0 and any other value gives kind 1, while mode keeps the argument
        // as is. For example, i = 1 gives kind 0 and mode 1.
        this(i == 1 ? 0 : 1);
        mode = i;
        this.layoutManager = carouselLayoutManager;
    }

    public CarouselKeylineStrategy(int kind) {
        this.kind = kind;
    }
}
