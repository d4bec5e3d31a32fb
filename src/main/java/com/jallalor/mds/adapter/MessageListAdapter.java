/*
 * Binds each message's title, its push time formatted by DateUtils, and an unread mark into the
 * item_message layout.
 */
package com.jallalor.mds.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.jpush.MessageRecordBean;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.util.DateUtils;

import java.util.List;

/**
 * 消息列表: 标题, 推送时间, 未读标记
 */
public class MessageListAdapter extends BaseRecyclerAdapter<MessageRecordBean> {
    public MessageListAdapter(Context context, List<MessageRecordBean> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_message;
    }

    @Override
    protected void bindData(View itemView, MessageRecordBean item, int position) {
        ((TextView) itemView.findViewById(R.id.tvMessageTitle)).setText(item.getTitle());
        ((TextView) itemView.findViewById(R.id.tvMessageTime)).setText(DateUtils.formatTime(item.getPushTime()));
        // Only read status 1 hides the unread mark; any other value, such as 0, shows it.
        itemView.findViewById(R.id.tvMessageUnread).setVisibility(item.getReadStatus() == 1 ? View.GONE : View.VISIBLE);
    }
}
