/*
 * Text view that shows the latest spoken word. Each constructor casts its context to GhostRadar,
 * registers with it as a speech listener and starts with the initial_word string. A word id is
 * turned into the string resource named "w" plus the id, stored, and put on screen at the next
 * draw.
 */
package com.obrarix.ghostradar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.obrarix.ghostradar.GhostRadar;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.business.SpeachListener;

public class SpeakView extends TextView implements SpeachListener {
 
	private String spokenWord;

	private void initView(GhostRadar gr) {
		gr.addSpeachListener(this);
		spokenWord = getResources().getString(R.string.initial_word);
		setText(spokenWord);
	}
	
	public SpeakView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		initView((GhostRadar)context);
	}

	public SpeakView(Context context, AttributeSet attr) {
		super(context, attr);
		initView((GhostRadar)context);	}   
	
	public SpeakView(Context context) {
		super(context);
		initView((GhostRadar)context);		
	}   
	
	@Override
	protected void onDraw(Canvas canvas) {
		// wordSpoken only stores the string, and this line applies it just before each draw.
		setText(spokenWord);			
		super.onDraw(canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	public void wordSpoken(int id) {
		try {
			// word strings are looked up by name: w0, w1, ...
			int fid = R.string.class.getDeclaredField("w" + id).getInt(null);
			// If no resource matches, the previous word stays on screen.
			spokenWord = getResources().getString(fid);
		} catch (Exception e) {
			e.printStackTrace();
		}
		invalidate();		
    	// postInvalidate also schedules a redraw when called from a thread other than the UI
    	// thread.
    	postInvalidate();
	}
}
