/*
 * Plain holder of optional string fields for one statistics event; every factory creates it empty.
 */
package unnamed;

/**
 * One operation-statistics record. The callers fill it under several field spellings; every
 * factory returns a fresh instance so that fields never leak from one event into the next.
 * StatisticsReporter sends each non-null field on.
 */
public class StatEvent {

    // Event name
    public String name;
    /**
     * Every public non-static String field here is sent by StatisticsReporter under its Java field
     * name. Renaming a field therefore changes the key sent, and a new String field is sent with
     * no other change.
     */
    public String action;
    public String actionName;
    public String eventName;
    public String operation;
    public String operationCode;

    // First value (entrance)
    public String value;
    public String extraValue;
    public String entrance;
    public String param;
    public String param1;
    public String data;
    public String type;

    // Second value
    public String extra;
    public String param2;

    public String remark;

    /**
     * create, obtain and getInstance behave the same: each returns a new empty event, never a
     * shared one.
     */
    public static StatEvent create() {
        return new StatEvent();
    }

    public static StatEvent obtain() {
        return new StatEvent();
    }

    public static StatEvent getInstance() {
        return new StatEvent();
    }
}
