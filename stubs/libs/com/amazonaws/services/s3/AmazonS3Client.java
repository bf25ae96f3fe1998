// Stand-in for the S3 client (the storage service is not rebuilt): TransferUtility keeps the objects locally.
package com.amazonaws.services.s3;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;

public class AmazonS3Client {
    public AmazonS3Client(CognitoCachingCredentialsProvider credentialsProvider) {
    }
}
