/*
 * Callback run after the player confirms quitting, before the game screen is finished.
 */
package com.EldaLio.common;

/**
 * 玩家确认退出游戏后回调
 */
public interface ExitListener {
    void onExit();
}
