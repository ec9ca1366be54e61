package unnamed;

/**
 * Posted by PrivacyHelper right after the privacy agreement has been stored.
 */
public class PrivacyAgreedEvent {
}
