/*
 * Keeps one shared ViewModelLazy default, built once from five new maps made by MapUtils.newMap.
 */
package app.config;

import app.tasks.ViewModelLazy;

import org.jetbrains.annotations.NotNull;

import util.MapUtils;

public abstract class AppConstants {

    @NotNull
    public static final ViewModelLazy SCREEN_DEFAULTS = new ViewModelLazy(MapUtils.newMap(), MapUtils.newMap(), MapUtils.newMap(), MapUtils.newMap(), MapUtils.newMap());
}
