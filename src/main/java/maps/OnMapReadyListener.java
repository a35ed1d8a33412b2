package maps;

/**
 * Listener to be triggered when the map object is ready for use.
 */
public interface OnMapReadyListener {

    /** Called when the map is ready to be used. */
    void onMapReady(MapController map);
}
