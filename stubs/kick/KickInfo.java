// Stand-in for the IM cloud SDK: why members were kicked out of a chat room.
package kick;

public class KickInfo {
    public final String reason;

    public KickInfo(String reason) {
        this.reason = reason;
    }

    @Override
    public String toString() {
        return "KickInfo{" + reason + "}";
    }
}
