/*
 * Binds a list of messages to a RecyclerView in which each entry's type field picks the row: 0 for
 * a message, 1 for a loading footer. Message rows show category, content and time, coloured and
 * iconed by read state and send type; the footer shows a spinner or an end-of-list text depending
 * on the loading flag. A tap on a row's content goes to MessageContentClickListener, which marks
 * the message read locally and calls markMessageRead, whose request result reaches
 * UpdateMsgStatusCallback.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.Message;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read only when the footer row binds; see setLoading.
     */
    private boolean loading;
    /**
     * Package-visible so MessageContentClickListener can read and update the message at a clicked
     * position; the footer is an entry of this list too.
     */
    List<Message> messages;
    private Activity activity;

    public MessageAdapter(Activity activity, List<Message> messages) {
        this.messages = messages;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder item = null;
        // viewType comes from getItemViewType, which is the entry's type field; only types 0 and 1
        // are inflated here.
        if (viewType == 0) {
            View view = LayoutInflater.from(activity).inflate(R.layout.item_activity_msglist, parent, false);
            item = new MessageViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(activity).inflate(R.layout.loading_more, parent, false);
            item = new LoadingViewHolder(view);
        }
        return item;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Message item = messages.get(position);
        // Dispatches on the same type field getItemViewType returned, so each cast below matches
        // the holder created for that type.
        int type = item.type;
        if (type == 0) {
            MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            messageViewHolder.typeText.setText(item.getMessage_type());
            messageViewHolder.contentText.setText(item.getContent());
            messageViewHolder.timeText.setText(item.getAdd_time());
            // is_read 1 means read: grey icon and grey text colours.
            if (item.getIs_read() == 1) {
                messageViewHolder.icon.setImageResource(R.mipmap.message_shape_grey_bg);
                messageViewHolder.timeText.setTextColor(activity.getResources().getColor(R.color.darkgrey_86));
                messageViewHolder.contentText.setTextColor(activity.getResources().getColor(R.color.darkgrey_93));
            } else {
                messageViewHolder.timeText.setTextColor(activity.getResources().getColor(R.color.msglist_unread_time));
                messageViewHolder.contentText.setTextColor(activity.getResources().getColor(R.color.msglist_unread));
                // The unread icon follows the send type: 1 gives blue, 2 gives orange.
                if (item.getSendtype() == 1) {
                    messageViewHolder.icon.setImageResource(R.mipmap.message_shape_blue_bg);
                } else if (item.getSendtype() == 2) {
                    messageViewHolder.icon.setImageResource(R.mipmap.message_shape_orange_bg);
                }
            }
        } else if (type == 1) {
            LoadingViewHolder loadingViewHolder = (LoadingViewHolder) holder;
            // While loading, the footer shows the spinner and a loading-more text; otherwise it
            // hides the spinner and shows a no-more-messages text.
            if (loading) {
                loadingViewHolder.progressBar.setVisibility(View.VISIBLE);
                loadingViewHolder.loadingText.setText("正在加载更多...");
            } else {
                loadingViewHolder.progressBar.setVisibility(View.GONE);
                loadingViewHolder.loadingText.setText("暂无更多消息");
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @Override
    public int getItemViewType(int position) {
        return messages.get(position).type;
    }

    /**
     * Only stores the flag; the footer reflects it on its next bind, so the caller has to notify
     * the adapter for the change to appear.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        /**
         * Package-visible because MessageContentClickListener changes its max lines.
         */
        final TextView contentText;
        private final ImageView icon;
        private final TextView typeText;
        private final TextView timeText;

        public MessageViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.img_item_msglist);
            contentText = (TextView) view.findViewById(R.id.txt_item_msglist_content);
            typeText = (TextView) view.findViewById(R.id.txt_item_msglist_cate);
            timeText = (TextView) view.findViewById(R.id.txt_item_msglist_time);
            // One listener per holder; it looks up the message from the holder's position at click
            // time, so a recycled holder needs no new listener.
            contentText.setOnClickListener(new MessageContentClickListener(this, MessageAdapter.this));
        }
    }

    private class LoadingViewHolder extends RecyclerView.ViewHolder {

        private final ProgressBar progressBar;
        private final TextView loadingText;

        public LoadingViewHolder(View view) {
            super(view);
            progressBar = (ProgressBar) view.findViewById(R.id.pb_loading_more);
            loadingText = (TextView) view.findViewById(R.id.txt_loading_more);
        }
    }

    /**
     * Asks the server to mark one message read, sending the app name, the action, the current user
     * id and the message id; the call is enqueued and runs asynchronously, and
     * UpdateMsgStatusCallback receives its result.
     */
    final void markMessageRead(int messageId) {
        Map<String, Object> params = new HashMap<>();
        params.put("appName", "member");
        params.put("action", "changemessagestatus");
        params.put("uid", UserStorage.getUserId());
        params.put("msg_id", messageId);
        ApiLoader.newAPI().updateMsgStatus(params).enqueue(new UpdateMsgStatusCallback(this));
    }
}
