package io.wecloud.message;

/**
 * Stand-in for the push SDK's message bean, which is not available. The app reads none of its
 * members.
 */
public class PushMessage {
}
