/*
 * Scrolls the fragment's item scroller horizontally to its saved scrollPosition, doing nothing
 * when the scroller is null.
 */
package unnamed;

final class ScrollRunnable implements Runnable {
    private CharItemsFragment fragment;

    ScrollRunnable(CharItemsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (fragment.itemScroller != null)
            fragment.itemScroller.scrollTo(fragment.scrollPosition, 0);
    }
}
