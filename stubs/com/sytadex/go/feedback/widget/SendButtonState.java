/*
 * Stand-in for the feedback SDK's send-button state (com.sytadex.go.feedback.widget.SendButtonState).
 */
package com.sytadex.go.feedback.widget;

public enum SendButtonState {
	NORMAL, SENDING
}
