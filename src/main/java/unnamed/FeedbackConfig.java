/*
 * Process-wide holder for the feedback form's settings, which callers read and write directly.
 */
package unnamed;

/**
 * Settings of the feedback form (com.sytadex.go.feedback.fdbk). Nothing sets them here, so the
 * form shows the common-problem link, takes its modules from the feedback_module arrays and sends
 * the default product id.
 */
public class FeedbackConfig {

    /**
     * Created lazily and guarded by the synchronized getter, so every caller shares one instance.
     */
    private static FeedbackConfig instance;

    /**
     * The public fields start at their Java defaults, which are false and null, until someone
     * assigns them.
     */
    public boolean hideCommonProblem;
    public String[] moduleNames;
    public String[] moduleValues;
    public String productId;

    public static synchronized FeedbackConfig getInstance() {
        if (instance == null) {
            instance = new FeedbackConfig();
        }
        return instance;
    }
}
