package com.zenratra;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The game's part: each line of the file that the system property "calls" names holds a bridge's
 * class name, a method name and, optionally, its JSON argument. Each bridge is created once, and
 * each method is called by name as a Unity game calls it; the log shows what reached the game.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        Context context = RuntimeEnvironment.getApplication();
        Map<String, Object> bridges = new HashMap<>();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")), StandardCharsets.UTF_8)) {
            String[] parts = line.trim().split("\\s+", 3);
            if (parts.length < 2 || parts[0].startsWith("#")) {
                continue;
            }
            if (!bridges.containsKey(parts[0])) {
                bridges.put(parts[0], Class.forName(parts[0]).newInstance());
            }
            Object bridge = bridges.get(parts[0]);
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(parts[1])) {
                    Class<?>[] types = method.getParameterTypes();
                    List<Object> args = new ArrayList<>();
                    if (types.length > 0 && types[0] == Context.class) {
                        args.add(context);
                    }
                    if (args.size() < types.length) {
                        args.add(parts.length > 2 ? parts[2] : null);
                    }
                    System.out.println("> " + line.trim());
                    System.out.println("< " + method.invoke(bridge, args.toArray()));
                }
            }
        }
    }
}
