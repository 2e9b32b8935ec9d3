/*
 * Times server ticks for one server at a time. begin and end bracket each tick on the server
 * thread, while record and the level tick hooks add named phase timings. A daemon thread samples
 * the server thread's stack every 50 ms while a tick overruns or the gap between ticks grows. When
 * a tick ends ten or more seconds after the window began, end logs tick, CPU, GC, heap, phase,
 * cache and world figures with the most frequent slow stacks, then resets the window.
 */
package com.mibelia.vsie.foundation;

import com.mibelia.vsie.content.screen.server.ServerInfoGetter;
import com.mibelia.vsie.foundation.projectile.TerrainCollisionCache;
import com.mojang.logging.LogUtils;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.LongAdder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

import org.slf4j.Logger;

public final class ServerPerformanceDiagnostics {
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * Read once from a system property and on by default; when it is off, begin never creates a
     * session and start returns 0, so every hook returns early.
     */
    private static final boolean ENABLED = Boolean.parseBoolean(System.getProperty("aeroie.performanceDiagnostics", "true"));
    private static final ThreadMXBean THREADS = ManagementFactory.getThreadMXBean();
    private static final long WINDOW = TimeUnit.SECONDS.toNanos(10);
    /**
     * Volatile because the sampler thread and event hooks read it; begin replaces it and stopped
     * clears it.
     */
    private static volatile Session active;

    private ServerPerformanceDiagnostics() {}

    public static void begin(MinecraftServer server) {
        if (!ENABLED) return;
        Session session = active;
        if (session == null || session.server != server) {
            // A different server replaces the session, and the old sampler is shut down so it
            // stops sampling the previous thread.
            if (session != null) session.sampler.shutdownNow();
            active = session = new Session(server, Thread.currentThread());
            LOG.info("[AeroIE Perf] enabled version=1.1.10 slowWindow=10s sampleInterval=50ms stackDepth=36");
        }
        // cpuTime returns -1 when thread CPU time cannot be measured, and end then leaves that
        // tick out of the CPU mean.
        session.cpuStart = cpuTime();
        session.tickStart = System.nanoTime();
        session.tickOpen = true;
    }

    public static void end(MinecraftServer server) {
        Session session = active;
        // An end without a matching begin for the same server adds nothing.
        if (session == null || session.server != server || !session.tickOpen) return;
        long now = System.nanoTime();
        session.tickOpen = false;
        long elapsed = now - session.tickStart;
        session.tickEnd = now;
        session.ticks++;
        session.tickTotal += elapsed;
        session.tickMax = Math.max(session.tickMax, elapsed);
        // The thresholds overlap, so a 600 ms tick is counted in over50, over100 and over500.
        if (elapsed > 50_000_000L) session.over50++;
        if (elapsed > 100_000_000L) session.over100++;
        if (elapsed > 500_000_000L) session.over500++;
        long cpu = cpuTime();
        if (cpu >= 0 && session.cpuStart >= 0) {
            session.cpuTotal += Math.max(0, cpu - session.cpuStart);
            session.cpuTicks++;
        }
        // The report runs at the first tick end at least ten seconds after windowStart, so a
        // window can last longer than ten seconds.
        if (now - session.windowStart >= WINDOW) session.report(now);
    }

    private static long cpuTime() {
        return THREADS.isCurrentThreadCpuTimeSupported() && THREADS.isThreadCpuTimeEnabled() ? THREADS.getCurrentThreadCpuTime() : -1L;
    }

    /**
     * Callers pass this value back to record as started; 0 means disabled, and record then drops
     * the timing.
     */
    public static long start() { return ENABLED ? System.nanoTime() : 0L; }

    public static void noteCbcMovementMiss() { Session s = active; if (s != null) s.cbcMovementMisses.increment(); }

    public static void record(MinecraftServer server, String phase, long started) {
        Session s = active;
        if (started == 0L || s == null || s.server != server) return;
        s.add("vsie/" + phase, System.nanoTime() - started, null, null, -1);
    }

    public static void record(ServerLevel level, String phase, long started, BlockPos pos, int obstacles) {
        Session s = active;
        if (started == 0L || s == null || s.server != level.getServer()) return;
        s.add("vsie/" + phase, System.nanoTime() - started, level, pos, obstacles);
    }

    public static void beforeLevel(LevelTickEvent.Pre event) {
        Session s = active;
        if (s == null || !(event.getLevel() instanceof ServerLevel level) || s.server != level.getServer()) return;
        s.levelStarts.put(level, System.nanoTime());
    }

    public static void afterLevel(LevelTickEvent.Post event) {
        Session s = active;
        if (s == null || !(event.getLevel() instanceof ServerLevel level) || s.server != level.getServer()) return;
        // Removing the start ensures that a Post without a matching Pre records nothing.
        Long started = s.levelStarts.remove(level);
        if (started != null) s.add("world/" + level.dimension().location(), System.nanoTime() - started, null, null, -1);
    }

