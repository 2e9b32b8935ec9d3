package com.mibelia.vsie.config;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.content.misc.enemy_core.EnemyCollisionAvoidance;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;
import standin.Host;

class EnemyAiServerConfigTest {
    @Test
    void avoidanceSettingWrittenWithItsDefaultIsReadBackAfterAnEdit() throws Exception {
        Host host = Host.get();
        Path file = host.gameDir().resolve("config").resolve("aeroie-enemy.toml");
        String written = Files.readString(file);
        assertTrue(written.contains("avoidanceEnabled = true"), written);
        var wall = new EnemyCollisionAvoidance.Obstacle(new Vector3d(5, -5, -5), new Vector3d(6, 5, 5), new Vector3d());
        Vector3d position = new Vector3d();
        Vector3d towardsWall = new Vector3d(20, 0, 0);
        Vector3d halfSize = new Vector3d(1, 1, 1);
        assertNotNull(EnemyCollisionAvoidance.firstThreat(position, towardsWall, halfSize, List.of(wall)));
        try {
            Files.writeString(file, written.replace("avoidanceEnabled = true", "avoidanceEnabled = false"));
            host.reloadConfigs();
            assertNull(EnemyCollisionAvoidance.firstThreat(position, towardsWall, halfSize, List.of(wall)));
        } finally {
            Files.writeString(file, written);
            host.reloadConfigs();
        }
    }
}
