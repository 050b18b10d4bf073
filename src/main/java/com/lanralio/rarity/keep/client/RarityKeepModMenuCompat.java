/*
 * Registers the settings screen with Mod Menu, using RarityKeepConfigScreen.create as the screen
 * factory.
 */
package com.lanralio.rarity.keep.client;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public class RarityKeepModMenuCompat implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return RarityKeepConfigScreen::create;
    }
}
