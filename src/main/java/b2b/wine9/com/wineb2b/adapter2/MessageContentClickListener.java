/*
 * Click handler on a message's content text that switches between a two-line view and an expanded
 * one, and on a tap of an unread message marks it read both on screen and on the server.
 */
package b2b.wine9.com.wineb2b.adapter2;

import android.view.View;

import b2b.wine9.com.wineb2b.model.dao.Message;

class MessageContentClickListener implements View.OnClickListener {
    final MessageAdapter.MessageViewHolder holder;
    final MessageAdapter adapter;

    MessageContentClickListener(MessageAdapter.MessageViewHolder viewHolder, MessageAdapter messageAdapter) {
        holder = viewHolder;
        adapter = messageAdapter;
    }

    @Override
    public void onClick(View view) {
        // More than two laid-out lines collapses the text to two; otherwise it expands to up to
        // 100 lines.
        if (holder.contentText.getLineCount() > 2) {
            holder.contentText.setMaxLines(2);
        } else {
            holder.contentText.setMaxLines(100);
        }
        final Message message = adapter.messages.get(holder.getAdapterPosition());
        if (message.getIs_read() == 0) {
            // The flag is set before notifyItemChanged so the rebind draws the read style; the
            // server call follows, and its result does not change the local flag.
            message.setIs_read(1);
            adapter.notifyItemChanged(holder.getAdapterPosition());
            adapter.markMessageRead(message.getMsg_id());
        }
    }
}
