/*
 * Shows the signed-in user's profile page, or only a login/register button when nobody is signed
 * in. onCreateView inflates the layout, and init caches the widgets and makes this fragment the
 * click listener for each button. Every onResume asks UserService whether a user is online,
 * switches the layout with changeLoginState and fills the widgets from the shared static
 * UserService.appUser through addData. onClick routes each click by view id to another activity,
 * adding list type and title extras where one activity serves several lists. logout ends the
 * session and hides the profile at once.
 */
package com.j265.yunnan.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j265.yunnan.BoundPhoneNumberActivity;
import com.j265.yunnan.LocalListActivity;
import com.j265.yunnan.MyGiftHistoryActivity;
import com.j265.yunnan.R;
import com.j265.yunnan.TopupActivity;
import com.j265.yunnan.UserBoundEmailActivity;
import com.j265.yunnan.UserInfoEditActivity;
import com.j265.yunnan.UserLoginActivity;
import com.j265.yunnan.UserSettingActivity;
import com.j265.yunnan.util.UserService;
import com.j265.yunnan.view.AsyncImageView;

public class CenterFragment extends Fragment implements View.OnClickListener {
    private AsyncImageView async_image_head;
    private LinearLayout user_info;
    private LinearLayout login_layout;
    private Button btn_login_zhuce;
    private Button btn_logout;

