package cn.sylato.player.manager;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;

/**
 * The pet camera's ambient-light enumerations as the LED page shows them: each colour type with its
 * swatch, each running-light type with its name.
 */
public final class PetLedMapper {
    /** Colour type (1 red, 2 green, 3 blue, 4 yellow, 5 purple, 6 white) to its swatch. */
    public static final Map<Integer, Integer> AMBIENT_COLOR_DRAWABLE_MAP;
    /** Running-light type to its name. */
    public static final Map<Integer, String> AMBIENT_RUNNING_TYPE_STRING_MAP;

    static {
        Map<Integer, Integer> colors = new HashMap<>();
        colors.put(1, R.drawable.player_pet_led_red);
        colors.put(2, R.drawable.player_pet_led_green);
        colors.put(3, R.drawable.player_pet_led_blue);
        colors.put(4, R.drawable.player_pet_led_yellow);
        colors.put(5, R.drawable.player_pet_led_purple);
        colors.put(6, R.drawable.player_pet_led_white);
        AMBIENT_COLOR_DRAWABLE_MAP = Collections.unmodifiableMap(colors);

        Map<Integer, String> types = new HashMap<>();
        types.put(1, ResourceUtil.getStr(R.string.player_pet_running_rainbow));
        types.put(2, ResourceUtil.getStr(R.string.player_pet_running_chase));
        types.put(3, ResourceUtil.getStr(R.string.player_pet_running_flash));
        AMBIENT_RUNNING_TYPE_STRING_MAP = Collections.unmodifiableMap(types);
    }

    private PetLedMapper() {
    }
}
