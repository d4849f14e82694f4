/*
 * Maps the settings screens' layouts to their binding classes for data binding. The static block
 * fills two tables keyed by layout resource id, one giving a small local number and one giving the
 * layout's name. getDataBinder turns a layout id and a root view into the matching BindingImpl
 * after checking the root's tag, and getLayoutId goes back from such a tag to the layout id by
 * name. A new layout needs an entry in both tables plus a case in getDataBinder's switch.
 */
package cn.sylato.settings;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

/**
 * Binder mapper of the device settings screens' layouts (what the databinding compiler makes per module).
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local numbers start at 1 because SparseIntArray.get returns 0 for a missing key, which
   * getDataBinder reads as a layout that is not in this mapper.
   */
  private static final int LAYOUT_ACTIVITYSETTINGMAIN = 1;
  private static final int LAYOUT_ACTIVITYSETTINGGENERAL = 2;
  private static final int LAYOUT_ACTIVITYSETTINGDEVICENAME = 3;
  private static final int LAYOUT_ACTIVITYSETTINGTIME = 4;
  private static final int LAYOUT_ACTIVITYSETTINGVIDEO = 5;
  private static final int LAYOUT_ACTIVITYSETTINGMONTION = 6;
  private static final int LAYOUT_ACTIVITYSETTINGPTZ = 7;
  private static final int LAYOUT_ACTIVITYSETTINGRECORD = 8;
  private static final int LAYOUT_ACTIVITYSETTINGWORKMODE = 9;
  private static final int LAYOUT_ACTIVITYSETTINGSWITCHSIM = 10;
  private static final int LAYOUT_ACTIVITYSETTINGDEFENCE = 11;
  private static final int LAYOUT_ACTIVITYSETTINGAUDIO = 12;
  private static final int LAYOUT_ACTIVITYSETTINGALARM = 13;
  private static final int LAYOUT_ACTIVITYSETTINGOTA = 14;
  private static final int LAYOUT_ACTIVITYSETTINGZONE = 15;
  private static final int LAYOUT_ACTIVITYPETINFOSETTING = 16;

  /**
   * Layout resource id to the local number that picks a case in getDataBinder.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(15);

  /**
   * Layout resource id to the layout's file name, the name getLayoutId compares against the name
   * cut out of a tag.
   */
  private static final SparseArray<String> LAYOUT_NAMES = new SparseArray<String>(15);

  static {
    // Each layout adds one entry to both tables; a layout missing from LAYOUT_NAMES still binds by
    // id but getLayoutId never finds it from its tag, and one missing from
    // INTERNAL_LAYOUT_ID_LOOKUP is found by neither method.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_main, LAYOUT_ACTIVITYSETTINGMAIN);
    LAYOUT_NAMES.put(R.layout.activity_setting_main, "activity_setting_main");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_general, LAYOUT_ACTIVITYSETTINGGENERAL);
    LAYOUT_NAMES.put(R.layout.activity_setting_general, "activity_setting_general");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_device_name, LAYOUT_ACTIVITYSETTINGDEVICENAME);
    LAYOUT_NAMES.put(R.layout.activity_setting_device_name, "activity_setting_device_name");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_time, LAYOUT_ACTIVITYSETTINGTIME);
    LAYOUT_NAMES.put(R.layout.activity_setting_time, "activity_setting_time");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_video, LAYOUT_ACTIVITYSETTINGVIDEO);
    LAYOUT_NAMES.put(R.layout.activity_setting_video, "activity_setting_video");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_montion, LAYOUT_ACTIVITYSETTINGMONTION);
    LAYOUT_NAMES.put(R.layout.activity_setting_montion, "activity_setting_montion");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_ptz, LAYOUT_ACTIVITYSETTINGPTZ);
    LAYOUT_NAMES.put(R.layout.activity_setting_ptz, "activity_setting_ptz");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_record, LAYOUT_ACTIVITYSETTINGRECORD);
    LAYOUT_NAMES.put(R.layout.activity_setting_record, "activity_setting_record");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_workmode, LAYOUT_ACTIVITYSETTINGWORKMODE);
    LAYOUT_NAMES.put(R.layout.activity_setting_workmode, "activity_setting_workmode");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_switch_sim, LAYOUT_ACTIVITYSETTINGSWITCHSIM);
    LAYOUT_NAMES.put(R.layout.activity_setting_switch_sim, "activity_setting_switch_sim");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_defence, LAYOUT_ACTIVITYSETTINGDEFENCE);
    LAYOUT_NAMES.put(R.layout.activity_setting_defence, "activity_setting_defence");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_audio, LAYOUT_ACTIVITYSETTINGAUDIO);
    LAYOUT_NAMES.put(R.layout.activity_setting_audio, "activity_setting_audio");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_alarm, LAYOUT_ACTIVITYSETTINGALARM);
    LAYOUT_NAMES.put(R.layout.activity_setting_alarm, "activity_setting_alarm");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_ota, LAYOUT_ACTIVITYSETTINGOTA);
    LAYOUT_NAMES.put(R.layout.activity_setting_ota, "activity_setting_ota");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_setting_zone, LAYOUT_ACTIVITYSETTINGZONE);
    LAYOUT_NAMES.put(R.layout.activity_setting_zone, "activity_setting_zone");
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pet_info_setting, LAYOUT_ACTIVITYPETINFOSETTING);
    LAYOUT_NAMES.put(R.layout.activity_pet_info_setting, "activity_pet_info_setting");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Example: R.layout.activity_setting_ptz looks up to 7 and reaches the ptz case; an id not in
    // the table looks up to 0, skips the block and returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if (localizedLayoutId > 0) {
      // Data binding marks the root of a layout it inflates with the tag "layout/<name>_0"; a root
      // with no tag at all fails here with a RuntimeException.
      final Object tag = view.getTag();
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case builds its BindingImpl only when the tag names the same layout, so a root from a
      // different layout passed with this id throws instead of being bound to the wrong fields.
      switch (localizedLayoutId) {
        case LAYOUT_ACTIVITYSETTINGMAIN: {
          if ("layout/activity_setting_main_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_main is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGGENERAL: {
          if ("layout/activity_setting_general_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingGeneralBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_general is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGDEVICENAME: {
          if ("layout/activity_setting_device_name_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingDeviceNameBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_device_name is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGTIME: {
          if ("layout/activity_setting_time_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingTimeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_time is invalid. Received: " + tag);
        }
        // This case and the defence one build binding classes from the
        // com.eldania.uboxpro.databinding package; each case names its class directly, so moving a
        // class means changing its case here.
        case LAYOUT_ACTIVITYSETTINGVIDEO: {
          if ("layout/activity_setting_video_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivitySettingVideoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_video is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGMONTION: {
          if ("layout/activity_setting_montion_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingMontionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_montion is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGPTZ: {
          if ("layout/activity_setting_ptz_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingPtzBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_ptz is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGRECORD: {
          if ("layout/activity_setting_record_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_record is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGWORKMODE: {
          if ("layout/activity_setting_workmode_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingWorkmodeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_workmode is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGSWITCHSIM: {
          if ("layout/activity_setting_switch_sim_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingSwitchSimBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_switch_sim is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGDEFENCE: {
          if ("layout/activity_setting_defence_0".equals(tag)) {
            return new com.eldania.uboxpro.databinding.ActivitySettingDefenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_defence is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGAUDIO: {
          if ("layout/activity_setting_audio_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingAudioBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_audio is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGALARM: {
          if ("layout/activity_setting_alarm_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingAlarmBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_alarm is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGOTA: {
          if ("layout/activity_setting_ota_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingOtaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_ota is invalid. Received: " + tag);
        }
        case LAYOUT_ACTIVITYSETTINGZONE: {
          if ("layout/activity_setting_zone_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivitySettingZoneBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_setting_zone is invalid. Received: " + tag);
        }
        // The abstract type of this binding is ActivityPetInfoSettingBinding, whose inflate and
        // bind calls end up in this case.
        case LAYOUT_ACTIVITYPETINFOSETTING: {
          if ("layout/activity_pet_info_setting_0".equals(tag)) {
            return new cn.sylato.settings.databinding.ActivityPetInfoSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pet_info_setting is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller this mapper has no binding for the id, so another merged mapper can be
    // tried.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No layout here is bound from several root views, so the multi-root form answers null for
    // every id.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Only tags shaped like "layout/<name>_0" can name a layout; null or any other shape returns
    // 0, meaning unknown.
    if (tag == null || !tag.startsWith("layout/") || !tag.endsWith("_0")) {
      return 0;
    }
    // "layout/" ends in a slash and "_0" begins with an underscore, so a tag passing both checks
    // has at least nine characters and this cut stays in range. Example:
    // "layout/activity_setting_zone_0" gives "activity_setting_zone".
    String name = tag.substring("layout/".length(), tag.length() - 2);
    // Linear scan over the sixteen keys; the stored names are all different, so at most one equals
    // the cut name, and the example above returns R.layout.activity_setting_zone.
    for (int i = 0; i < INTERNAL_LAYOUT_ID_LOOKUP.size(); i++) {
      int layoutId = INTERNAL_LAYOUT_ID_LOOKUP.keyAt(i);
      if (name.equals(LAYOUT_NAMES.get(layoutId))) {
        return layoutId;
      }
    }
    // A well-formed tag for a layout not in the tables also gives 0.
    return 0;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // This mapper holds no BR names, so every id gives null.
    return null;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // No dependent mappers are listed; each call returns a new empty list.
    return new ArrayList<>();
  }
}
