// Stand-in for Umeng feedback's NotificationType: how a new feedback reply would be announced.
package com.feedback;

public enum NotificationType {
	AlertDialog,
	Notification
}
