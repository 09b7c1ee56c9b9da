/*
 * One installed version of an app, as the engine's apps command lists it.
 */
package unnamed;

import java.util.ArrayList;

public final class AppInfo {
    public String name;
    public String tag;
    public String file;
    public String revision;
    public String image;
    public long size;
    public String detail;
    public ArrayList ports;
    public String state;

    public boolean isRunning() {
        return "running".equals(state);
    }
}
