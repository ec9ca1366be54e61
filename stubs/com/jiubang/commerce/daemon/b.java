package com.jiubang.commerce.daemon;

/**
 * Stand-in for the keep-alive daemon SDK's configuration (com.jiubang.commerce.daemon.b), which is
 * not available. It keeps the two process pairs and the parameters it is given.
 */
public class b {
    public final a persistent;
    public final a assistant;
    public c params;

    public b(a persistent, a assistant) {
        this.persistent = persistent;
        this.assistant = assistant;
    }

    public void a(c params) {
        this.params = params;
    }

    /** One process of the daemon pair: its name, its service and its receiver class names. */
    public static class a {
        public final String processName;
        public final String serviceClassName;
        public final String receiverClassName;

        public a(String processName, String serviceClassName, String receiverClassName) {
            this.processName = processName;
            this.serviceClassName = serviceClassName;
            this.receiverClassName = receiverClassName;
        }
    }

    /** The daemon's timing parameters. */
    public static class c {
        public final long interval;
        public final int count;

        private c(long interval, int count) {
            this.interval = interval;
            this.count = count;
        }

        public static c a(long interval, int count) {
            return new c(interval, count);
        }
    }
}
