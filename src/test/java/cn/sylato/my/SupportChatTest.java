package cn.sylato.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.http.HttpClient;
import com.http.ServerApiClient;
import com.sylato.serverapi.ApiService;
import com.sylato.serverapi.type.UbiaApiType_GetAppUserGroupRequest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.sylato.activity.feedback.FeedbackActivity;
import cn.sylato.activity.feedback.TicketActivity;
import cn.sylato.my.help.WebHelpActivity;
import cn.sylato.util.ActivityHelper;
import io.openim.android.sdk.OpenIMClient;
import io.openim.android.sdk.models.Message;
import stubs.server.CloudServer;

/**
 * Customer service from the help page: the ticket form (problem and light state from the cloud)
 * opens the service chat, where the ticket is posted, an empty message can't be sent, a text and a
 * picture are sent and listed, and the picture reaches the cloud; opened again, the chat lists them.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportChatTest {
    private static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();
    private static PrintStream stdout;

    @BeforeClass
    public static void startServer() {
        stdout = System.out;
        System.setOut(new PrintStream(serverLog, true));
        ServerApiClient.setServiceApiUrl(CloudServer.start());
    }

    @AfterClass
    public static void stopServer() {
        // The IM logged in for the chat: logged out again for the tests after these.
        OpenIMClient.getInstance().unInit();
        CloudServer.stop();
        System.setOut(stdout);
    }

    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the clock pass the app's double-tap guard before the next tap. */
    private static void pause() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
    }

    private static Dialog dialogWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static Message sent(FeedbackActivity chat, int contentType) {
        for (Message m : FeedbackActivity.getMessageAdapter(chat).getMessages()) {
            if (m.getContentType() == contentType && m.getStatus() == 2) {
                return m;
            }
        }
        return null;
    }

    @Test
    public void aTicketOpensTheChatWhereATextAndAPictureAreSent() throws Exception {
        ApiService api = ServerApiClient.getApiService();
        CloudAccounts.register(api, serverLog, "chat.my@example.org", "Secret123");
        String token = CloudAccounts.login(api, "chat.my@example.org", "Secret123");
        new ActivityHelper(RuntimeEnvironment.getApplication()).saveConfig("TOKEN", token);
        HttpClient.getInstance().setToken(token, null);

        // Help page, "customer service": the account's after-sales group has no issue yet, so the
        // ticket form opens.
        WebHelpActivity help = Robolectric.buildActivity(WebHelpActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WebHelpActivity.class).putExtra("title", "Help")).setup().get();
        pause();
        help.findViewById(R.id.customer_ll).performClick();
        waitFor(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent form = shadowOf(help).getNextStartedActivity();
        assertEquals(TicketActivity.class.getName(), form.getComponent().getClassName());

        // The problem list drops down by itself once the cloud's choices are in; then the light.
        TicketActivity ticket = Robolectric.buildActivity(TicketActivity.class, form).setup().get();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        PopupWindow problems = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView problemList = problems.getContentView().findViewById(R.id.family_lv);
        problemList.performItemClick(null, 0, 0);
        assertEquals("The camera is offline", ((TextView) ticket.findViewById(R.id.edit_title)).getText().toString());
        ListView lights = dialogWith(R.id.status_gv).findViewById(R.id.status_gv);
        lights.performItemClick(null, 1, 1);
        assertEquals("Red light blinking", ((TextView) ticket.findViewById(R.id.tv_led_status)).getText().toString());
        ((EditText) ticket.findViewById(R.id.input_details)).setText("It went offline last night");
        ticket.findViewById(R.id.submit_btn).performClick();
        Intent chatIntent = shadowOf(ticket).getNextStartedActivity();
        assertNotNull(chatIntent);
        assertEquals("offline", chatIntent.getStringExtra("issue_type"));
        assertEquals("red_blinking", chatIntent.getStringExtra("dev_light_state"));

        FeedbackActivity chat = Robolectric.buildActivity(FeedbackActivity.class, chatIntent).setup().get();
        waitFor(() -> serverLog.toString().contains("v1/getIMGroupInfo -> 0"));
        // The new group's first page (the notice that the group was made) has come: the ticket is
        // posted in the chat, half a second later.
        for (int i = 0; i < 100 && sent(chat, 101) == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals("Ticket：The camera is offline\nLight status：Red light blinking\nDescribe the problem in detail：It went offline last night",
                sent(chat, 101).getTextElem().getContent());
        EditText input = chat.findViewById(R.id.chatInput);
        TextView send = chat.findViewById(R.id.chatSend);
        // Nothing but blanks can't be sent.
        input.setText("   ");
        assertFalse(send.isEnabled());
        input.setText("Is there a fix?");
        assertTrue(send.isEnabled());
        send.performClick();
        assertEquals("", input.getText().toString());
        assertFalse(send.isEnabled());
        Message text = sent(chat, 101);
        assertNotNull(text);
        assertEquals("Is there a fix?", text.getTextElem().getContent());
        // The first message opens the session, with the ticket's problem.
        waitFor(() -> serverLog.toString().contains("v1/getIMSession -> 0"));
        UbiaApiType_GetAppUserGroupRequest group = new UbiaApiType_GetAppUserGroupRequest();
        group.group_type = "AfterSales";
        assertTrue(api.callGetIMGroup(group).blockingFirst().getData().ubia_group_info.is_submitted_issue);

        // A picture from the album, through the panel under the input.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "router.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        chat.findViewById(R.id.chatMore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        chat.findViewById(R.id.ll_expand_album).performClick();
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        waitFor(() -> sent(chat, 102) != null);
        Message image = sent(chat, 102);
        assertNotNull(image);
        String fileId = image.getPictureElem().getSourcePicture().getUuid();
        assertTrue(serverLog.toString().contains("file " + fileId + " uploaded, " + picture.length() + " bytes"));
        // Both are in the chat list, newest first, over the ticket and the group's notice.
        assertEquals(4, FeedbackActivity.getMessageAdapter(chat).getItemCount());
        assertEquals(image, FeedbackActivity.getMessageAdapter(chat).getMessages().get(0));

        // Customer service again: the issue is in, so the chat opens at once and lists what was sent.
        chat.finish();
        pause();
        // The album's start stays in the started list (only its for-result entry was taken): cleared,
        // so the wait below is for the chat the tap opens.
        shadowOf(help).clearNextStartedActivities();
        help.findViewById(R.id.customer_ll).performClick();
        waitFor(() -> shadowOf(help).peekNextStartedActivity() != null);
        Intent again = shadowOf(help).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), again.getComponent().getClassName());
        FeedbackActivity reopened = Robolectric.buildActivity(FeedbackActivity.class, again).setup().get();
        waitFor(() -> FeedbackActivity.getMessageAdapter(reopened).getItemCount() == 4);
        List<Message> listed = FeedbackActivity.getMessageAdapter(reopened).getMessages();
        assertEquals(image.getClientMsgID(), listed.get(0).getClientMsgID());
        assertEquals("Is there a fix?", listed.get(1).getTextElem().getContent());
        assertTrue(listed.get(2).getTextElem().getContent().startsWith("Ticket：The camera is offline"));
    }
}
