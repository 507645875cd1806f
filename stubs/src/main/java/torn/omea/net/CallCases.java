// Stand-in for torn.omea.net.CallCases, written from this project's calls.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public class CallCases {

    public static Call query(Client client, String service, Object argument) {
        return new Request(client, service, argument, true);
    }

    public static Call message(Client client, String service, Object[] argument) {
        return new Request(client, service, argument, false);
    }

    public static Call getAuthorizedUser(final Client client) {
        return new Request(client, null, null, false) {
            @Override
            public Object call() {
                return client.getAuthorizedUser();
            }
        };
    }

    private static class Request implements Call {
        private final Client client;
        private final String service;
        private final Object argument;
        private final boolean reply;

        Request(Client client, String service, Object argument, boolean reply) {
            this.client = client;
            this.service = service;
            this.argument = argument;
            this.reply = reply;
        }

        public void say(Object[] data) throws OmeaException {
            client.send(service, data, false);
        }

        public Object call() throws OmeaException {
            return client.send(service, argument, reply);
        }
    }
}
