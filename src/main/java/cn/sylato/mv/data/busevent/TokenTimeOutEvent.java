package cn.sylato.mv.data.busevent;

/**
 * Posted when the server says the login token has expired and no page could show it; carries nothing.
 */
public class TokenTimeOutEvent {
}
