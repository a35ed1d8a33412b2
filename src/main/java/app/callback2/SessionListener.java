package app.callback2;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.cache.CacheStrategy;

/**
 * open returns a Handle for each Response given to it.
 */
public interface SessionListener {

    Handle open(Response message2);

    void closeAll();

    void transfer(Response message, Response proxy);

    void register(Request response);

    Response find(Request response);

    void dispatch(CacheStrategy command);
}
