package app.common;

/**
 * Names and codes of the payout and currency modes, and small string helpers.
 */
public final class PayoutModes {

    private PayoutModes() {
    }

    /** 2 is "p2p"; every other payout mode is "pay". */
    public static String toName(int mode) {
        return mode == 2 ? "p2p" : "pay";
    }

    /** "p2p" is 2; every other name is 1, "pay". */
    public static int fromName(String name) {
        return "p2p".equalsIgnoreCase(name == null ? "" : name.trim()) ? 2 : 1;
    }

    /** Currency mode 2 is "RUB", 3 "USD", any other "VND". */
    public static String toCode(int mode) {
        return mode == 2 ? "RUB" : mode == 3 ? "USD" : "VND";
    }

    /** Anchor kinds are 1-based: 1 NONE, 2 LEFT, 3 TOP, 4 RIGHT, 5 BOTTOM, ... 9 CENTER_Y. */
    public static String anchorTypeName(int type) {
        String[] names = {"NONE", "LEFT", "TOP", "RIGHT", "BOTTOM", "BASELINE", "CENTER", "CENTER_X", "CENTER_Y"};
        return type >= 1 && type <= names.length ? names[type - 1] : "null";
    }

    public static String appendAndBuild(StringBuilder sb, String first, String second) {
        return sb.append(first).append(second).toString();
    }

    public static String concat(String prefix, int value) {
        return prefix + value;
    }
}
