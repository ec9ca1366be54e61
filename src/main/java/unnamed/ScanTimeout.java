/*
 * Adapts a scan timeout to one host. It pings the host with the current timeout and scales the
 * ping result into a new one, capped at maxTimeout.
 */
package unnamed;

public class ScanTimeout {

    private final int maxTimeout = 5000;

    private String host = null;

    private int timeout = 800;

    public void recalculateTimeout() {
        timeout = clampTimeout(NetUtils.ping(host, timeout, maxTimeout), timeout);
    }

    /**
     * Results of 100 ms or less are multiplied by 10, larger ones by 5. For example, 50 gives 500,
     * 100 gives 1000, 101 gives 505 and 2000 gives a capped 5000. A result of 0 or below keeps
     * curTimeout.
     */
    protected int clampTimeout(int scanTime, int curTimeout) {
        if (scanTime > 0) {
            curTimeout = scanTime > 100 ? scanTime * 5 : scanTime * 10;
            if (curTimeout > maxTimeout) {
                curTimeout = maxTimeout;
            }
        }
        return curTimeout;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getTimeout() {
        return timeout;
    }
}
