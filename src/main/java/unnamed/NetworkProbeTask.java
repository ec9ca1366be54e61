/*
 * Checks on a background thread whether the network gives open internet access, and hands a code
 * to a callback when done: 1 for an empty 200/204 answer, 2 for any other answer, 3 when the
 * request fails. probeAllEndpoints tries a first endpoint and, only on code 3, one fallback
 * endpoint picked by the locale's country. On Lollipop and later each request runs with the
 * process bound to a Wi-Fi network, and the binding is cleared afterwards. The callback fires only
 * from onPostExecute; cancellation goes to the AsyncTask base class alone.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import com.jb.networkmaster.TheApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkProbeTask extends AsyncTask<Integer, Integer, Integer> {

    /**
     * May be null; notifyResult then drops the result.
     */
    Callback listener;

    public interface Callback {
        void onResult(int result);
    }

    public NetworkProbeTask(Callback callback) {
        listener = callback;
    }

    /**
     * The execute arguments are ignored; the returned code reaches onPostExecute.
     */
    protected Integer doInBackground(Integer... args) {
        return probeAllEndpoints();
    }

    @Override
    protected void onCancelled(Integer result) {
        dispatchCancelled(result);
    }

    protected void onProgressUpdate(Integer... progresses) {
        dispatchProgress(progresses);
    }

    protected void onPostExecute(Integer result) {
        notifyResult(result);
    }

    /**
     * Called from onPostExecute, which AsyncTask runs on the main thread.
     */
    protected void notifyResult(Integer result) {
        if (listener != null) {
            listener.onResult(result);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected void dispatchCancelled(Integer result) {
        super.onCancelled(result);
    }

    protected void dispatchProgress(Integer... progresses) {
        super.onProgressUpdate(progresses);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void bindProcessNetwork(boolean setBind) {
        ConnectivityManager connManager = (ConnectivityManager)TheApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (setBind) {
            Network[] networks = connManager.getAllNetworks();
            // Each Wi-Fi network is bound in turn, so the last one in getAllNetworks order stays
            // bound; networks without info and non-Wi-Fi ones are skipped.
            for (Network network : networks) {
                NetworkInfo ni = connManager.getNetworkInfo(network);
                if (ni == null || ni.getType() != ConnectivityManager.TYPE_WIFI) {
                    continue;
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    connManager.bindProcessToNetwork(network);
                } else {
                    ConnectivityManager.setProcessDefaultNetwork(network);
                }
            }
        } else {
            // Passing null removes the binding, so later connections use the default network
            // again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connManager.bindProcessToNetwork(null);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(null);
            }
        }
    }

    private int probeAllEndpoints() {
        int res;

        res = probeUrl("http://probe.example/generate_204.html");
        // Only a failed request (3) triggers the fallback; a 2 from the first endpoint is returned
        // without a second probe.
        if (res == 3) {
            String country = TheApplication.getInstance().getResources().getConfiguration().locale.getCountry();
            if (country.equals("CN")) {
                res = probeUrl("http://connect.rom.miui.com/generate_204");
            } else {
                res = probeUrl("http://clients3.google.com/generate_204");
            }
        }
        return res;
    }

    /**
     * Returns 1 when the endpoint answers with an empty 204/200, 2 for any other
     * response and 3 when the request fails.
     */
    private int probeUrl(String url) {
        int res = 1;
        HttpURLConnection connection = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bindProcessNetwork(true);
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so a 3xx answer counts as 2 instead of being read from
            // its target.
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(6000);
            connection.setReadTimeout(6000);
            connection.setUseCaches(false);
            // Reading the stream before the status makes an HTTP error status of 400 or more
            // throw, so it yields 3, the same as a network failure.
            connection.getInputStream();

            int code = connection.getResponseCode();
            // Example: a 200 with Content-Length 0 is treated as 204 and gives 1; a 200 with a
            // body gives 2, and so does an unknown length (-1).
            if (code == 200 && connection.getContentLength() == 0) {
                code = 204;
            }
            res = code == 204 ? 1 : 2;
        } catch (IOException e) {
            res = 3;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        // Unbinding runs after the finally block, for a success and for an IOException alike.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            bindProcessNetwork(false);

        return res;
    }

    public static NetworkProbeTask create(Callback callback) {
        return new NetworkProbeTask(callback);
    }
}
