package com.my.ui;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Plain main: starts the app under Robolectric (MyApplication + MainActivity, with the local shop
 * server), saves a screenshot and prints the screen's texts.
 * Usage: java -cp <test classpath> com.my.ui.RunApp [out.png]
 */
public class RunApp {
    public static void main(String[] args) {
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false");
        }
        if (args.length > 0) System.setProperty("screenshot.file", args[0]);
        Result r = new JUnitCore().run(Request.method(ScreenshotTest.class, "screenshot"));
        for (Failure f : r.getFailures()) System.err.println(f.getTrace());
        System.out.println(r.wasSuccessful() ? "app ran OK" : "app FAILED");
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
