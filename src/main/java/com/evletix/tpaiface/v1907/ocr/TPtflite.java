/*
 * Builds the quantized classifier from a model file path; if loading throws IOException,
 * classifier stays null.
 */
package com.evletix.tpaiface.v1907.ocr;

import java.io.IOException;

public class TPtflite {
    public ImageClassifier classifier;

    public TPtflite(String tflite_path) {
        try {
            classifier = new ImageClassifierQuantizedMobileNet(tflite_path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
