// Stand-in for torn.omea.net.NotificationConsumer, written from this project's calls.
package torn.omea.net;

public interface NotificationConsumer {

    void subscriptionStarted();

    void subscriptionStoped();

    void consumeNotification(Object message);
}