    public static void stopped(ServerStoppedEvent event) {
        Session s = active;
        // Clearing active first makes later hook calls see no session.
        if (s != null && s.server == event.getServer()) { active = null; s.tickOpen = false; s.sampler.shutdownNow(); }
    }

    /**
     * Phase times are in nanoseconds, and detail describes the call that set max.
     */
    private static final class Stat { long calls, total, max; String detail = ""; }

    private static final class Session {
        final MinecraftServer server;
        final Thread serverThread;
        final ScheduledExecutorService sampler;
        final Map<ServerLevel, Long> levelStarts = new IdentityHashMap<>();
        final Map<String, Stat> phases = new LinkedHashMap<>();
        /**
         * Filled by the sampler thread and drained by report on the server thread, so each access
         * synchronizes on this map.
         */
        final Map<String, Integer> samples = new LinkedHashMap<>();
        final LongAdder cbcMovementMisses = new LongAdder();
        /**
         * Volatile because the sampler reads these values while the server thread writes them.
         */
        volatile long tickStart, tickEnd; volatile boolean tickOpen;
        long windowStart = System.nanoTime(), lastStall, lastOutsideSample, cpuStart, cpuTotal, cpuTicks, ticks, tickTotal, tickMax, over50, over100, over500, gcStart = gcMillis();
        boolean samplerFailed;

        Session(MinecraftServer server, Thread thread) {
            this.server = server; serverThread = thread;
            // Daemon thread, so a session that is never stopped does not keep the JVM alive.
            sampler = Executors.newSingleThreadScheduledExecutor(run -> { Thread t = new Thread(run, "AeroIE slow tick sampler"); t.setDaemon(true); return t; });
            sampler.scheduleWithFixedDelay(this::sample, 50L, 50L, TimeUnit.MILLISECONDS);
        }

        void add(String phase, long nanos, ServerLevel level, BlockPos pos, int obstacles) {
            Stat stat = phases.computeIfAbsent(phase, ignored -> new Stat());
            stat.calls++; stat.total += nanos;
            // Detail is built only when a level is given, and in that case pos must be non-null.
            if (nanos > stat.max) { stat.max = nanos; stat.detail = level == null ? "" : " dimension=" + level.dimension().location() + " core=" + pos.toShortString() + " obstacles=" + obstacles; }
        }

        void sample() {
            boolean inTick = tickOpen;
            long stamp = inTick ? tickStart : tickEnd;
            long now = System.nanoTime();
            // A running tick is sampled once it reaches 40 ms, and a gap between ticks once it
            // reaches 100 ms; a stamp of 0 means no tick has started or ended yet.
            if (stamp == 0L || now - stamp < (inTick ? 40_000_000L : 100_000_000L) || !serverThread.isAlive()) return;
            if (!inTick) {
                // Gaps between ticks are sampled at most once every 200 ms.
                if (now - lastOutsideSample < 200_000_000L) return;
                lastOutsideSample = now;
            }
            try {
                ThreadInfo info = THREADS.getThreadInfo(serverThread.threadId(), 36);
                // If a tick opened, closed or restarted during the dump, the stack belongs to a
                // different period and is dropped.
                if (info == null || tickOpen != inTick || (inTick ? tickStart : tickEnd) != stamp) return;
                // Between ticks, a waiting thread is counted only if a frame class name contains
                // CompletableFuture, sable or aeronautics, so ordinary idling is ignored.
                if (!inTick && info.getThreadState() != Thread.State.RUNNABLE) {
                    boolean sableWait = false;
                    for (StackTraceElement e : info.getStackTrace()) if (e.getClassName().contains("CompletableFuture") || e.getClassName().contains("sable") || e.getClassName().contains("aeronautics")) sableWait = true;
                    if (!sableWait) return;
                }
                StringBuilder out = new StringBuilder("phase=").append(inTick ? "tick" : "between_ticks").append(" state=").append(info.getThreadState());
                for (StackTraceElement e : info.getStackTrace()) out.append("\n    at ").append(e);
                String key = out.toString();
                synchronized (samples) {
                    // At most 64 distinct stacks are kept per window, but stacks already stored
                    // keep counting after the cap.
                    if (samples.size() < 64 || samples.containsKey(key)) samples.merge(key, 1, Integer::sum);
                }
                // A period of 2 s or longer logs a stall warning at most once per ten seconds,
                // followed by other threads caught inside ServerChunkCache.getChunk.
                if (now - stamp >= 2_000_000_000L && now - lastStall >= WINDOW) {
                    lastStall = now;
                    LOG.warn("[AeroIE Perf] STALL elapsedMs={} {}", ms(now - stamp), key);
                    logChunkRequesters();
                }
            } catch (RuntimeException e) {
                // Only the first failure is logged; the exception is caught, so the scheduled task
                // keeps running.
                if (!samplerFailed) LOG.warn("[AeroIE Perf] sampler unavailable", e);
                samplerFailed = true;
            }
        }

