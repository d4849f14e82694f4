package cn.sylato.bean;

/**
 * A trick a pet device can perform, as the skill list shows it: its type, name and icon,
 * whether it is selected and whether it is running (animated).
 */
public class SkillItem {
    private final int skillType;
    private final String name;
    private final int iconResId;
    private boolean selected;
    private boolean anim;

    public SkillItem(int skillType, String name, int iconResId) {
        this.skillType = skillType;
        this.name = name;
        this.iconResId = iconResId;
    }

    public int getSkillType() {
        return skillType;
    }

    public String getName() {
        return name;
    }

    public int getIconResId() {
        return iconResId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isAnim() {
        return anim;
    }

    public void setAnim(boolean anim) {
        this.anim = anim;
    }
}
