// Stand-in: Firebase Cloud Messaging's token source (see FirebaseMessagingService here). With no
// push servers behind it, the registration token is a random id made once per run of the app.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final String token = UUID.randomUUID().toString();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /** A task already complete with this run's token. */
    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
