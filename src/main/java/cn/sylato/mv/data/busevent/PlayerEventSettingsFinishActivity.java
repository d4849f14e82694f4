package cn.sylato.mv.data.busevent;

/**
 * Posted when the settings page must close; carries nothing.
 */
public class PlayerEventSettingsFinishActivity {
}
