package interfaces;

import android.content.Intent;

/**
 *
 * Sebuah interface yang dibuat untuk menerima informasi pada package yang
 * telah diuninstall dari sistem
 */
public interface PackageRemoveReceiver {
    /**
     * Receives the whole broadcast Intent, so the implementer reads the package details itself.
     */
    void getPackageRemoveDetail(Intent packageDetail);
}
