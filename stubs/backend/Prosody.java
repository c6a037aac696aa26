package backend;

import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

/**
 * Part of the stand-in backend: the chat server, Debian's prosody run as a child process on
 * localhost:5222 with the config and modules of stubs/xmpp, written into a work directory.
 */
public final class Prosody {
    private final Process process;

    private Prosody(Process process) {
        this.process = process;
    }

    /** Starts prosody for the backend at backendUrl and waits until it takes connections. */
    public static Prosody start(String backendUrl) throws IOException, InterruptedException {
        Path modules = Paths.get("stubs", "xmpp").toAbsolutePath();
        Path work = Files.createDirectories(Paths.get("target", "xmpp").toAbsolutePath());
        Path config = work.resolve("prosody.cfg.lua");
        Files.writeString(config, Files.readString(modules.resolve("prosody.cfg.lua")).replace("@WORK@", work.toString())
                .replace("@PLUGINS@", modules.toString()).replace("@BACKEND@", backendUrl));
        Prosody prosody = new Prosody(new ProcessBuilder("prosody", "--config", config.toString())
                .redirectErrorStream(true).redirectOutput(work.resolve("out.log").toFile()).start());
        for (long end = System.currentTimeMillis() + 20000; ; Thread.sleep(100)) {
            try (Socket ignored = new Socket("127.0.0.1", 5222)) {
                return prosody;
            } catch (IOException e) {
                if (!prosody.process.isAlive() || System.currentTimeMillis() > end) {
                    prosody.stop();
                    throw new IOException("prosody did not start, see " + work.resolve("prosody.log"), e);
                }
            }
        }
    }

    public void stop() throws InterruptedException {
        process.destroy();
        if (!process.waitFor(10, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
        }
    }
}
