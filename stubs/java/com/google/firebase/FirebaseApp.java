// Stand-in for firebase-common (com.google.firebase.FirebaseApp), which no registry here serves:
// start-up of the Firebase app. No Firebase service is reached; one instance per process.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
