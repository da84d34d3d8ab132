/*
 * Shows live readings from the app's motion sensor: the spoken word, three absolute offsets, a
 * scrolling strip of letters chosen by movement strength, a seven-step level image and a blinking
 * radar icon. One receiver, registered on the application context by register, handles five
 * broadcasts, and the view changes it triggers go through the handler, which is bound to the
 * constructing thread's looper. Each call to updateDisplay advances the strip and readings by one
 * step while the radar runs and can lower the level, while QUICK_MOVEMENT raises it. Both share
 * lastLetterTime, so either moves the level only after more than about 1618 ms since the last move
 * by either.
 */
package com.obrarix.ghostradar.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;
import com.obrarix.ghostradar.sensor.MotionSensor;
import com.obrarix.ghostradar.settings.SensitivitySettings;

import java.lang.reflect.Field;
import java.text.NumberFormat;

public class ViewVox extends LinearLayout
{

	/**
	 * Time of the last level change, up or down; it is set at construction, so the first change
	 * waits a full gate.
	 */
	private long lastLetterTime;
	/**
	 * Index into decorBars, kept within 0 to 6: QUICK_MOVEMENT stops raising it at the last index
	 * and updateDisplay clamps it at 0.
	 */
	private int letterStep;
	private int[] decorBars;
	
	private TextView xRawView;
	private TextView yRawView;
	private TextView zRawView;
	private TextView textualMessageView;
	private ImageView levelImage;
	private ImageView smallRadarImage;
	private GhostRadarApp app;

	private String xText;
	private String yText;
	private String zText;
	/**
	 * Its length is fixed by the layout's initial text, because each update drops the first
	 * character and appends one. It must not be empty, or substring(1) throws into updateDisplay's
	 * catch.
	 */
	private String letters;
	/**
	 * Each update picks one character from this string according to movement strength.
	 */
	private String letterBasket;
	private TextView wordView;
	private NumberFormat numberFormat;
	private HistoryGraph historyGraph;

