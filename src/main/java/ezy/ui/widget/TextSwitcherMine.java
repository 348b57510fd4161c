/*
 * Shows a list of HTML strings one at a time, sliding each new entry in vertically. A
 * java.util.Timer ticks every `time` seconds on a background thread, and each tick posts a message
 * to `handler`, which calls updateTextSwitcher on the thread that built the view.
 * updateTextSwitcher parses the entry at resIndex with a custom tag handler and moves the index
 * on, wrapping to the start. getResource must be called before anything shows. Detaching cancels
 * the timer, and attaching again restarts it with the stored list and interval.
 */
package ezy.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.dradalin.framework.R;
import me.dradalin.framework.util.CustomTagHandler;

public class TextSwitcherMine extends TextSwitcher implements ViewSwitcher.ViewFactory {

    private ArrayList<String> reArrayList = new ArrayList<>();
    private Timer timer;
    private int time;
    private CustomTagHandler customTagHandler;
    private boolean isWithImage;
    private int color;

    public TextSwitcherMine(Context context) {
        super(context);
        init();
    }

    public TextSwitcherMine(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Registering this view as factory makes the switcher call makeView for each of its two
        // child TextViews.
        setFactory(this);
        setInAnimation(getContext(), R.anim.anim_vertical_in);
        setOutAnimation(getContext(), R.anim.anim_vertical_out);
    }

    /**
     * The first tick has a delay of 0, so the first entry shows at once; the period is in
     * milliseconds, e.g. time 3 gives 3000. If a timer already runs, only the list and interval
     * fields change and the running timer keeps its old period. Timer.schedule throws
     * IllegalArgumentException for a period of zero or less.
     */
    public void getResource(ArrayList<String> reArrayList, int time) {
        this.reArrayList = reArrayList;
        this.time = time;
        if (timer == null) {
            timer = new Timer();
            // a task runs on one timer only: each timer gets its own, which hands on to timerTask
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timerTask.run();
                }
            }, 0, time * 1000);
        }
    }

    // The timer stops when the view leaves the window and starts again when it comes back
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // time stays 0 until getResource is called, so a view that was never given data does not
        // start a timer.
        if (timer == null && time > 0) {
            getResource(reArrayList, time);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Index of the next entry to show; it survives detach, so a restarted timer resumes where it
     * stopped.
     */
    private int resIndex = 0;

    private final int UPDATE_TEXTSWITCHER = 1;

    /**
     * Runs on the timer thread, so it only posts a message and leaves the view alone.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            Message message = new Message();
            message.what = UPDATE_TEXTSWITCHER;
            handler.sendMessage(message);
        }
    };

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TEXTSWITCHER:
                    updateTextSwitcher();
                    break;
            }
        }
    };

    public void updateTextSwitcher() {

        // A null or empty list makes each tick do nothing.
        if (reArrayList != null && reArrayList.size() > 0) {

            // The tag handler is rebuilt on each tick from the current background tint; if that
            // throws, the error is dropped and the previous handler, or null on the first tick, is
            // used.
            try {
                customTagHandler = new CustomTagHandler(getContext(), getBackgroundTintList());
            } catch (Exception e) {
            }

            // Also covers a list replaced by a shorter one. With 3 entries, ticks show 0, 1, 2;
            // resIndex is then 3, so the next tick resets it, shows entry 0 and leaves resIndex at
            // 1.
            if (resIndex < reArrayList.size()) {
                CharSequence content = Html.fromHtml(reArrayList.get(resIndex++), null, customTagHandler);
                setText(content);
            } else {
                resIndex = 0;
                CharSequence content = Html.fromHtml(reArrayList.get(resIndex++), null, customTagHandler);
                setText(content);
            }
        }
    }

    @Override
    public View makeView() {
        // The text size of 12 is in sp, the default unit of setTextSize.
        TextView view = new TextView(getContext());
        view.setTextSize(12);
        view.setSingleLine(true);
        view.setEllipsize(TextUtils.TruncateAt.END);
        view.setTextColor(Color.WHITE);
        return view;

    }


}
