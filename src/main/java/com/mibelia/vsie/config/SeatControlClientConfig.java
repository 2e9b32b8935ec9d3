/*
 * Defines a client config with a seatMouse table of mouse input settings and a seatSteering table
 * of turn-rate targets. On every load or reload it reads all values into one immutable Snapshot
 * and publishes it with a single volatile write. The getters then hand out parts of that snapshot.
 * Before the first load event they return the DEFAULT settings and a 25 ms send interval. The
 * listeners that keep the snapshot current are only attached once register has been called.
 */
package com.mibelia.vsie.config;

import com.mibelia.vsie.content.controlseat.SeatMouseInput;
import com.mibelia.vsie.content.controlseat.SeatSteeringSettings;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/** Client-only seat input and steering settings with automatic hot reload. */
public final class SeatControlClientConfig {
    public static final String FILE_NAME = "aeroie-client.toml";
    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.DoubleValue DISTANCE;
    private static final ModConfigSpec.DoubleValue YAW;
    private static final ModConfigSpec.DoubleValue PITCH;
    private static final ModConfigSpec.DoubleValue DEADZONE;
    private static final ModConfigSpec.DoubleValue CURVE;
    private static final ModConfigSpec.DoubleValue SMOOTHING;
    private static final ModConfigSpec.DoubleValue VELOCITY_SCALE;
    private static final ModConfigSpec.DoubleValue YAW_RATE;
    private static final ModConfigSpec.DoubleValue PITCH_RATE;
    private static final ModConfigSpec.DoubleValue ROLL_RATE;
    private static final ModConfigSpec.DoubleValue RESPONSE;
    private static final ModConfigSpec.BooleanValue VELOCITY_MODE;
    private static final ModConfigSpec.BooleanValue INVERT_YAW;
    private static final ModConfigSpec.BooleanValue INVERT_PITCH;
    private static final ModConfigSpec.IntValue SEND_INTERVAL;

    static {
        final ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        // The comment lines are written above the table in the TOML file, and push opens the
        // seatMouse table. Every key defined until the matching pop lands inside that table.
        b.comment(
                "Control-seat mouse settings. Changes reload automatically; restart control after changing input mode.",
                "控制椅鼠标设置：支持文件热重载；切换输入模式后建议重新锁定视角。带速率的配置会同步给服务端并再次限制范围。")
                .push("seatMouse");
        DISTANCE = b.comment("Mouse-coordinate distance from center to full input on either axis. 两轴满输入位移。")
                .defineInRange("fullScaleDistance", 400.0, 100.0, 2000.0);
        YAW = b.comment("Yaw sensitivity multiplier. 水平灵敏度，越大越灵敏。").defineInRange("yawSensitivity", 1.0, 0.1, 4.0);
        PITCH = b.comment("Pitch sensitivity multiplier. 垂直灵敏度，默认与水平一致。").defineInRange("pitchSensitivity", 1.0, 0.1, 4.0);
        // The value is a fraction of fullScaleDistance. With the defaults, 0.005 × 400 = 2
        // mouse-coordinate units, which is what the key's comment describes.
        DEADZONE = b.comment("Fraction of full input ignored around center. 中心死区比例，默认约两单位鼠标位移。").defineInRange("deadzone", 0.005, 0.0, 0.15);
        CURVE = b.comment("1 is linear; larger values soften the center. 曲线指数，1为线性，增大可降低中心灵敏度。").defineInRange("curveExponent", 1.15, 1.0, 3.0);
        SMOOTHING = b.comment("Mouse smoothing time constant in milliseconds; 0 disables it. 鼠标平滑时间常数（毫秒），0关闭。").defineInRange("smoothingMillis", 25.0, 0.0, 150.0);
        VELOCITY_MODE = b.comment("False: virtual stick retains displacement; true: input follows mouse movement speed. false为位置摇杆，true为增量模式。").define("velocityMode", false);
        VELOCITY_SCALE = b.comment("Mouse-coordinate units per second for full input in velocity mode. 增量模式满输入移动速度。").defineInRange("velocityFullScale", 600.0, 100.0, 3000.0);
        INVERT_YAW = b.comment("Invert horizontal mouse input. 反转水平输入。").define("invertYaw", false);
        INVERT_PITCH = b.comment("Invert vertical mouse input. 反转垂直输入。").define("invertPitch", false);
        // The value is in milliseconds and limited to the range 16 to 100. Its default of 25 must
        // stay equal to the interval in the initial snapshot, or the value would change on the
        // first load.
        SEND_INTERVAL = b.comment("Minimum input packet interval in milliseconds, sampled on render frames without a new thread. 输入包最短间隔（毫秒）。")
                .defineInRange("sendIntervalMillis", 25, 16, 100);
        // pop closes seatMouse and returns the builder, so the steering table's comment and push
        // can be chained straight off it.
        b.pop().comment(
                "Assisted turn-rate targets; physical thruster authority still limits actual acceleration.",
                "力矩辅助开启时跟踪目标转速；关闭后松手保留惯性。实际响应仍受推进器能力限制。")
                .push("seatSteering");
        YAW_RATE = b.comment("Maximum yaw rate in degrees per second. 最大偏航角速度（度/秒）。").defineInRange("maxYawDegreesPerSecond", 75.0, 15.0, 180.0);
        PITCH_RATE = b.comment("Maximum pitch rate in degrees per second. 最大俯仰角速度（度/秒）。").defineInRange("maxPitchDegreesPerSecond", 75.0, 15.0, 180.0);
        ROLL_RATE = b.comment("Maximum keyboard roll rate in degrees per second. 最大滚转角速度（度/秒）。").defineInRange("maxRollDegreesPerSecond", 90.0, 15.0, 240.0);
        RESPONSE = b.comment("Rate response per second; larger values turn and stop faster. 转速响应，越大转向及回中刹停越快。").defineInRange("rateResponse", 8.0, 2.0, 20.0);
        b.pop();
        SPEC = b.build();
    }

