/*
 * Lets a component be handed the NodeMessenger it will use.
 */
package dogma.djm;

public interface MessengerUser {
    public void setMessenger(NodeMessenger nodeMessenger);
}
