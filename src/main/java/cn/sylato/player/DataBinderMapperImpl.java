/*
 * Resolves layout resource ids and root-view tags to data-binding classes for the layouts of this
 * package's R, covering 77 layouts. A layout id goes through INTERNAL_LAYOUT_ID_LOOKUP to a small
 * local id from 1 to 77. The single-view getDataBinder switches on that id, checks the root view's
 * tag and builds the matching binding. getLayoutId runs the other way, turning a tag string into
 * an R.layout id through InnerLayoutIdLookup. convertBrIdToString reads InnerBrLookup, and
 * collectDependencies lists further mappers to consult alongside this one. The three tables share
 * one naming rule: a layout named x is tagged "layout/x_0".
 */
package cn.sylato.player;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import cn.sylato.player.databinding.ActivityPetEleFenceBindingImpl;
import cn.sylato.player.databinding.ActivityPetPhotoPositionBindingImpl;
import cn.sylato.player.databinding.ActivityPetTrackDetailBindingImpl;
import cn.sylato.player.databinding.ActivityPetTrackPlaybackBindingImpl;
import cn.sylato.player.databinding.AiDetaliBindingImpl;
import cn.sylato.player.databinding.FragmentFanceBottomSheetBindingImpl;
import cn.sylato.player.databinding.FragmentPetFenceAmapBindingImpl;
import cn.sylato.player.databinding.FragmentPetFenceMapBindingImpl;
import cn.sylato.player.databinding.PetPhotoPositionItemBindingImpl;
import cn.sylato.player.databinding.PlayerActivityFrequencyViewBindingImpl;
import cn.sylato.player.databinding.PlayerActivityLiveBindingImpl;
import cn.sylato.player.databinding.PlayerActivityLiveTitleBindingImpl;
import cn.sylato.player.databinding.PlayerActivityMp4TitleBindingImpl;
import cn.sylato.player.databinding.PlayerActivityPetRecordLowPowerBindingImpl;
import cn.sylato.player.databinding.PlayerActivityPetRecorderLowPowerTitleBindingImpl;
import cn.sylato.player.databinding.PlayerActivityPetWalkingTrackerBindingImpl;
import cn.sylato.player.databinding.PlayerFragmentFrequencyViewBindingImpl;
import cn.sylato.player.databinding.PlayerFragmentLiveCalibrationBindingImpl;
import cn.sylato.player.databinding.PlayerFragmentLiveRelayDeviceBindingImpl;
import cn.sylato.player.databinding.PlayerFragmentLiveSingleBindingImpl;
import cn.sylato.player.databinding.PlayerFragmentPetLowPowerAmapBindingImpl;
import cn.sylato.player.databinding.PlayerFragmentPetLowPowerMapBindingImpl;
import cn.sylato.player.databinding.PlayerFragmentPlayerMp4BindingImpl;
import cn.sylato.player.databinding.PlayerLandDirectionAndScaleViewBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutBriSeekbarBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnFocusBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnLocalFileBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnMicBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnMonitorBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnMuteBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPetRecorderBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPhotoBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPhotoRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPlaceholderBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnPtzBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnRecordBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarBottomBtnSdBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtn3eyeBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtn3eyeRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtn4eyeRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnFullBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnFullRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnLightBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnLightRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnMapBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnMuteBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnMuteRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnPlaceholderBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnQualityBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnSoundTouchBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopBtnSwitchCameraBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutCtrlBarTopOutSoundTouchBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutLandLeftBarBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutLandLiveSingleBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutLandRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutLandRightBarBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutLandRightBarRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutLiveCalibrationFragmentDirectionViewBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPlayLoadingViewBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPlayLoadingViewRelayBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPlaycloudCtrlBarTopLandBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPlaycloudCtrlBarTopLandLeftBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPlaycloudCtrlBarTopPortraitBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPrivateModeCoverBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPtzFragmentFocusInOutBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutPtzFragmentLeftBindingImpl;
import cn.sylato.player.databinding.PlayerLayoutVolSeekbarBindingImpl;
import cn.sylato.player.databinding.PlayerPtzHorizontalScaleViewBindingImpl;
import cn.sylato.player.databinding.PlayerPtzRightScaleViewBindingImpl;
import cn.sylato.player.databinding.TextviewAiSearchSuggestionBindingImpl;
import cn.sylato.ubox.databinding.FragmentLiveCloudListMvBindingImpl;

