/*
 * Holds the player type and render mode that LivePlayer reads at init; LivePlayer.switchPlayer
 * also rewrites the player type, so the instance tracks the current choice.
 */
package com.ralredor.player;

public class PlayerConfig {
    private int playerType;
    private int render;

    public int getPlayerType() {
        return playerType;
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    public int getRender() {
        return render;
    }

    public void setRender(int render) {
        this.render = render;
    }

    /**
     * Unset fields stay 0, which makes player type 0 (automatic hardware with software fallback)
     * the default; each build returns a new config.
     */
    public static class Builder {
        private int playerType;
        private int render;

        public Builder setPlayerType(int playerType) {
            this.playerType = playerType;
            return this;
        }

        public Builder setRender(int render) {
            this.render = render;
            return this;
        }

        public PlayerConfig build() {
            PlayerConfig config = new PlayerConfig();
            config.setPlayerType(this.playerType);
            config.setRender(this.render);
            return config;
        }
    }
}
