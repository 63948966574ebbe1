/*
 * Sets the notification style from a numeric id: id 0 puts a plain platform MediaStyle on the
 * wrapped builder, and every other id uses MediaStyleFactory.createStyle(). Separately, id 1
 * reports the decorated-custom-view class name, while other ids defer to the superclass name.
 */
package app.notification;

import compat.NotificationBuilderWrapper;

import android.app.Notification;

import styles.MediaStyleFactory;
import styles.NotificationStyle;

public final class NotificationStyleAdapter extends NotificationStyle {
    public final int styleId;

    public NotificationStyleAdapter(int id) {
        super();
        this.styleId = id;
    }

    @Override
    public final void applyStyle(NotificationBuilderWrapper builder) {
        int i = this.styleId;
        switch (i) {
            case 0:
                ((Notification.Builder) builder.builder).setStyle(new Notification.MediaStyle());
                return;
            // Every id except 0, including 1, takes this branch, so id 1 changes the reported name
            // but not which factory builds the style.
            default:
                ((Notification.Builder) builder.builder).setStyle(MediaStyleFactory.createStyle());
                return;
        }
    }

    @Override
    public String getStyleClassName() {
        int i = this.styleId;
        switch (i) {
            case 1:
                return "androidx.core.app.NotificationCompat$DecoratedCustomViewStyle";
            default:
                return super.getStyleClassName();
        }
    }
}
