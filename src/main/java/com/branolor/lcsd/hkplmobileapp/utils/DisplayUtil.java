package com.branolor.lcsd.hkplmobileapp.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.branolor.lcsd.hkplmobileapp.HkplMobileGlob;

/**
 * Conversions between px, dip and sp, plus the app-wide font size offset stored in HkplMobileGlob.
 */
public class DisplayUtil {
	HkplMobileGlob mGlob;
	Context context;
	Activity activity;
	
	/**
	 * Leaves mGlob and context null, so the instance font methods need the Context constructor.
	 */
	public DisplayUtil(){}
	public DisplayUtil(Context context){
		this.context = context;
		// The application context must be an HkplMobileGlob, or this cast throws.
		this.mGlob = (HkplMobileGlob) context.getApplicationContext();
	}
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest value: 50 px at density 3.0 gives
        // 16.67 + 0.5, so 17 dp.
        return (int) (pxValue / scale + 0.5f);
    }
    
    public static int dip2px(Context context, float dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 10 dp at density 2.75 gives 27.5 + 0.5, so 28 px.
        return (int) (dipValue * scale + 0.5f);
    }
    
	public static int px2sp(Context context, float pxValue) {
		// Falls back to 15 when the context has no resources.
		int return_int = 15;
		if(context.getResources() != null){
			final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
			return_int = (int) (pxValue / fontScale + 0.5f);
		}
		
        return return_int;
    }
	
	public static int px2spActivity(Activity activity, float pxValue) {
        final float fontScale = activity.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }
	
	public static int sp2px(Context context, float spValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }
    
	public static void changeFontSize(Context context, TextView textview, int diff) {
		// getTextSize returns pixels but setTextSize(float) takes sp, so the size is converted
		// before the offset is added. For example, 42 px at scaledDensity 3.0 is 14 sp, and a diff
		// of 2 sets 16 sp.
		float fontSize = textview.getTextSize();	// pixel
		
		fontSize = px2sp(context,fontSize); 		// converting px to sp
		fontSize = fontSize + diff;			// offset the font size
		
		textview.setTextSize(fontSize);				// fontSize is in sp
	}
	
	// Offsets the font size of the view by the global font size difference
	public void changeFontSize(View view) {
		// Each call adds the offset again, so a view should pass through here only once. A zero
		// offset or a zero text size leaves the view unchanged.
		float fontSize = 0;
		
		if(view != null && mGlob.fontSizeDiff != 0){
			// TextView
			if( view instanceof TextView){
				fontSize = ((TextView)view).getTextSize();	// current fontsize in pixel
				if(fontSize != 0){						
					fontSize = px2sp(context,fontSize); 		// converting px to sp
					fontSize = fontSize + mGlob.fontSizeDiff;			// offset the font size
					((TextView)view).setTextSize(fontSize);					// update new font size, it is in sp
				}
				
			// Button
			}else if( view instanceof Button){
				fontSize = ((Button) view).getTextSize();	// current fontsize in pixel	
				if(fontSize != 0){
					fontSize = px2sp(context,fontSize); 		// converting px to sp
					fontSize = fontSize + mGlob.fontSizeDiff;			// offset the font size
					((Button)view).setTextSize(fontSize);					// update new font size, it is in sp
				}
				
			// EditText (include AutoCompleteTextView)
			}else if( view instanceof EditText){
				fontSize = ((EditText) view).getTextSize();	// current fontsize in pixel	
				if(fontSize != 0){
					fontSize = px2sp(context,fontSize); 		// converting px to sp
					fontSize = fontSize + mGlob.fontSizeDiff;			// offset the font size
					((EditText)view).setTextSize(fontSize);					// update new font size, it is in sp
				}
			}
		}
	}
	
	/**
	 * Same as changeFontSize(View), but converts using the given activity's display metrics.
	 */
	public void changeFontSize(View view, Activity act) {
		float fontSize = 0;
		
		if(view != null && mGlob.fontSizeDiff != 0){
			// TextView
			if( view instanceof TextView){
				fontSize = ((TextView)view).getTextSize();	// current fontsize in pixel
				if(fontSize != 0){						
					fontSize = px2sp(act,fontSize); 		// converting px to sp
					fontSize = fontSize + mGlob.fontSizeDiff;			// offset the font size
					((TextView)view).setTextSize(fontSize);					// update new font size, it is in sp
				}
				
			// Button
			}else if( view instanceof Button){
				fontSize = ((Button) view).getTextSize();	// current fontsize in pixel	
				if(fontSize != 0){
					fontSize = px2sp(act,fontSize); 		// converting px to sp
					fontSize = fontSize + mGlob.fontSizeDiff;			// offset the font size
					((Button)view).setTextSize(fontSize);					// update new font size, it is in sp
				}
				
			// EditText (include AutoCompleteTextView)
			}else if( view instanceof EditText){
				fontSize = ((EditText) view).getTextSize();	// current fontsize in pixel	
				if(fontSize != 0){
					fontSize = px2sp(act,fontSize); 		// converting px to sp
					fontSize = fontSize + mGlob.fontSizeDiff;			// offset the font size
					((EditText)view).setTextSize(fontSize);					// update new font size, it is in sp
				}
			}
		}
	}
	
	/**
	 * button2 and button1 are the platform ids of the negative and positive dialog buttons. Views
	 * the dialog lacks are skipped.
	 */
	public void updateDialogFont(Dialog alertDialog){
		TextView TV_Msg = (TextView) alertDialog.findViewById(android.R.id.message);
		Button BT_Negative = (Button) alertDialog.findViewById(android.R.id.button2);
		Button BT_Positive = (Button) alertDialog.findViewById(android.R.id.button1);						
		
		if(TV_Msg != null)						
			changeFontSize(TV_Msg);
		
		if(BT_Negative != null)				
			changeFontSize(BT_Negative);
		
		if(BT_Positive != null)				
			changeFontSize(BT_Positive);
	}
	
	/**
	 * The message is converted with the stored context and the buttons with the given activity.
	 */
	public void updateDialogFont(Dialog alertDialog, Activity act){
		TextView TV_Msg = (TextView) alertDialog.findViewById(android.R.id.message);
		Button BT_Negative = (Button) alertDialog.findViewById(android.R.id.button2);
		Button BT_Positive = (Button) alertDialog.findViewById(android.R.id.button1);						
		
		if(TV_Msg != null)						
			changeFontSize(TV_Msg);
		
		if(BT_Negative != null)				
			changeFontSize(BT_Negative,act);
		
		if(BT_Positive != null)				
			changeFontSize(BT_Positive,act);
	}

	
	
}
