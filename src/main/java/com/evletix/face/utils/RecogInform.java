/*
 * Counts frames and the passes and failures of gesture and silent checks, with an image URL.
 */
package com.evletix.face.utils;

/**笔记记录*/
public class RecogInform {
    int frameCount;
    int gestureSuccess, gestureFail;
    int silentSuccess, silentFail;
    String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Each of these adds one to its counter.
     */
    public void addFrame(){frameCount ++;}

    public void addGestureSuccess(){gestureSuccess ++;}
    public void addGestureFail(){gestureFail ++;}

    public void addSilentSuccess(){silentSuccess ++;}
    public void addSilentFail(){silentFail ++;}

    @Override
    public String toString() {
        // Prints e.g. f=12; g=3,1; s=2,0 for 12 frames, 3 gesture passes, 1 gesture failure, 2
        // silent passes and none failed.
        return String.format("f=%d; g=%d,%d; s=%d,%d",
                frameCount, gestureSuccess, gestureFail,
                silentSuccess, silentFail);
    }

    public void clear(){
        // Resets the URL to an empty string, not null.
        imageUrl = "";
        frameCount = 0;
        gestureSuccess = 0;
        gestureFail = 0;
        silentSuccess = 0;
        silentFail = 0;
    }
}
