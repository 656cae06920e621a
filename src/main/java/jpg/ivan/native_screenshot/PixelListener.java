/*
 * Records whether an Android PixelCopy request succeeded, to be read through hasError after the
 * copy callback has run.
 */
package jpg.ivan.native_screenshot;

import android.annotation.SuppressLint;
import android.view.PixelCopy;

@SuppressLint("NewApi")
public class PixelListener implements PixelCopy.OnPixelCopyFinishedListener {
    private boolean error;

    public PixelListener() {
        this.error = false;
    }

    public boolean hasError() {
        return this.error;
    }

    @Override
    public void onPixelCopyFinished(int copyResult) {
        // Any result other than SUCCESS counts as an error.
        if (copyResult == PixelCopy.SUCCESS)
            this.error = false;
        else
            this.error = true;
    }
}
