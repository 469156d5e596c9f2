// Stand-in: Firebase Performance Monitoring, which no served package provides. The real one wraps
// the connection to time it for the performance console; this one hands it back as it is.
package com.google.firebase.perf.network;

public final class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static Object instrument(Object connection) {
        return connection;
    }
}
