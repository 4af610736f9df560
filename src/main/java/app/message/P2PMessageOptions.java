/*
 * Carries a single offline flag, false by default, with equality based on that flag alone.
 */
package app.message;

public class P2PMessageOptions {
    public boolean offline = false;

    public boolean isOffline() {
        return offline;
    }

    @Override
    public String toString() {
        return "P2PMessageOptions{"
                + "isOffline=" + offline
                + '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        P2PMessageOptions that = (P2PMessageOptions) o;

        return offline == that.offline;
    }

    /**
     * Returns 1 or 0 from the same flag that equals compares, so equal objects always share a hash
     * code.
     */
    @Override
    public int hashCode() {
        return (offline ? 1 : 0);
    }
}
