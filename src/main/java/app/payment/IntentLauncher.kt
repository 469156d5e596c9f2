/*
 * Hides the starting of an Intent behind a single launch method.
 */
package app.payment

import android.content.Intent

public interface IntentLauncher {
    fun launch(intent: Intent);
}
