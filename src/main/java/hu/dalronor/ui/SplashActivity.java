/*
 * Shows a splash layout and, each time the activity becomes visible, a blocking dialog saying this
 * app is no longer supported. The dialog offers two buttons. One opens the store listing of
 * another package and the other does nothing more than close. Both buttons wait one second, finish
 * the activity and end the process, so the app cannot be used past this screen.
 */
package hu.dalronor.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import hu.dalronor.widget.CustomDialog;
import hu.bririlio.profession.activity.R;

public class SplashActivity extends Activity {
	
	private CustomDialog alertDialog;
	
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);        
        setContentView(R.layout.splash_activity);
    }
    
    private void showVersionAlert () 
    {
    	// An alert left open by an earlier start is closed, so copies do not stack up.
    	if (alertDialog != null) alertDialog.dismiss();
    	alertDialog = new CustomDialog (this);
    	alertDialog.addButton("Letöltés", new View.OnClickListener() 
        {
			public void onClick(View v) 
	        {	
				try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
				
				String appPackageName = "hu.dalronor.app";
				
				try {
				    // The market scheme is tried first. If no installed activity handles it, the
				    // ActivityNotFoundException falls through to the same listing as a web URL.
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
				} catch (ActivityNotFoundException anfe) {
				    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
				}
				
                finish();
                // finish alone would only close this activity; System.exit(0) then ends the whole
                // process.
                System.exit(0); 
	        }
        }, 10);
    	
    	alertDialog.addButton("Bezár", new View.OnClickListener() 
        {
			public void onClick(View v) 
	        {	
				try { Thread.sleep(1000); } catch (InterruptedException e) { e.printStackTrace(); }
				finish();
				System.exit(0);
	        }
        }, 10);
    	
    	// With touch-outside and back cancelling both disabled, the two buttons are the only way
    	// out of the dialog.
    	alertDialog.setCanceledOnTouchOutside(false);
    	alertDialog.setCancelable(false);
    	alertDialog.setIcon(R.drawable.ic_dialog_icon_alert);
		alertDialog.setMessage("Ez az alkalmazás már nem támogatott, kérjük, töltse le az új alkalmazásunkat!");
		alertDialog.setTitle("Figyelmeztetés !");
		alertDialog.build();
		alertDialog.show();
    }
    
	/**
	 * onStart runs again each time the activity returns to the foreground, so the alert is rebuilt
	 * every time.
	 */
	public void onStart() {
        super.onStart();
    	showVersionAlert();
    }
}
