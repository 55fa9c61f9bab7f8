package interfaces;

/**
 * Sebuah interface yang bisa dipanggil ketika item yang berada dalam
 * list diseleksi
 */
public interface QuickAppClickListener {
    /**
     * pos is the item's index in the list; select tells whether it is now selected.
     */
    void onClickItem(int pos, boolean select);
}
