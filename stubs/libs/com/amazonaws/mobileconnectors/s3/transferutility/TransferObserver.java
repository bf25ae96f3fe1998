// Stand-in for the S3 transfer observer (the storage service is not rebuilt): reports the finished transfer to the
// listener on the main looper.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.os.Handler;
import android.os.Looper;

public class TransferObserver {
    private final int id;
    private final TransferState state;
    private final long bytes;
    private final Exception error;

    TransferObserver(int id, TransferState state, long bytes, Exception error) {
        this.id = id;
        this.state = state;
        this.bytes = bytes;
        this.error = error;
    }

    public void setTransferListener(TransferListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (error != null) {
                listener.onError(id, error);
            } else {
                listener.onProgressChanged(id, bytes, bytes);
            }
            listener.onStateChanged(id, state);
        });
    }
}
