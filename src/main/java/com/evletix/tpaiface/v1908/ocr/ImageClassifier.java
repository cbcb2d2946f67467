package com.evletix.tpaiface.v1908.ocr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

import org.tensorflow.lite.Interpreter;

/** Classifies images with Tensorflow Lite. */
public abstract class ImageClassifier {

  /** Tag for the {@link Log}. */
  private static final String TAG = "TfLiteCameraDemo";

  /** Number of results to show in the UI. */
  private static final int RESULTS_TO_SHOW = 3;

  /** Dimensions of inputs. */
  private static final int DIM_BATCH_SIZE = 1;

  private static final int DIM_PIXEL_SIZE = 3;

  /** Preallocated buffers for storing image data in. */
  private int[] intValues = new int[getImageSizeX() * getImageSizeY()];

  /** Options for configuring the Interpreter. */
  private final Interpreter.Options tfliteOptions = new Interpreter.Options();

  /** The loaded TensorFlow Lite model. */
  private  MappedByteBuffer tfliteModel;

  /** Labels corresponding to the output of the vision model. */
  private List<String> labelList;

  /** An instance of the driver class to run model inference with Tensorflow Lite. */
  protected Interpreter tflite;

  /** A float array to hold image data, to be fed into Tensorflow Lite as inputs. */
  protected float[][][][] imgData = null;

  protected float[][][] y_pred_loc = null;
  protected float[][][] y_pred_conf_s = null;

  /** Initializes an {@code ImageClassifier}. */
  ImageClassifier(String tflite_path) throws IOException {
    tfliteModel = loadModelFile(tflite_path);
    tflite = new Interpreter(tfliteModel, tfliteOptions);
    labelList = loadLabelList();
    imgData =
        new float
            [DIM_BATCH_SIZE]
            [getImageSizeX()]
            [getImageSizeY()]
            [DIM_PIXEL_SIZE];
    y_pred_loc = new float[1][750][8];
    y_pred_conf_s = new float[1][750][2];

    Log.d(TAG, "Created a Tensorflow Lite Image Classifier.");
  }

  void print_output() {
    StringBuilder sb = new StringBuilder();
    for(int xy = 0; xy<750; xy++) {
      sb.append(String.valueOf(xy)).append(":");
      for (int b = 0; b < 8; b++) {
        sb.append(String.valueOf(y_pred_loc[0][xy][b])).append(",");
      }
      for (int b = 0; b < 2; b++) {
        sb.append(String.valueOf(y_pred_conf_s[0][xy][b])).append(",");
      }
      sb.append("\n");
    }
    Log.i(TAG, "print_output: \n" + sb.toString());
  }

  /** Classifies a frame from the preview stream. */
  public void classifyFrame(Bitmap bitmap, SpannableStringBuilder builder) {
    Bitmap bitmapScaled = Bitmap.createScaledBitmap(bitmap, getImageSizeX(), getImageSizeY(), true);
    try {
      printTopKLabels(builder);

      if (tflite == null) {
        Log.e(TAG, "Image classifier has not been initialized; Skipped.");
        builder.append(new SpannableString("Uninitialized Classifier."));
        return;
      }
      convertBitmapToByteBuffer(bitmapScaled);
      long startTime = SystemClock.uptimeMillis();
      runInference();
      long endTime = SystemClock.uptimeMillis();
      Log.d(TAG, "Timecost to run model inference: " + Long.toString(endTime - startTime));
      applyFilter();

      // Print the results.
      SpannableString span = new SpannableString((endTime - startTime) + " ms");
      span.setSpan(new ForegroundColorSpan(Color.LTGRAY), 0, span.length(), 0);
      builder.append(span);
      print_output();
    } finally {
      if (bitmapScaled != bitmap && !bitmapScaled.isRecycled()) {
        bitmapScaled.recycle();
      }
    }
  }

  void applyFilter(){

  }

  private void recreateInterpreter() {
    if (tflite != null) {
      tflite.close();
      tflite = new Interpreter(tfliteModel, tfliteOptions);
    }
  }

  public void setUseNNAPI(Boolean nnapi) {
    tfliteOptions.setUseNNAPI(nnapi);
    recreateInterpreter();
  }

  public void setNumThreads(int numThreads) {
    tfliteOptions.setNumThreads(numThreads);
    recreateInterpreter();
  }

  /** Closes tflite to release resources. */
  public void close() {
    tflite.close();
    tflite = null;
    tfliteModel=null;
  }

  /** Returns an empty label list. */
  private List<String> loadLabelList() throws IOException {
    return new ArrayList<String>();
  }

  /** Memory-map the model file at the given path. */
  private MappedByteBuffer loadModelFile(String tflite_path) throws IOException {
    File file = new File(tflite_path);
    FileInputStream inputStream = new FileInputStream(tflite_path);
    FileChannel fileChannel = inputStream.getChannel();
    long startOffset = 0;
    long declaredLength = file.length();
    return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
  }

  /** Writes Image data into {@link #imgData}. */
  private void convertBitmapToByteBuffer(Bitmap bitmap) {
    if (imgData == null) {
      return;
    }
    bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    // Convert the image to floating point.
    long startTime = SystemClock.uptimeMillis();
    for (int i = 0; i < getImageSizeX(); ++i) {
      for (int j = 0; j < getImageSizeY(); ++j) {
        final int val = intValues[j * getImageSizeX() + i];
        addPixelValue(i, j, val);
      }
    }
    long endTime = SystemClock.uptimeMillis();
    Log.d(TAG, "Timecost to put values into ByteBuffer: " + Long.toString(endTime - startTime));
  }

  /** Placeholder for printing top-K labels; currently does nothing. */
  private void printTopKLabels(SpannableStringBuilder strBuilder) {

  }

  /** Get the image size along the x axis. */
  protected abstract int getImageSizeX();

  /** Get the image size along the y axis. */
  protected abstract int getImageSizeY();

  /** Get the name of the model file stored in Assets. */
  protected abstract String getModelPath();

  /** Get the name of the label file stored in Assets. */
  protected abstract String getLabelPath();

  /** Get the number of bytes that is used to store a pixel value. */
  protected abstract int getNumBytesPerChannel();

  /**
   * Add pixelValue to imgData at position (x, y).
   *
   * @param pixelValue
   */
  protected abstract void addPixelValue(int x, int y, int pixelValue);

  /** Run inference using the prepared input in {@link #imgData}. Afterwards, the result will be
   * available in {@link #y_pred_loc} and {@link #y_pred_conf_s}. */
  protected abstract void runInference();

  /** A list of output keys and probabilities, ordered by probability. */
  private PriorityQueue<Map.Entry<String, Float>> sortedLabels =
      new PriorityQueue<>(
          RESULTS_TO_SHOW,
          new Comparator<Map.Entry<String, Float>>() {
            @Override
            public int compare(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
              return (o1.getValue()).compareTo(o2.getValue());
            }
          });

  private static final float FILTER_FACTOR = 0.4f;

  private static final float GOOD_PROB_THRESHOLD = 0.3f;   //%<-- for display

  private static final int SMALL_COLOR = 0xffDDAA88;   //%<-- for display

}
