package app.solver;

/**
 * Anchor kinds and currency modes are 1-based codes; indexOf gives their 0-based position.
 */
public final class AnchorKind {

    private AnchorKind() {
    }

    public static int indexOf(int value) {
        return value - 1;
    }
}
