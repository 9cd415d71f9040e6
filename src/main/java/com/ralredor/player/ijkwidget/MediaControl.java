package com.ralredor.player.ijkwidget;

/**
 * The controller a player view can show and hide; AndroidMediaController implements it over the
 * platform MediaController.
 */
public interface MediaControl {
    void show();

    void hide();

    /**
     * True while the controller is visible, so callers can toggle it with show and hide.
     */
    boolean isShowing();
}
