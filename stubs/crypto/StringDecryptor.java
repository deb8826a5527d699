package crypto;

/**
 * Stand-in for the app's string decoder, which is not in the source. It decodes nothing: it
 * answers a hidden string with the system property of that very name (null when unset), so a run
 * or a test points the app at a server on this machine.
 */
public class StringDecryptor {

    public static String decrypt(String hidden) {
        return System.getProperty(hidden);
    }
}
