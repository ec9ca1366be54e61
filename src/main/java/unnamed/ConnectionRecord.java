/*
 * Holds a name, detail text, timestamp and integer type in public fields.
 */
package unnamed;

public class ConnectionRecord {

    public String name;
    public String detail;
    public long timestamp;
    public int type;
}
