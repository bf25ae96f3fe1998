// Stand-in for the S3 transfer utility (the storage service is not rebuilt): an upload stores the object as the
// file <app files dir>/<bucket>/<key>.
package com.amazonaws.mobileconnectors.s3.transferutility;

import android.content.Context;

import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class TransferUtility {
    private static int nextId = 1;
    private final Context context;

    public TransferUtility(AmazonS3Client s3, Context context) {
        this.context = context;
    }

    public TransferObserver upload(String bucket, String key, File file) {
        int id = nextId++;
        File object = new File(new File(context.getFilesDir(), bucket), key);
        try {
            object.getParentFile().mkdirs();
            Files.copy(file.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new TransferObserver(id, TransferState.COMPLETED, object.length(), null);
        } catch (IOException e) {
            return new TransferObserver(id, TransferState.FAILED, 0, e);
        }
    }
}
