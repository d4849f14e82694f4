/*
 * Shows the service chat's messages in a RecyclerView, keeping its own list that callers fill
 * through getMessages. getItemViewType splits rows into two kinds. The loading row (content type
 * 201) gets a plain holder and no binding. Message rows are filled by onBindViewHolder from the
 * Message: time, text, picture and failed mark. Whether the time shows is read from the MsgExpand
 * that IMUtil.calChatTimeInterval stores in each message's ext, so that method should run over the
 * list before it is shown.
 */
package cn.sylato.activity.feedback;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.TimeUtils;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import cn.sylato.my.R;
import io.openim.android.sdk.models.Message;
import io.openim.android.sdk.models.PictureElem;

/**
 * The service chat's messages, newest first: each with its time when its MsgExpand says so, its
 * text or picture, and a failed mark for a message that was not sent (status 3). A message of type
 * 201 is the row telling that older messages are loading.
 */
public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_MESSAGE = 0;
    private static final int TYPE_LOADING = 201;
    private static final int STATUS_FAILED = 3;

    private final Context context;
    /**
     * Callers change this list directly and the adapter doesn't notify itself, so they must call a
     * notify method after each change.
     */
    private final List<Message> messages = new ArrayList<>();

    public MessageAdapter(Context context) {
        this.context = context;
    }

    public List<Message> getMessages() {
        return messages;
    }

    public void bindRecyclerView(RecyclerView recyclerView) {
        recyclerView.setAdapter(this);
    }

    @Override
    public int getItemViewType(int position) {
        // Content type 201 doubles as the view type, so onCreateViewHolder can compare it with
        // TYPE_LOADING; every other content type maps to 0.
        return messages.get(position).getContentType() == TYPE_LOADING ? TYPE_LOADING : TYPE_MESSAGE;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        if (viewType == TYPE_LOADING) {
            // An empty anonymous holder is needed because ViewHolder is abstract; onBindViewHolder
            // skips it.
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.item_feedback_loading, parent, false)) {
            };
        }
        return new MessageHolder(inflater.inflate(R.layout.item_feedback_message, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof MessageHolder)) {
            return;
        }
        MessageHolder h = (MessageHolder) holder;
        Message message = messages.get(position);
        // A message whose ext is not a MsgExpand shows no time.
        boolean showTime = message.getExt() instanceof MsgExpand && ((MsgExpand) message.getExt()).isShowTime;
        h.time.setVisibility(showTime ? View.VISIBLE : View.GONE);
        // The text is cleared when hidden, so a recycled row keeps no old time.
        h.time.setText(showTime ? TimeUtils.millis2String(message.getSendTime()) : "");
        String text = message.getTextElem() != null ? message.getTextElem().getContent() : null;
        // A message with no text element, or with empty text, hides the text view.
        h.text.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        h.text.setText(text);
        String picture = pictureOf(message.getPictureElem());
        h.picture.setVisibility(picture == null ? View.GONE : View.VISIBLE);
        if (picture != null) {
            // Glide loads either a remote URL or a local path, whichever pictureOf returned.
            Glide.with(context).load(picture).into(h.picture);
        }
        // Only status 3 shows the failed mark; every other status hides it.
        h.failed.setVisibility(message.getStatus() == STATUS_FAILED ? View.VISIBLE : View.GONE);
        // The rating and reasons views are hidden on every bind, so recycled rows never show them.
        h.rate.setVisibility(View.GONE);
        h.reasons.setVisibility(View.GONE);
    }

    private static String pictureOf(PictureElem elem) {
        if (elem == null) return null;
        // Prefers the uploaded picture's URL, then the local source path. It returns null when
        // both are empty, which hides the picture view.
        if (elem.getSourcePicture() != null && !TextUtils.isEmpty(elem.getSourcePicture().getUrl())) {
            return elem.getSourcePicture().getUrl();
        }
        return TextUtils.isEmpty(elem.getSourcePath()) ? null : elem.getSourcePath();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Looks up its views once per inflated row, so binding doesn't search the layout each time.
     */
    static class MessageHolder extends RecyclerView.ViewHolder {
        final TextView time;
        final TextView text;
        final ImageView picture;
        final TextView failed;
        final View rate;
        final View reasons;

        MessageHolder(@NonNull View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tv_msg_time);
            text = itemView.findViewById(R.id.tv_msg_text);
            picture = itemView.findViewById(R.id.iv_msg_picture);
            failed = itemView.findViewById(R.id.tv_msg_failed);
            rate = itemView.findViewById(R.id.ll_msg_rate);
            reasons = itemView.findViewById(R.id.ll_msg_reasons);
        }
    }
}
