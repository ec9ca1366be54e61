/*
 * Declares the view and data interfaces for the scan-success page, which SuccessResultFragment
 * connects through a presenter. The view side shows signal, security and speed states, runs the
 * animation and launches the speed test. The data side supplies the flags and speeds and reports a
 * speed-up click.
 */
package unnamed;

import android.view.View;

public class SuccessResultContracts {
    interface SuccessResultView {
        void showSignalUnknown(boolean signalKnown);
        void showSecurityUnknown(boolean securityKnown);
        void showSignalConnected(boolean detected);
        void showSecure(boolean secure);
        void showMeasuredSpeed(long speed);
        void showSpeed(long speed);

        void setButtonListener(View.OnClickListener listener);

        /**
         * Unlike the other animation methods, this one returns a boolean.
         */
        boolean createAnimation();
        void endAnimation();
        void startAnimation();
        void openSpeedTest();
        void initViews();
    }

    interface SuccessResultData {
        boolean isDetected();
        boolean isSignalKnown();
        boolean isSecure();
        boolean isSecurityKnown();
        boolean isConnected();

        void prepare();
        void reportSpeedUpClick();

        /**
         * The measured speed, which the view shows as a size per second.
         */
        long getMeasuredSpeed();
        long getSpeed();

    }
}
