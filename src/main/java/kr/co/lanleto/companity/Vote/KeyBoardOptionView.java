/*
 * Builds a bar of attachment buttons from a layout resource and turns each button's click into a
 * call on one KeyboardOptionEvents listener. init runs from the constructor. It inflates the
 * layout into this view, hides the schedule button and wires the five click handlers. Callers then
 * hand over the listener through setKeyboardOptionEventsInterface. Each handler reads the listener
 * field at click time, so the listener can be set or swapped after construction, and clicks made
 * while it is null do nothing.
 */
package kr.co.lanleto.companity.Vote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import androidx.appcompat.widget.LinearLayoutCompat;

import kr.co.lanleto.everwork.R;

public class KeyBoardOptionView extends LinearLayoutCompat {
    private KeyboardOptionEvents events;

    public KeyBoardOptionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init(context);
    }

    void init(Context context) {
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.keyboard_attach_options, this, true);
        // Nothing in this class makes the schedule button visible again, so it stays hidden unless
        // a caller changes its visibility from outside.
        findViewById(R.id.opt_schedule_attach).setVisibility(View.GONE);
        // In the layout editor's preview no listeners are attached, so the preview only inflates
        // the layout and hides the schedule button.
        if (!isInEditMode()) {
            findViewById(R.id.opt_img_attach).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (KeyBoardOptionView.this.events != null) {
                        KeyBoardOptionView.this.events.onImageClick();
                    }
                }
            });
            findViewById(R.id.opt_vdo_attach).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (KeyBoardOptionView.this.events != null) {
                        KeyBoardOptionView.this.events.onVideoClick();
                    }
                }
            });
            findViewById(R.id.opt_weburl_attach).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (KeyBoardOptionView.this.events != null) {
                        KeyBoardOptionView.this.events.onUrlClick();
                    }
                }
            });
            findViewById(R.id.opt_place_attach).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (KeyBoardOptionView.this.events != null) {
                        KeyBoardOptionView.this.events.onPlaceClick();
                    }
                }
            });
            // Shown by the notice editor only, which attaches an event from it.
            findViewById(R.id.opt_schedule_attach).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (KeyBoardOptionView.this.events != null) {
                        KeyBoardOptionView.this.events.onScheduleClick();
                    }
                }
            });
        }
    }

    /**
     * Each getter looks its button up by id on every call and casts it, so the layout must declare
     * these ids as ImageButton or the cast throws ClassCastException; the schedule button has no
     * getter.
     */
    public ImageButton getImgAttachBtn() {
        return (ImageButton) findViewById(R.id.opt_img_attach);
    }

    public KeyboardOptionEvents getKeyboardOptionEventsInterface() {
        return this.events;
    }

    public ImageButton getMapAttachBtn() {
        return (ImageButton) findViewById(R.id.opt_place_attach);
    }

    public ImageButton getUrlAttachBtn() {
        return (ImageButton) findViewById(R.id.opt_weburl_attach);
    }

    public ImageButton getVdoAttachBtn() {
        return (ImageButton) findViewById(R.id.opt_vdo_attach);
    }

    public void setKeyboardOptionEventsInterface(KeyboardOptionEvents keyboardOptionEvents) {
        this.events = keyboardOptionEvents;
    }

    /**
     * Callbacks for the attach buttons, each called with no arguments from the button's click
     * handler.
     */
    public interface KeyboardOptionEvents {
        void onImageClick();

        void onPlaceClick();

        void onUrlClick();

        void onVideoClick();

        /** The vote editors show no schedule button. */
        default void onScheduleClick() {
        }
    }
}
