/*
 * A callback interface through which a single int value reports image download progress to
 * implementers.
 */
package fresco.ui.widget;

public interface ImageDownloadListener {
    public void onUpdate(int process);
}
