package com.evletix.tpaiface.v1907.ocr;

import android.graphics.Bitmap;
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

/**
 * Classifies images with Tensorflow Lite.
 */
public abstract class ImageClassifier {

    /**
     * Tag for the {@link Log}.
     */
    private static final String TAG = "TfLiteCameraDemo";

    /**
     * Dimensions of inputs.
     */
    private static final int DIM_BATCH_SIZE = 1;

    private static final int DIM_PIXEL_SIZE = 3;

    /**
     * Preallocated buffers for storing image data in.
     */
    private int[] intValues = new int[getImageSizeX() * getImageSizeY()];

    /**
     * Options for configuring the Interpreter.
     */
    private final Interpreter.Options tfliteOptions = new Interpreter.Options();

    /**
     * The loaded TensorFlow Lite model.
     */
    private MappedByteBuffer tfliteModel;

    /**
     * An instance of the driver class to run model inference with Tensorflow Lite.
     */
    protected Interpreter tflite;

    /**
     * Labels corresponding to the output of the vision model.
     */
    private List<String> labelList;

    /**
     * Input image data, to be fed into Tensorflow Lite, and the two output arrays.
     */
    protected float[][][][] imgData = null;
    /**
     * Output buffers are 750 rows of 8 location values and 750 rows of 2 confidence values. Their
     * shapes must match the model's outputs 0 and 1.
     */
    protected float[][][] y_pred_loc = null;
    protected float[][][] y_pred_conf_s = null;
    void print_output() {
        StringBuilder sb = new StringBuilder();
        // These bounds (750, 8, 2) must stay in step with the allocations in the constructor.
        for (int i = 0; i < 750; i++) {
            sb.append(String.valueOf(i));
            sb.append(":");
            for (int j = 0; j < 8; j++) {
                sb.append(String.valueOf(y_pred_loc[0][i][j]));
                sb.append(",");
            }
            for (int j = 0; j < 2; j++) {
                sb.append(String.valueOf(y_pred_conf_s[0][i][j]));
                sb.append(",");
            }
            sb.append("\n");
        }
        Log.i(TAG, "print_output: \n" +sb.toString());
    }



    /**
     * Queue of label probabilities, lowest first.
     */
    private PriorityQueue<Map.Entry<String, Float>> sortedLabels =
            new PriorityQueue<>(
                    3,
                    new Comparator<Map.Entry<String, Float>>() {
                        @Override
                        public int compare(Map.Entry<String, Float> o1, Map.Entry<String, Float> o2) {
                            // Ascending comparison, so the head of the queue is the lowest
                            // probability.
                            return (o1.getValue()).compareTo(o2.getValue());
                        }
                    });

    /**
     * Initializes an {@code ImageClassifier}.
     */
    ImageClassifier(String tflite_path) throws IOException {
        tfliteModel = loadModelFile(tflite_path);
        // The interpreter captures tfliteOptions as they are now. Later option changes take effect
        // only through recreateInterpreter().
        tflite = new Interpreter(tfliteModel, tfliteOptions);
        labelList = loadLabelList();

        // getImageSizeX/Y are called during superclass construction, including for intValues,
        // before subclass fields exist. Subclasses must therefore return constants.
        imgData = new float[DIM_BATCH_SIZE][getImageSizeX()][getImageSizeY()][DIM_PIXEL_SIZE];
        y_pred_loc = new float[1][750][8];
        y_pred_conf_s = new float[1][750][2];
        Log.d(TAG, "Created a Tensorflow Lite Image Classifier.");
    }

    /**
     * Classifies a frame from the preview stream.
     */
    public void classifyFrame(Bitmap bitmap_in, SpannableStringBuilder textToShow) {
        // scale bitmap_in to the model input size
        Bitmap bitmap = Bitmap.createScaledBitmap(bitmap_in, getImageSizeX(), getImageSizeY(), true);

        try {
            printTopKLabels(textToShow);
            // tflite is null after close(). The frame is then reported as uninitialized instead of
            // run.
            if (tflite == null) {
                Log.e(TAG, "Image classifier has not been initialized; Skipped.");
                textToShow.append(new SpannableString("Uninitialized Classifier."));
                return;
            }
            // The bitmap is 360 wide and 640 tall, so imgData[x][y] takes the pixel at column x,
            // row y: intValues[y*360 + x].
            convertBitmapToByteBuffer(bitmap);   // 从bitmap中获得[360][640][3]的数组
            long startTime = SystemClock.uptimeMillis();
            runInference();
            long endTime = SystemClock.uptimeMillis();
            Log.d(TAG, "Timecost to run model inference: " + Long.toString(endTime - startTime));

            applyFilter();

            // Show the inference time.
            long duration = endTime - startTime;
            SpannableString span = new SpannableString(Long.toString(duration) + " ms");
            span.setSpan(new ForegroundColorSpan(android.graphics.Color.LTGRAY), 0, span.length(), 0);
            textToShow.append(span);
            // Logs all 750 output rows on every frame.
            print_output();
        } finally {
            // createScaledBitmap can return the input itself when the size already matches. This
            // check keeps the caller's bitmap from being recycled.
            if (bitmap != bitmap_in && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }

    void applyFilter() {
    }

    private void recreateInterpreter() {
        // Rebuilds only a live interpreter. After close() the setters just update options, since
        // tfliteModel is gone.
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

    /**
     * Closes tflite to release resources.
     */
    public void close() {
        // Also drops the model buffer, so the classifier cannot be reopened and must be
        // constructed again.
        tflite.close();
        tflite = null;
        tfliteModel = null;
    }

    /**
     * Returns an empty label list.
     */
    private List<String> loadLabelList() throws IOException {
        // Labels are never read. getLabelPath() is not used, and the list stays empty.
        return new ArrayList<>();
    }

    /**
     * Memory-maps the model file at the given path.
     */
    private MappedByteBuffer loadModelFile(String tflite_path) throws IOException {
        File  file = new File(tflite_path);
        FileInputStream fileInputStream = new FileInputStream(tflite_path);

        FileChannel fileChannel = fileInputStream.getChannel();
        long startOffset = 0;
        // Maps the whole file from offset 0, read-only.
        long declaredLength = file.length();
        return fileChannel.map(FileChannel.MapMode.READ_ONLY, startOffset, declaredLength);
    }

    /**
     * Writes image data into {@code imgData}.
     */
    private void convertBitmapToByteBuffer(Bitmap bitmap) {
        if (imgData == null) {
            return;
        }

        bitmap.getPixels(intValues, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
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

    private void printTopKLabels(SpannableStringBuilder textToShow) {

    }

    protected abstract String getModelPath();

    protected abstract String getLabelPath();

    protected abstract int getImageSizeX();

    protected abstract int getImageSizeY();

    protected abstract void addPixelValue(int x, int y, int pixelValue);

    protected abstract void runInference();

    protected abstract int getNumBytesPerChannel();
}
