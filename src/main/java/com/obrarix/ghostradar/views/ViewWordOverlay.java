package com.obrarix.ghostradar.views;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.reflect.Field;

import com.obrarix.ghostradar.GhostRadarApp;
import com.obrarix.ghostradar.R;

/**
 * Helper class to display the currently speaking word over the app so user can see what's being spoken
 *
 */
public class ViewWordOverlay extends FrameLayout implements Animation.AnimationListener {
    /**
     * Decides whether new words are shown and faded; words still reach the text view when false.
     */
    private boolean active = false;
    private TextView wordView;
    private GhostRadarApp app;
    private Handler handler;
    private BroadcastReceiver wordReceiver;


    public ViewWordOverlay(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // With no Looper given, this handler is bound to the constructing thread, normally the UI
        // thread. What 0 shows a word and what 1 hides the view.
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        //display the word
                        ViewWordOverlay.this.wordView.setText(((String) msg.obj).toUpperCase()
                        );

                        //if we're active, fade the word out
                        if (active) {
                            // Only an active overlay is made visible; when inactive the text still
                            // changes but visibility is left as it is.
                            ViewWordOverlay.this.setVisibility(View.VISIBLE);
                            //create the alpha animation to fade the spoken text over 10 seconds
                            AlphaAnimation fade = new AlphaAnimation(1, 0);
                            fade.setInterpolator(new AccelerateInterpolator());
                            // Same 10000 ms as the queued hide, so the fade and the delayed hide
                            // end together.
                            fade.setDuration(10000);
                            fade.setRepeatCount(0);
                            fade.setAnimationListener(ViewWordOverlay.this);
                            ViewWordOverlay.this.startAnimation(fade);
                        }

                        //queue up a message to hide the text
                        Message hideMsg = Message.obtain(handler, 1);
                        // This hide is queued even when inactive. An earlier pending hide is
                        // removed first, so a word arriving 4 s after another keeps its own 10 s.
                        handler.removeMessages(1);
                        handler.sendMessageDelayed(hideMsg, 10000);
                        break;

                    case 1:
                        //hide view
                        ViewWordOverlay.this.setVisibility(INVISIBLE);
                        break;
                }
            }
        };

        wordReceiver = new BroadcastReceiver() {
            //if a word spoken message is received, display the word and add animation for fading
            @Override
            public final void onReceive(Context context, Intent intent) {
                int wordID = intent.getIntExtra("wordID", -1);

                try {

                    // The extra picks a string resource by name, so wordID 12 reads R.string.w12.
                    // A missing extra gives -1, which looks up "w-1"; that field doesn't exist,
                    // the exception is swallowed and no word is shown.
                    Field fld = R.string.class.getDeclaredField("w" + wordID);

                    // The R fields are static, so no instance is passed to getInt.
                    int resID = fld.getInt(null);
                    String spokenWord = ViewWordOverlay.this.getResources().getString(resID);

                    // The word goes through the handler rather than straight to the view, so the
                    // text update runs on the thread that built the handler.
                    Message addWordMsg = Message.obtain(handler, 0, spokenWord);
                    addWordMsg.sendToTarget();

                } catch (Exception e) {

                }
            }
        };
        // Must run before any word message is handled, because handleMessage uses wordView.
        this.inflateView(context);
    }

    /**
     * Same handler and receiver setup as the three-argument constructor.
     */
    public ViewWordOverlay(final Context context) {
        super(context);
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        //display the word
                        ViewWordOverlay.this.wordView.setText(((String) msg.obj).toUpperCase()
                        );

                        //if we're active, fade the word out
                        if (active) {
                            ViewWordOverlay.this.setVisibility(View.VISIBLE);
                            //create the alpha animation to fade the spoken text over 10 seconds

                            AlphaAnimation fade = new AlphaAnimation(1, 0);
                            fade.setInterpolator(new AccelerateInterpolator());
                            fade.setDuration(10000);
                            fade.setRepeatCount(0);
                            fade.setAnimationListener(ViewWordOverlay.this);
                            ViewWordOverlay.this.startAnimation(fade);

                        }

                        //queue up a message to hide the text
                        Message hideMsg = Message.obtain(handler, 1);
                        handler.removeMessages(1);
                        handler.sendMessageDelayed(hideMsg, 10000);
                        break;

                    case 1:
                        //hide view
                        ViewWordOverlay.this.setVisibility(INVISIBLE);
                        break;
                }
            }
        };

        wordReceiver = new BroadcastReceiver() {
            //if a word spoken message is received, display the word and add animation for fading
            @Override
            public final void onReceive(Context context, Intent intent) {
                int wordID = intent.getIntExtra("wordID", -1);

                try {

                    Field fld = R.string.class.getDeclaredField("w" + wordID);

                    int resID = fld.getInt(null);
                    String spokenWord = ViewWordOverlay.this.getResources().getString(resID);

                    Message addWordMsg = Message.obtain(handler, 0, spokenWord);
                    addWordMsg.sendToTarget();

                } catch (Exception e) {

                }
            }
        };
        this.inflateView(context);
    }

    /**
     * Same handler and receiver setup as the three-argument constructor.
     */
    public ViewWordOverlay(final Context context, AttributeSet attrs) {
        super(context, attrs);
        handler = new Handler() {
            @Override
            public final void handleMessage(Message msg) {

                switch (msg.what) {
                    case 0:
                        //display the word
                        ViewWordOverlay.this.wordView.setText(((String) msg.obj).toUpperCase()
                        );

                        //if we're active, fade the word out
                        if (active) {
                            ViewWordOverlay.this.setVisibility(View.VISIBLE);
                            //create the alpha animation to fade the spoken text over 10 seconds

                            AlphaAnimation fade = new AlphaAnimation(1, 0);
                            fade.setInterpolator(new AccelerateInterpolator());
                            fade.setDuration(10000);
                            fade.setRepeatCount(0);
                            fade.setAnimationListener(ViewWordOverlay.this);
                            ViewWordOverlay.this.startAnimation(fade);

                        }

                        //queue up a message to hide the text
                        Message hideMsg = Message.obtain(handler, 1);
                        handler.removeMessages(1);
                        handler.sendMessageDelayed(hideMsg, 10000);
                        break;

                    case 1:
                        //hide view
                        ViewWordOverlay.this.setVisibility(INVISIBLE);
                        break;
                }
            }
        };

        wordReceiver = new BroadcastReceiver() {
            //if a word spoken message is received, display the word and add animation for fading
            @Override
            public final void onReceive(Context context, Intent intent) {
                int wordID = intent.getIntExtra("wordID", -1);

                try {

                    Field fld = R.string.class.getDeclaredField("w" + wordID);

                    int resID = fld.getInt(null);
                    String spokenWord = ViewWordOverlay.this.getResources().getString(resID);

                    Message addWordMsg = Message.obtain(handler, 0, spokenWord);
                    addWordMsg.sendToTarget();

                } catch (Exception e) {

                }
            }
        };
        this.inflateView(context);
    }

    public final void activate() {
        this.active = true;
    }

    /**
     * Messages already queued are not removed, so a pending hide can still fire later.
     */
    public final void deactivate() {
        this.active = false;

        //set view back to invisible and clear text
        this.setVisibility(View.INVISIBLE);
        this.wordView.setText("");
    }

    private void inflateView(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout adds the inflated children here, so findViewById below finds
        // the word view.
        inflater.inflate(R.layout.view_word_overlay, this, true);


        this.wordView = (TextView) findViewById(R.id.word);
    }

    public final void registerWordReceiver() {
        // The receiver is held by the application context and outlives this view until
        // unregisterWordReceiver is called.
        this.app = (GhostRadarApp) this.getContext().getApplicationContext();
        IntentFilter filter = new IntentFilter("com.obrarix.ghostradar.WORD_SPOKEN");
        this.app.registerReceiver(wordReceiver, filter);
    }

    public final void unregisterWordReceiver() {
        try {
            // Any exception is swallowed, so calling this without a prior register is silently
            // ignored, including when app is still null.
            this.app.unregisterReceiver(this.wordReceiver);
        } catch (Exception e) {
        }
    }


    /**
     * When the fade finishes the view is hidden at once, without waiting for the queued hide.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        //hide the view once the fade has finished
        Message hideMsg = Message.obtain(handler, 1);
        handler.sendMessage(hideMsg);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
