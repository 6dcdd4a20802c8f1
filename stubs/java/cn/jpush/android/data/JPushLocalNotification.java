// Part of the small working replacement for JPush's Android client (see JPushInterface): a local
// notification to post at its broadcast time.
package cn.jpush.android.data;

/**
 * Only holds values: each setter stores its argument unchecked for the matching getter, and unset
 * fields read as null or zero.
 */
public class JPushLocalNotification {
    private String title;
    private String content;
    private long broadcastTime;
    private long builderId;
    private long notificationId;

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public long getBuilderId() {
        return builderId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getNotificationId() {
        return notificationId;
    }
}
