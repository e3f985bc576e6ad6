/* Stand-in for the support library v4 (the served r7 lacks Builder.build() and
 * TaskStackBuilder.create()): hands on to the framework classes of the same name. */
package android.support.v4.app;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class TaskStackBuilder {
	private final android.app.TaskStackBuilder mBuilder;

	private TaskStackBuilder(final Context pContext) {
		mBuilder = android.app.TaskStackBuilder.create(pContext);
	}

	public static TaskStackBuilder create(final Context pContext) {
		return new TaskStackBuilder(pContext);
	}

	public TaskStackBuilder addParentStack(final Class<?> pSourceActivityClass) {
		mBuilder.addParentStack(pSourceActivityClass);
		return this;
	}

	public TaskStackBuilder addNextIntent(final Intent pNextIntent) {
		mBuilder.addNextIntent(pNextIntent);
		return this;
	}

	public PendingIntent getPendingIntent(final int pRequestCode, final int pFlags) {
		return mBuilder.getPendingIntent(pRequestCode, pFlags);
	}
}
