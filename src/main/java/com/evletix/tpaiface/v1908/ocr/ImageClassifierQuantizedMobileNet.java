/*
 * Concrete classifier that fixes a 360-by-640 input and binds the model's two outputs to the base
 * class's location and confidence arrays.
 */
package com.evletix.tpaiface.v1908.ocr;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageClassifierQuantizedMobileNet extends ImageClassifier {

  /** Initializes an {@code ImageClassifierQuantizedMobileNet}. */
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
    return 1; // Quantized.
  }

  @Override
  protected void addPixelValue(int x, int y, int pixelValue) {
    // Splits a packed ARGB pixel into R, G, B values 0–255 and drops alpha; 0xFF102030 gives 16,
    // 32, 48.
    imgData[0][x][y][0] = ((pixelValue >> 16) & 0xFF);
    imgData[0][x][y][1] = ((pixelValue >> 8) & 0xFF);
    imgData[0][x][y][2] = (pixelValue & 0xFF);
  }

  @Override
  protected void runInference() {
    Map<Integer, Object> outputMap = new HashMap<>();
    // Output index 0 fills y_pred_loc ([1][750][8]) and index 1 fills y_pred_conf_s ([1][750][2]),
    // the shapes the base constructor allocates.
    outputMap.put(0, y_pred_loc);
    outputMap.put(1, y_pred_conf_s);
    Object[] inputArray = {imgData};
    tflite.runForMultipleInputsOutputs(inputArray, outputMap);
  }
}
