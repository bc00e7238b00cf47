/*
 * Shows a start button and three image-and-caption pairs, and acts on taps on any of them. The
 * activity itself is the single click listener for all seven views and dispatches on the view id.
 * The button opens Test1Activity. Each image and its caption open the same market details page for
 * one package.
 */
package fenleto.converse.test;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class FirstPage extends Activity implements OnClickListener{
	Button launch;
	ImageView lms, idiom, gre;
	TextView lmst, gret, idiomt;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.firstscreen);
		// Each cast must match the widget type in the firstscreen layout, and each id must exist
		// there, or the setOnClickListener calls below fail.
		launch = (Button) findViewById(R.id.launch);
	    lms= (ImageView) findViewById(R.id.lms);
		gre= (ImageView) findViewById(R.id.gre);
		idiom= (ImageView) findViewById(R.id.idiom);
		lmst = (TextView) findViewById(R.id.tvlms);
		gret= (TextView) findViewById(R.id.tvgre);
		idiomt= (TextView) findViewById(R.id.tvidiom);
		
		// Each view must be registered here for its case in onClick to ever run.
		launch.setOnClickListener(this);
		lms.setOnClickListener(this);
		gre.setOnClickListener(this);
    	idiom.setOnClickListener(this);
		lmst.setOnClickListener(this);
		gret.setOnClickListener(this);
    	idiomt.setOnClickListener(this);
		
	}
	@Override
		public void onClick(View v) {

		// Any other id matches no case, so the tap does nothing.
		switch (v.getId()) {
		
			case R.id.launch:
					Intent i = new Intent(FirstPage.this, Test1Activity.class);
					startActivity(i);

				break;
				
				// The lms, idiom and gre cases each have a matching caption case that builds an
				// identical intent.
				case R.id.lms:
					// If no installed app handles the market scheme, startActivity throws
					// ActivityNotFoundException, which nothing here catches.
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse("market://details?id=fenleto.learning.lms"));
					startActivity(intent);
				break;
					
				case R.id.tvlms:
					Intent intent1 = new Intent(Intent.ACTION_VIEW);
					intent1.setData(Uri.parse("market://details?id=fenleto.learning.lms"));
					startActivity(intent1);
				break;
				
				case R.id.idiom:
					Intent intent2 = new Intent(Intent.ACTION_VIEW);
					intent2
					.setData(Uri.parse("market://details?id=fenleto.idioms.phrases"));
					startActivity(intent2);
				break;
				
				case R.id.tvidiom:
					Intent intent3 = new Intent(Intent.ACTION_VIEW);
					intent3
					.setData(Uri.parse("market://details?id=fenleto.idioms.phrases"));
					startActivity(intent3);
				break;
				
				case R.id.gre:
					Intent intent4 = new Intent(Intent.ACTION_VIEW);
					intent4
					.setData(Uri.parse("market://details?id=fenleto.learn.flash"));
					startActivity(intent4);
				break;
				
				case R.id.tvgre:
					Intent intent5 = new Intent(Intent.ACTION_VIEW);
					intent5
					.setData(Uri.parse("market://details?id=fenleto.learn.flash"));
					startActivity(intent5);
				break;
							
				
			}
			
		}
}
