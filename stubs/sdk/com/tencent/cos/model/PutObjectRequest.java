/*
 * Holds upload settings in plain fields; each instance takes its id from a static counter starting
 * at 1, which COSClient uses to track and cancel the upload.
 */
package com.tencent.cos.model;

import com.tencent.cos.task.listener.IUploadTaskListener;

import java.util.concurrent.atomic.AtomicInteger;

/** Stand-in for the Tencent COS SDK's upload request: what to upload where, and who hears of it. */
public class PutObjectRequest extends COSRequest {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final int requestId = NEXT_ID.getAndIncrement();
    private String bucket;
    private String cosPath;
    private String srcPath;
    private String sign;
    private String insertOnly;
    private boolean sliceFlag;
    private int sliceSize;
    private String sha;
    private IUploadTaskListener listener;

    public int getRequestId() {
        return requestId;
    }

    public String getBucket() {
        return bucket;
    }

    public void setBucket(String bucket) {
        this.bucket = bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    public void setCosPath(String cosPath) {
        this.cosPath = cosPath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getInsertOnly() {
        return insertOnly;
    }

    public void setInsertOnly(String insertOnly) {
        this.insertOnly = insertOnly;
    }

    public boolean getSliceFlag() {
        return sliceFlag;
    }

    public void setSliceFlag(boolean sliceFlag) {
        this.sliceFlag = sliceFlag;
    }

    public int getSliceSize() {
        return sliceSize;
    }

    public void setSliceSize(int sliceSize) {
        this.sliceSize = sliceSize;
    }

    public String getSha() {
        return sha;
    }

    public void setSha(String sha) {
        this.sha = sha;
    }

    public IUploadTaskListener getListener() {
        return listener;
    }

    public void setListener(IUploadTaskListener listener) {
        this.listener = listener;
    }
}
