package unnamed;

/**
 * Posted when the privacy page lets go of its presenter (start pressed, back pressed, or the page
 * destroyed). PrivacyGuardActivity closes itself on it while no agreement is stored.
 */
public class PrivacyChangedEvent {
}
