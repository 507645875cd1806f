// Stand-in for palio.services.users.AdminUser, written from this project's calls.
package palio.services.users;

public class AdminUser extends PalioUser {

    public AdminUser(String login) {
        super(login);
    }
}
