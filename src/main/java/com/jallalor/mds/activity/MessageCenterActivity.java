/*
 * Shows a paged list of push messages split into tabs by message type. initData asks the presenter
 * for the types, and it relies on the presenter created in initView. onMessageTypesLoaded builds
 * one tab TextView per type and selects the first, which requests page 1 of that type.
 * Pull-to-refresh, load-more and tab clicks all send list requests through the presenter. Its
 * callbacks, onMessageListLoaded and onRequestFailed, end the spinners and replace, append or roll
 * back through the shared fields pageIndex, loadingMore, selectedTypeIndex and messageList.
 * Tapping a message marks it read, reports it and opens either a web page or the detail screen.
 */
package com.jallalor.mds.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jallalor.mds.C90Application;
import com.jallalor.mds.base.BaseActivity;
import com.jallalor.mds.hjgc100.R;
import com.jallalor.mds.jpush.MessageRecordBean;
import com.jallalor.mds.jpush.MessageTypeBean;
import com.jallalor.mds.sdk.httpbean.LoginUser;
import com.jallalor.mds.sdk.okhttp.utils.GsonUtils;
import com.jallalor.mds.sdk.okhttp.utils.NetWorkUtils;
import com.jallalor.mds.sdk.recyclerview.BaseRecyclerAdapter;
import com.jallalor.mds.sdk.config.storage.ClickUtils;
import com.jallalor.mds.sdk.config.storage.ToastUtils;
import com.jallalor.mds.sdk.eol.MessageCenterView;
import com.jallalor.mds.sdk.eol.MessagePresenter;
import com.jallalor.mds.sdk.widget.CurrencyRefreshLayout;
import com.jallalor.mds.adapter.MessageListAdapter;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageCenterActivity extends BaseActivity implements MessageCenterView {
    private CurrencyRefreshLayout refreshLayout;
    private RecyclerView messageRecyclerView;

    private MessageListAdapter messageAdapter;
    private List<MessageRecordBean> messageList = new ArrayList<>();
    /**
     * Page number counting from 1: selectType and refresh reset it to 1, load-more increments it
     * before the request, and onRequestFailed can step it back.
     */
    private int pageIndex = 1;
    /**
     * 加载更多的请求尚未回复
     */
    private boolean loadingMore = false;
    /**
     * Index of the current tab, valid for both messageTypes and typeTextViews; refresh and
     * load-more reuse it to pick the type id.
     */
    private int selectedTypeIndex = 0;
    private MessagePresenter presenter;
    private LoginUser loginUser;

    private LinearLayout messageTypeContainer;
    private List<MessageTypeBean> messageTypes = new ArrayList<>();
    /**
     * Parallel to messageTypes, index for index, because onMessageTypesLoaded adds exactly one
     * view per type in the same loop.
     */
    private List<TextView> typeTextViews = new ArrayList<>();

    @Override
    public void initData() {
        mTitleView.setTitle(getResources().getString(R.string.message_center),0);
        // The first list request is not made here; it follows from selectType(0) once the types
        // response arrives.
        presenter.loadMessageTypes(getActivity());
    }


    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_message_center);
        messageTypeContainer = (LinearLayout) findViewById(R.id.llMain);
        presenter = new MessagePresenter(this);
        messageRecyclerView =findViewById(R.id.RvMessageCenter);
        // The adapter is given this same list instance, so every later change mutates messageList
        // in place and then calls notifyDataSetChanged rather than replacing the list.
        messageAdapter = new MessageListAdapter(this,messageList);
        messageRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        messageRecyclerView.setAdapter(messageAdapter);
        loginUser = C90Application.getInstance().getLoginUser();

        messageAdapter.setItemEventListener(new BaseRecyclerAdapter.OnItemEventListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only a result of 1 from the fast-click check, given a 400 ms window, lets the
                // tap open the message; any other result drops it.
                if (ClickUtils.isFastClick(view, 400L) != 1) {
                    return;
                }
                openMessage(position);
            }
            @Override
            public boolean onItemLongClick(View view, int position) {
                return false;
            }
        });
        refreshLayout =findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // With no types loaded there is no type id to query, so the spinner stops at once
                // and, if the network is up, the types request is retried instead.
                if (messageTypes.size()==0){
                    MessageCenterActivity.this.refreshLayout.finishRefresh();
                    int networkAvailable = NetWorkUtils.isNetworkAvailable(getActivity());
                    if (networkAvailable == 0) {
                        ToastUtils.showToast(getActivity(),getString(R.string.no_network));
                    } else {
                        presenter.loadMessageTypes(getActivity());
                    }
                    return;
                }
                // Refresh reloads page 1 of the selected type; because pageIndex is 1,
                // onMessageListLoaded replaces the list instead of appending.
                pageIndex = 1;
                MessageTypeBean messageTypeBean = messageTypes.get(selectedTypeIndex);
                presenter.loadMessageList(getActivity(),""+messageTypeBean.getId(),getResources().getString(R.string.app_name),pageIndex,loginUser.getUsername());
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Unlike refresh, load-more with no types only ends the spinner and shows a toast
                // when offline; it does not retry the types request.
                if (messageTypes.size()==0){
                    MessageCenterActivity.this.refreshLayout.finishLoadMore();
                    int networkAvailable = NetWorkUtils.isNetworkAvailable(getActivity());
                    if (networkAvailable == 0) {
                        ToastUtils.showToast(getActivity(),getString(R.string.no_network));
                    }
                    return;
                }
                // The page is advanced before the request and loadingMore is set, so a failure can
                // undo it. For example, a failed request for page 3 sets pageIndex back to 2, and
                // the next load-more asks for page 3 again.
                pageIndex++;
                loadingMore = true;
                MessageTypeBean messageTypeBean = messageTypes.get(selectedTypeIndex);
                presenter.loadMessageList(getActivity(),""+messageTypeBean.getId(),getResources().getString(R.string.app_name),pageIndex,loginUser.getUsername());
            }
        });
    }

    /**
     * Each instance keeps the tab index it was built with, so a click selects that tab's type.
     */
    private class ItemClickListener implements View.OnClickListener {
        private int position = 0;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            selectType(position);
        }
    }

    /**
     * 请求失败 提示用户
     * @param msg
     */
    @Override
    public void onRequestFailed(String msg) {
        // A failure can answer a refresh or a load-more, so both spinners are stopped.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        //加载更多失败时, 下次仍加载这一页
        if (loadingMore && pageIndex > 1) {
            pageIndex--;
        }
        loadingMore = false;
        if (!TextUtils.isEmpty(msg)){
            ToastUtils.showToast(MessageCenterActivity.this,msg);
        }
    }

    @Override
    public void onMessageTypesLoaded(String jsonResponse) {
        try {
            // The result field is compared as text, and tabs are built only when it reads 10000
            // and data is non-empty; a parse error or missing field drops into the catch, leaving
            // no tabs and no list request.
            Map result = GsonUtils.fromJson(jsonResponse, Map.class);
            if (result.get("result").toString().equals("10000")) {
                String jsonData = GsonUtils.toJsonStr(result.get("data"));
                List<MessageTypeBean> data = GsonUtils.jsonToArrayList(jsonData, MessageTypeBean.class);
                if (data.size() > 0) {
                    messageTypes.addAll(data);
                    for (int i = 0; i < messageTypes.size(); i++) {
                        MessageTypeBean messageTypeBean = messageTypes.get(i);
                        TextView t = new TextView(this);
                        // -1 is MATCH_PARENT on both axes, and weight 1 makes every tab take an
                        // equal share of the row's width.
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -1, 1.0F);
                        t.setLayoutParams(lp);
                        // The view id is set to the tab's index.
                        t.setId(i);
                        t.setGravity(Gravity.CENTER);
                        t.setTextAppearance(this, R.style.text_style);
                        t.setTextColor(getResources().getColor(R.color.black));
                        t.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.y28));
                        t.setText(messageTypeBean.getTypeName());
                        t.setSingleLine(true);
                        t.setOnClickListener(new ItemClickListener(i));
                        t.setBackgroundResource(R.color.transparent);
                        messageTypeContainer.addView(t);
                        typeTextViews.add(t);
                    }
                    // Highlights the first tab and starts the first list request.
                    selectType(0);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onMessageListLoaded(String jsonResponse) {
        // Ends both spinners and clears loadingMore before parsing, so a bad body still leaves the
        // screen ready for the next pull.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
        loadingMore = false;
        try {
            ArrayList<MessageRecordBean> messageRecordBeans = GsonUtils.jsonToArrayList(jsonResponse, MessageRecordBean.class);
            // Page 1 replaces the contents and later pages append; on a parse error the list stays
            // as it was.
            if (pageIndex == 1) {
                messageList.clear();
                messageList.addAll(messageRecordBeans);
            } else {
                messageList.addAll(messageRecordBeans);
            }
            messageAdapter.notifyDataSetChanged();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Recolors every tab so only typeIndex has the highlight color, then empties the list at once
     * so the old type's messages vanish before page 1 of the new type is requested. An index
     * outside messageTypes throws at the get call.
     */
    public void selectType(Integer typeIndex) {
        for (int i = 0; i < typeTextViews.size(); i++) {
            TextView t = typeTextViews.get(i);
            if (typeIndex==i){
                t.setTextColor(getResources().getColor(R.color.jbt_new_color));
            } else {
                t.setTextColor(getResources().getColor(R.color.master_text_color));
            }
        }
        pageIndex = 1;
        messageList.clear();
        messageAdapter.notifyDataSetChanged();
        // Stored so later refresh and load-more requests target this same type.
        selectedTypeIndex = typeIndex;
        MessageTypeBean messageTypeBean = messageTypes.get(typeIndex);
        presenter.loadMessageList(getActivity(),""+messageTypeBean.getId(),getResources().getString(R.string.app_name),pageIndex,loginUser.getUsername());
    }

    /**
     * 保存未读数量
     * @param unreadCount
     */
    @Override
    public void saveUnreadCount(int unreadCount) {
        // Persists the unread count that the presenter reports.
        mSharedFileUtils.setUnreadCount(unreadCount);
    }

    private void reportRead(MessageRecordBean messageRecordBean){
        // Each id is turned into a string by concatenating it with an empty string before it is
        // passed to the presenter.
        presenter.reportMessageRead(getActivity(), "" + messageRecordBean.getChannelId(), "" + messageRecordBean.getId(), "" + messageRecordBean.getMessageNo(), loginUser.getUsername(), getResources().getString(R.string.app_name));
    }
    public void openMessage(int position) {
        MessageRecordBean messageRecordBean = messageList.get(position);
        // The record is marked read locally before the report is sent, and the
        // notifyDataSetChanged at the end redraws the row with its new state.
        messageRecordBean.setReadStatus(1);
        reportRead(messageRecordBean);
        // Content type 2 treats the rich text as a URL and opens it in ExternalWebViewActivity;
        // every other type passes the whole record as JSON to MessageDetailActivity.
        if (messageRecordBean.getContentType() == 2) {
            String guid = mSharedFileUtils.getGuid();
            String url = messageRecordBean.getRichText();
            if (!TextUtils.isEmpty(guid)) {
                // Adds & when the URL already has a query string and ? otherwise, so "page?a=1"
                // becomes "page?a=1&guid=…"; nothing is added when no guid is stored.
                url += (url.contains("?") ? "&" : "?") + "guid=" + guid + "&clientId=" + "CLIENT_ID_PLACEHOLDER";
            }
            Intent in = new Intent(getActivity(), ExternalWebViewActivity.class);
            Bundle data = new Bundle();
            data.putString("URL", url);
            data.putString("TITLE", messageRecordBean.getTitle());
            in.putExtras(data);
            startActivity(in);
        } else {
            Intent in = new Intent(getActivity(), MessageDetailActivity.class);
            Bundle data = new Bundle();
            // MessageDetailActivity reads the record back from this key.
            data.putString("MessageRecordBean", GsonUtils.toJsonStr(messageRecordBean));
            in.putExtras(data);
            startActivity(in);
        }
        messageAdapter.notifyDataSetChanged();
    }
}
