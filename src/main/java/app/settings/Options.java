/*
 * Holds five serializable display and behavior flags; only useCache and showFooter start true.
 */
package app.settings;

import java.io.Serializable;

public class Options implements Serializable {

    public boolean showHeader  = false;
    public boolean useCache    = true;
    public boolean showFooter  = true;
    public boolean compact     = false;
    public boolean debug = false;

}
