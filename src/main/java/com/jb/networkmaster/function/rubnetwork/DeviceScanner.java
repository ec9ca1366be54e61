/*
 * Discovers live hosts on the local Wi-Fi subnet. startScan first reports the local device. It
 * then submits one HostProbeTask for each address between the network and broadcast addresses,
 * skipping itself and the gateway, and blocks until the pool drains. Each task tries a shell ping,
 * then InetAddress.isReachable with a shared adaptive timeout, then TCP connects to a fixed port
 * list. A device goes to the listener only when its MAC lookup is not all zeros. stopScan detaches
 * the listener and cancels outstanding futures, and each scanner runs one scan because its pool is
 * shut down at the end.
 */
package com.jb.networkmaster.function.rubnetwork;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import unnamed.DateFormatter;
import unnamed.IpUtils;
import unnamed.Logger;
import unnamed.MachineBean;
import unnamed.NetBiosInfo;
import unnamed.ScanTimeout;
import unnamed.WifiNetInfo;

/**
 * 扫描局域网内的设备
 */
public class DeviceScanner {

    /**
     * Subnet being scanned; its network, broadcast and gateway addresses bound and filter the loop
     * in startScan.
     */
    private WifiNetInfo scanRange;
    /**
     * Reported before any probe; its IP is skipped in the loop and compared against every probe
     * result to set the own-device flag.
     */
    private MachineBean localDevice;
    /**
     * Shared by all probe tasks and guarded by the lock on tag.
     */
    private ScanTimeout scanTimeout;
    /**
     * Nulled by stopScan so that probes still running stop reporting; callbacks for probed hosts
     * arrive on pool threads.
     */
    private ScanListener listener;
    private ExecutorService executor;

    private String tag = "DeviceScanTask";

    /**
     * Incremented by markIfLocal once per reported device, including the local one, so it counts
     * reports rather than probed addresses; probes use it to pace timeout recalculation.
     */
    private int scannedCount = 0;
    private final int poolSize = 5;
    private boolean running = false;

    // stopScan walks this on the UI thread while startScan may still be adding to it.
    private CopyOnWriteArrayList<Future<Integer>> futures = new CopyOnWriteArrayList<>();

    /**
     * Leaves range, pool and timeout null, and init is private, so only the two-argument
     * constructor yields a scanner that can run.
     */
    public DeviceScanner() {
    }

    public DeviceScanner(WifiNetInfo scanRange, MachineBean localDevice) {
        this.init(scanRange, localDevice);
    }

    private void init(WifiNetInfo scanRange, MachineBean localDevice) {
        this.scanRange = scanRange;
        this.localDevice = localDevice;
        // Up to 40 probes run at once; the rest wait in the queue until a thread frees.
        this.executor = Executors.newFixedThreadPool(40);
        this.scanTimeout = new ScanTimeout();
    }

