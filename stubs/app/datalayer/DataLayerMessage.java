/*
 * Stand-in for a message of the watch's data layer: it carries the path it was sent on.
 */
package datalayer;

public class DataLayerMessage {
    private final String path;

    public DataLayerMessage(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
