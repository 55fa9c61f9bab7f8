package interfaces;

/**
 * Sebuah interface yang bisa dipanggil ketika checkbox item
 * dalam list diseleksi
 */
public interface OnItemChecked {
    /**
     * isChecked is the new state of the item at position.
     */
    void onItemSelectedAtPosition(boolean isChecked, Integer position);
}
