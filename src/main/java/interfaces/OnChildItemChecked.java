package interfaces;

/**
 * Menfasilkan interface untuk dipanggil
 * ketika child yang berada dibawah parent diseleksi
 */
public interface OnChildItemChecked {
    /**
     * Positions are boxed Integers; the child's index comes with its parent's index and the app
     * name.
     */
    void onItemChildSelectedAtPosition(boolean isChecked, Integer Childposition, Integer parentPosition, String appName);
}
