package app.layout;

/**
 * A laid-out widget: its visibility (8 is GONE), a name for debugging and its four anchors.
 */
public final class LayoutWidget {

    public int visibility = 0;
    public String debugName;
    public final LayoutAnchor left = new LayoutAnchor(this, 2);
    public final LayoutAnchor top = new LayoutAnchor(this, 3);
    public final LayoutAnchor right = new LayoutAnchor(this, 4);
    public final LayoutAnchor bottom = new LayoutAnchor(this, 5);

    public LayoutWidget(String debugName) {
        this.debugName = debugName;
    }
}
