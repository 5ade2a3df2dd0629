/* Stand-in for the host platform: receives progress bar ticks. */
package kd.bos.form.control.events;

public interface ProgresssListener {

    void onProgress(ProgressEvent evt);
}
