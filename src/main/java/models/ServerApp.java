package models;

/**
 * An app of the server config: its name ("app_name") and its store link ("app_link").
 */
public class ServerApp {

    /**
     * Either field may be "" when the server omits it. The adapter ignores a tap on an empty link.
     */
    private final String name;
    private final String link;

    public ServerApp(String name, String link) {
        this.name = name;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return link;
    }
}
