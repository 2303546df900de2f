package dogma.djm;

/**
 * The fixed attributes of a Configuration Manager known to this one.
 */
class ConfigManagerAttrib {
    final String name;

    ConfigManagerAttrib(String name) {
        this.name = name;
    }
}
