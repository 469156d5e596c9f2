package bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;

/**
 * The app's Bluetooth controller: it reports and switches the device's Bluetooth adapter.
 */
public class BluetoothController {
    private boolean enabled;

    public static final class Holder {
        private static final BluetoothController INSTANCE = new BluetoothController();

        public static BluetoothController getInstance() {
            return INSTANCE;
        }
    }

    /** Whether the adapter was on at the last refresh (or enable). */
    public boolean isEnabled() {
        refresh();
        return enabled;
    }

    @SuppressLint("MissingPermission")
    public void enable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        enabled = adapter != null && (adapter.isEnabled() || adapter.enable());
    }

    @SuppressLint("MissingPermission")
    public void refresh() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        enabled = adapter != null && adapter.isEnabled();
    }
}
