/*
 * Builds the account tab: login prompts or the user's name, one click handler for every row and
 * order shortcut, and a new-message badge. The starting count comes from the fragment arguments.
 * Later counts arrive as MsgNumEvent on EventBus, which the fragment joins in onCreate and leaves
 * in onDestroy. onResume rebinds all views from the stored user and calls MyRequest.getMsgNum each
 * time. Rows other than feedback, setting, phone and login go through isLoggedIn, which opens the
 * login screen instead when no user is stored.
 */
package b2b.wine9.com.wineb2b.view.mine;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.MsgNumEvent;
import b2b.wine9.com.wineb2b.model.net.request.MyRequest;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.view.common.BaseFragment;
import b2b.wine9.com.wineb2b.view.main.LoginActivity;
import b2b.wine9.com.wineb2b.view.mine.personal.PersonalCenterActivity;
import b2b.wine9.com.wineb2b.view.recommend.MsgListActivity;

import com.umeng.analytics.MobclickAgent;

public class MineFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Argument key holding the starting new-message count.
     */
    public static final String KEY_NEW_MSG_NUM = "newmsgnum";

    /**
     * Latest new-message count; zero or a negative value hides the badge.
     */
    private int newMsgNum;
    /**
     * Null until bindViews first runs, which is why refreshMsgBadge checks for null.
     */
    private TextView newMsgBadge;
    /**
     * Inflated once in onCreateView, then bound again on every resume.
     */
    private View rootView;

    /**
     * Stores the count in the arguments bundle so onCreate can read it back; the framework keeps
     * arguments when it recreates the fragment.
     */
    public static MineFragment newInstance(int newMsgNum) {
        Bundle args = new Bundle();
        args.putInt(KEY_NEW_MSG_NUM, newMsgNum);
        MineFragment fragment = new MineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration pairs with the unregister in onDestroy; between the two,
        // onEventMainThread receives each posted MsgNumEvent.
        de.greenrobot.event.EventBus.getDefault().register(this);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key reads as 0, which keeps the badge hidden.
            newMsgNum = bundle.getInt(KEY_NEW_MSG_NUM, 0);
            // The badge view may not exist yet; refreshMsgBadge checks for null, and bindViews
            // shows the count once the view is bound.
            refreshMsgBadge();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @android.support.annotation.Nullable ViewGroup container, @android.support.annotation.Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_mine, container, false);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Binding on every resume, not only in onCreateView, picks up a login or logout done on
        // another screen; click listeners are simply set again each time.
        bindViews(rootView);
        MyRequest.getMsgNum();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    private void bindViews(View rootView) {
        // Read once per bind; a null user means nobody is logged in, and that drives every
        // visibility choice below.
        User user = UserStorage.loadUser();

        TextView nameTxt = (TextView) rootView.findViewById(R.id.account);

        Button loginBtn = (Button) rootView.findViewById(R.id.loginBtn);
        loginBtn.setOnClickListener(this);

        TextView noLoginTxt = (TextView) rootView.findViewById(R.id.txt_fragment_mine_log_hint);

        /**
         * 我的地址
         */
        RelativeLayout myAddress = (RelativeLayout) rootView.findViewById(R.id.my_address);
        myAddress.setOnClickListener(this);

        /**
         * 订单信息
         */
        RelativeLayout accountOrder = (RelativeLayout) rootView.findViewById(R.id.account_order);
        accountOrder.setOnClickListener(this);

        /**
         * 我的收藏
         */
        RelativeLayout accountLove = (RelativeLayout) rootView.findViewById(R.id.account_love);
        accountLove.setOnClickListener(this);

        /**
         * 联系客服
         */
        RelativeLayout accountPhone = (RelativeLayout) rootView.findViewById(R.id.account_phone);
        accountPhone.setOnClickListener(this);

        /**
         * 意见反馈
         */
        RelativeLayout accountFeedback = (RelativeLayout) rootView.findViewById(R.id.account_feedback);
        accountFeedback.setOnClickListener(this);

        /**
         * 设置
         */
        RelativeLayout accountSetting = (RelativeLayout) rootView.findViewById(R.id.account_setting);
        accountSetting.setOnClickListener(this);

        /**
         * 待付款,待提交订单,待配货订单
         */

        LinearLayout waitPay = (LinearLayout) rootView.findViewById(R.id.lay_wait_pay);
        waitPay.setOnClickListener(this);

        LinearLayout noSubmit = (LinearLayout) rootView.findViewById(R.id.lay_no_submit);
        noSubmit.setOnClickListener(this);

        LinearLayout hadSubmit = (LinearLayout) rootView.findViewById(R.id.lay_had_submit);
        hadSubmit.setOnClickListener(this);

        /**
         * 消息
         */
        RelativeLayout rl_fragment_mine_message = (RelativeLayout) rootView.findViewById(R.id.rl_fragment_mine_message);
        rl_fragment_mine_message.setOnClickListener(this);

        // The badge is bound here and refreshed at once, so a count that arrived before the view
        // existed shows now.
        newMsgBadge = (TextView) rootView.findViewById(R.id.txt_custom_menuitem_num);
        refreshMsgBadge();

        FrameLayout personalCenter = (FrameLayout) rootView.findViewById(R.id.lay_avatar);
        personalCenter.setOnClickListener(this);

        // Logged in: the login button and hint are hidden, while the avatar, name and message row
        // are shown.
        if (user != null) {
            loginBtn.setVisibility(View.GONE);
            noLoginTxt.setVisibility(View.GONE);
            personalCenter.setVisibility(View.VISIBLE);
            nameTxt.setVisibility(View.VISIBLE);
            // Uses the user name, the one the personal center renames; the real name only without it.
            if (user.getUser_name() == null) {
                nameTxt.setText(user.getReal_name());
            } else {
                nameTxt.setText(user.getUser_name());
            }
            rl_fragment_mine_message.setVisibility(View.VISIBLE);
        } else {
            loginBtn.setVisibility(View.VISIBLE);
            noLoginTxt.setVisibility(View.VISIBLE);
            personalCenter.setVisibility(View.GONE);
            nameTxt.setVisibility(View.GONE);
            rl_fragment_mine_message.setVisibility(View.GONE);
        }

        // The order status shortcuts show only for a logged-in user whose level equals
        // User.SMALL_BUSINESS; a guest or any other level hides them.
        LinearLayout orderCategoryLay = (LinearLayout) rootView.findViewById(R.id.lay_order_category);
        if (user == null || user.getWine_user_level() != User.SMALL_BUSINESS) {
            orderCategoryLay.setVisibility(View.GONE);
        } else {
            orderCategoryLay.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns whether a user is stored. When none is, it also opens the login screen, so callers
     * only need to skip their own action.
     */
    private boolean isLoggedIn() {
        User user = UserStorage.loadUser();
        if (user == null) {
            LoginActivity.start(getActivity());
            return false;
        }
        return true;
    }

    /**
     * EventBus delivers this on the main thread, so the badge view can be changed directly.
     */
    public void onEventMainThread(MsgNumEvent event) {
        newMsgNum = event.getNum().getNew();
        refreshMsgBadge();
    }

    private void refreshMsgBadge() {
        // A count of 3 shows the badge reading 3; 0 or a negative count hides it.
        if (newMsgNum > 0) {
            if (newMsgBadge != null) {
                newMsgBadge.setVisibility(View.VISIBLE);
                newMsgBadge.setText(String.valueOf(newMsgNum));
            }
        } else {
            if (newMsgBadge != null) {
                newMsgBadge.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loginBtn:
                LoginActivity.start(getActivity());
                break;
            case R.id.rl_fragment_mine_message:
                if (isLoggedIn()) {
                    MsgListActivity.start(getActivity());
                }
                break;
            case R.id.lay_avatar:
                if (isLoggedIn()) {
                    PersonalCenterActivity.start(getActivity());
                }
                break;
            case R.id.account_order:
                // Each order entry passes its own index to OrderListActivity: 0 from
                // account_order, and 1 to 3 from the wait-pay, no-submit and had-submit shortcuts.
                if (isLoggedIn()) OrderListActivity.start(getActivity(), 0);
                break;
            case R.id.lay_wait_pay:
                if (isLoggedIn()) OrderListActivity.start(getActivity(), 1);
                break;
            case R.id.lay_no_submit:
                if (isLoggedIn()) OrderListActivity.start(getActivity(), 2);
                break;
            case R.id.lay_had_submit:
                if (isLoggedIn()) OrderListActivity.start(getActivity(), 3);
                break;
            case R.id.account_love:
                if (isLoggedIn()) CollectListActivity.start(getActivity());
                break;
            case R.id.my_address:
                if (isLoggedIn()) ConsigneeListActivity.start(getActivity());
                break;
            case R.id.account_phone:
                // ACTION_DIAL only fills the number into the dialer and places no call, so it
                // needs no call permission; NEW_TASK is set on the intent.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            // Feedback and settings open without the login check.
            case R.id.account_feedback:
                FeedbackActivity.start(getActivity());
                break;
            case R.id.account_setting:
                SettingActivity.start(getActivity());
                break;
        }
    }
}
