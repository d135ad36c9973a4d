/*
 * Uploads and downloads Alibaba Cloud OSS objects asynchronously and passes the SDK's progress,
 * success and failure callbacks straight on to the caller's UploadCallback or DownloadCallback.
 * Each call builds a new SDK client from the endpoint and the access key pair in the app's string
 * resources. It reads them through the static React context that MyReactModule holds, so that
 * context must be set before either method runs. Neither method waits for the transfer: both
 * return once the request is handed to the SDK.
 */
package com.garteno.utils.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.chentian.saber.garteno.R;
import com.garteno.reactnative.MyReactModule;

public class OSSClient {
    /**
     * The credentials come from resources in plain text, wrapped in the SDK's plain-text provider,
     * and the client is built again on every call, never reused.
     */
    private static OSS client() {
        Context context = MyReactModule.reactContext;
        return new com.alibaba.sdk.android.oss.OSSClient(context, context.getString(R.string.oss_endpoint),
                new OSSPlainTextAKSKCredentialProvider(context.getString(R.string.oss_access_key_id), context.getString(R.string.oss_access_key_secret)));
    }

    public static void uploadFile(String bucketName, String objectKey, String localFilePath, UploadCallback callback) {
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, localFilePath);
        // The SDK's progress callback takes the same request, current and total values, so a
        // method reference can forward it.
        request.setProgressCallback(callback::onProgressListener);
        client().asyncPutObject(request, new OSSCompletedCallback<>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                callback.onSuccessListener(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFailListener(request, clientException, serviceException);
            }
        });
    }

    /**
     * Only starts the request and writes nothing itself; reading the content of the
     * GetObjectResult is left to the callback's onSuccessListener.
     */
    public static void downloadFile(String bucketName, String objectKey, DownloadCallback callback) {
        GetObjectRequest request = new GetObjectRequest(bucketName, objectKey);
        // The get request names its progress hook setProgressListener, unlike the put request's
        // setProgressCallback, but the hook has the same shape.
        request.setProgressListener(callback::onProgressListener);
        client().asyncGetObject(request, new OSSCompletedCallback<>() {
            @Override
            public void onSuccess(GetObjectRequest request, GetObjectResult result) {
                callback.onSuccessListener(request, result);
            }

            @Override
            public void onFailure(GetObjectRequest request, ClientException clientException, ServiceException serviceException) {
                callback.onFailListener(request, clientException, serviceException);
            }
        });
    }
}
