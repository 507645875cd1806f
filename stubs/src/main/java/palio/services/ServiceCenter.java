// Stand-in for palio.services.ServiceCenter, written from this project's calls.
package palio.services;

public class ServiceCenter {

    public static final String COMMONS_PASSWD = "palio.commons.passwd";
}
