// Stand-in for the S3 transfer states (the storage service is not rebuilt).
package com.amazonaws.mobileconnectors.s3.transferutility;

public enum TransferState {
    COMPLETED, FAILED
}
