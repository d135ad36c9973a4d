package com.garteno.utils.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

/**
 * Receives the events of one OSSClient.uploadFile call: progress gives bytes sent against the
 * total, then either success with the SDK's result or failure with a client-side and a
 * service-side exception.
 */
public interface UploadCallback {
    void onProgressListener(PutObjectRequest request, long currentSize, long totalSize);

    void onSuccessListener(PutObjectRequest request, PutObjectResult result);

    void onFailListener(PutObjectRequest request, ClientException clientException, ServiceException serviceException);
}
