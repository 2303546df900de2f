package dogma.djm;

/**
 * Told when the Configuration Manager's nodes or CMs register or change state.
 */
public interface CMUpdateListener {
    public void updateOccurred();
}
