package cn.sylato.activity.feedback;

import java.util.HashMap;
import java.util.Map;

/**
 * The customer-service chat's session: the IM account and token the cloud hands out, the IM
 * service's addresses and instance, the service group and its state, whether the chat is a signed-in
 * user's (false for a visitor), and the senders' face pictures seen so far.
 */
public class Constant {
    public static String tokenIM = "";
    public static String userID = "";
    public static String imInstance = "";
    public static String openim_api_url = "";
    public static String openim_ws_url = "";
    public static String groupID = "";
    public static String Guest_Groups_State = "";
    public static boolean isUser = true;
    public static final Map<String, String> senderFaceUrl = new HashMap<>();
    public static String PICTURE_DIR = System.getProperty("java.io.tmpdir") + "/im/picture/";
}
