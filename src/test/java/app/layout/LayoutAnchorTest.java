/*
 * Exercises LayoutAnchor through the anchors of two LayoutWidget fields, which JUnit recreates for
 * each test: connecting and disconnecting, the margin chosen by visibility, centring checks and
 * solver variable reuse.
 */
package app.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import app.solver.SolverVariable;

public class LayoutAnchorTest {

    private final LayoutWidget button = new LayoutWidget("button");
    private final LayoutWidget parent = new LayoutWidget("parent");

    @Test
    public void connectSetsTargetMarginsAndDependentAndResetUndoesIt() {
        // The negative margin is stored as 0; 7 is the gone margin.
        button.left.connect(parent.left, -4, 7);
        assertSame(parent.left, button.left.target);
        assertEquals(0, button.left.margin);
        assertTrue(parent.left.dependents.contains(button.left));
        button.left.connect(parent.left, 16, 7);
        assertEquals(16, button.left.getMargin());
        // With the target's widget GONE, getMargin gives the gone margin 7 instead of 16.
        parent.visibility = 8;
        assertEquals(7, button.left.getMargin());
        // Once the anchor's own widget is GONE, the margin is 0.
        button.visibility = 8;
        assertEquals(0, button.left.getMargin());
        // Disconnecting clears the target, sets the gone margin to -1 and removes the anchor from
        // the old target's dependents.
        button.left.connect(null, 16, 7);
        assertNull(button.left.target);
        assertEquals(-1, button.left.goneMargin);
        assertFalse(parent.left.dependents.contains(button.left));
        assertEquals("button:LEFT", button.left.toString());
    }

    @Test
    public void aDependentIsCentredWhenItsOppositeAnchorIsConnected() {
        button.top.connect(parent.top, 8, -1);
        assertFalse(parent.top.hasVisibleDependent());
        // parent.top counts a visible dependent only when both top and bottom are tied to the
        // parent.
        button.bottom.connect(parent.bottom, 8, -1);
        assertTrue(parent.top.hasVisibleDependent());
        assertFalse(parent.right.hasVisibleDependent());
        // A centre dependent has no opposite anchor, so it never counts
        new LayoutAnchor(button, 7).connect(parent.left, 0, -1);
        assertFalse(parent.left.hasVisibleDependent());
    }

    @Test
    public void ensureSolverVariableCreatesThenResets() {
        button.right.ensureSolverVariable();
        SolverVariable variable = button.right.solverVariable;
        variable.computedValue = 42f;
        button.right.ensureSolverVariable();
        assertSame(variable, button.right.solverVariable);
        assertEquals(0f, variable.computedValue, 0f);
    }
}
