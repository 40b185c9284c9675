package app.solver;

/**
 * A solver variable of one type; reset clears its computed value.
 */
public final class SolverVariable {

    public final int type;
    public float computedValue = 0f;

    public SolverVariable(int type) {
        this.type = type;
    }

    public final void reset() {
        computedValue = 0f;
    }
}
