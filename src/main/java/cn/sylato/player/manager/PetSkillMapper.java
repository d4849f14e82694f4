package cn.sylato.player.manager;

import cn.sylato.player.R;
import cn.sylato.util.ResourceUtil;

/** A pet camera's motor skill type as the skill panel shows it: its name and icon. */
public final class PetSkillMapper {
    private PetSkillMapper() {
    }

    public static String getSkillName(int skillType) {
        return String.format(ResourceUtil.getStr(R.string.player_pet_skill_name), skillType);
    }

    public static int getSkillIcon(int skillType) {
        return R.drawable.player_pet_skill_icon;
    }
}
