/*
 * Captures standard output and runs the host one tick at a time, sleeping between ticks, for up to
 * 15 seconds of wall time. It stops once it has seen a server WINDOW summary and a CLIENT frames
 * summary. The first server window must report exactly as many ticks as this loop has run.
 */
package com.mibelia.vsie.foundation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.Test;

class ServerPerformanceDiagnosticsTest extends HostedWorld {
    /**
     * Group 1 captures the tick count; the seconds value may be any run of non-space characters,
     * and the trailing space keeps the digits from matching only part of a number.
     */
    private static final Pattern WINDOW = Pattern.compile("\\[AeroIE Perf\\] WINDOW seconds=\\S+ ticks=(\\d+) ");

    @Test
    void everyServerTickAndClientFrameIsTimedIntoTenSecondSummaries() throws InterruptedException {
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, StandardCharsets.UTF_8));
        boolean server = false;
        String text = "";
        try {
            long deadline = System.nanoTime() + 15_000_000_000L;
            // The loop ends at the deadline or once both summaries are seen; ticks counts the host
            // ticks run so far, starting at 1.
            for (int ticks = 1; System.nanoTime() < deadline && !(server && text.contains("[AeroIE Perf] CLIENT frames=")); ticks++) {
                host.tick(1);
                text = log.toString(StandardCharsets.UTF_8);
                Matcher window = WINDOW.matcher(text);
                if (!server && window.find()) {
                    // Checked only the first time a window appears, against the count of ticks run
                    // up to that point.
                    assertEquals(ticks, Integer.parseInt(window.group(1)));
                    server = true;
                }
                // The sleep lets wall-clock time pass, so a time-based summary window can close
                // within the deadline.
                Thread.sleep(20);
            }
        } finally {
            // Standard output is restored even when an assertion inside the loop fails.
            System.setOut(out);
        }
        assertTrue(server && text.contains("[AeroIE Perf] CLIENT frames="), "no summaries within 15 seconds:\n" + text);
    }
}
