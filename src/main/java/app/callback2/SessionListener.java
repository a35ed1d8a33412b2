package app.callback2;

import app.http.HttpResponse;
import app.http.Message2;

/**
 * open returns a Handle for each Message2 given to it.
 */
public interface SessionListener {

    Handle open(Message2 message2);

    void closeAll();

    void transfer(Message2 message, Message2 proxy);

    void register(HttpResponse response);

    Message2 find(HttpResponse response);

    void dispatch(Command command);
}
