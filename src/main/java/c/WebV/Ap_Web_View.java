/*
 * Full-screen activity with no title or action bar that shows the web view layout and exposes,
 * through the static med, the URL it was started with. onCreate reads the intent's data string
 * into url and leaves it null when there is none. HomeFragment reads that field and loads a
 * bundled page when it is null.
 */
package c.WebV;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import net.peltanex.usby8.R;

public class Ap_Web_View extends AppCompatActivity
{
    public static Ap_Web_View med;
    String url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Each onCreate overwrites the static med, and onDestroy clears it.
        med=this;

        url=null;
		try{
			// requestWindowFeature has to come before setContentView below; if it fails, the catch
			// keeps the screen going with its title.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Window window = getWindow();
			if(window!=null)
				window.setFlags(
						WindowManager.LayoutParams.FLAG_FULLSCREEN,
						WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} catch(Exception ex){
		}

        Intent it = getIntent();
        if(it!= null) {
			url = it.getDataString();
        }

        // setup the layout to use
        setContentView(R.layout.activity_web_view_fragment);

        // hide the action bar
        ActionBar supportActionBar = getSupportActionBar();
        if(supportActionBar != null) {
            supportActionBar.hide();
        }
    }

    @Override
    protected void onDestroy()
    {
        // Clears med only if it still points here, so a newer instance created before this one is
        // destroyed keeps its reference.
        if(med==this)
            med=null;
        super.onDestroy();
    }

}