import com.eldania.uboxpro.databinding.ActivityFindPetBindingImpl;
import com.eldania.uboxpro.databinding.PlayerFragmentPetGuardAmapBindingImpl;
import com.eldania.uboxpro.databinding.PlayerFragmentPetGuardMapBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every lookup is done through static tables filled in static initializers, so instances hold no
 * state of their own and any number of them answer the same way. Adding a layout here takes five
 * matching edits: an import, a LAYOUT_ constant, an INTERNAL_LAYOUT_ID_LOOKUP entry, a switch case
 * in the single-view getDataBinder, and a tag entry in InnerLayoutIdLookup. Leaving out any one of
 * them makes that layout either unknown to this mapper or rejected with an exception.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * The local ids begin at 1 and not 0 because SparseIntArray.get returns 0 for a key it does not
   * hold, and getDataBinder treats 0 as "not this mapper's layout". Giving a layout the value 0
   * would make it look missing and send it to the null return. The values run without gaps in
   * alphabetical order of layout name, and none repeats, so each one selects exactly one switch
   * case.
   */
  private static final int LAYOUT_ACTIVITYFINDPET = 1;

  private static final int LAYOUT_ACTIVITYPETELEFENCE = 2;

  private static final int LAYOUT_ACTIVITYPETPHOTOPOSITION = 3;

  private static final int LAYOUT_ACTIVITYPETTRACKDETAIL = 4;

  private static final int LAYOUT_ACTIVITYPETTRACKPLAYBACK = 5;

  private static final int LAYOUT_AIDETALI = 6;

  private static final int LAYOUT_FRAGMENTFANCEBOTTOMSHEET = 7;

  /**
   * This id and the next one stand for two separate layouts whose names differ only in "amap"
   * against "map". Each has its own tag, its own case and its own binding class, and a view
   * inflated from one is never accepted under the other's id.
   */
  private static final int LAYOUT_FRAGMENTPETFENCEAMAP = 8;

  private static final int LAYOUT_FRAGMENTPETFENCEMAP = 9;

  private static final int LAYOUT_PETPHOTOPOSITIONITEM = 10;

  private static final int LAYOUT_PLAYERACTIVITYFREQUENCYVIEW = 11;

  private static final int LAYOUT_PLAYERACTIVITYLIVE = 12;

  private static final int LAYOUT_PLAYERACTIVITYLIVETITLE = 13;

  private static final int LAYOUT_PLAYERACTIVITYMP4TITLE = 14;

  /**
   * This id and the next one are for layouts named "record" and "recorder" respectively. The tag
   * check compares whole strings, so a mix-up between the two spellings throws instead of building
   * the wrong binding.
   */
  private static final int LAYOUT_PLAYERACTIVITYPETRECORDLOWPOWER = 15;

  private static final int LAYOUT_PLAYERACTIVITYPETRECORDERLOWPOWERTITLE = 16;

  private static final int LAYOUT_PLAYERACTIVITYPETWALKINGTRACKER = 17;

  /**
   * This id is for layout player_fragment_cloud_list, but its switch case builds
   * FragmentLiveCloudListMvBindingImpl from the cn.sylato.ubox.databinding package. The class name
   * does not follow the layout name, so renaming either side means updating the import and the
   * case together.
   */
  private static final int LAYOUT_PLAYERFRAGMENTCLOUDLIST = 18;

  private static final int LAYOUT_PLAYERFRAGMENTFREQUENCYVIEW = 19;

  private static final int LAYOUT_PLAYERFRAGMENTLIVECALIBRATION = 20;

  private static final int LAYOUT_PLAYERFRAGMENTLIVERELAYDEVICE = 21;

  private static final int LAYOUT_PLAYERFRAGMENTLIVESINGLE = 22;

  /**
   * The two pet-guard map bindings (this one and the next) come from
   * com.eldania.uboxpro.databinding, as does ActivityFindPetBindingImpl. They are dispatched here
   * like every other entry, so they rely on this module's R.layout ids.
   */
  private static final int LAYOUT_PLAYERFRAGMENTPETGUARDAMAP = 23;

  private static final int LAYOUT_PLAYERFRAGMENTPETGUARDMAP = 24;

  /**
   * Another amap/map pair, with the same rule as the fence and pet-guard pairs: the two ids, tags
   * and binding classes are kept apart throughout.
   */
  private static final int LAYOUT_PLAYERFRAGMENTPETLOWPOWERAMAP = 25;

  private static final int LAYOUT_PLAYERFRAGMENTPETLOWPOWERMAP = 26;

  private static final int LAYOUT_PLAYERFRAGMENTPLAYERMP4 = 27;

  private static final int LAYOUT_PLAYERLANDDIRECTIONANDSCALEVIEW = 28;

  private static final int LAYOUT_PLAYERLAYOUTBRISEEKBAR = 29;

  /**
   * The run from here to LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNSD covers the bottom control-bar
   * layout and its button layouts. Several of these, such as photo and photo_relay, differ only by
   * a suffix. Because tags are compared exactly, each suffixed layout needs its own entry in every
   * table.
   */
  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOM = 30;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNFOCUS = 31;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNLOCALFILE = 32;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMIC = 33;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMONITOR = 34;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMUTE = 35;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPETRECORDER = 36;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPHOTO = 37;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPHOTORELAY = 38;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPLACEHOLDER = 39;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPTZ = 40;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNRECORD = 41;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNSD = 42;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARRELAY = 43;

  /**
   * The run from here to LAYOUT_PLAYERLAYOUTCTRLBARTOPOUTSOUNDTOUCH covers the top control-bar
   * layout and its buttons, again with plain and "_relay" variants kept as separate ids.
   */
  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOP = 44;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN3EYE = 45;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN3EYERELAY = 46;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN4EYERELAY = 47;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNFULL = 48;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNFULLRELAY = 49;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNLIGHT = 50;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNLIGHTRELAY = 51;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMAP = 52;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMUTE = 53;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMUTERELAY = 54;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNPLACEHOLDER = 55;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNQUALITY = 56;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNSOUNDTOUCH = 57;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNSWITCHCAMERA = 58;

  private static final int LAYOUT_PLAYERLAYOUTCTRLBARTOPOUTSOUNDTOUCH = 59;

  private static final int LAYOUT_PLAYERLAYOUTLANDLEFTBAR = 60;

  private static final int LAYOUT_PLAYERLAYOUTLANDLIVESINGLE = 61;

  private static final int LAYOUT_PLAYERLAYOUTLANDRELAY = 62;

  private static final int LAYOUT_PLAYERLAYOUTLANDRIGHTBAR = 63;

  private static final int LAYOUT_PLAYERLAYOUTLANDRIGHTBARRELAY = 64;

  private static final int LAYOUT_PLAYERLAYOUTLIVECALIBRATIONFRAGMENTDIRECTIONVIEW = 65;

  private static final int LAYOUT_PLAYERLAYOUTPLAYLOADINGVIEW = 66;

  private static final int LAYOUT_PLAYERLAYOUTPLAYLOADINGVIEWRELAY = 67;

  private static final int LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPLAND = 68;

  private static final int LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPLANDLEFT = 69;

  private static final int LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPPORTRAIT = 70;

  private static final int LAYOUT_PLAYERLAYOUTPRIVATEMODECOVER = 71;

  private static final int LAYOUT_PLAYERLAYOUTPTZFRAGMENTFOCUSINOUT = 72;

  private static final int LAYOUT_PLAYERLAYOUTPTZFRAGMENTLEFT = 73;

  private static final int LAYOUT_PLAYERLAYOUTVOLSEEKBAR = 74;

  private static final int LAYOUT_PLAYERPTZHORIZONTALSCALEVIEW = 75;

  private static final int LAYOUT_PLAYERPTZRIGHTSCALEVIEW = 76;

  /**
   * The highest local id is 77, which equals the number of layouts handled. It also equals the
   * initial capacities passed to INTERNAL_LAYOUT_ID_LOOKUP and InnerLayoutIdLookup.sKeys.
   */
  private static final int LAYOUT_TEXTVIEWAISEARCHSUGGESTION = 77;

  /**
   * Maps an R.layout id to the local LAYOUT_ constant. SparseIntArray keeps its keys sorted and
   * finds them by binary search, so a lookup among 77 keys takes about seven comparisons, because
   * 2 to the power 7 is 128. The capacity of 77 lets all entries go in without the backing arrays
   * growing. A missing key yields 0, which is the signal getDataBinder checks.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(77);

  static {
    // This block runs once, when the class is initialized, so the table is full before any
    // getDataBinder call can read it. Entries are listed in the same order as the constants, but
    // SparseIntArray sorts by key, so the order written here does not affect lookups.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_find_pet, LAYOUT_ACTIVITYFINDPET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pet_ele_fence, LAYOUT_ACTIVITYPETELEFENCE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pet_photo_position, LAYOUT_ACTIVITYPETPHOTOPOSITION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pet_track_detail, LAYOUT_ACTIVITYPETTRACKDETAIL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_pet_track_playback, LAYOUT_ACTIVITYPETTRACKPLAYBACK);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.ai_detali, LAYOUT_AIDETALI);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_fance_bottom_sheet, LAYOUT_FRAGMENTFANCEBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pet_fence_amap, LAYOUT_FRAGMENTPETFENCEAMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pet_fence_map, LAYOUT_FRAGMENTPETFENCEMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.pet_photo_position_item, LAYOUT_PETPHOTOPOSITIONITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity_frequency_view, LAYOUT_PLAYERACTIVITYFREQUENCYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity_live, LAYOUT_PLAYERACTIVITYLIVE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity_live_title, LAYOUT_PLAYERACTIVITYLIVETITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity_mp4_title, LAYOUT_PLAYERACTIVITYMP4TITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity_pet_record_low_power, LAYOUT_PLAYERACTIVITYPETRECORDLOWPOWER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity_pet_recorder_low_power_title, LAYOUT_PLAYERACTIVITYPETRECORDERLOWPOWERTITLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_activity_pet_walking_tracker, LAYOUT_PLAYERACTIVITYPETWALKINGTRACKER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_cloud_list, LAYOUT_PLAYERFRAGMENTCLOUDLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_frequency_view, LAYOUT_PLAYERFRAGMENTFREQUENCYVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_live_calibration, LAYOUT_PLAYERFRAGMENTLIVECALIBRATION);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_live_relay_device, LAYOUT_PLAYERFRAGMENTLIVERELAYDEVICE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_live_single, LAYOUT_PLAYERFRAGMENTLIVESINGLE);
    // Like the next line, this maps a layout whose binding class lives in
    // com.eldania.uboxpro.databinding.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_pet_guard_amap, LAYOUT_PLAYERFRAGMENTPETGUARDAMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_pet_guard_map, LAYOUT_PLAYERFRAGMENTPETGUARDMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_pet_low_power_amap, LAYOUT_PLAYERFRAGMENTPETLOWPOWERAMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_pet_low_power_map, LAYOUT_PLAYERFRAGMENTPETLOWPOWERMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_fragment_player_mp4, LAYOUT_PLAYERFRAGMENTPLAYERMP4);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_land_direction_and_scale_view, LAYOUT_PLAYERLANDDIRECTIONANDSCALEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_bri_seekbar, LAYOUT_PLAYERLAYOUTBRISEEKBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_focus, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNFOCUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_local_file, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNLOCALFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_mic, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMIC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_monitor, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMONITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_mute, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_pet_recorder, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPETRECORDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_photo, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPHOTO);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_photo_relay, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPHOTORELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_placeholder, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPLACEHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_ptz, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPTZ);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_record, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNRECORD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_bottom_btn_sd, LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNSD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_relay, LAYOUT_PLAYERLAYOUTCTRLBARRELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top, LAYOUT_PLAYERLAYOUTCTRLBARTOP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_3eye, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN3EYE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_3eye_relay, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN3EYERELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_4eye_relay, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN4EYERELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_full, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNFULL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_full_relay, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNFULLRELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_light, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNLIGHT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_light_relay, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNLIGHTRELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_map, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMAP);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_mute, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMUTE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_mute_relay, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMUTERELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_placeholder, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNPLACEHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_quality, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNQUALITY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_sound_touch, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNSOUNDTOUCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_btn_switch_camera, LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNSWITCHCAMERA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ctrl_bar_top_out_sound_touch, LAYOUT_PLAYERLAYOUTCTRLBARTOPOUTSOUNDTOUCH);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_land_left_bar, LAYOUT_PLAYERLAYOUTLANDLEFTBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_land_live_single, LAYOUT_PLAYERLAYOUTLANDLIVESINGLE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_land_relay, LAYOUT_PLAYERLAYOUTLANDRELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_land_right_bar, LAYOUT_PLAYERLAYOUTLANDRIGHTBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_land_right_bar_relay, LAYOUT_PLAYERLAYOUTLANDRIGHTBARRELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_live_calibration_fragment_direction_view, LAYOUT_PLAYERLAYOUTLIVECALIBRATIONFRAGMENTDIRECTIONVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_play_loading_view, LAYOUT_PLAYERLAYOUTPLAYLOADINGVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_play_loading_view_relay, LAYOUT_PLAYERLAYOUTPLAYLOADINGVIEWRELAY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_playcloud_ctrl_bar_top_land, LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPLAND);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_playcloud_ctrl_bar_top_land_left, LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPLANDLEFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_playcloud_ctrl_bar_top_portrait, LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPPORTRAIT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_private_mode_cover, LAYOUT_PLAYERLAYOUTPRIVATEMODECOVER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ptz_fragment_focus_in_out, LAYOUT_PLAYERLAYOUTPTZFRAGMENTFOCUSINOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_ptz_fragment_left, LAYOUT_PLAYERLAYOUTPTZFRAGMENTLEFT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_layout_vol_seekbar, LAYOUT_PLAYERLAYOUTVOLSEEKBAR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_ptz_horizontal_scale_view, LAYOUT_PLAYERPTZHORIZONTALSCALEVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.player_ptz_right_scale_view, LAYOUT_PLAYERPTZRIGHTSCALEVIEW);
    // Last of the 77 entries. A layout missing from this block makes getDataBinder return null for
    // it, even when a switch case and tag entry exist for that layout.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.textview_ai_search_suggestion, LAYOUT_TEXTVIEWAISEARCHSUGGESTION);
  }

  /**
   * Builds the binding for a single inflated root view. The caller passes the R.layout id it
   * inflated, and the view's tag must be the "layout/<name>_0" string for that layout. The method
   * returns the new binding on a match, throws on a missing or wrong tag, and returns null only
   * when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // Translates the resource id into the local id. For example, R.layout.player_activity_live
    // becomes 12, which selects the LAYOUT_PLAYERACTIVITYLIVE case. An id from another module's R
    // that is not in the table becomes 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // Only positive local ids are dispatched. Every id 1 to 77 has a case below, so for a known
    // layout the method either returns a binding or throws, and never reaches the null return.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known, so a foreign view without a tag simply
      // gets null rather than an exception.
      final Object tag = view.getTag();
      if(tag == null) {
        // A layout id this mapper knows, paired with an untagged view, is a hard error. No binding
        // can be chosen without the tag, and no partial result is returned.
        throw new RuntimeException("view must have a tag");
      }
      // Each case below has the same shape: compare the tag with the one literal for that layout,
      // build the binding on a match, otherwise throw. Within a case, the constructor call only
      // happens after the tag has passed, so a binding is never built on a view from a different
      // layout.
      switch(localizedLayoutId) {
        // The class built here comes from com.eldania.uboxpro.databinding, not from this package.
        // It is still keyed by this package's R.layout.activity_find_pet.
        case  LAYOUT_ACTIVITYFINDPET: {
          // equals is called on the string literal, not on the tag. A tag that is not a String, or
          // any different String, therefore just fails the test and falls to the exception below.
          // The call itself does not fail.
          if ("layout/activity_find_pet_0".equals(tag)) {
            return new ActivityFindPetBindingImpl(component, view);
          }
          // The message names the expected layout and appends the tag through string
          // concatenation, which uses the tag's toString. This shows which layout the view really
          // came from.
          throw new IllegalArgumentException("The tag for activity_find_pet is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPETELEFENCE: {
          if ("layout/activity_pet_ele_fence_0".equals(tag)) {
            return new ActivityPetEleFenceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pet_ele_fence is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPETPHOTOPOSITION: {
          if ("layout/activity_pet_photo_position_0".equals(tag)) {
            return new ActivityPetPhotoPositionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pet_photo_position is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPETTRACKDETAIL: {
          if ("layout/activity_pet_track_detail_0".equals(tag)) {
            return new ActivityPetTrackDetailBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pet_track_detail is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYPETTRACKPLAYBACK: {
          if ("layout/activity_pet_track_playback_0".equals(tag)) {
            return new ActivityPetTrackPlaybackBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_pet_track_playback is invalid. Received: " + tag);
        }
        // The layout name is used as it is spelled in R.layout.ai_detali, both in the tag literal
        // and in the message. Renaming the layout file means changing those strings along with the
        // constant and the InnerLayoutIdLookup key.
        case  LAYOUT_AIDETALI: {
          if ("layout/ai_detali_0".equals(tag)) {
            return new AiDetaliBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for ai_detali is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTFANCEBOTTOMSHEET: {
          if ("layout/fragment_fance_bottom_sheet_0".equals(tag)) {
            return new FragmentFanceBottomSheetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_fance_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPETFENCEAMAP: {
          if ("layout/fragment_pet_fence_amap_0".equals(tag)) {
            return new FragmentPetFenceAmapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pet_fence_amap is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPETFENCEMAP: {
          if ("layout/fragment_pet_fence_map_0".equals(tag)) {
            return new FragmentPetFenceMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_pet_fence_map is invalid. Received: " + tag);
        }
        case  LAYOUT_PETPHOTOPOSITIONITEM: {
          if ("layout/pet_photo_position_item_0".equals(tag)) {
            return new PetPhotoPositionItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for pet_photo_position_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERACTIVITYFREQUENCYVIEW: {
          if ("layout/player_activity_frequency_view_0".equals(tag)) {
            return new PlayerActivityFrequencyViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity_frequency_view is invalid. Received: " + tag);
        }
        // Tags are compared whole, so "layout/player_activity_live_title_0" does not satisfy this
        // case even though it starts with this case's prefix. Each of the two layouts is matched
        // only by its own case.
        case  LAYOUT_PLAYERACTIVITYLIVE: {
          if ("layout/player_activity_live_0".equals(tag)) {
            return new PlayerActivityLiveBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity_live is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERACTIVITYLIVETITLE: {
          if ("layout/player_activity_live_title_0".equals(tag)) {
            return new PlayerActivityLiveTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity_live_title is invalid. Received: " + tag);
        }
        // The mp4 title layout is matched by its own literal. Its binding class name mirrors the
        // layout name in camel case, so the class and layout can be found from each other.
        case  LAYOUT_PLAYERACTIVITYMP4TITLE: {
          if ("layout/player_activity_mp4_title_0".equals(tag)) {
            return new PlayerActivityMp4TitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity_mp4_title is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERACTIVITYPETRECORDLOWPOWER: {
          if ("layout/player_activity_pet_record_low_power_0".equals(tag)) {
            return new PlayerActivityPetRecordLowPowerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity_pet_record_low_power is invalid. Received: " + tag);
        }
        // Note the "recorder" spelling in this tag, against "record" in the case just above. The
        // literal has to match the layout name exactly, including this difference.
        case  LAYOUT_PLAYERACTIVITYPETRECORDERLOWPOWERTITLE: {
          if ("layout/player_activity_pet_recorder_low_power_title_0".equals(tag)) {
            return new PlayerActivityPetRecorderLowPowerTitleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity_pet_recorder_low_power_title is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERACTIVITYPETWALKINGTRACKER: {
          if ("layout/player_activity_pet_walking_tracker_0".equals(tag)) {
            return new PlayerActivityPetWalkingTrackerBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_activity_pet_walking_tracker is invalid. Received: " + tag);
        }
        // The tag literal and the message still use the layout name player_fragment_cloud_list.
        // Only the class built differs in name from the layout.
        case  LAYOUT_PLAYERFRAGMENTCLOUDLIST: {
          if ("layout/player_fragment_cloud_list_0".equals(tag)) {
            // Built from the cn.sylato.ubox.databinding package, the only binding in this switch
            // that comes from it.
            return new FragmentLiveCloudListMvBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_cloud_list is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENTFREQUENCYVIEW: {
          if ("layout/player_fragment_frequency_view_0".equals(tag)) {
            return new PlayerFragmentFrequencyViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_frequency_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENTLIVECALIBRATION: {
          if ("layout/player_fragment_live_calibration_0".equals(tag)) {
            return new PlayerFragmentLiveCalibrationBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_live_calibration is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENTLIVERELAYDEVICE: {
          if ("layout/player_fragment_live_relay_device_0".equals(tag)) {
            return new PlayerFragmentLiveRelayDeviceBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_live_relay_device is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENTLIVESINGLE: {
          if ("layout/player_fragment_live_single_0".equals(tag)) {
            return new PlayerFragmentLiveSingleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_live_single is invalid. Received: " + tag);
        }
        // This case and the next one accept the layout's "_0" tag but build classes from
        // com.eldania.uboxpro.databinding.
        case  LAYOUT_PLAYERFRAGMENTPETGUARDAMAP: {
          if ("layout/player_fragment_pet_guard_amap_0".equals(tag)) {
            return new PlayerFragmentPetGuardAmapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_pet_guard_amap is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENTPETGUARDMAP: {
          if ("layout/player_fragment_pet_guard_map_0".equals(tag)) {
            return new PlayerFragmentPetGuardMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_pet_guard_map is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENTPETLOWPOWERAMAP: {
          if ("layout/player_fragment_pet_low_power_amap_0".equals(tag)) {
            return new PlayerFragmentPetLowPowerAmapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_pet_low_power_amap is invalid. Received: " + tag);
        }
        // The non-amap member of the low-power pair. The amap tag differs from this one only by
        // the added "a", which is enough for equals to reject it here.
        case  LAYOUT_PLAYERFRAGMENTPETLOWPOWERMAP: {
          if ("layout/player_fragment_pet_low_power_map_0".equals(tag)) {
            return new PlayerFragmentPetLowPowerMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_pet_low_power_map is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERFRAGMENTPLAYERMP4: {
          if ("layout/player_fragment_player_mp4_0".equals(tag)) {
            return new PlayerFragmentPlayerMp4BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_fragment_player_mp4 is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLANDDIRECTIONANDSCALEVIEW: {
          if ("layout/player_land_direction_and_scale_view_0".equals(tag)) {
            return new PlayerLandDirectionAndScaleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_land_direction_and_scale_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTBRISEEKBAR: {
          if ("layout/player_layout_bri_seekbar_0".equals(tag)) {
            return new PlayerLayoutBriSeekbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_bri_seekbar is invalid. Received: " + tag);
        }
        // The container layout for the bottom bar has its own case, separate from its button
        // layouts below. Binding the container does not bind the buttons through this method.
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOM: {
          if ("layout/player_layout_ctrl_bar_bottom_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNFOCUS: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_focus_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnFocusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_focus is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNLOCALFILE: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_local_file_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnLocalFileBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_local_file is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMIC: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_mic_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnMicBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_mic is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMONITOR: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_monitor_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnMonitorBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_monitor is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNMUTE: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_mute_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnMuteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_mute is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPETRECORDER: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_pet_recorder_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnPetRecorderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_pet_recorder is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPHOTO: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_photo_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnPhotoBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_photo is invalid. Received: " + tag);
        }
        // The "_relay" tag differs from the plain photo tag only by the suffix. The plain photo
        // case above rejects it, and this case rejects the plain one.
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPHOTORELAY: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_photo_relay_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnPhotoRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_photo_relay is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPLACEHOLDER: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_placeholder_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnPlaceholderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_placeholder is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNPTZ: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_ptz_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnPtzBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_ptz is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNRECORD: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_record_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnRecordBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_record is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARBOTTOMBTNSD: {
          if ("layout/player_layout_ctrl_bar_bottom_btn_sd_0".equals(tag)) {
            return new PlayerLayoutCtrlBarBottomBtnSdBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_bottom_btn_sd is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARRELAY: {
          if ("layout/player_layout_ctrl_bar_relay_0".equals(tag)) {
            return new PlayerLayoutCtrlBarRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_relay is invalid. Received: " + tag);
        }
        // The top bar container, like the bottom one, is dispatched separately from its buttons in
        // the following cases.
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOP: {
          if ("layout/player_layout_ctrl_bar_top_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN3EYE: {
          if ("layout/player_layout_ctrl_bar_top_btn_3eye_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtn3eyeBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_3eye is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN3EYERELAY: {
          if ("layout/player_layout_ctrl_bar_top_btn_3eye_relay_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtn3eyeRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_3eye_relay is invalid. Received: " + tag);
        }
        // There is a 4eye relay case but no plain 4eye case, unlike 3eye, which has both. A plain
        // 4eye layout would not be in the table and would get null.
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTN4EYERELAY: {
          if ("layout/player_layout_ctrl_bar_top_btn_4eye_relay_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtn4eyeRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_4eye_relay is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNFULL: {
          if ("layout/player_layout_ctrl_bar_top_btn_full_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnFullBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_full is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNFULLRELAY: {
          if ("layout/player_layout_ctrl_bar_top_btn_full_relay_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnFullRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_full_relay is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNLIGHT: {
          if ("layout/player_layout_ctrl_bar_top_btn_light_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnLightBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_light is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNLIGHTRELAY: {
          if ("layout/player_layout_ctrl_bar_top_btn_light_relay_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnLightRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_light_relay is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMAP: {
          if ("layout/player_layout_ctrl_bar_top_btn_map_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnMapBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_map is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMUTE: {
          if ("layout/player_layout_ctrl_bar_top_btn_mute_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnMuteBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_mute is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNMUTERELAY: {
          if ("layout/player_layout_ctrl_bar_top_btn_mute_relay_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnMuteRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_mute_relay is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNPLACEHOLDER: {
          if ("layout/player_layout_ctrl_bar_top_btn_placeholder_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnPlaceholderBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_placeholder is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNQUALITY: {
          if ("layout/player_layout_ctrl_bar_top_btn_quality_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnQualityBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_quality is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNSOUNDTOUCH: {
          if ("layout/player_layout_ctrl_bar_top_btn_sound_touch_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnSoundTouchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_sound_touch is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPBTNSWITCHCAMERA: {
          if ("layout/player_layout_ctrl_bar_top_btn_switch_camera_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopBtnSwitchCameraBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_btn_switch_camera is invalid. Received: " + tag);
        }
        // Note "top_out_sound_touch" here against "top_btn_sound_touch" two cases above. They are
        // separate layouts with separate tags.
        case  LAYOUT_PLAYERLAYOUTCTRLBARTOPOUTSOUNDTOUCH: {
          if ("layout/player_layout_ctrl_bar_top_out_sound_touch_0".equals(tag)) {
            return new PlayerLayoutCtrlBarTopOutSoundTouchBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ctrl_bar_top_out_sound_touch is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTLANDLEFTBAR: {
          if ("layout/player_layout_land_left_bar_0".equals(tag)) {
            return new PlayerLayoutLandLeftBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_land_left_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTLANDLIVESINGLE: {
          if ("layout/player_layout_land_live_single_0".equals(tag)) {
            return new PlayerLayoutLandLiveSingleBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_land_live_single is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTLANDRELAY: {
          if ("layout/player_layout_land_relay_0".equals(tag)) {
            return new PlayerLayoutLandRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_land_relay is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTLANDRIGHTBAR: {
          if ("layout/player_layout_land_right_bar_0".equals(tag)) {
            return new PlayerLayoutLandRightBarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_land_right_bar is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTLANDRIGHTBARRELAY: {
          if ("layout/player_layout_land_right_bar_relay_0".equals(tag)) {
            return new PlayerLayoutLandRightBarRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_land_right_bar_relay is invalid. Received: " + tag);
        }
        // The longest tag literal in the switch. It must match the InnerLayoutIdLookup key for the
        // same layout character for character.
        case  LAYOUT_PLAYERLAYOUTLIVECALIBRATIONFRAGMENTDIRECTIONVIEW: {
          if ("layout/player_layout_live_calibration_fragment_direction_view_0".equals(tag)) {
            return new PlayerLayoutLiveCalibrationFragmentDirectionViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_live_calibration_fragment_direction_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTPLAYLOADINGVIEW: {
          if ("layout/player_layout_play_loading_view_0".equals(tag)) {
            return new PlayerLayoutPlayLoadingViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_play_loading_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTPLAYLOADINGVIEWRELAY: {
          if ("layout/player_layout_play_loading_view_relay_0".equals(tag)) {
            return new PlayerLayoutPlayLoadingViewRelayBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_play_loading_view_relay is invalid. Received: " + tag);
        }
        // The three playcloud top-bar cases (land, land_left, portrait) share a prefix, and each
        // accepts only its own complete tag.
        case  LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPLAND: {
          if ("layout/player_layout_playcloud_ctrl_bar_top_land_0".equals(tag)) {
            return new PlayerLayoutPlaycloudCtrlBarTopLandBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_playcloud_ctrl_bar_top_land is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPLANDLEFT: {
          if ("layout/player_layout_playcloud_ctrl_bar_top_land_left_0".equals(tag)) {
            return new PlayerLayoutPlaycloudCtrlBarTopLandLeftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_playcloud_ctrl_bar_top_land_left is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTPLAYCLOUDCTRLBARTOPPORTRAIT: {
          if ("layout/player_layout_playcloud_ctrl_bar_top_portrait_0".equals(tag)) {
            return new PlayerLayoutPlaycloudCtrlBarTopPortraitBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_playcloud_ctrl_bar_top_portrait is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTPRIVATEMODECOVER: {
          if ("layout/player_layout_private_mode_cover_0".equals(tag)) {
            return new PlayerLayoutPrivateModeCoverBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_private_mode_cover is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTPTZFRAGMENTFOCUSINOUT: {
          if ("layout/player_layout_ptz_fragment_focus_in_out_0".equals(tag)) {
            return new PlayerLayoutPtzFragmentFocusInOutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ptz_fragment_focus_in_out is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTPTZFRAGMENTLEFT: {
          if ("layout/player_layout_ptz_fragment_left_0".equals(tag)) {
            return new PlayerLayoutPtzFragmentLeftBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_ptz_fragment_left is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERLAYOUTVOLSEEKBAR: {
          if ("layout/player_layout_vol_seekbar_0".equals(tag)) {
            return new PlayerLayoutVolSeekbarBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_layout_vol_seekbar is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERPTZHORIZONTALSCALEVIEW: {
          if ("layout/player_ptz_horizontal_scale_view_0".equals(tag)) {
            return new PlayerPtzHorizontalScaleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_ptz_horizontal_scale_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PLAYERPTZRIGHTSCALEVIEW: {
          if ("layout/player_ptz_right_scale_view_0".equals(tag)) {
            return new PlayerPtzRightScaleViewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for player_ptz_right_scale_view is invalid. Received: " + tag);
        }
        // Last case. As with every case, only the "_0" tag is accepted, so a root view tagged with
        // any other suffix for this layout is rejected.
        case  LAYOUT_TEXTVIEWAISEARCHSUGGESTION: {
          if ("layout/textview_ai_search_suggestion_0".equals(tag)) {
            return new TextviewAiSearchSuggestionBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for textview_ai_search_suggestion is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the local id was 0, meaning the layout is not in this mapper's table. A
    // caller can then try the mappers returned by collectDependencies.
    return null;
  }

  /**
   * Variant for layouts inflated into several root views. It follows the same steps as the
   * single-view method: empty input, then table lookup, then tag check on the first view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup, so views[0] below is only read when at
    // least one element exists.
    if(views == null || views.length == 0) {
      return null;
    }
    // Uses the same table as the single-view method. An unknown id skips the tag check entirely.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked. For a known layout it must not be null.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch has no cases, so every layout in this table, once it passes the tag check, ends
      // at the null return below. No multi-root binding is built here.
      switch(localizedLayoutId) {
      }
    }
    // Returned for an empty input, an unknown layout, and, as the switch stands, for known layouts
    // too.
    return null;
  }

  /**
   * Reverse of the tag check: turns a tag string such as "layout/player_layout_vol_seekbar_0" into
   * R.layout.player_layout_vol_seekbar. 0 stands for "no such layout", matching the convention of
   * INTERNAL_LAYOUT_ID_LOOKUP.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag is answered with 0 before the map is touched.
    if (tag == null) {
      return 0;
    }
    // An exact key match is needed. "layout/player_activity_live_1" or a tag without the "layout/"
    // prefix finds nothing and comes back as null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // A null from the map becomes 0. Otherwise the Integer is unboxed to the resource id.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a local binding-variable id into its name. Only two ids are known: 0 gives "_all" and 1
   * gives "viewModel".
   */
  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for an id not in the table, so any id other than 0 or 1,
    // including a negative one, comes back as null. That value is passed straight through.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Returns the other mappers consulted together with this one: the library's base adapters, three
   * modules in the cn.sylato namespace, and three from the bindingcollectionadapter2 library. A
   * new list and new mapper instances are made on every call, so changes to the result do not
   * carry over to later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 7 equals the number of add calls below, so the list never grows while being
    // filled.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
    // Fully qualified names are needed because every entry, including this one, has the same
    // simple name as this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    // The three cn.sylato mappers that follow cover the UBell, mvvm and res packages. Each is a
    // DataBinderMapper of its own module, named the same way as this class.
    result.add(new cn.sylato.UBell.DataBinderMapperImpl());
    result.add(new cn.sylato.mvvm.DataBinderMapperImpl());
    result.add(new cn.sylato.res.DataBinderMapperImpl());
    // The three bindingcollectionadapter2 mappers are added separately for the core package and
    // for its recyclerview and viewpager2 packages.
    result.add(new me.tatarka.bindingcollectionadapter2.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.recyclerview.DataBinderMapperImpl());
    result.add(new me.tatarka.bindingcollectionadapter2.viewpager2.DataBinderMapperImpl());
    // The list holds all seven entries in the order added.
    return result;
  }

  /**
   * Holds the binding-variable id-to-name table. It is abstract and static and has only static
   * members, so it is never instantiated. Its static block runs the first time sKeys is read,
   * which is the first convertBrIdToString call.
   */
  public abstract static class InnerBrLookup {
    /**
     * The capacity of 2 matches the two entries put in below.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(2);

    static {
      // Id 0 is named "_all", a name distinct from any real variable. Here it sits beside the
      // single real variable at id 1.
      sKeys.put(0, "_all");
      // The only named variable known to this mapper. Its local id, 1, is what convertBrIdToString
      // answers with "viewModel".
      sKeys.put(1, "viewModel");
    }
  }

  /**
   * Holds the tag-to-layout table read by getLayoutId. Like InnerBrLookup it is never
   * instantiated, and its static block runs when getLayoutId first reads sKeys. Its keys are the
   * same strings the single-view getDataBinder compares tags against.
   */
  public abstract static class InnerLayoutIdLookup {
    /**
     * A HashMap given capacity 77 rounds its table up to 128 buckets. With the default load factor
     * of 0.75, it resizes only past 96 entries, so the 77 entries below fit without a resize.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(77);

    static {
      // Every key has the form "layout/" + layout name + "_0", and every value is this package's
      // R.layout id for that name. A key spelled differently from its switch literal would make
      // getLayoutId and getDataBinder disagree about the same view.
      sKeys.put("layout/activity_find_pet_0", R.layout.activity_find_pet);
      sKeys.put("layout/activity_pet_ele_fence_0", R.layout.activity_pet_ele_fence);
      sKeys.put("layout/activity_pet_photo_position_0", R.layout.activity_pet_photo_position);
      sKeys.put("layout/activity_pet_track_detail_0", R.layout.activity_pet_track_detail);
      sKeys.put("layout/activity_pet_track_playback_0", R.layout.activity_pet_track_playback);
      sKeys.put("layout/ai_detali_0", R.layout.ai_detali);
      sKeys.put("layout/fragment_fance_bottom_sheet_0", R.layout.fragment_fance_bottom_sheet);
      sKeys.put("layout/fragment_pet_fence_amap_0", R.layout.fragment_pet_fence_amap);
      sKeys.put("layout/fragment_pet_fence_map_0", R.layout.fragment_pet_fence_map);
      sKeys.put("layout/pet_photo_position_item_0", R.layout.pet_photo_position_item);
      sKeys.put("layout/player_activity_frequency_view_0", R.layout.player_activity_frequency_view);
      sKeys.put("layout/player_activity_live_0", R.layout.player_activity_live);
      sKeys.put("layout/player_activity_live_title_0", R.layout.player_activity_live_title);
      sKeys.put("layout/player_activity_mp4_title_0", R.layout.player_activity_mp4_title);
      sKeys.put("layout/player_activity_pet_record_low_power_0", R.layout.player_activity_pet_record_low_power);
      sKeys.put("layout/player_activity_pet_recorder_low_power_title_0", R.layout.player_activity_pet_recorder_low_power_title);
      sKeys.put("layout/player_activity_pet_walking_tracker_0", R.layout.player_activity_pet_walking_tracker);
      sKeys.put("layout/player_fragment_cloud_list_0", R.layout.player_fragment_cloud_list);
      sKeys.put("layout/player_fragment_frequency_view_0", R.layout.player_fragment_frequency_view);
      sKeys.put("layout/player_fragment_live_calibration_0", R.layout.player_fragment_live_calibration);
      sKeys.put("layout/player_fragment_live_relay_device_0", R.layout.player_fragment_live_relay_device);
      sKeys.put("layout/player_fragment_live_single_0", R.layout.player_fragment_live_single);
      sKeys.put("layout/player_fragment_pet_guard_amap_0", R.layout.player_fragment_pet_guard_amap);
      sKeys.put("layout/player_fragment_pet_guard_map_0", R.layout.player_fragment_pet_guard_map);
      sKeys.put("layout/player_fragment_pet_low_power_amap_0", R.layout.player_fragment_pet_low_power_amap);
      sKeys.put("layout/player_fragment_pet_low_power_map_0", R.layout.player_fragment_pet_low_power_map);
      sKeys.put("layout/player_fragment_player_mp4_0", R.layout.player_fragment_player_mp4);
      sKeys.put("layout/player_land_direction_and_scale_view_0", R.layout.player_land_direction_and_scale_view);
      sKeys.put("layout/player_layout_bri_seekbar_0", R.layout.player_layout_bri_seekbar);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_0", R.layout.player_layout_ctrl_bar_bottom);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_focus_0", R.layout.player_layout_ctrl_bar_bottom_btn_focus);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_local_file_0", R.layout.player_layout_ctrl_bar_bottom_btn_local_file);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_mic_0", R.layout.player_layout_ctrl_bar_bottom_btn_mic);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_monitor_0", R.layout.player_layout_ctrl_bar_bottom_btn_monitor);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_mute_0", R.layout.player_layout_ctrl_bar_bottom_btn_mute);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_pet_recorder_0", R.layout.player_layout_ctrl_bar_bottom_btn_pet_recorder);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_photo_0", R.layout.player_layout_ctrl_bar_bottom_btn_photo);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_photo_relay_0", R.layout.player_layout_ctrl_bar_bottom_btn_photo_relay);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_placeholder_0", R.layout.player_layout_ctrl_bar_bottom_btn_placeholder);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_ptz_0", R.layout.player_layout_ctrl_bar_bottom_btn_ptz);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_record_0", R.layout.player_layout_ctrl_bar_bottom_btn_record);
      sKeys.put("layout/player_layout_ctrl_bar_bottom_btn_sd_0", R.layout.player_layout_ctrl_bar_bottom_btn_sd);
      sKeys.put("layout/player_layout_ctrl_bar_relay_0", R.layout.player_layout_ctrl_bar_relay);
      sKeys.put("layout/player_layout_ctrl_bar_top_0", R.layout.player_layout_ctrl_bar_top);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_3eye_0", R.layout.player_layout_ctrl_bar_top_btn_3eye);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_3eye_relay_0", R.layout.player_layout_ctrl_bar_top_btn_3eye_relay);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_4eye_relay_0", R.layout.player_layout_ctrl_bar_top_btn_4eye_relay);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_full_0", R.layout.player_layout_ctrl_bar_top_btn_full);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_full_relay_0", R.layout.player_layout_ctrl_bar_top_btn_full_relay);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_light_0", R.layout.player_layout_ctrl_bar_top_btn_light);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_light_relay_0", R.layout.player_layout_ctrl_bar_top_btn_light_relay);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_map_0", R.layout.player_layout_ctrl_bar_top_btn_map);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_mute_0", R.layout.player_layout_ctrl_bar_top_btn_mute);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_mute_relay_0", R.layout.player_layout_ctrl_bar_top_btn_mute_relay);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_placeholder_0", R.layout.player_layout_ctrl_bar_top_btn_placeholder);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_quality_0", R.layout.player_layout_ctrl_bar_top_btn_quality);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_sound_touch_0", R.layout.player_layout_ctrl_bar_top_btn_sound_touch);
      sKeys.put("layout/player_layout_ctrl_bar_top_btn_switch_camera_0", R.layout.player_layout_ctrl_bar_top_btn_switch_camera);
      sKeys.put("layout/player_layout_ctrl_bar_top_out_sound_touch_0", R.layout.player_layout_ctrl_bar_top_out_sound_touch);
      sKeys.put("layout/player_layout_land_left_bar_0", R.layout.player_layout_land_left_bar);
      sKeys.put("layout/player_layout_land_live_single_0", R.layout.player_layout_land_live_single);
      sKeys.put("layout/player_layout_land_relay_0", R.layout.player_layout_land_relay);
      sKeys.put("layout/player_layout_land_right_bar_0", R.layout.player_layout_land_right_bar);
      sKeys.put("layout/player_layout_land_right_bar_relay_0", R.layout.player_layout_land_right_bar_relay);
      sKeys.put("layout/player_layout_live_calibration_fragment_direction_view_0", R.layout.player_layout_live_calibration_fragment_direction_view);
      sKeys.put("layout/player_layout_play_loading_view_0", R.layout.player_layout_play_loading_view);
      sKeys.put("layout/player_layout_play_loading_view_relay_0", R.layout.player_layout_play_loading_view_relay);
      sKeys.put("layout/player_layout_playcloud_ctrl_bar_top_land_0", R.layout.player_layout_playcloud_ctrl_bar_top_land);
      sKeys.put("layout/player_layout_playcloud_ctrl_bar_top_land_left_0", R.layout.player_layout_playcloud_ctrl_bar_top_land_left);
      sKeys.put("layout/player_layout_playcloud_ctrl_bar_top_portrait_0", R.layout.player_layout_playcloud_ctrl_bar_top_portrait);
      sKeys.put("layout/player_layout_private_mode_cover_0", R.layout.player_layout_private_mode_cover);
      sKeys.put("layout/player_layout_ptz_fragment_focus_in_out_0", R.layout.player_layout_ptz_fragment_focus_in_out);
      sKeys.put("layout/player_layout_ptz_fragment_left_0", R.layout.player_layout_ptz_fragment_left);
      sKeys.put("layout/player_layout_vol_seekbar_0", R.layout.player_layout_vol_seekbar);
      sKeys.put("layout/player_ptz_horizontal_scale_view_0", R.layout.player_ptz_horizontal_scale_view);
      sKeys.put("layout/player_ptz_right_scale_view_0", R.layout.player_ptz_right_scale_view);
      // Last of the 77 keys, one for each layout in INTERNAL_LAYOUT_ID_LOOKUP. Here 77 keys go
      // with 77 values.
      sKeys.put("layout/textview_ai_search_suggestion_0", R.layout.textview_ai_search_suggestion);
    }
  }
}
