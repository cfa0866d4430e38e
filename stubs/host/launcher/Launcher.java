/*
 * main runs this class through JUnitCore with the set Robolectric properties and exits 0 on
 * success, 1 otherwise. Standard input is read on a daemon thread that queues quit when input
 * ends. Each loop runs the app for 50 ms and prints the description or toast only when it changed.
 * wait keeps the app running but holds back commands.
 */
package launcher;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import server.BackendServer;

/**
 * Stand-in for a device: starts the backend stand-in, then the app as Android would under
 * Robolectric, and prints each screen, dialog and toast as it appears. Commands on standard input:
 * type ID TEXT, click ID, tab N, press TEXT (a button's text, in the dialog if one shows),
 * wait SECONDS, quit. The app runs until quit or the end of input.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        System.setProperty("robolectric.logging", "stdout");
        Result result = JUnitCore.runClasses(Launcher.class);
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0));
        System.out.println("backend stand-in on " + server.baseUrl() + " (IM on 127.0.0.1:" + server.tcpPort + ")");
        AppDriver driver = new AppDriver();
        AppDriver.prepare("127.0.0.1:" + server.port, AppDriver.hostFreeBytes());
        BlockingQueue<String> commands = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    commands.add(line.trim());
                }
            } catch (Exception ignored) {
            }
            commands.add("quit");
        });
        reader.setDaemon(true);
        reader.start();

        driver.launch();
        String shown = "";
        String toast = null;
        long waitUntil = 0;
        while (true) {
            driver.run(50);
            String now = driver.describe();
            if (!now.equals(shown)) {
                System.out.println(now);
                shown = now;
            }
            if (!Objects.equals(driver.toast(), toast)) {
                toast = driver.toast();
                System.out.println("toast " + toast);
            }
            if (System.currentTimeMillis() < waitUntil) {
                continue;
            }
            String command = commands.poll();
            if (command == null || command.isEmpty()) {
                continue;
            }
            System.out.println("> " + command);
            String[] parts = command.split(" ", 3);
            try {
                switch (parts[0]) {
                    case "type":
                        driver.type(parts[1], parts.length > 2 ? parts[2] : "");
                        break;
                    case "click":
                        driver.click(parts[1]);
                        break;
                    case "tab":
                        driver.tab(Integer.parseInt(parts[1]));
                        break;
                    case "press":
                        driver.press(command.substring("press ".length()));
                        break;
                    case "wait":
                        waitUntil = System.currentTimeMillis() + (long) (Double.parseDouble(parts[1]) * 1000);
                        break;
                    case "quit":
                        server.stop();
                        return;
                    default:
                        System.out.println("unknown command");
                }
            } catch (RuntimeException e) {
                System.out.println("cannot: " + e.getMessage());
            }
        }
    }
}
