/*
 * Drives EnemyCoreScreen through the hosted client and server. It checks that values typed into
 * its boxes reach the core's settings, drops and cannon shots, and that bad packets are refused.
 * It checks that the drop slots fill and pay out once when the core is mined, and that lost ship
 * mass shows as a label. Widget positions come from the constants below, which follow the screen's
 * order of children. The use, type and click helpers from ThrusterTest open and fill the screen.
 * The enemy, ship and energy helpers from EnemyCoreTest build the enemy ship and read the core's
 * state.
 */
package com.mibelia.vsie.content.misc.enemy_core;

import static com.mibelia.vsie.content.misc.enemy_core.EnemyCoreTest.energy;
import static com.mibelia.vsie.content.misc.enemy_core.EnemyCoreTest.enemy;
import static com.mibelia.vsie.content.misc.enemy_core.EnemyCoreTest.ship;
import static com.mibelia.vsie.content.thruster.ThrusterTest.click;
import static com.mibelia.vsie.content.thruster.ThrusterTest.type;
import static com.mibelia.vsie.content.thruster.ThrusterTest.use;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mibelia.vsie.HostedWorld;
import com.mibelia.vsie.network.misc.EnemyCoreSettingsC2SPacket;
import com.mibelia.vsie.registries.ModNetworking;
import com.mibelia.vsie.registries.vsieBlocks;
import dev.ryanhcode.sable.api.physics.handle.RigidBodyHandle;
import dev.ryanhcode.sable.api.sublevel.ServerSubLevelContainer;
import dev.ryanhcode.sable.api.sublevel.SubLevelContainer;
import dev.ryanhcode.sable.sublevel.ServerSubLevel;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;
import rbasamoyai.createbigcannons.munitions.AbstractCannonProjectile;
import rbasamoyai.createbigcannons.munitions.big_cannon.AbstractBigCannonProjectile;

class EnemyCoreScreenTest extends HostedWorld {
    /** Widgets in the screen's order: energy capacity, regeneration, aggression, then per skill frequency, cost, toggle. */
    static final int SKILLS = 3;
    /**
     * Skill widgets start at index 3 and take three per skill: frequency, cost and toggle. The
     * drop chances start right after them.
     */
    static final int CHANCES = SKILLS + 3 * EnemySkill.values().length;
    /**
     * There is one chance box per drop row. The three cannon boxes follow: big-cannon speed, shell
     * lifetime in ticks, and autocannon speed.
     */
    static final int CANNON_SPEED = CHANCES + EnemyCoreDrops.ROWS;
    /**
     * The save button comes right after the three cannon boxes.
     */
    static final int SAVE = CANNON_SPEED + 3;

