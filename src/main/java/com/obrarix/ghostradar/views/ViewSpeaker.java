/*
 * Flashes a speaker light each time a WORD_SPOKEN broadcast arrives. The receiver listens on the
 * application context once register has run, and posts a message to the handler. The handler shows
 * the light, fades it from full to zero opacity over 10 s, and later hides it; the animation's end
 * callback posts a second hide. The handler is bound to the looper of the thread that builds the
 * view, so all view changes run there. unregister relies on register having set app first.
 */
package com.obrarix.ghostradar.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;

public class ViewSpeaker extends FrameLayout implements
	Animation.AnimationListener
{

	private ImageView speakerLight;
	/**
	 * Set only by register; before that, unregister hits a null reference, which its catch
	 * absorbs.
	 */
	private GhostRadarApp app;
	
	// 0: light the speaker and fade it out, 1: hide the light
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch (msg.what)
			{
			
			case 0x0:
				speakerLight.setVisibility(VISIBLE);

				// AlphaAnimation does not keep its end state by default, so once the fade ends the
				// view would draw fully opaque again; the hide messages are what leave it dark.
				AlphaAnimation alphaAnimation = new AlphaAnimation(
						1, 0);

				alphaAnimation
						.setInterpolator(new AccelerateInterpolator());
				alphaAnimation.setDuration(10000);
				// A repeat count of 0 makes the fade play once.
				alphaAnimation.setRepeatCount(0);
				alphaAnimation.setAnimationListener(ViewSpeaker.this);

				speakerLight.startAnimation(alphaAnimation);

				Message nextMsg = Message.obtain(handler, 0x1);
				// Hides the light 13 s after lighting, 3 s past the 10 s fade. onAnimationEnd also
				// hides it, and whichever arrives second only sets INVISIBLE again. A pending hide
				// from an earlier word is removed first.
				handler.removeMessages(0x1);
				handler.sendMessageDelayed(nextMsg, 13000);
				
				break;
			case 0x1:
				speakerLight.setVisibility(INVISIBLE);
				break;
			}
		}
	};

	/**
	 * Each broadcast relights the light and restarts the fade, whatever part of an earlier fade is
	 * still running.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			Message msg = Message.obtain(handler, 0x0);
			msg.sendToTarget();

		}
	};

	public ViewSpeaker(Context context)
	{
		super(context);

		inflateViews(context);
	}

	public ViewSpeaker(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflateViews(context);
	}

	public ViewSpeaker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		inflateViews(context);
	}

	/**
	 * The layout must contain an ImageView with id SpeakerLit, and it is attached directly to this
	 * frame.
	 */
	private void inflateViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_speaker, this, true);

		speakerLight = (ImageView) findViewById(R.id.SpeakerLit);
		
	}


	public final void register()
	{
		this.app = (GhostRadarApp) getContext().getApplicationContext();

		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.WORD_SPOKEN"));
		
	}

	/**
	 * Any exception here, such as from a second call or a call before register, is swallowed and
	 * has no effect.
	 */
	public final void unregister()
	{
		try
		{
			app.unregisterReceiver(receiver);
		} 
		catch (Exception e)
		{
		}
	}

	/**
	 * Hides the light as soon as the fade finishes, ahead of the 13 s timed hide.
	 */
	public void onAnimationEnd(Animation animation)
	{
		Message msg = Message.obtain(handler, 0x1);
		handler.sendMessage(msg);
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationStart(Animation animation)
	{
	}

	
}
