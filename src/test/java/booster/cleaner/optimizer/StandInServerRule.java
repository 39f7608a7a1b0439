package booster.cleaner.optimizer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.rules.ExternalResource;

import standin.StandInServer;

/**
 * Runs the stand-in for the app's servers on a free port of this machine, points the app at it,
 * and serves the update and offers files that a test writes.
 */
class StandInServerRule extends ExternalResource {

    Path updateFile;
    Path offersFile;
    StandInServer server;
    private String previousAddress;

    @Override
    protected void before() throws Throwable {
        updateFile = Files.createTempFile("update", ".json");
        offersFile = Files.createTempFile("offers", ".json");
        Files.writeString(updateFile, "{\"version\": 1.0}");
        Files.writeString(offersFile, "[]");
        server = new StandInServer(0, updateFile, offersFile);
        previousAddress = System.setProperty("cleaner.server", address());
    }

    @Override
    protected void after() {
        server.stop();
        System.setProperty("cleaner.server", previousAddress);
    }

    String address() {
        return "http://127.0.0.1:" + server.getPort();
    }

    long requestsTo(String path) {
        return server.getRequests().stream().filter(request -> request.endsWith(" " + path)).count();
    }
}
