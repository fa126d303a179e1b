// Stands in for the device and the engine in one run of the app: starts it, plays the engine's
// messages from -Dscript=<file> and prints what the app sends the engine.
// Run: mvn -q test -Dtest=AppRunner -Drobolectric.logging=stdout -Dscript=stubs/host/example.script
package jp.co.mellenex.host;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppRunner {

    private int printed = 0;
    private int frames = 0;

    @Test
    public void run() throws Exception {
        AppHost host = AppHost.start();
        printSent();
        String script = System.getProperty("script");
        if (script != null) {
            for (String line : Files.readAllLines(Paths.get(script), StandardCharsets.UTF_8)) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // channel, name, then the params as a JSON object
                String[] parts = line.split("\\s+", 3);
                if (parts.length < 2) {
                    throw new IllegalArgumentException("expected <channel> <name> [json]: " + line);
                }
                Map<String, String> params = new LinkedHashMap<String, String>();
                if (parts.length == 3) {
                    JSONObject json = new JSONObject(parts[2]);
                    for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        params.put(key, json.getString(key));
                    }
                }
                System.out.println("> " + line);
                host.deliver(parts[0], parts[1], params);
                printSent();
            }
        }
        host.finish();
        printSent();
        System.out.println("Present frames: " + frames);
    }

    // Prints the messages the engine received since the last call; Present frames are only counted.
    private void printSent() {
        List<ShadowRPC.Message> messages = ShadowRPC.messages();
        for (; printed < messages.size(); printed++) {
            ShadowRPC.Message m = messages.get(printed);
            if (m.name.equals("Present")) {
                frames++;
            } else {
                System.out.println("< " + m);
            }
        }
    }
}
