package interfaces;

/**
 * Sebuah interface yang bisa dipanggil ketika item yang berada dalam
 * list diklik
 */
public interface RecyclerClickListener {
    /**
     * position is the clicked item's index in the list.
     */
    void onClickItem(int position);
}
