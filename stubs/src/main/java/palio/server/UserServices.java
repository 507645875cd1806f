// Stand-in for the Palio server's user services, written from this project's calls.
package palio.server;

import palio.services.users.PalioUser;
import torn.omea.net.CallParts;

/** Creates designer users and changes passwords. */
class UserServices {

    private final PalioServer server;

    UserServices(PalioServer server) {
        this.server = server;
    }

    /** {"palio.admin-users.create", login, firstName, lastName, password, description}: the new user's id. */
    final PalioServer.Service adminUsers = new PalioServer.Service() {
        public Object handle(PalioServer.Connection connection, Object argument) {
            Object[] request = (Object[]) argument;
            synchronized (server.accounts) {
                if (server.accounts.containsKey(request[1])) {
                    throw new IllegalArgumentException("User " + request[1] + " already exists");
                }
                PalioServer.Account account = new PalioServer.Account();
                account.id = server.accounts.size() + 1;
                account.login = (String) request[1];
                account.name = request[2] + " " + request[3];
                account.password = (String) request[4];
                server.accounts.put(account.login, account);
                return account.id;
            }
        }
    };

    /** {COMMONS_PASSWD, user, oldPassword, newPassword}. */
    final PalioServer.Service commons = new PalioServer.Service() {
        public Object handle(PalioServer.Connection connection, Object argument) {
            Object[] request = (Object[]) argument;
            synchronized (server.accounts) {
                PalioServer.Account account = server.accounts.get(((PalioUser) request[1]).getLogin());
                if (account == null || !account.password.equals(request[2])) {
                    throw new IllegalArgumentException("Wrong login or password");
                }
                account.password = (String) request[3];
                return CallParts.CONFIRMATION;
            }
        }
    };
}
