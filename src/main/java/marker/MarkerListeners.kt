package marker

/** Identifies one location marker's animation state in its MarkerTracker. */
class MarkerListeners
