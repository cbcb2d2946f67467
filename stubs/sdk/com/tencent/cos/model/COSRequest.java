package com.tencent.cos.model;

/** Stand-in for the Tencent COS SDK's request base type (type only, as the app uses it). */
public class COSRequest {
}
