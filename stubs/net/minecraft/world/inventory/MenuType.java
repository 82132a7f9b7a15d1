// Stand-in for the game (Minecraft 1.21.1 / NeoForge 21.1): a registered kind of container menu and its client factory; not part of the mod.
package net.minecraft.world.inventory;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.network.IContainerFactory;

public class MenuType<T extends AbstractContainerMenu> implements IMenuTypeExtension<T> {
    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** Host-internal: builds the client-side menu, reading the extra data when the factory takes it. */
    @Override
    public T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf buf) {
        if (constructor instanceof IContainerFactory<T> factory) {
            return factory.create(containerId, inventory, buf);
        }
        return constructor.create(containerId, inventory);
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
