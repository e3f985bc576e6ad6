/* Stand-in for the support library v4 (the served r7 lacks Builder.build() and
 * TaskStackBuilder.create()): hands on to the framework classes of the same name. */
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
	public static class Builder {
		/**
		 * Every call hands on to the framework Notification.Builder, so it needs API level 11 and
		 * build() needs 16, unlike the support class.
		 */
		private final Notification.Builder mBuilder;

		public Builder(final Context pContext) {
			mBuilder = new Notification.Builder(pContext);
		}

		public Builder setSmallIcon(final int pIcon) {
			mBuilder.setSmallIcon(pIcon);
			return this;
		}

		public Builder setContentTitle(final CharSequence pTitle) {
			mBuilder.setContentTitle(pTitle);
			return this;
		}

		public Builder setContentText(final CharSequence pText) {
			mBuilder.setContentText(pText);
			return this;
		}

		public Builder setWhen(final long pWhen) {
			mBuilder.setWhen(pWhen);
			return this;
		}

		public Builder setAutoCancel(final boolean pAutoCancel) {
			mBuilder.setAutoCancel(pAutoCancel);
			return this;
		}

		public Builder setDefaults(final int pDefaults) {
			mBuilder.setDefaults(pDefaults);
			return this;
		}

		public Builder setContentIntent(final PendingIntent pIntent) {
			mBuilder.setContentIntent(pIntent);
			return this;
		}

		public Notification build() {
			return mBuilder.build();
		}
	}
}
