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
     * These setters add one to a counter instead of assigning a value.
     */
    public void setF(){frameCount ++;}

    public void setgS(){gestureSuccess ++;}
    public void setgF(){gestureFail ++;}

    public void setsS(){silentSuccess ++;}
    public void setsF(){silentFail ++;}

    @Override
    public String toString() {
        // imageUrl is left out, e.g. "f=3; g=1,2; s=0,1".
        return String.format("f=%d; g=%d,%d; s=%d,%d",
                frameCount, gestureSuccess, gestureFail,
                silentSuccess, silentFail);
    }

    public void clear(){
        // The URL is reset to an empty string, not null.
        imageUrl = "";
        frameCount = 0;
        gestureSuccess = 0;
        gestureFail = 0;
        silentSuccess = 0;
        silentFail = 0;
    }
}
