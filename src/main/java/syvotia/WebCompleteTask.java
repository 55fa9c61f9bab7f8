/*
 * Receives a response body as text together with the caller's request code.
 */
package syvotia;

public interface WebCompleteTask {

    void onComplete(String result, int requestCode);

}