        void logChunkRequesters() {
            int emitted = 0;
            for (ThreadInfo info : THREADS.dumpAllThreads(false, false, 36)) {
                if (info == null || info.getThreadId() == serverThread.threadId()) continue;
                boolean requester = false;
                for (StackTraceElement e : info.getStackTrace()) if (e.getClassName().equals("net.minecraft.server.level.ServerChunkCache") && e.getMethodName().equals("getChunk")) requester = true;
                if (!requester) continue;
                StringBuilder out = new StringBuilder();
                for (StackTraceElement e : info.getStackTrace()) out.append("\n    at ").append(e);
                LOG.warn("[AeroIE Perf] CHUNK_REQUESTER thread={} state={}{}", info.getThreadName(), info.getThreadState(), out);
                // Logging stops after three requester threads.
                if (++emitted >= 3) return;
            }
        }

        void report(long now) {
            ArrayList<Map.Entry<String, Integer>> slow = new ArrayList<>();
            // Copying and clearing under the lock lets the sampler keep adding for the next
            // window.
            synchronized (samples) {
                for (Map.Entry<String, Integer> entry : samples.entrySet()) slow.add(Map.entry(entry.getKey(), entry.getValue()));
                samples.clear();
            }
            long gc = gcMillis();
            // over50 is never positive without ticks, so in practice this logs only when a tick
            // ended; the reset below runs either way.
            if (over50 > 0 || ticks > 0) {
                Runtime rt = Runtime.getRuntime();
                // Means divide by at least 1, and the CPU mean is -1 when no tick had CPU time;
                // for example, 200 ticks totalling 4 s give meanMs 20.0.
                LOG.info("[AeroIE Perf] WINDOW seconds={} ticks={} meanMs={} maxMs={} over50={} over100={} over500={} meanCpuMs={} gcMs={} heapMiB={}/{}",
                        ms(now - windowStart) / 1000.0, ticks, ms(tickTotal) / Math.max(1, ticks), ms(tickMax), over50, over100, over500,
                        cpuTicks == 0 ? -1.0 : ms(cpuTotal) / cpuTicks, Math.max(0L, gc - gcStart), (rt.totalMemory() - rt.freeMemory()) / 1048576L, rt.maxMemory() / 1048576L);
                // Only the eight phases with the largest total time are logged.
                phases.entrySet().stream().sorted(Comparator.comparingLong((Map.Entry<String, Stat> e) -> e.getValue().total).reversed()).limit(8).forEach(e -> {
                    Stat s = e.getValue();
                    LOG.warn("[AeroIE Perf] PHASE name={} calls={} totalMs={} meanMs={} maxMs={}{}", e.getKey(), s.calls, ms(s.total), ms(s.total) / Math.max(1, s.calls), ms(s.max), s.detail);
                });
                LOG.info("[AeroIE Perf] CACHE {}", TerrainCollisionCache.diagnosticState(server));
                // The miss counter is never reset, so it is a running total; the rate is ticks per
                // elapsed second, so 200 ticks over 10 s gives 20.0.
                LOG.info("[AeroIE Perf] CBC movementChunkLoadsAvoidedTotal={} observedTicksPerSecond={}", cbcMovementMisses.sum(), ticks * 1_000_000_000.0 / Math.max(1L, now - windowStart));
                for (ServerLevel level : server.getAllLevels()) {
                    int loaded = level.getChunkSource().getLoadedChunksCount();
                    // Worlds with no loaded chunks and no players are skipped.
                    if (loaded > 0 || !level.players().isEmpty()) LOG.warn("[AeroIE Perf] WORLD dimension={} chunks={} forced={} players={} serverTPS={} physicsTPS={}",
                            level.dimension().location(), loaded, level.getForcedChunks().size(), level.players().size(), ServerInfoGetter.getServerTPS(level), ServerInfoGetter.getServerPhysTPS(level));
                }
                // The two most frequently sampled stacks are logged.
                slow.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
                for (int i = 0; i < Math.min(2, slow.size()); i++) {
                    var e = slow.get(i);
                    LOG.warn("[AeroIE Perf] STACK rank={} samples={} {}", i + 1, e.getValue(), e.getKey());
                }
            }
            // The GC baseline moves to the current reading so the next window reports only new
            // collection time.
            windowStart = now; gcStart = gc; cpuTicks = cpuTotal = ticks = tickTotal = tickMax = over50 = over100 = over500 = 0; phases.clear();
        }
    }

    /**
     * Rounds to whole microseconds and returns milliseconds: 1,234,567 ns becomes 1235 µs, which
     * is 1.235 ms.
     */
    private static double ms(long nanos) { return Math.round(nanos / 1_000.0) / 1_000.0; }
    /**
     * Collectors that report -1 (undefined) are skipped.
     */
    private static long gcMillis() { long total = 0; for (var gc : ManagementFactory.getGarbageCollectorMXBeans()) if (gc.getCollectionTime() >= 0) total += gc.getCollectionTime(); return total; }
}
