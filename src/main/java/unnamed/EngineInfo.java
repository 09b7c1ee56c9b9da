/* One load of the engine: state, version or reason, warnings, lists; appsData null until asked. */
package unnamed;

import java.util.ArrayList;

public final class EngineInfo {
    public boolean running;
    public String detail = "";
    public String warnings = "";
    public final ArrayList containers = new ArrayList();
    public final ArrayList images = new ArrayList();
    public final ArrayList volumes = new ArrayList();
    public final ArrayList apps = new ArrayList();
    public Note imagesInfo = new Note("");
    public Note volumesInfo = new Note("");
    public Object appsData;
    public boolean appsSupported;
    public int appCount;

    public static final class Note {
        public final String text;

        public Note(String text) {
            this.text = text;
        }
    }
}