    public void startScan() {

        try {
            running = true;
            markIfLocal(localDevice);
            notifyDevice(localDevice, scannedCount);

            // 从轮询IP地址开始
            long startIp = IpUtils.ipToLong(scanRange.networkAddress) + 1;
            long endIp = IpUtils.ipToLong(scanRange.broadcastAddress) - 1; // 排除广播IP
            for (long ip = startIp; ip <= endIp; ip++) {
                final String host = IpUtils.longToIp(ip);
                // 跳过网关和自身
                if (host.equals(localDevice.getIp()) || host.equals(scanRange.gatewayIp)) {
                    continue;
                }
                // Once stopScan has shut the pool down mid-loop, the remaining addresses are
                // skipped instead of being submitted to a pool that would reject them.
                if (executor.isShutdown()) {
                    continue;
                }

                HostProbeTask task = new HostProbeTask(host);
                futures.add(executor.submit(task));
            }
            // Accepts no new tasks but lets queued ones run, so isTerminated turns true only after
            // the last probe returns. A second startScan on this instance finds the pool shut
            // down, skips every address and finishes at once.
            executor.shutdown();

            while (!Thread.currentThread().isInterrupted()) {
                if (executor.isTerminated()) {
                    notifyFinished();
                    break;
                } else {
                    Thread.sleep(500);
                }
            }
        } catch (Exception e) {
            // An interrupt during the sleep lands here and cancels all probes. onScanFinish is
            // then not delivered, and the interrupt is restored for the caller.
            stopScan();
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Acts only while running is true, and a normal finish never resets it, so a later call still
     * clears the listener. The listener is cleared first so probes that ignore cancellation cannot
     * report; cancel(true) and shutdownNow interrupt the workers, and probe checks for that
     * between its steps.
     */
    public void stopScan() {
        if (running) {
            running = false;
            listener = null;
            try {
                for (Future<Integer> future : futures) {
                    if (!future.isDone() && !future.isCancelled()) {
                        future.cancel(true);
                        Logger.d(tag, "cancel");
                    }
                }
                futures.clear();
                executor.shutdownNow();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized on the scanner, so concurrent probes increment scannedCount without losing
     * counts. The flag is set in both branches, so a value already on the bean is always
     * overwritten.
     */
    private synchronized void markIfLocal(MachineBean device) {
        scannedCount++;
        if (localDevice.getIp().equals(device.getIp())) {
            device.setOwnDevice(true);
        } else {
            device.setOwnDevice(false);
        }
    }

    public void setListener(ScanListener listener) {
        this.listener = listener;
    }

    int foundCount = 1;
    /**
     * Synchronized, so listener callbacks never overlap. They run on the caller's thread for the
     * local device and on a pool thread for each probed host.
     */
    private synchronized void notifyDevice(MachineBean device, int scannedCount) {
        if (listener != null) {
            listener.onDeviceFound(device, scannedCount);
        }
    }

    private synchronized void notifyFinished() {
        if (listener != null) {
            listener.onScanFinish();
            listener.onScanStart();
        }
    }

    public interface ScanListener {

        void onScanStart();

        void onDeviceFound(MachineBean device, int scannedCount);

        void onScanFinish();
    }

    /**
     * Probes one address. probe returns 1 when the host answered any check, and -1 when none did,
     * the thread was interrupted or a step threw.
     */
    class HostProbeTask implements Callable {

        private String host;

        @Override
        public Object call() throws Exception {
            return probe();
        }

        public HostProbeTask(String host) {
            this.host = host;
        }

        public Integer probe() throws Exception {
            try {
                MachineBean device = new MachineBean();
                device.setIp(host);
                final InetAddress inetAddress = InetAddress.getByName(host);
                // Reverse lookup; when no name resolves, the canonical host name is the IP text
                // itself.
                device.setName(inetAddress.getCanonicalHostName());

                // 首先尝试ping通
                boolean ping = pingHost(host);
                if (Thread.currentThread().isInterrupted()) {
                    return -1;
                }
                if (!ping) {
                    // 尝试InetAddress的IsReachable方法
                    int timeout = -1;
                    // Once a reference host exists, the timeout is recalculated whenever the
                    // report count is a multiple of five. Because scannedCount changes only when a
                    // device is reported, several tasks may recalculate at the same count.
                    synchronized (tag) {
                        if (scanTimeout.getHost() != null && scannedCount % 5 == 0) {
                            scanTimeout.recalculateTimeout();
                        }
                        timeout = scanTimeout.getTimeout();
                    }

                    if (inetAddress.isReachable(timeout)) {
                        if (Thread.currentThread().isInterrupted()) {
                            return -1;
                        }
                        Logger.i(tag, "isReachable ==== " + host);
                        fillHostName(device, host);
                        synchronized (tag) {
                            foundCount++;
                        }
                        device.setMac(IpUtils.getMac(host));
                        // An all-zero MAC means no hardware address was found; the host counts as
                        // live but is not reported.
                        if (!"00:00:00:00:00:00".equals(device.getMac())) {
                            markIfLocal(device);
                            notifyDevice(device, scannedCount);
                            return 1;
                        }
                        // The first responding host that reaches this point becomes scanTimeout's
                        // host, which enables the periodic recalculation above.
                        synchronized (tag) {
                            if (scanTimeout.getHost() == null) {
                                scanTimeout.setHost(host);
                                scanTimeout.recalculateTimeout();
                            }
                        }
                        return 1;
                    }
                    if (Thread.currentThread().isInterrupted()) {
                        return -1;
                    }
                    // 尝试sockets tcp
                    for (int port : ports) {
                        Socket socket = new Socket();
                        try {
                            // Binds to an ephemeral local port before connecting.
                            socket.bind(null);
                            int socketTimeout = 0;
                            synchronized (tag) {
                                socketTimeout = scanTimeout.getTimeout();
                            }
                            // A timeout of zero would make connect wait without limit.
                            socket.connect(new InetSocketAddress(host, port), socketTimeout);
                            device.setMac(IpUtils.getMac(host));
                            if (!"00:00:00:00:00:00".equals(device.getMac())) {
                                markIfLocal(device);
                                notifyDevice(device, scannedCount);
                                return 1;
                            }
                        } catch (Exception e) {
                            continue; // Try next port in loop
                        } finally {
                            try {
                                socket.close();
                            } catch (Exception e) {
                                // 关闭失败时忽略
                            }
                        }
                    }

                    return -1;
                }

                // The ping succeeded, so the host counts as live and returns 1 even if it is not
                // reported below.
                fillHostName(device, host);
                synchronized (tag) {
                    foundCount++;
                }

                device.setMac(IpUtils.getMac(host));
                if (!"00:00:00:00:00:00".equals(device.getMac())) {
                    Logger.i(tag, "pingIpAddress ==== " + host);
                    markIfLocal(device);
                    notifyDevice(device, scannedCount);
                    return 1;
                }
                return 1;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return -1;
        }

        private final int[] ports = new int[]{
                139, 445, 22, 80, 137
        };

    }

    /**
     * 尝试Ping通地址
     */
    private boolean pingHost(String ip) {
        // Runs the system ping binary once and looks for "ttl" in its first output, since that
        // text appears in echo-reply lines. Output availability is polled once a second, with
        // checks near 0, 1 and 2 seconds. The check after the third sleep finds more than 3000 ms
        // gone and gives up, counting the host as unreachable.
        boolean reachable = false;

        if (Thread.currentThread().isInterrupted()) {
            return false;
        }
        long startPingTime = System
                .currentTimeMillis();
        // 只ping一次，最多等待3秒读取输出
        ProcessBuilder builder = new ProcessBuilder();
        builder.command("/system/bin/ping", "-c 1 -w 2", ip)
                .redirectErrorStream(true);
        try {
            Process process = builder.start();
            InputStream in = null;
            OutputStream out = null;
            InputStreamReader ir = null;
            try {
                int readBytes = 0;
                in = process.getInputStream();
                out = process.getOutputStream();
                ir = new InputStreamReader(in, "utf-8");
                long startTryTime = System.currentTimeMillis();
                while (readBytes == 0) {
                    if (System.currentTimeMillis() - startTryTime > 3000) {
                        in.close();
                        out.close();
                        ir.close();
                        process.destroy();
                        return false;
                    }
                    readBytes = in.available();
                    if (readBytes == 0) {
                        // An interrupt during this sleep throws, which clears the thread's
                        // interrupt flag, and the catch then treats the host as unreachable.
                        Thread.currentThread().sleep(1000);
                    }
                }
                // Only the bytes available at this moment are read. If the reply line has not
                // arrived yet, "ttl" is missed and the host counts as unreachable.
                byte[] buffer = new byte[readBytes];
                in.read(buffer);
                String msg = new String(buffer);
                out.close();
                in.close();
                ir.close();
                process.destroy();
                if (msg.indexOf("ttl") >= 0) {
                    reachable = true;
                }
            } catch (Exception ex) {
                reachable = false;
            } finally {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
                if (ir != null) {
                    ir.close();
                }
                process.destroy();
            }

        } catch (Exception ex) {
            reachable = false;
        }

        long pingTime = System.currentTimeMillis() - startPingTime;
        Logger.d(tag, Thread.currentThread().getId() + " : " + DateFormatter.format(pingTime, DateFormatter.DURATION_FORMAT));
        return reachable;
    }

    /**
     * Sets each NetBIOS name, trimmed, only when the query answers and that name is non-null. Any
     * failure is printed and swallowed, so the device is still handled without names.
     */
    private void fillHostName(MachineBean machine, String ip) {
        try {
            NetBiosInfo netBiosInfo = NetBiosInfo.query(ip);
            if (netBiosInfo != null) {
                String first = netBiosInfo.getFirstName();
                String next = netBiosInfo.getNextName();
                if (first != null) {
                    machine.setNetBiosFirstName(first.trim());
                }
                if (next != null) {
                    machine.setNetBiosNextName(next.trim());
                }
            }
        } catch (UnknownHostException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
