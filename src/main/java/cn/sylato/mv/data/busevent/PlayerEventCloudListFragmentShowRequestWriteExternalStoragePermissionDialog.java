package cn.sylato.mv.data.busevent;

/**
 * Posted when the cloud list must ask for storage permission; carries nothing.
 */
public class PlayerEventCloudListFragmentShowRequestWriteExternalStoragePermissionDialog {
}
