// Stand-in for palio.services.users.PalioUser, written from this project's calls.
package palio.services.users;

import java.io.Serializable;

public abstract class PalioUser implements Serializable {

    private final String login;

    protected PalioUser(String login) {
        this.login = login;
    }

    public String getLogin() {
        return login;
    }
}
