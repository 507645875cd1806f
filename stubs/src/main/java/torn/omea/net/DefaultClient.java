// Stand-in for torn.omea.net.DefaultClient, written from this project's calls.
package torn.omea.net;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicLong;

import torn.omea.framework.errors.OmeaException;

/**
 * Client over a TCP socket with Java object streams. After the authorization the server
 * sends {"R", id, result} for each query and {"N", service, message} for notifications.
 */
public class DefaultClient extends GenericClient {

    private final String host;
    private final int port;
    private final int attempts;
    private final Delegate delegate;
    private final ClientTimeouts timeouts;
    private final Map<String, NotificationConsumer> readers = new HashMap<String, NotificationConsumer>();
    private final Map<Long, CompletableFuture<Object>> pending = new ConcurrentHashMap<Long, CompletableFuture<Object>>();
    private final AtomicLong ids = new AtomicLong();
    private Socket socket;
    private ObjectOutputStream out;
    private Object authorizedUser;
    private volatile boolean operating;

    public DefaultClient(String host, int port, int attempts, Delegate delegate, ClientTimeouts timeouts) {
        this.host = host;
        this.port = port;
        this.attempts = attempts;
        this.delegate = delegate;
        this.timeouts = timeouts;
    }

    public void connect() throws OmeaException {
        try {
            socket = open();
            out = new ObjectOutputStream(socket.getOutputStream());
            out.flush();
            final ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
            delegate.authorization(new Call() {
                public void say(Object[] data) throws OmeaException {
                    write(data);
                }

                public Object call() {
                    return null;
                }
            });
            Object answer = in.readObject();
            if (answer instanceof Throwable) {
                throw new OmeaException((Throwable) answer);
            }
            authorizedUser = answer;
            operating = true;
            Thread reader = new Thread(new Runnable() {
                public void run() {
                    read(in);
                }
            }, "omea-client-reader");
            reader.setDaemon(true);
            reader.start();
        } catch (IOException | ClassNotFoundException e) {
            fail(new OmeaException(e));
        } catch (OmeaException e) {
            fail(e);
        }
        delegate.subscriptionStarted();
    }

    private Socket open() throws IOException {
        IOException last = null;
        for (int i = 0; i < Math.max(1, attempts); i++) {
            try {
                Socket s = new Socket();
                s.connect(new InetSocketAddress(host, port), timeouts.getConnectTimeout());
                return s;
            } catch (IOException e) {
                last = e;
            }
        }
        throw last;
    }

    private void fail(OmeaException e) throws OmeaException {
        shutdown();
        delegate.subscriptionFailed(e);
        throw e;
    }

    private void read(ObjectInputStream in) {
        try {
            while (true) {
                Object[] packet = (Object[]) in.readObject();
                if ("R".equals(packet[0])) {
                    CompletableFuture<Object> reply = pending.remove(packet[1]);
                    if (reply != null) {
                        reply.complete(packet[2]);
                    }
                } else {
                    NotificationConsumer consumer;
                    synchronized (readers) {
                        consumer = readers.get(packet[1]);
                    }
                    if (consumer != null) {
                        consumer.consumeNotification(packet[2]);
                    }
                }
            }
        } catch (Exception e) {
            boolean lost = operating;
            shutdown();
            if (lost) {
                delegate.subscriptionFailed(new OmeaException(e));
            }
        }
    }

    private synchronized void write(Object data) throws OmeaException {
        try {
            out.writeObject(data);
            out.reset();
            out.flush();
        } catch (IOException e) {
            throw new OmeaException(e);
        }
    }

    public Object send(String service, Object argument, boolean reply) throws OmeaException {
        if (!operating) {
            throw new OmeaException("Connection is closed");
        }
        if (!reply) {
            write(new Object[]{null, service, argument});
            return null;
        }
        Long id = ids.incrementAndGet();
        CompletableFuture<Object> answer = new CompletableFuture<Object>();
        pending.put(id, answer);
        write(new Object[]{id, service, argument});
        try {
            return answer.get(timeouts.getCallTimeout(), TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            throw new OmeaException("No answer from " + service);
        } catch (Exception e) {
            throw new OmeaException(e);
        } finally {
            pending.remove(id);
        }
    }

    public Object getAuthorizedUser() {
        return authorizedUser;
    }

    public void setReaderForService(String service, NotificationConsumer consumer) {
        synchronized (readers) {
            readers.put(service, consumer);
        }
    }

    public boolean isOperating() {
        return operating;
    }

    public void shutdown() {
        operating = false;
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            // already closed
        }
        for (CompletableFuture<Object> reply : pending.values()) {
            reply.completeExceptionally(new OmeaException("Connection is closed"));
        }
    }
}
