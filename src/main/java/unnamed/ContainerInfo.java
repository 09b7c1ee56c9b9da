/*
 * One container as the engine lists it.
 */
package unnamed;

import java.util.ArrayList;

/**
 * Apps reuse this type, with id "app:" + image + ":" + tag and with the app's detail in status.
 */
public final class ContainerInfo {
    public final String id;
    public final String name;
    public final String state;
    public final String image;
    public final String status;
    /**
     * Holds the strings made by EngineApi.ports: an empty list when there are no ports, otherwise
     * the entries split on ", ".
     */
    public final ArrayList ports;

    public ContainerInfo(String id, String name, String state, String image, String status, ArrayList ports) {
        this.id = id;
        this.name = name;
        this.state = state;
        this.image = image;
        this.status = status;
        this.ports = ports;
    }
}
