/*
 * Gathers log lines from any thread into a blocking queue and writes them, one per line, to a file
 * on its own thread. The constructor opens the file, truncating it, and queues a header with the
 * time, device info and policy numbers. exit() queues a sentinel. When run() takes it, it closes
 * the file, uploads the file if any addLog call was flagged as an exception, and then ends.
 */
package com.evletix.life.tpsl_sdk.record.thread;

import android.annotation.SuppressLint;
import android.util.Log;

import com.evletix.life.tpsl_sdk.service.AIServiceManager;
import com.evletix.life.tpsl_sdk.service.RecordService;
import com.evletix.life.tpsl_sdk.utils.DateUtils;
import com.evletix.life.tpsl_sdk.utils.RequestUtils;
import com.evletix.life.tpsl_sdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.RequestBody;

public class LogThread extends Thread {
    private static final String TAG = "logThread";

    /**
     * Only exit() queues this instance as the stop signal; a real log line "exit" is written.
     */
    private static final String EXIT_FLAG = new String("exit");

    private FileOutputStream os;

    private String filePath;

    private ArrayList<String> policyNums;

    private RecordService service;

    /**
     * Has no capacity bound, so offer does not reject for lack of space.
     */
    private BlockingQueue<String> logMessages = new LinkedBlockingDeque<>();

    /**
     * Sticky: once any exception-flagged line has arrived, the file is uploaded at exit.
     */
    private volatile boolean hasException = false;

    public LogThread(String filePath, ArrayList<String> policyNums) throws IOException {
        this.service = AIServiceManager.Companion.getInstance().createService(RecordService.class);
        this.policyNums = policyNums;
        this.filePath = filePath;
        os = new FileOutputStream(new File(filePath));
        String startText = "录制时间: " + DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "\n"
                + StringUtils.INSTANCE.createDeviceInfo() + "\n"
                + "投保单号: " + policyNums.toString();
        addLog(startText, false);
        Log.d(TAG, "logThread constructor");
    }

    public void addLog(String message, boolean isException) {
        if (isException) {
            this.hasException = true;
        }
        // Null messages are dropped here because the queue does not accept null.
        if (message != null) {
            try {
                logMessages.offer(message);
                Log.d(TAG, "add log_" + message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.d(TAG, "add log exception");
            }
        }
    }

    public void exit() {
        // The sentinel goes to the tail of the queue, so every line queued earlier is written
        // before the file closes.
        addLog(EXIT_FLAG, false);
    }

    @SuppressLint("CheckResult")
    private void uploadLogFile() {
        try {
            if (filePath != null) {
                File logFile = new File(filePath); //大小限制：40M
                // The limit is 41943040 bytes; a larger or missing file is not uploaded.
                if (logFile.exists() && logFile.length() <= 40 * 1024 * 1024) {
                    HashMap<String, String> fields = new HashMap<>();
                    fields.put("appType", "android");
                    if (policyNums != null) {
                        fields.put("applyCodes", StringUtils.INSTANCE.policyNum2Str(policyNums, "|"));
                    }
                    HashMap<String, String> files = new HashMap<>();
                    if (filePath != null) {
                        files.put("logFile", filePath);
                    }
                    RequestBody requestBody = RequestUtils.INSTANCE.createFileMultipartRequest(fields, files);
                    // Blocks this thread until the first response arrives; any failure is caught
                    // below and only printed.
                    service.uploadLogFile(requestBody).blockingFirst();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void closeFileOutputStream() {
        try {
            if (os != null) {
                os.close();
                Log.d(TAG, "fileoutputstream" + " close");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "fileoutputstream" + " close" + " exception");
        }
    }

    @Override
    public void run() {
        while (true) {
            try {
                String message = logMessages.take();
                Log.d(TAG, "poll message: " + message);
                // Messages queued after the sentinel are never taken.
                if (message == EXIT_FLAG) {
                    closeFileOutputStream();
                    if (hasException) {
                        uploadLogFile();
                    }
                    break;
                } else {
                    if (os != null) {
                        // Encoded with the platform default charset.
                        os.write((message + "\n").getBytes());
                    }
                }
            } catch (Exception e) {
                // Write failures and interrupts are only logged, and the loop goes on waiting for
                // the next message.
                e.printStackTrace();
                Log.d(TAG, "logThread write exception");
            }
        }
    }
}
