package app.callback2;

import app.io.Session;

/**
 * Gives access to a Session through getChannel, plus close.
 */
public interface Handle {

    Session getChannel();

    void close();
}
