/*
 * Builds the quantized classifier from a model path; if loading fails, classifier stays null.
 */
package com.evletix.tpaiface.v1908.ocr;

import java.io.IOException;

public class TPtflite {

    public TPtflite(String path)  {
        try {
            classifier = new ImageClassifierQuantizedMobileNet(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public ImageClassifier classifier;
}
