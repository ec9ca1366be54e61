/*
 * Measures download speed by running sixteen parallel downloads of one file on a thread pool and
 * reporting from the main thread every 500 ms. The download tasks add to shared atomic counters of
 * bytes and failures. The report loop reads them, sends the latest rate to the callback, and then
 * either sends the average rate after 10 seconds or sends a failure once every task has failed,
 * and stops. running and lastBytes are plain fields used by start, stop and the report loop.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 测速器
 */
public class SpeedTester {

    /**
     * 测速回调接口
     */
    public interface SpeedTestCallback {
        /**
         * 当前的测速进度
         *
         * @param curSpeed 当前速度
         */
        void onProgress(long curSpeed);

        /**
         * 测速结果
         *
         * @param avgSpeed 总平均速度
         */
        void onSpeedResult(long avgSpeed);

        /**
         * 测速失败
         */
        void onFailed();
    }

    private static final String URL = "http://files.example/test/tutorial-xml.zip";

    private SpeedTestCallback listener;
    private ExecutorService executor;
    private Handler handler;
    private boolean running;
    /**
     * Byte count at the previous report, read and written only by the report runnable on the main
     * thread.
     */
    private long lastBytes;
    private final AtomicLong bytesRead = new AtomicLong();
    private long startTime;
    /**
     * Each task adds at most one: a task returns after its third failed connect, and otherwise
     * only the catch path counts.
     */
    private final AtomicInteger failCount = new AtomicInteger();

    public static SpeedTester newInstance(SpeedTestCallback callback) {
        return new SpeedTester(callback);
    }

    private SpeedTester(SpeedTestCallback callback) {
        this.listener = callback;
        // A cached pool gives each of the sixteen tasks its own thread.
        executor = Executors.newCachedThreadPool();
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 开始测速
     *
     * @return if starts successfully
     */
    public boolean start() {
        boolean started = true;
        // A second start while running returns false and queues no extra tasks.
        if (!running) {
            running = true;
            startTime = System.currentTimeMillis();
            for (int i = 0; i < 16; i++) {
                executor.execute(new DownloadTask());
            }
            // One report loop per test; a call while running queues none.
            scheduleReport();
        } else {
            started = false;
        }
        return started;
    }

    /**
     * 停止测速
     */
    public void stop() {
        // shutdownNow interrupts the running tasks, which ends their read loops, and the executor
        // accepts no new tasks afterwards.
        executor.shutdownNow();
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        running = false;
    }

    /**
     * Schedule a report to be posted to UI thread in 0.5 seconds later.
     */
    private void scheduleReport() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Bytes since the last report divided by the 0.5 s interval give bytes per
                    // second: 1,000,000 new bytes give 2,000,000.
                    long current = (long) ((bytesRead.get() - lastBytes) / 0.5f);
                    listener.onProgress(current);
                    lastBytes = bytesRead.get();
                    long total = System.currentTimeMillis() - startTime;
                    // After 10 s, the result is total bytes over elapsed seconds: 50,000,000 bytes
                    // in 10,000 ms give 5,000,000 bytes per second.
                    if (total >= 10000) {
                        listener.onSpeedResult((long) (bytesRead.get() / (total / 1000f)));
                        stop();
                    } else if (failCount.get() == 16) {
                        listener.onFailed();
                        stop();
                    }
                }
                // stop clears running, so a report that stopped the test schedules no further
                // report.
                if (running) {
                    scheduleReport();
                }
            }
        }, 500);
    }

    /**
     * 下载任务
     */
    public class DownloadTask implements Runnable {

        public DownloadTask() {

        }

        @Override
        public void run() {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(URL);
                conn = (HttpURLConnection) url.openConnection();
                // Connect and read each wait up to 60 s before failing.
                conn.setConnectTimeout(60000);
                conn.setReadTimeout(60000);

                // 遇到连接失败重试3次
                int times = 0;
                boolean connected = false;
                while (!connected && times < 3) {
                    try {
                        conn.connect();
                        connected = true;
                    } catch (IOException e) {
                        // retry up to 3 times
                        times++;
                        // Only the third failed attempt counts, so a task adds one failure, not
                        // three.
                        if (times == 3) {
                            // failed
                            failCount.incrementAndGet();
                        }
                    }
                }
                if (!connected) {
                    // not connected
                    return;
                }

                InputStream in = conn.getInputStream();
                int len;
                byte[] buffer = new byte[8192];
                // stop() interrupts the task, which then stops reading.
                while (!Thread.currentThread().isInterrupted()) {
                    // read blocks until data arrives or the stream ends; -1 at the end of the file
                    // ends the task without counting a failure.
                    len = in.read(buffer);
                    if (len != -1) {
                        bytesRead.addAndGet(len);
                    } else {
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                failCount.incrementAndGet();
            } finally {
                // Closes the stream and the socket, whether the task ends, fails or is stopped.
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
