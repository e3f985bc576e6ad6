/*
 * Builds a dialog whose window title is turned off and replaced by a 24sp TextView in an optional
 * typeface, placed in a vertical LinearLayout above an optional content view. The builder only
 * collects the values; create() puts the view tree together, and a touch outside the dialog
 * cancels it.
 */
package ch.weltarel.swissjass;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A dialog with its own title line, in the game's font, above the content view.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context pContext) {
		super(pContext);
	}

	public static class Builder {
		private final Context mContext;
		private String mTitle;
		private View mContentView;
		private Typeface mFont;

		public Builder(Context pContext) {
			mContext = pContext;
		}

		public Builder setTitle(String pTitle) {
			mTitle = pTitle;
			return this;
		}

		public Builder setContentView(View pContentView) {
			mContentView = pContentView;
			return this;
		}

		public Builder setFont(Typeface pFont) {
			mFont = pFont;
			return this;
		}

		public CustomDialog create() {
			CustomDialog dialog = new CustomDialog(mContext);
			// Android accepts window features only before content is set, so this has to come
			// before setContentView below.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			LinearLayout layout = new LinearLayout(mContext);
			layout.setOrientation(LinearLayout.VERTICAL);
			TextView title = new TextView(mContext);
			title.setText(mTitle);
			title.setTextSize(24);
			if (mFont != null) {
				title.setTypeface(mFont);
			}
			layout.addView(title);
			// With no content view, the dialog shows only its title line.
			if (mContentView != null) {
				layout.addView(mContentView);
			}
			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);
			return dialog;
		}
	}
}
