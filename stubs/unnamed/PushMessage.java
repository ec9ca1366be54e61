package unnamed;

/**
 * Stand-in for the push SDK's message bean (the type of ClientService's message callback), which
 * is not available. The app reads none of its members.
 */
public class PushMessage {
}
