/*
 * Fills the base classifier's float input from ARGB pixels and binds its two output arrays for a
 * 360x640 model.
 */
package com.evletix.tpaiface.v1907.ocr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageClassifierQuantizedMobileNet extends ImageClassifier {
    ImageClassifierQuantizedMobileNet(String tflite_path) throws IOException {
        super(tflite_path);
    }

    @Override
    protected String getModelPath() {
        return "mobilenet_quant_v1_224.tflite";
    }

    @Override
    protected String getLabelPath() {
        return "labels_mobilenet_quant_v1_224.txt";
    }

    /**
     * Called from the base class field initializer before this constructor runs, so it must return
     * a constant.
     */
    @Override
    protected int getImageSizeX() {
        return 360;
    }

    @Override
    protected int getImageSizeY() {
        return 640;
    }

    @Override
    protected int getNumBytesPerChannel() {
        return 1; // Quantized
    }

    /**
     * Splits ARGB into 0 to 255 floats and drops alpha: 0xFF102030 becomes 16, 32, 48.
     */
    @Override
    protected void addPixelValue(int x, int y, int pixelValue) {
        imgData[0][x][y][0] = ((pixelValue >> 16) & 0xFF);
        imgData[0][x][y][1] = ((pixelValue >> 8) & 0xFF);
        imgData[0][x][y][2] = (pixelValue & 0xFF);
    }

    @Override
    protected void runInference() {
        Map<Integer, Object> outputMap = new HashMap<>();
        // Output 0 fills y_pred_loc [1][750][8]; output 1 fills y_pred_conf_s [1][750][2].
        outputMap.put(0, this.y_pred_loc);
        outputMap.put(1, this.y_pred_conf_s);
        Object [] inputs = { imgData };
        tflite.runForMultipleInputsOutputs(inputs, outputMap);
    }
}
