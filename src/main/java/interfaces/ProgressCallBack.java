package interfaces;

/**
 * Sebuah interface yang dipanggil selama aplikasi dimuat
 * untuk melaporkan kemajuan
 */
public interface ProgressCallBack {
    /**
     * Both values are zero-based: progressCount runs from 0 up to totalCount.
     */
    void OnProgress(int progressCount, int totalCount);
}
