/*
 * Tab ids 1..5 (containers, images, volumes, apps, panel), their list index and their names.
 */
package unnamed;

public final class TabUtils {
    public static final String[] NAMES = {"containers", "images", "volumes", "apps", "panel"};

    public static int[] tabIds(int count) {
        int[] ids = new int[count];
        for (int i = 0; i < count; i++) {
            ids[i] = i + 1;
        }
        return ids;
    }

    public static int tabIndex(int tab) {
        return tab - 1;
    }

    public static String tabName(int tab) {
        return NAMES[tabIndex(tab)];
    }

    /** The tab of that name; null or an unknown name gives the containers tab. */
    public static int parseTab(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) {
                return i + 1;
            }
        }
        return 1;
    }
}
