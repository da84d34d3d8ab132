/*
 * Vox panel that shows absolute raw x, y and z readings, a scrolling line of letters chosen by
 * movement strength, a seven-step level image, a history graph, a fading small radar and a
 * SpeakView it adds itself. refreshDisplay computes new strings and lowers the level, and
 * dispatchDraw copies the strings into the text views. quickMovement raises the level. Both share
 * lastRefresh, so the level moves at most one step per interval of about 1618 ms in either
 * direction.
 */
package com.obrarix.ghostradar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrarix.ghostradar.GhostRadar;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.business.Movement;
import com.obrarix.ghostradar.business.QuickMovementListener;

import java.text.NumberFormat;

public class VoxView extends LinearLayout implements QuickMovementListener {
	
	private TextView xRaw;
	private TextView yRaw;
	private TextView zRaw;
	private TextView textualMessage;
	private ImageView levelImageView;
	ImageView smallRadar;
	
	private GhostRadar ghostRadar;
	private NumberFormat nf;
	
	private String textualString;
	
	private String xString;
	private String yString;
	private String zString;
		
	private HistoryGraph historyGraph;
	
	/**
	 * Letters indexed by the strongest movement ratio; low ratios pick from the start of the
	 * string, high ones from the end.
	 */
	private String letterBasket;
	
	private int[] images;
	
	/**
	 * Index into images, kept within 0 to 6.
	 */
	private int currentImageIdx;
	
	/**
	 * Time of the last level change, shared by raising in quickMovement and lowering in
	 * refreshDisplay.
	 */
	private long lastRefresh;

	public VoxView(Context context, AttributeSet attr) {
		super(context, attr);
		ghostRadar = (GhostRadar)context;
		initVox();
	}

	public VoxView(Context context) {
		super(context);
		ghostRadar = (GhostRadar)context;
        initVox();		
	}   	
	
	private void initVox() {
		lastRefresh = System.currentTimeMillis();
		currentImageIdx = 0;
		images = new int[] {R.drawable.decor1bars, 
				R.drawable.decor2bars,
				R.drawable.decor3bars,
				R.drawable.decor4bars,
				R.drawable.decor5bars,
				R.drawable.decor6bars,
				R.drawable.decor7bars
		};
		nf = NumberFormat.getIntegerInstance();
		nf.setGroupingUsed(false);
	
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);  
		li.inflate(R.layout.vox_view, this, true);  
		
		xRaw = (TextView)findViewById(R.id.xRaw);
		yRaw = (TextView)findViewById(R.id.yRaw);
		zRaw = (TextView)findViewById(R.id.zRaw);
		
		textualMessage = (TextView)findViewById(R.id.textualMessage);
		
		levelImageView = (ImageView)findViewById(R.id.levelImageView);
		
		smallRadar = (ImageView)findViewById(R.id.smallRadarImageView);
		
		// The starting texts come from the layout, which must hold plain strings for these casts
		// to succeed.
		xString = (String)xRaw.getText();
		yString = (String)yRaw.getText();
		zString = (String)zRaw.getText();
		
		// Its length stays fixed from here on, since each refresh drops one character and appends
		// one.
		textualString = (String)textualMessage.getText();
		
		letterBasket = getResources().getString(R.string.letterbasket);
		
		historyGraph = (HistoryGraph)findViewById(R.id.historyGraph);
			
			
		
		LinearLayout speakContainer = (LinearLayout)findViewById(R.id.speakContainer);
		// Built with the activity as context, so the new SpeakView registers itself for spoken
		// words.
		SpeakView sv = new SpeakView(ghostRadar);
		sv.setTextColor(0xFF000000);
		sv.setTextSize(40);
		sv.setGravity(Gravity.CENTER_HORIZONTAL);
		speakContainer.addView(sv);
		
		
		
		ghostRadar.movement.addQuickMovementListener(this);
		

	}	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Strings computed in refreshDisplay reach the text views only here, at draw time.
		xRaw.setText(xString);
		yRaw.setText(yString);
		zRaw.setText(zString);
		
		textualMessage.setText(textualString);
		
		super.dispatchDraw(canvas);
	}


	public void refreshDisplay() {
		historyGraph.refreshDisplay();
		
		// The integer format rounds without grouping separators: a reading of -1234.7 shows as
		// 1235.
		xString = nf.format(Math.abs(ghostRadar.movement.x));
		yString = nf.format(Math.abs(ghostRadar.movement.y));
		zString = nf.format(Math.abs(ghostRadar.movement.z));

		float ratio1x = Math.abs(ghostRadar.movement.ax / ghostRadar.movement.maxAX);
		float ratio1y = Math.abs(ghostRadar.movement.ay / ghostRadar.movement.maxAY);
		float ratio1z = Math.abs(ghostRadar.movement.az / ghostRadar.movement.maxAZ);

		// pick a letter from the basket by the strongest movement ratio
		float ratio = Math.max(ratio1x, Math.max(ratio1y, ratio1z));
		// The index scales with the ratio: for a 27-letter basket, ratio 0.5 gives 13 and ratio 1
		// gives 26, the last letter. Ratios must stay at most 1 for loc to stay inside the basket.
		int loc = (int)((letterBasket.length() - 1 ) * ratio);
		String character;
		if( loc >= 0) {
			character = letterBasket.substring(loc, loc+1);
		} else {
			character = "-";
					
		}

		// scroll the text by one character
		textualString = textualString.substring(1) + character;
		
		long now = System.currentTimeMillis();
		// Lowers the level one step once more than about 1618 ms have passed since the last
		// change.
		if ( now - lastRefresh > 1000 * 1.61803399) {
			lastRefresh = now;
			currentImageIdx--;
		}

		// Clamps the level at its lowest image.
		if (currentImageIdx < 0) currentImageIdx = 0;

		
		levelImageView.setImageResource(images[currentImageIdx]);
		postInvalidate();
	}

	public void quickMovement(Movement movement) {
		float ratio1x = movement.ax / movement.maxAX;
		float ratio1y = movement.ay / movement.maxAY;
		float ratio1z = movement.az / movement.maxAZ;
		
		if (!(Math.abs(ratio1x) < .1 && Math.abs(ratio1y) < .1 && Math
				.abs(ratio1z) < .1)) {

			// Raising stops at index 6, the last of the seven images.
			if (currentImageIdx < 6) {
				long now = System.currentTimeMillis();
				if ( now - lastRefresh > 1000 * 1.61803399) {
					lastRefresh = now;
					currentImageIdx++;
				}
			}
		} 		
	}

	public void setThrobDuration(long duration) {
		// Fades the small radar from opaque to transparent, speeding up through each cycle and
		// restarting for ever at the given duration.
		Animation aani = new AlphaAnimation(1, 0);
		aani.setInterpolator(new AccelerateInterpolator());
		aani.setDuration(duration);
		aani.setRepeatCount(Animation.INFINITE);
		smallRadar.startAnimation(aani);
	}


}
