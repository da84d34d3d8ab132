/*
 * Radar panel that owns a fixed pool of Ghost objects, feeds each strong movement into the next
 * one in turn, and draws the blips of visible ghosts over a frame with a rotating sweep image. It
 * listens to the activity's Movement for quick movements and to the activity for spoken words,
 * which it shows as a toast on the next draw. refreshDisplay lets each ghost check for activity
 * and then redraws.
 */
package com.obrarix.ghostradar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obrarix.ghostradar.GhostRadar;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.business.Ghost;
import com.obrarix.ghostradar.business.Movement;
import com.obrarix.ghostradar.business.QuickMovementListener;
import com.obrarix.ghostradar.business.SpeachListener;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import java.util.ArrayList;
import java.util.List;

public class RadarView extends LinearLayout implements QuickMovementListener, SpeachListener {
	
	/**
	 * Held as a plain Context but cast to GhostRadar throughout, so it must be that activity.
	 */
	private Context ghostRadar;
	private ImageView sweepImage;
	private FrameLayout radarFrame;
		
	private int maxGhosts;
	/**
	 * Slot for the next ghost to receive a movement, cycling from 0 to maxGhosts minus 1.
	 */
	private int ghostCount;
	
	List<Ghost> ghostList;
	/**
	 * Word id waiting to be shown as a toast; -1 means none is pending.
	 */
	private int spokeId;

	public RadarView(Context context, AttributeSet attr) {
		super(context, attr);
		ghostRadar = context;
		initRadar();
	}

	public RadarView(Context context) {
		super(context);
		ghostRadar = context;
        initRadar();		
	}  
	
	private void initRadar() {
		spokeId = -1;
	
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)getContext().getSystemService(infService);  
		li.inflate(R.layout.radar_view, this, true);  
		
		radarFrame = (FrameLayout)findViewById(R.id.RadarFrame);
		radarFrame.setBackgroundColor(0xFF000000);
		
		sweepImage = (ImageView)findViewById(R.id.sweepImage);
		
		
		
		// The pool size is truncated from scaled value 4 and fixed at construction, so later
		// sensitivity changes do not resize it; it must be at least 1 or quickMovement has no slot
		// to fill.
		maxGhosts = (int)SensitivitySettings.peekInstance().getScaledValue(4);
		ghostCount = 0;
		
		ghostList = new ArrayList<Ghost>();
		for (int i=0;i<maxGhosts;i++) {
			final Ghost ghost = new Ghost((GhostRadar) ghostRadar);
			ghostList.add(ghost);			
		}	
		
		// Keeps the sweep image drawn above the frame's other children.
		radarFrame.bringChildToFront(sweepImage);
		
		((GhostRadar)ghostRadar).movement.addQuickMovementListener(this);
		((GhostRadar)ghostRadar).addSpeachListener(this);
	}	
	
	@Override
	protected void dispatchDraw(Canvas canvas) {
		
		if (spokeId >= 0) {
			int fid;
			try {
				// word strings are looked up by name: w0, w1, ...
				fid = R.string.class.getDeclaredField("w" + spokeId).getInt(null);
				Toast toast = Toast.makeText(ghostRadar, fid,
					Toast.LENGTH_LONG);
				toast.setGravity(Gravity.BOTTOM | Gravity.LEFT, 0, 0);
				toast.show();
				// The id is cleared only after the toast shows, so a failed lookup leaves it
				// pending and it is tried again on every draw.
				spokeId = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Blips are placed inside a square 70% of the width, shifted right by 10%: at width 300 a
		// ghost at x 0.5, y 0.2 lands at 135, 42.
		float x_offset = (float) (canvas.getWidth() * 0.1);
		float w = (float) (canvas.getWidth() * 0.7);

		// Children draw first so the blips paint on top of the frame and the sweep.
		super.dispatchDraw(canvas);		
		
		for (Ghost ghost:ghostList) {
			if (!ghost.isHidden()) {
				canvas.drawBitmap(ghost.getBlip(), x_offset + ghost.getX()*w, ghost.getY()*w, null);
			}
		}
	}
	
	public void refreshDisplay() {
		for (Ghost ghost:ghostList) {
			ghost.checkForActivity();
		}
		radarFrame.postInvalidate();
		postInvalidate();

	}

	public void quickMovement(Movement movement) {
		float ratio1x = movement.ax / movement.maxAX;
		float ratio1y = movement.ay / movement.maxAY;
		float ratio1z = movement.az / movement.maxAZ;

		// Movements whose three ratios all lie below 0.1 in magnitude are ignored; 0.05, -0.08 and
		// 0.12 passes because of the third. Signed ratios reach the ghost, unlike the absolute
		// ones used elsewhere.
		if (!(Math.abs(ratio1x) < .1 && Math.abs(ratio1y) < .1 && Math
				.abs(ratio1z) < .1)) {
			
			ghostList.get(ghostCount++).addRatios(ratio1x, ratio1y, ratio1z);
			// Wraps the slot so ghosts are filled round robin: with three ghosts, slots 0, 1, 2, 0
			// and so on.
			if (ghostCount >= maxGhosts) ghostCount = 0;
		}		
	}
	
	public void setSweepDuration(long duration) {
		// The pivot is given in density-independent units and scaled to pixels: at density 2 it
		// becomes 250, 240. Starting a new animation replaces the running one.
		float center_x = 125, center_y = 120;
		float scale = getContext().getResources().getDisplayMetrics().density;		
		
		RotateAnimation rot = new RotateAnimation(0, 360, center_x * scale, center_y * scale);
        rot.setDuration(duration);
        rot.setRepeatCount(Animation.INFINITE);
        rot.setInterpolator(new LinearInterpolator());
        sweepImage.startAnimation(rot);        
	}

	@Override
	public void wordSpoken(int id) {
			// Only records the id; the toast appears on the next dispatchDraw.
			spokeId = id; 

		
	}
}
