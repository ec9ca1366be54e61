/*
 * Posts one of two traffic alerts as a notification with a custom layout, which opens
 * FlowIndexActivity when tapped. The constructor builds a single Notification and a single
 * RemoteViews, and both show methods reuse them. Each call overwrites the title and description,
 * reattaches the views and intent, and posts under id 101, so a newer alert replaces the older
 * one.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.Spanned;
import android.widget.RemoteViews;

import com.jb.networkmaster.R;
import com.jb.networkmaster.TheApplication;
import com.jb.networkmaster.function.flowmanagement.activity.FlowIndexActivity;

public class FlowNotifier {
    private final Context context;
    private final Notification notification;
    private final NotificationManager notificationManager;
    private final RemoteViews remoteViews;

    public FlowNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) this.context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_launcher);
        this.notification = DrawableLoader.buildNotification(builder);
        // Set once, so every later post shows the construction time rather than the time of that
        // alert.
        this.notification.when = System.currentTimeMillis();
        this.remoteViews = new RemoteViews(context.getPackageName(), R.layout.flow_notification);
    }

    public void showLowFlowNotification() {
        this.remoteViews.setTextViewText(R.id.flow_noti_tv_title, TheApplication.getAppContext().getString(R.string.flow_noti_ten_title));
        // Html.fromHtml lets markup inside the string resource render as styled text.
        Spanned des = Html.fromHtml(TheApplication.getAppContext().getString(R.string.flow_noti_ten_des));
        this.remoteViews.setTextViewText(R.id.flow_noti_tv_des, des);
        Intent intent = new Intent(this.context, FlowIndexActivity.class);
        // CLEAR_TOP brings an existing FlowIndexActivity forward instead of stacking a new one on
        // top of it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.notification.contentView = remoteViews;
        // Both methods use request code 0 with equal intents, so both alerts resolve to the same
        // PendingIntent.
        this.notification.contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
        // With a null manager nothing is posted and no error is raised.
        if (this.notificationManager != null) {
            this.notificationManager.notify(101, this.notification);
        }

    }

    public void showNoFlowNotification() {
        this.remoteViews.setTextViewText(R.id.flow_noti_tv_title, TheApplication.getAppContext().getString(R.string.flow_noti_zero_title));
        Spanned des = Html.fromHtml(TheApplication.getAppContext().getString(R.string.flow_noti_zero_des));
        this.remoteViews.setTextViewText(R.id.flow_noti_tv_des, des);
        Intent intent = new Intent(this.context, FlowIndexActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.notification.contentView = remoteViews;
        this.notification.contentIntent = PendingIntent.getActivity(this.context, 0, intent, 0);
        if (this.notificationManager != null) {
            this.notificationManager.notify(101, this.notification);
        }
    }
}
