package cn.sylato.mv.data.busevent;

/**
 * Posted when an API error asks for the pending error data to be uploaded; carries nothing.
 */
public class DoErrorDataUploadEvent {
}