	// 0: show a word, 1: start blinking with the given period, 2: radar stopped
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0x0:
				wordView.setText(((String) msg.obj).toUpperCase());
				break;
			case 0x1:
				startBlink(((Long) msg.obj).longValue());
				break;
			case 0x2:
				startBlink(-1);
				historyGraph.reset();
				break;
			}
		}
	};

	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();

			if (action.equals("com.obrarix.ghostradar.WORD_SPOKEN"))
			{
				String text = "";
				// A missing wordID gives -1. Any ID without a matching w-prefixed string field
				// throws into the catch, leaving the shown word unchanged.
				int wordID = intent.getIntExtra("wordID", -1);
				try
				{
					// word strings are looked up by their resource name
					Field field = R.string.class.getDeclaredField("w" + wordID);
					int id = field.getInt(null);
					text = getResources().getString(id);
					Message msg = Message.obtain(handler, 0x0, text);
					msg.sendToTarget();
				} catch (Exception e)
				{
				}

			} else if (action.equals("com.obrarix.ghostradar.QUICK_MOVEMENT"))
			{
				try
				{
					if (!app.radarRunning)
						return;
					
					MotionSensor m = app.motionSensor;
					float percentageX = m.velocityX / m.maxVelocityX;
					float percentageY = m.velocityY / m.maxVelocityY;
					float percentageZ = m.velocityZ / m.maxVelocityZ;

					// Movement is ignored only when all three axes are below 10% of their maximum
					// velocity; one axis at or above 10% is enough.
					if ((Math.abs(percentageX) < 0.1)
							&& (Math.abs(percentageY) < 0.1)
							&& (Math.abs(percentageZ) < 0.1))
						return;
				} catch (Exception e)
				{
					return;
				}
				
				// Stops at index 6 of the seven images, so the step never leaves the array.
				if (letterStep >= (decorBars.length - 1))
					return;

				long t = System.currentTimeMillis();
				// The gate is 1000 × 1.618034 ≈ 1618 ms. With the last change at t = 0, a movement
				// at 1500 ms is ignored and one at 1700 ms raises the level.
				if ((t - lastLetterTime) > (1000L * 1.618034f))
				{
					lastLetterTime = t;
					letterStep++;
				}

			} else if (action.equals("com.obrarix.ghostradar.SENSITIVITY_CHANGED")
					|| action.equals("com.obrarix.ghostradar.RADAR_STARTED"))
			{
				// Restarts the radar blink with a period matching the current sensitivity.
				scheduleUpdate();
			} else if (action.equals("com.obrarix.ghostradar.RADAR_STOPPED"))
			{
				// A duration of -1 clears the blink, and the graph is reset on the handler's thread.
				Message msg = Message.obtain(handler, 0x2);
				msg.sendToTarget();
			}
		}
	};

	public ViewVox(Context context)
	{
		super(context);

		inflateViews(context);
	}

	public ViewVox(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		inflateViews(context);
	}

	private void inflateViews(Context context)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_vox, this, true);

		wordView = ((TextView) findViewById(R.id.word));
		wordView.setText("");
		
		lastLetterTime = System.currentTimeMillis();
		letterStep = 0;
		
		decorBars = new int[] {R.drawable.decor1bars, R.drawable.decor2bars, R.drawable.decor3bars, R.drawable.decor4bars, R.drawable.decor5bars, R.drawable.decor6bars, R.drawable.decor7bars};
		
		// Offsets are rounded half-even to whole numbers, and grouping is off, so 12345 prints
		// without separators.
		numberFormat = NumberFormat.getIntegerInstance();
		numberFormat.setGroupingUsed(false);

		xRawView = (TextView) findViewById(R.id.xRaw);
		yRawView = (TextView) findViewById(R.id.yRaw);
		zRawView = (TextView) findViewById(R.id.zRaw);

		textualMessageView = (TextView) findViewById(R.id.textualMessage);
		levelImage = (ImageView) findViewById(R.id.levelImageView);

		smallRadarImage = (ImageView) findViewById(R.id.smallRadarImageView);

		xText = (String) xRawView.getText();
		yText = (String) yRawView.getText();
		zText = (String) zRawView.getText();

		letters = (String) textualMessageView.getText();

		letterBasket = getResources().getString(R.string.letterbasket);

		try
		{
			historyGraph = (HistoryGraph) findViewById(R.id.historyGraph);
		} catch (Exception e)
		{
		}
	}

	/**
	 * The keys word, letters and history must match those read by restoreState.
	 */
	public final Bundle saveState()
	{
		Bundle bundle = new Bundle();
		bundle.putCharSequence("word", wordView.getText());
		bundle.putString("letters", this.letters);
		bundle.putBundle("history", this.historyGraph.saveState());
		return bundle;
	}

	/**
	 * Expects a bundle produced by saveState; the level step and the sensor readings are not
	 * restored.
	 */
	public final void restoreState(Bundle bundle)
	{
		wordView.setText(bundle.getCharSequence("word"));
		letters = bundle.getString("letters");
		historyGraph.restoreState(bundle.getBundle("history"));
	}
	
	public final void register()
	{
		this.app = (GhostRadarApp) getContext().getApplicationContext();
	
		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.WORD_SPOKEN"));
		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.QUICK_MOVEMENT"));
		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.SENSITIVITY_CHANGED"));
		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.RADAR_STARTED"));
		app.registerReceiver(receiver, new IntentFilter("com.obrarix.ghostradar.RADAR_STOPPED"));
	
		// Starts the blink at once if the radar is already running when the view registers.
		scheduleUpdate();
	}

	public final void unregister()
	{
		try
		{
			app.unregisterReceiver(receiver);
		} catch (Exception e)
		{
		}
	}

	/**
	 * Nothing changes while the radar is stopped. Any exception, including one from a null app
	 * before register, abandons the rest of the update silently.
	 */
	public final void updateDisplay()
	{
		try
		{
			if (app.radarRunning)
			{
				historyGraph.addSample();

				xText = numberFormat.format(Math.abs(app.motionSensor.offsetX));
				yText = numberFormat.format(Math.abs(app.motionSensor.offsetY));
				zText = numberFormat.format(Math.abs(app.motionSensor.offsetZ));

				float percentageX = app.motionSensor.velocityX / app.motionSensor.maxVelocityX;
				float percentageY = app.motionSensor.velocityY / app.motionSensor.maxVelocityY;
				float percentageZ = app.motionSensor.velocityZ / app.motionSensor.maxVelocityZ;
						
				percentageX = Math.abs(percentageX);
				percentageY = Math.abs(percentageY);
				percentageZ = Math.abs(percentageZ);
				
				// Scales the strongest axis ratio onto the basket. With a 27-character basket and
				// a largest ratio of 0.5, (int)(0.5 × 26) = 13 picks the fourteenth character. The
				// index stays in range only while that ratio is at most 1.
				int index = (int) ((Math.max(percentageX, Math.max(percentageY, percentageZ))) * (letterBasket.length() - 1));

				String letter = "-";
				if (index >= 0)
					letter = letterBasket.substring(index, index + 1);

				// Scrolls the strip left by one character; for example, ABCD with the new letter E
				// becomes BCDE.
				letters = letters.substring(1) + letter;

				long t = System.currentTimeMillis();
				// This is the same 1618 ms gate as the raise in the receiver, so the level falls
				// one step per gate while updates keep coming.
				if ((t - lastLetterTime) > (1000L * 1.618034f))
				{
					lastLetterTime = t;
					letterStep--;
				}

				if (letterStep < 0)
					letterStep = 0;

				levelImage.setImageResource(decorBars[letterStep]);

				xRawView.setText(xText);
				yRawView.setText(yText);
				zRawView.setText(zText);

				textualMessageView.setText(letters);
			}
		} catch (Exception e)
		{
		}
	}

	public final void scheduleUpdate()
	{
		SensitivitySettings settings = SensitivitySettings.peekInstance();
		// Without a settings instance, 5 is used, which falls in the middle band and gives a 10 s
		// blink.
		float scanFreq = settings == null ? 5f : settings.getRawValue(0);

		long duration;
		// Raw values below 3.3 give a 1 s blink and values above 6.6 give a 25 s blink; the band
		// from 3.3 to 6.6 inclusive gives 10 s.
		if (scanFreq < 3.3)
			duration = 1000;
		else if (scanFreq > 6.6)
			duration = 25000;
		else
			duration = 10000;
		
		try
		{
			// The blink is requested only while the radar runs; a null app before register skips
			// it.
			if (app != null && app.radarRunning)
			{
				Message msg = Message.obtain(handler, 0x1, Long.valueOf(duration));
				msg.sendToTarget();
			}
		} catch (Exception e)
		{
		}
	}

	/**
	 * Called from the handler; a new animation replaces any blink already on the icon. A null app
	 * makes the check throw, and the catch returns without touching the icon.
	 */
	public final void startBlink(long duration)
	{
		try
		{
			// A negative duration is the stop signal and removes the blink.
			if ((duration < 0) || !app.radarRunning)
			{
				smallRadarImage.setAnimation(null);
				return;
			}
		} catch (Exception e)
		{
			return;
		}
			
		AlphaAnimation alphaAnimation = new AlphaAnimation(
				1, 0);

		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		alphaAnimation.setDuration(duration);
		// Repeats until a negative duration, a stopped radar or another startBlink call replaces
		// it.
		alphaAnimation.setRepeatCount(Animation.INFINITE);

		smallRadarImage.startAnimation(alphaAnimation);
	}
}
