package com.mibelia.vsie.foundation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;
import standin.Host;

class ServerPerformanceDiagnosticsTest {
    private static final Pattern WINDOW = Pattern.compile("\\[AeroIE Perf\\] WINDOW seconds=\\S+ ticks=(\\d+) ");

    @Test
    void everyServerTickIsTimedIntoTheTenSecondSummary() throws InterruptedException {
        Host host = Host.get();
        host.startServer();
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        Matcher window = null;
        int ticks = 0;
        try {
            long deadline = System.nanoTime() + 15_000_000_000L;
            while (System.nanoTime() < deadline) {
                host.tick(1);
                ticks++;
                window = WINDOW.matcher(log.toString(StandardCharsets.UTF_8));
                if (window.find()) break;
                window = null;
                Thread.sleep(20);
            }
        } finally {
            System.setOut(out);
        }
        assertNotNull(window, "no summary within 15 seconds:\n" + log);
        assertEquals(ticks, Integer.parseInt(window.group(1)));
    }
}
