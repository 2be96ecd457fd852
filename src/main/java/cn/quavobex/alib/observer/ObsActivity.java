/*
 * Activity base that sends view bindings to one ObsBind instance and clears all of them when the
 * activity finishes.
 */
package cn.quavobex.alib.observer;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ObsActivity extends Activity{

	private ObsBind obsBind = new ObsBind();
	
	/**
	 * Views that match none of the checked widget types are left unbound, without error.
	 */
	public void bind(IObsObject obj,View view){
		if(view instanceof TextView){
			obsBind.bind(obj, (TextView)view);
		}else if(view instanceof EditText){
			obsBind.bind(obj, (EditText)view);
		}else if(view instanceof Button){
			obsBind.bind(obj, (Button)view);
		}else if(view instanceof ImageView){
			obsBind.bind(obj, (ImageView)view);
		}
	}
	
	public void unlink(IObsObject obsObject,View view){
		obsBind.unbind(obsObject, view);
	}
	
	@Override
	public void finish() {
		// Bindings are cleared before the superclass finish runs.
		obsBind.clearbinds();
		super.finish();
	}
}
