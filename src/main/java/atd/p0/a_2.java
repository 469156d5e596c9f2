/*
 * Shows a progress layout in an AppCompat alert dialog built with the ThreeDS2 progress theme,
 * behind the ProgressDialog interface. The wrapper registers itself as the dialog's dismiss
 * listener. On dismissal it drops its dialog reference and then forwards the event to the listener
 * passed in. Once dismissed, show and hide find a null reference and do nothing, so an instance
 * serves a single dialog.
 */
package atd.p0;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;

import com.adyen.threeds2.ProgressDialog;
import com.adyen.threeds2.R;

public final class a_2 implements ProgressDialog, DialogInterface.OnDismissListener {

    private final DialogInterface.OnDismissListener b;

    private AlertDialog a;

    public a_2(Activity activity, DialogInterface.OnDismissListener onDismissListener) {
        this.b = onDismissListener;
        this.a = new AlertDialog.Builder(activity, R.style.ThreeDS2Theme_ProgressDialog).u(LayoutInflater.from(activity).inflate(R.layout.a3ds2_widget_progress_dialog, null)).d(false).a();
        this.a.setOnDismissListener(this);
    }

    @Override
    public void hide() {
        AppCompatDialog dialog = this.a;
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (IllegalStateException e) {
                // ignored
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        this.a = null;
        this.b.onDismiss(dialogInterface);
    }

    @Override
    public void show() {
        Dialog dialog = this.a;
        if (dialog != null) {
            dialog.show();
        }
    }
}
