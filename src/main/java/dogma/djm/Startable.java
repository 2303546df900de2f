package dogma.djm;

/**
 * What NodeBoot starts after loading it from the codebase.
 */
public interface Startable {
    public void start(String[] args);
}
