// Stand-in for palio.services.users.DesignerUser, written from this project's calls.
package palio.services.users;

import java.util.Arrays;
import java.util.Collections;
import java.util.Set;

public class DesignerUser extends PalioUser {

    private final Long id;
    private final String instance;
    private final String name;
    private final Set<String> roles;

    public DesignerUser(Long id, String login, String instance, String name, Set<String> roles) {
        super(login);
        this.id = id;
        this.instance = instance;
        this.name = name;
        this.roles = roles != null ? roles : Collections.<String>emptySet();
    }

    public String getName() {
        return name;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public boolean hasAnyRole(String... wanted) {
        return !Collections.disjoint(roles, Arrays.asList(wanted));
    }
}
