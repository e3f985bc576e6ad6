/*
 * Shows the full-screen About screen. It reads a stored timestamp through PrefUtil and formats it
 * as a date, then writes the app name, version name and that date into the app_name view. It also
 * applies a font loaded from assets to the text views and makes the image button open a web page
 * in whatever app handles ACTION_VIEW.
 */
package ch.weltarel.swissjass;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Window features must be requested before setContentView below, so these two calls have
	    // to stay ahead of it.
	    requestWindowFeature(Window.FEATURE_NO_TITLE); 
	    getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
	    
	    String ts = PrefUtil.getEntry(this, "com.android.vending.licensing.ServerManagedPolicy", "retryUntil");
	    String formattedDate = "";
	    
	    // Only a non-empty entry is parsed. An empty one leaves formattedDate as "", so the title
	    // ends with ", )".
	    if ( ! ts.equalsIgnoreCase("")) {
		    // The entry is taken as epoch milliseconds through Long.valueOf. A non-numeric value
		    // throws NumberFormatException here. The formatter uses the default time zone.
		    Date date = (new Date(Long.valueOf(ts)));							
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
	    	formattedDate = sdf.format(date);	
	    }

		setContentView(R.layout.about_full);
		
		// Builds the title as name, then "(v" plus version name, a comma and the formatted date.
		String text = getString(R.string.app_name)+" (v"+getVersionName()+", "+formattedDate+")";

	    // Creates one Typeface from the asset and shares it across all five text views.
	    Typeface tf = Typeface.createFromAsset(getAssets(), "coopbl.ttf");
	    TextView tv = (TextView)findViewById(R.id.about_text1);
	    tv.setTypeface(tf);
	    tv = (TextView)findViewById(R.id.about_text2);
	    tv.setTypeface(tf);
	    tv = (TextView)findViewById(R.id.about_text3);
	    tv.setTypeface(tf);
	    tv = (TextView)findViewById(R.id.about_text4);
	    tv.setTypeface(tf);
	    
		ImageButton btn = (ImageButton) findViewById(R.id.facebookButton);
	    btn.setOnClickListener(facebookButtonListener);

		tv = (TextView)findViewById(R.id.app_name);
		tv.setTypeface(tf);
		tv.setText(text);
	}
	
	private View.OnClickListener fullButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("market://details?id=ch.weltarel.swissjass"));    
			startActivity(intent);
		}
	};	
	
	private View.OnClickListener facebookButtonListener = new View.OnClickListener() {
		public void onClick(View v) {
		    Intent intent = new Intent(Intent.ACTION_VIEW);
		    intent.setData(Uri.parse("https://www.facebook.com/ExamplePage"));    
		    startActivity(intent);
		}
	};

    /**
     * Looks up this package's own PackageInfo. If the package manager cannot find it, the
     * exception is swallowed and null is returned.
     */
    public String getVersionName() {
		String s = null;
		try {
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
		    s = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
	    return s;
	}
}