    /**
     * Root view kept from onCreateView so that onResume can pass it to addData; addData is skipped
     * while it is null.
     */
    private View view;
    /**
     * Labels indexed by getSexContent: index 0 for gender "m", index 1 for "f", and index 2 for
     * "n" or a null gender.
     */
    private String sexs[] = { "男", "女", "保密" };
    private EditText nickName;
    private TextView textView_user_sex;
    private EditText address;
    private TextView my_email;
    private Button verify_email;
    private Button change_phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_center, container, false);
        // Must run before onResume, because changeLoginState and addData use the fields that init
        // assigns.
        init(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on every resume, so the page shows the current state after returning from
        // the login, edit or settings screens.
        if (new UserService(getActivity()).isOnLine()) {
            changeLoginState(true);
            if (view != null) {
                // Only reached while online, since addData reads UserService.appUser without a
                // null check.
                addData(view);
            }
        } else {
            changeLoginState(false);
        }
    }

    private void addData(View v) {
        // changeLoginState(true) has already set the same avatar URL just before this call.
        async_image_head.setUrl(UserService.appUser.getAvatar());
        nickName.setText(UserService.appUser.getNickname()); // 昵称
        address.setText(UserService.appUser.getLocation()); // 所在地
        my_email.setText("邮箱：" + UserService.appUser.getEmail());
        // The verify-email button is offered only while the email is unverified.
        verify_email.setVisibility(UserService.appUser.isEmailVerify() ? View.GONE
                : View.VISIBLE); // 是否已经验证设置相应的显示状态
        // The bind-phone button shows only when appUser has no mobile number (null or length 0)
        // and hides once one is bound.
        change_phone
                .setVisibility((UserService.appUser.getMobile() == null || UserService.appUser
                        .getMobile().length() <= 0) ? View.VISIBLE : View.GONE);
        textView_user_sex.setText(this.getSexContent()); // 性别

        ((TextView) v.findViewById(R.id.my_phone_title)).setText(getResources().getString(R.string.my_phone) + (UserService.appUser.getMobile() == null ? "" : UserService.appUser.getMobile()));
        ((TextView) v.findViewById(R.id.textView_user_name)).setText(UserService.appUser.getUname()); // name
        ((TextView) v.findViewById(R.id.gift_send_title)).setText("送出的礼物：" + UserService.appUser.getGift_sent()); // 送出的礼物数量
        ((TextView) v.findViewById(R.id.gift_rec_title)).setText("收到的礼物："+UserService.appUser.getGift_rec()); // 收到的礼物数量
        ((TextView) v.findViewById(R.id.coin_title)).setText("中国币："+UserService.appUser.getChina_coin()); // 中国币
    }

    /**
     * Looks up each widget once and makes this fragment their click listener. Views that only need
     * a click route are not stored in fields, because onClick tells them apart by id alone.
     */
    private void init(View v) {
        async_image_head = (AsyncImageView) v
                .findViewById(R.id.async_image_head);
       
        my_email = (TextView) v.findViewById(R.id.my_email);

        change_phone = (Button) v.findViewById(R.id.change_phone);
        change_phone.setOnClickListener(this);

        verify_email = (Button) v.findViewById(R.id.verify_email);
        verify_email.setOnClickListener(this);

        nickName = (EditText) v.findViewById(R.id.textView_user_nickname);
        textView_user_sex = (TextView) v.findViewById(R.id.textView_user_sex);
        address = (EditText) v.findViewById(R.id.textView_user_address);

        user_info = (LinearLayout) v.findViewById(R.id.user_info);
        login_layout = (LinearLayout) v.findViewById(R.id.login_layout);

        btn_login_zhuce = (Button) v.findViewById(R.id.btn_login_zhuce);
        btn_login_zhuce.setOnClickListener(this);

        btn_logout = (Button) v.findViewById(R.id.btn_logout);
        btn_logout.setOnClickListener(this);

        v.findViewById(R.id.edit_userinfo)
                .setOnClickListener(this);
        v.findViewById(R.id.recharge).setOnClickListener(this);
        v.findViewById(R.id.imageButton_history)
                .setOnClickListener(this);
        v.findViewById(R.id.imageButton_collect)
                .setOnClickListener(this);
        v.findViewById(R.id.imageButton_setting)
                .setOnClickListener(this);
        v.findViewById(R.id.layout_gift_rec)
                .setOnClickListener(this);
        v.findViewById(R.id.layout_gift_send)
                .setOnClickListener(this);
    }

    /**
     * Turns appUser's gender code into a label. Null or "n" gives sexs[2], "m" gives sexs[0] and
     * "f" gives sexs[1]; any other code falls through every branch and returns the initial
     * sex_str.
     */
    private String getSexContent() {
        String sex_str = "";
        String sex = UserService.appUser.getGender();
        if (sex == null) {
            sex_str = sexs[2];
        } else {
            if (UserService.appUser.getGender().equals("m")) {
                sex_str = sexs[0];
            } else if (UserService.appUser.getGender().equals("f")) {
                sex_str = sexs[1];
            } else if (UserService.appUser.getGender().equals("n")) {
                sex_str = sexs[2];
            }
        }
        return sex_str;
    }

    @Override
    public void onClick(View v) {
        // Ids that are not listed fall out of the switch and do nothing.
        switch (v.getId()) {
        // 用户登录，注册
        case R.id.btn_login_zhuce:
            startActivity(new Intent(getActivity(), UserLoginActivity.class));
            break;
        // 编辑个人资料
        case R.id.edit_userinfo:
            startActivity(new Intent(getActivity(), UserInfoEditActivity.class));
            break;
        // 历史记录
        case R.id.imageButton_history:
            Intent history = new Intent(getActivity(), LocalListActivity.class);
            // LocalListActivity serves both history and favorites; the type extra selects the list
            // and the title extra supplies its heading.
            history.putExtra("type", "HISTORY");
            history.putExtra("title", "历史记录");
            startActivity(history);
            break;
        // 我的收藏
        case R.id.imageButton_collect:
            Intent collect = new Intent(getActivity(), LocalListActivity.class);
            collect.putExtra("type", "FAVORITES");
            collect.putExtra("title", "我的收藏");
            startActivity(collect);
            break;
        // 设置
        case R.id.imageButton_setting:
            startActivity(new Intent(getActivity(), UserSettingActivity.class));
            break;
        // 修改手机
        case R.id.change_phone:
            Intent bound_phone_intent = new Intent(getActivity(),
                    BoundPhoneNumberActivity.class);
            startActivity(bound_phone_intent);
            break;
        // 验证邮箱
        case R.id.verify_email:
            startActivity(new Intent(getActivity(), UserBoundEmailActivity.class));
            break;
        // 收到的礼物
        case R.id.layout_gift_rec:
            Intent rec_intent = new Intent(getActivity(),
                    MyGiftHistoryActivity.class);
            // Received and sent gifts open the same activity and differ only in this type extra,
            // "rec" here and "send" below.
            rec_intent.putExtra("type", "rec");
            startActivity(rec_intent);
            break;
        // 送出的礼物
        case R.id.layout_gift_send:
            Intent send_intent = new Intent(getActivity(),
                    MyGiftHistoryActivity.class);
            send_intent.putExtra("type", "send");
            startActivity(send_intent);
            break;
        // 充值
        case R.id.recharge:
            startActivity(new Intent(getActivity(), TopupActivity.class));
            break;
        // 登出
        case R.id.btn_logout:
            logout();
            break;
        }
    }

    private void logout() {
        // The session is cleared before the layout switches. No resume follows here, so
        // changeLoginState is called directly.
        new UserService(getActivity()).logout();
        changeLoginState(false);
    }

    /**
     * Switches the two layouts as a pair. Logged out shows only the login/register button and
     * resets the avatar URL. Logged in shows user_info, login_layout and the logout button and
     * loads appUser's avatar, so appUser must be set whenever login is true.
     */
    private void changeLoginState(boolean login) {
        if (!login) {
            user_info.setVisibility(View.GONE);
            btn_login_zhuce.setVisibility(View.VISIBLE);
            login_layout.setVisibility(View.GONE);
            btn_logout.setVisibility(View.GONE);
            async_image_head.setUrl("");
        } else {
            user_info.setVisibility(View.VISIBLE);
            btn_login_zhuce.setVisibility(View.GONE);
            login_layout.setVisibility(View.VISIBLE);
            btn_logout.setVisibility(View.VISIBLE);
            async_image_head.setUrl(UserService.appUser.getAvatar());
        }
    }
}
