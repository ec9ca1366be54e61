/*
 * Event object holding the integer network type code that NetworkMonitor posts after checking the
 * connection.
 */
package unnamed;

/**
 * 网络当前状态变化事件
 *
 */
public class NetworkState {

    private int type;

    public NetworkState(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
