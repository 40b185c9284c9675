/*
 * Holds one side of a layout widget's constraint: the anchor it is connected to, its margins, and
 * a reverse set of anchors that point at it. connect() and reset() keep each target's dependents
 * set in step with the forward link. getMargin() picks the margin that applies from the visibility
 * of both owners. hasVisibleDependent() walks the reverse links to find dependents whose widget
 * has its paired anchor connected.
 */
package app.layout;

import java.util.HashSet;

import app.common.PayoutModes;
import app.solver.AnchorKind;
import app.solver.SolverVariable;

public final class LayoutAnchor {
    /**
     * Forward link; null means unconnected, which is all isConnected() tests.
     */
    public LayoutAnchor target;
    /**
     * Reverse links: anchors whose target is this one, created lazily by connect() and left null
     * until the first connection.
     */
    public HashSet dependents = null;
    /**
     * Never negative, because connect() stores any margin of zero or below as 0.
     */
    public int margin = 0;
    public SolverVariable solverVariable;
    public final LayoutWidget owner;
    public final int type;
    /**
     * The value -1 means unset: getMargin() uses it only when it is above -1.
     */
    public int goneMargin = -1;

    public LayoutAnchor(LayoutWidget widget, int type) {
        owner = widget;
        this.type = type;
    }

    /**
     * A null anchor works as a disconnect via reset(). Because dependents is a HashSet, connecting
     * the same anchor twice adds this anchor only once. For example, margin -5 with goneMargin 3
     * stores margin 0 and goneMargin 3.
     */
    public final void connect(LayoutAnchor anchor, int margin, int goneMargin) {
        if (anchor == null) {
            reset();
            return;
        }
        target = anchor;
        if (target.dependents == null) {
            target.dependents = new HashSet();
        }
        target.dependents.add(this);
        if (margin > 0) {
            this.margin = margin;
        } else {
            this.margin = 0;
        }
        this.goneMargin = goneMargin;
    }

    /**
     * Checks run in order, so an owner whose visibility is 8 yields 0 even when goneMargin is set.
     * With margin 16, goneMargin 4 and a target owner at visibility 8, the result is 4; if the
     * target owner has any other visibility, the result is 16.
     */
    public final int getMargin() {
        if (owner.visibility == 8) {
            return 0;
        }
        if (goneMargin > -1 && target != null && target.owner.visibility == 8) {
            return goneMargin;
        }
        return margin;
    }

    /**
     * Returns true as soon as one dependent's widget has a connected anchor for the side that the
     * switch maps to: kind index 1 maps to right, 2 to bottom, 3 to left and 4 to top. Indices 0
     * and 5 to 8 never count, and any other index throws AssertionError with the kind's name.
     */
    public final boolean hasVisibleDependent() {
        if (dependents != null) {
            for (LayoutAnchor anchor : (HashSet<LayoutAnchor>) dependents) {
                int kind = anchor.type;
                LayoutWidget widget = anchor.owner;
                // Anchor on the dependent's widget paired with the dependent's own kind
                LayoutAnchor paired;
                switch (AnchorKind.indexOf(kind)) {
                    case 0:
                    case 5:
                    case 6:
                    case 7:
                    case 8:
                        paired = null;
                        break;
                    case 1:
                        paired = widget.right;
                        break;
                    case 2:
                        paired = widget.bottom;
                        break;
                    case 3:
                        paired = widget.left;
                        break;
                    case 4:
                        paired = widget.top;
                        break;
                    default:
                        throw new AssertionError(PayoutModes.anchorTypeName(kind));
                }
                if (paired != null && paired.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean isConnected() {
        return target != null;
    }

    /**
     * This anchor is removed from the old target's dependents before target is cleared, because
     * the reference to that set is lost afterwards.
     */
    public final void reset() {
        if (target != null && target.dependents != null) {
            target.dependents.remove(this);
        }
        target = null;
        margin = 0;
        goneMargin = -1;
    }

    /**
     * Reuses and resets an existing variable rather than allocating a new one on every solver
     * pass.
     */
    public final void ensureSolverVariable() {
        if (solverVariable == null) {
            solverVariable = new SolverVariable(1);
        } else {
            solverVariable.reset();
        }
    }

    @Override
    public final String toString() {
        return owner.debugName + ":" + PayoutModes.anchorTypeName(type);
    }
}
