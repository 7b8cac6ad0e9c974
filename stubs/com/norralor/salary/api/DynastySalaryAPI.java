// Stand-in for Dynasty Salary's API (written for this mod's build): the players' current jobs, set by
// setJob (the stand-in server's "metier" line), and the pay units credited to them.
package com.norralor.salary.api;

import com.norralor.salary.job.SalaryTrigger;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_3222;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DynastySalaryAPI {
    private static final Logger LOGGER = LoggerFactory.getLogger("DynastySalary");
    private static final Map<UUID, String> JOBS = new ConcurrentHashMap<>();
    private static final Map<UUID, Integer> UNITS = new ConcurrentHashMap<>();

    private DynastySalaryAPI() {
    }

    public static void setJob(UUID player, String job) {
        JOBS.put(player, job);
    }

    public static boolean isBuilder(UUID player) {
        return SalaryTrigger.CONSTRUCTION.job.equals(JOBS.get(player));
    }

    /** Credits units to the player when the current job is paid for this trigger. */
    public static boolean recordEvent(class_3222 player, SalaryTrigger trigger, int units) {
        UUID id = player.method_5667();
        if (!trigger.job.equals(JOBS.get(id))) return false;
        int total = UNITS.merge(id, units, Integer::sum);
        LOGGER.info("{} : +{} {} (total {})", player.method_5477().getString(), units, trigger, total);
        return true;
    }
}