    @Test
    void settingsSavedOnTheScreenRunTheSkillRuntimeAtOnceSurviveASaveAndLoadAndBadValuesAreRefused() {
        // No cannons are needed. The player is then placed about three blocks from the core so it
        // is within reach to open.
        EnemyCoreBlockEntity core = enemy(level, new BlockPos(0, 20, 10), EnemyAiSettings.DEFAULT, false);
        host.player().moveTo(0.5, 21, 13.5, 0, 0);
        Screen screen = use(host, core.getBlockPos());
        assertInstanceOf(EnemyCoreScreen.class, screen);
        // Boxes 0, 1 and 2 set energy capacity 150, regeneration 2 and aggression 0.
        type(screen, 0, "150");
        type(screen, 1, "2");
        type(screen, 2, "0");
        int strafe = SKILLS + 3 * EnemySkill.EVASIVE_STRAFE.ordinal();
        type(screen, strafe, "100");
        type(screen, strafe + 1, "30");
        // Clicks the strafe toggle. The saved skill checked below comes out enabled.
        click(screen, strafe + 2);
        // Not a number: the screen stays open and says so, and nothing is sent.
        type(screen, CHANCES, "lots");
        click(screen, SAVE);
        host.tick(2);
        assertSame(screen, host.client().screen);
        assertTrue(host.client().font.drainDrawn().stream().anyMatch(drawn -> drawn.text().equals("Enter numbers within the ranges")));
        assertEquals(EnemyAiSettings.DEFAULT, core.settings());

        type(screen, CHANCES, "25");
        // This time the save is done by a key press rather than the save button. The settings that
        // change afterwards show it is accepted as a save.
        screen.keyPressed(257, 0, 0);
        host.tick(2);
        EnemyAiSettings saved = core.settings();
        assertEquals(150, saved.energyCapacity());
        assertEquals(new EnemyAiSettings.Skill(100, 30, true), saved.skill(EnemySkill.EVASIVE_STRAFE));
        assertEquals(25, core.drops().chances()[0]);
        // The runtime regenerates 2 a tick up to the new capacity.
        double energy = energy(core);
        host.tick(5);
        // Five ticks at 2 a tick add exactly 10, so the new regeneration takes effect at once.
        assertEquals(energy + 10, energy(core), 1e-9);
        host.tick(30);
        // Thirty more ticks at 2 a tick would add up to 60, and the new capacity of 150 holds the
        // energy there.
        assertEquals(150, energy(core), 1e-9);

        // Out of range with the menu open, or in range with it closed: the server keeps what it has.
        double[] costs = {1, 1, 1, 1, 1, 1, 1};
        use(host, core.getBlockPos());
        // Aggression 101 is outside the accepted range, so this packet is refused even though the
        // menu is open.
        ModNetworking.sendToServer(new EnemyCoreSettingsC2SPacket(core.getBlockPos(), 150, 2, 101, new double[7], costs, new boolean[7], new double[8]));
        host.tick(2);
        host.client().player.closeContainer();
        // Aggression 50 is in range, but the menu is closed by now, so this packet is refused as
        // well.
        ModNetworking.sendToServer(new EnemyCoreSettingsC2SPacket(core.getBlockPos(), 150, 2, 50, new double[7], costs, new boolean[7], new double[8]));
        host.tick(2);
        // assertSame requires the very same settings object, so neither packet replaced it.
        assertSame(saved, core.settings());

        // Saved with its ship to Sable's storage and loaded again, the core opens with what was saved.
        ServerSubLevel ship = ship(core);
        ServerSubLevelContainer container = SubLevelContainer.getContainer(level);
        // Unloading writes the ship to Sable's storage. snatchAndLoad then rebuilds it from the
        // last serialization pointer under the same id.
        container.unload(ship);
        container.getHoldingChunkMap().snatchAndLoad(ship.getLastSerializationPointer(), ship.getUniqueId());
        // The reloaded core is found by mapping its original world position into the reloaded
        // ship's plot.
        EnemyCoreBlockEntity loaded = (EnemyCoreBlockEntity) level.getBlockEntity(standin.Ships.plotPos(container.getSubLevel(ship.getUniqueId()),
                new BlockPos(0, 20, 10)));
        assertEquals(saved, loaded.settings());
        assertArrayEquals(new double[] {25, 0, 0, 0, 0, 0, 0, 0}, loaded.drops().chances());
        screen = use(host, loaded.getBlockPos());
        // Boxes show stored doubles in Java's default form, so 150 reads "150.0".
        assertEquals("150.0", ((EditBox) screen.children().get(0)).getValue());
        assertEquals("30.0", ((EditBox) screen.children().get(strafe + 1)).getValue());
    }

    @Test
    void cannonSpeedAndLifetimeSetOnTheScreenAreTheNextShotsOwn() {
        // NO skills and aggression 100, with both cannons fitted, so the ship attacks without
        // using skills.
        EnemyCoreBlockEntity core = enemy(level, new BlockPos(0, 20, 10), new EnemyAiSettings(100, 0.1, Map.of(), 100), true);
        host.player().moveTo(0.5, 21, 13.5, 0, 0);
        host.tick(1);
        Screen screen = use(host, core.getBlockPos());
        // The lifetime box opens at "3", the value enemy() stored on the big cannon.
        assertEquals("3", ((EditBox) screen.children().get(CANNON_SPEED + 1)).getValue());
        type(screen, CANNON_SPEED, "30");
        type(screen, CANNON_SPEED + 1, "5");
        // The 30 and 40 are muzzle speeds per second, and 5 is the shell lifetime in ticks.
        type(screen, CANNON_SPEED + 2, "40");
        click(screen, SAVE);
        host.tick(2);
        assertNull(host.client().screen);

        EnemyCoreTest.target(host, new BlockPos(0, 20, -30));
        Map<AbstractCannonProjectile, Integer> born = new HashMap<>();
        Map<AbstractCannonProjectile, Integer> gone = new HashMap<>();
        String log = EnemyCoreTest.log(() -> {
            for (int tick = 1; tick <= 160; tick++) {
                host.tick(1);
                // Records the first tick on which each projectile appears within 64 blocks of the
                // ship's bounds.
                for (Entity entity : level.getEntities(null, EnemyCoreTest.box(ship(core)).inflate(64), AbstractCannonProjectile.class::isInstance)) {
                    born.putIfAbsent((AbstractCannonProjectile) entity, tick);
                }
                // Records the first tick on which each seen projectile is removed.
                for (AbstractCannonProjectile shell : born.keySet()) if (shell.isRemoved()) gone.putIfAbsent(shell, tick);
            }
        });
        List<String> shots = log.lines().filter(line -> line.contains("event=PROJECTILE_PREPARED")).toList();
        assertTrue(shots.size() > 1, log);
        for (String shot : shots) {
            // Speed per tick is the set speed divided by twenty ticks a second. The autocannon
            // gives 40 / 20 = 2.0 and the big cannon 30 / 20 = 1.5.
            assertEquals(shot.contains("type=createbigcannons:ap_autocannon") ? 2.0 : 1.5,
                    EnemyCoreTest.vector(shot, "firingVelocityPerTick").length(), 1e-4, shot);
        }
        // The shell flies its 5 ticks after the tick it is fired in, then is gone.
        AbstractCannonProjectile shell = born.keySet().stream().filter(AbstractBigCannonProjectile.class::isInstance).findFirst().orElseThrow();
        // Removal comes exactly five ticks after the tick it appeared in, matching the lifetime
        // box rather than the 3 that enemy() stored.
        assertEquals(born.get(shell) + 5, gone.get(shell));
    }

