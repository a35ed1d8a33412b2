package app.callback2;

import okio.Sink;

/**
 * Gives access to a Sink through getChannel, plus close.
 */
public interface Handle {

    Sink getChannel();

    void close();
}
