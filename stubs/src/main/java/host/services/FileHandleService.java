// Stand-in for the collect app's FileHandleService (the app is not part of this project): answers from its input.
package host.services;

public class FileHandleService {
    public String testServiceConnect(String message) {
        return "collect FileHandleService 已收到: " + message;
    }
}