    /**
     * Grouping the three values lets a reload replace them together with one reference assignment.
     * A caller that uses several getters in turn can still see values from two different reloads
     * if a reload happens between the calls.
     */
    private record Snapshot(
            SeatMouseInput.Settings mouse,
            SeatSteeringSettings steering,
            int sendInterval
    ) {
    }

    /**
     * Covers the time before the first Loading event. The 25 matches the sendIntervalMillis
     * default.
     */
    private static volatile Snapshot snapshot = new Snapshot(
            SeatMouseInput.Settings.DEFAULT,
            SeatSteeringSettings.DEFAULT,
            25
    );

    private SeatControlClientConfig() {
    }

    public static void register(final ModContainer container, final IEventBus modBus) {
        container.registerConfig(ModConfig.Type.CLIENT, SPEC, FILE_NAME);
        modBus.addListener((ModConfigEvent.Loading event) -> refresh(event));
        modBus.addListener((ModConfigEvent.Reloading event) -> refresh(event));
    }

    private static void refresh(final ModConfigEvent event) {
        // Same identity check as in the other config: events for other specs of this mod are
        // skipped.
        if (event.getConfig().getSpec() != SPEC) return;
        // The arguments are positional, so their order must follow the component order of the
        // Settings and SeatSteeringSettings constructors. smoothingMillis is converted to seconds,
        // so the default 25 becomes 0.025. The four rate and response doubles are narrowed to
        // float.
        snapshot = new Snapshot(
                new SeatMouseInput.Settings(
                        DISTANCE.get(),
                        YAW.get(),
                        PITCH.get(),
                        DEADZONE.get(),
                        CURVE.get(),
                        SMOOTHING.get() / 1000.0,
                        VELOCITY_MODE.get(),
                        VELOCITY_SCALE.get(),
                        INVERT_YAW.get(),
                        INVERT_PITCH.get()
                ),
                new SeatSteeringSettings(
                        YAW_RATE.get().floatValue(),
                        PITCH_RATE.get().floatValue(),
                        ROLL_RATE.get().floatValue(),
                        RESPONSE.get().floatValue()
                ),
                SEND_INTERVAL.get()
        );
    }

    /**
     * Each getter reads the volatile snapshot on its own, so calling two getters does not
     * guarantee that both values come from the same reload.
     */
    public static SeatMouseInput.Settings mouseSettings() {
        return snapshot.mouse();
    }

    public static SeatSteeringSettings steeringSettings() {
        return snapshot.steering();
    }

    /**
     * Once loaded, the value lies within 16 to 100 ms; before that it is 25.
     */
    public static int sendIntervalMillis() {
        return snapshot.sendInterval();
    }
}
