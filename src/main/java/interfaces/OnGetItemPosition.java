package interfaces;

/**
 * Sebuah interface yang bisa dipanggil ketika tombol pada item
 * dalam list diklik
 */
public interface OnGetItemPosition {
    /**
     * action names the tapped control (e.g. "uninstall", "details", "delete"); position is the
     * item's index in the list.
     */
    void getItemPosition(String action, Integer position);
}
