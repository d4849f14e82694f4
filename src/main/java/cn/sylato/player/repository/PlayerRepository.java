package cn.sylato.player.repository;

import cn.sylato.mvvm.base.BaseModel;

/**
 * The model behind the player screens' view models. The screens talk to the camera and the cloud
 * themselves, so it holds no state of its own; one instance is shared.
 */
public class PlayerRepository extends BaseModel {
    private static volatile PlayerRepository INSTANCE;

    private PlayerRepository() {
    }

    public static PlayerRepository getInstance() {
        if (INSTANCE == null) {
            synchronized (PlayerRepository.class) {
                if (INSTANCE == null) {
                    INSTANCE = new PlayerRepository();
                }
            }
        }
        return INSTANCE;
    }
}