    @Test
    void stacksPutInTheDropSlotsFallOnceWhenTheCoreIsMinedEachByItsChance() {
        // The core here stands alone in the world, not on a ship.
        BlockPos pos = new BlockPos(2, 0, 0);
        level.setBlockAndUpdate(pos, vsieBlocks.ENEMY_CORE.get().defaultBlockState());
        host.player().getInventory().setItem(0, new ItemStack(Items.APPLE, 3));
        host.player().getInventory().setItem(1, new ItemStack(Items.PACKED_ICE, 2));
        Screen screen = use(host, pos);
        // The panel's corner, from the first text box's place in it; the hotbar's slots follow the drop and main slots.
        int left = screen.children().get(0).getX() - 120;
        int top = screen.children().get(0).getY() - 20;
        EnemyCoreContainerMenu menu = ((EnemyCoreScreen) screen).getMenu();
        for (int row = 0; row < 2; row++) {
            // For each row, the first click picks up the stack from hotbar slot 0 or 1. Hotbar
            // slots come after the drop slots and the 27 main inventory slots. The second click
            // places the stack in drop slot 0 or 1.
            for (int slot : new int[] {EnemyCoreDrops.ROWS + 27 + row, row}) {
                // Clicks one pixel inside the slot's corner, so the click lands on the slot
                // itself.
                screen.mouseClicked(left + menu.slots.get(slot).x + 1, top + menu.slots.get(slot).y + 1, 0);
                host.tick(1);
            }
        }
        // The server's slots reach the client's screen, which draws them.
        assertTrue(host.lastGui().drawn().contains("item 3 apple " + EnemyCoreContainerMenu.DROP_X + "," + EnemyCoreContainerMenu.DROP_Y));
        // Chance 100 for the apples in drop row 0 and chance 0 for the ice in drop row 1.
        type(screen, CHANCES, "100");
        type(screen, CHANCES + 1, "0");
        click(screen, SAVE);
        host.tick(2);
        EnemyCoreBlockEntity core = (EnemyCoreBlockEntity) level.getBlockEntity(pos);
        assertEquals(3, core.drops().inventory().getStackInSlot(0).getCount());
        // The ice left hotbar slot 1 when it was placed in the drop slots.
        assertTrue(host.player().getInventory().getItem(1).isEmpty());
        // Walked out of reach, the player has the menu closed on both sides.
        use(host, pos);
        // Standing 19.5 blocks from the core puts the player out of reach of it.
        host.player().moveTo(2.5, 0, 19.5, 0, 0);
        host.tick(2);
        assertNull(host.player().containerMenu);
        assertNull(host.client().screen);

        assertTrue(host.player().gameMode.destroyBlock(pos));
        host.tick(1);
        List<ItemStack> dropped = level.getEntities(null, new AABB(pos).inflate(2), ItemEntity.class::isInstance).stream()
                .map(entity -> ((ItemEntity) entity).getItem()).toList();
        // Only one stack lands: the apples at chance 100. The ice at chance 0 does not drop.
        assertEquals(1, dropped.size());
        assertTrue(ItemStack.matches(new ItemStack(Items.APPLE, 3), dropped.getFirst()));
    }

    @Test
    void blocksKnockedOffAnEnemyShipShowItsMassFallingOverItOnTheClient() {
        // The core sits low, at y 1, and the mass is read only after two ticks, once the ship has
        // settled.
        EnemyCoreBlockEntity core = enemy(level, new BlockPos(0, 1, 12), EnemyAiSettings.DEFAULT, false);
        RigidBodyHandle body = RigidBodyHandle.of(ship(core));
        host.tick(2);
        double before = body.getMass();
        // Clears text drawn before the removal, so only labels from after it are counted.
        host.client().font.drainDrawn();
        // Removes the corner thruster at (-1, 0, -1), which takes away some of the ship's mass.
        level.removeBlock(core.getBlockPos().offset(-1, 0, -1), false);
        host.tick(3);
        List<Font.Drawn> labels = host.client().font.drainDrawn().stream().filter(text -> text.text().startsWith("-")).toList();
        assertEquals(1, labels.size());
        // The label's number is the mass change, a negative value, within 0.01.
        assertEquals(body.getMass() - before, Double.parseDouble(labels.getFirst().text()), 0.01);
        assertTrue(body.getMass() < before);
        Vector3f screen = labels.getFirst().pose().transformPosition(new Vector3f());
        // The label's pose maps its origin to within 8 gui-scaled pixels of the horizontal middle
        // of the window.
        assertEquals(host.client().getWindow().getGuiScaledWidth() / 2.0, screen.x, 8.0);
    }
}
