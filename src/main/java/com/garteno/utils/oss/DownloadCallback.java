/*
 * Receives the events of one OSSClient.downloadFile call: progress gives bytes so far against the
 * total, then either success with the SDK's result or failure with a client-side and a
 * service-side exception.
 */
package com.garteno.utils.oss;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;

public interface DownloadCallback {
    void onProgressListener(GetObjectRequest request, long currentSize, long totalSize);

    void onSuccessListener(GetObjectRequest request, GetObjectResult result);

    void onFailListener(GetObjectRequest request, ClientException clientException, ServiceException serviceException);
}
