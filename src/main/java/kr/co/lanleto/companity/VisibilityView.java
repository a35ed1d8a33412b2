/*
 * A View that calls an optional PlayingListener after every change in its window's visibility, for
 * example when the screen goes to the background. The listener gets no argument, so it must check
 * the state itself.
 */
package kr.co.lanleto.companity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class VisibilityView extends View {

    PlayingListener playingListener;

    public VisibilityView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (playingListener != null)
            playingListener.onPlaybackChanged();
    }

    public void setPlayingListener(PlayingListener playingListener) {
        this.playingListener = playingListener;
    }

    public interface PlayingListener {
        void onPlaybackChanged();
    }
}
