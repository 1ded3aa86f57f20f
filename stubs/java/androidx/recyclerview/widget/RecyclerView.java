/* Stand-in for AndroidX's RecyclerView: a View with its layout manager. */
package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;

public class RecyclerView extends View {
    private LayoutManager layoutManager;

    public RecyclerView(Context context) {
        super(context);
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void setLayoutManager(LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        layoutManager.recyclerView = this;
        layoutManager.requestLayout();
    }

    /** Lays the items of its RecyclerView out: here, takes the view's size and padding. */
    public abstract static class LayoutManager {
        RecyclerView recyclerView;
        /** Width. */
        public int n;
        /** Height. */
        public int o;

        public void requestLayout() {
            n = recyclerView.getWidth();
            o = recyclerView.getHeight();
            recyclerView.requestLayout();
        }

        public final boolean isLayoutRtl() {
            return recyclerView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        }

        /** Padding bottom. */
        public final int D() {
            return recyclerView.getPaddingBottom();
        }

        /** Padding left. */
        public final int E() {
            return recyclerView.getPaddingLeft();
        }

        /** Padding right. */
        public final int F() {
            return recyclerView.getPaddingRight();
        }

        /** Padding top. */
        public final int G() {
            return recyclerView.getPaddingTop();
        }
    }
}
