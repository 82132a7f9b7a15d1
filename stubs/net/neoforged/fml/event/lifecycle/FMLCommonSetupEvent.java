// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): common setup, fired on the mod bus after registration; not part of the mod.
package net.neoforged.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

public class FMLCommonSetupEvent extends Event implements IModBusEvent {
    private record Work(Runnable task, CompletableFuture<Void> future) {
    }

    private final List<Work> queue = new ArrayList<>();

    /** Queues work for the main thread; it runs once every listener has seen the event. */
    public CompletableFuture<Void> enqueueWork(Runnable task) {
        Work work = new Work(task, new CompletableFuture<>());
        queue.add(work);
        return work.future();
    }

    /** Host-internal: runs the queued work in order on the calling (main) thread; a failure stops the loading. */
    public void runQueuedWork() {
        for (Work work : queue) {
            try {
                work.task().run();
                work.future().complete(null);
            } catch (RuntimeException e) {
                work.future().completeExceptionally(e);
                throw e;
            }
        }
        queue.clear();
    }
}
