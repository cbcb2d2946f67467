package com.tencent.cos.model;

/** Stand-in for the Tencent COS SDK's result: the store's message for the request. */
public class COSResult {
    public String msg;

    public COSResult(String msg) {
        this.msg = msg;
    }
}
