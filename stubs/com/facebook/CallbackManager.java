// Stand-in for the Facebook SDK's CallbackManager (a sign-in service, not rebuilt): it handles no
// activity result, so the login activity stays open until its own flow ends.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
