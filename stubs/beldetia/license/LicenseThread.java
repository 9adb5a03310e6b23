/*
 * Replacement of the toolkit's licence-aware worker thread (outside code that can't be had): a
 * plain thread running the given task; the checks it runs ask the licence themselves.
 */
package beldetia.license;

public class LicenseThread extends Thread {

    public LicenseThread(Runnable task) {
        super(task);
    }
}
