/*
 * Lets a user choose the buyer level, small or big business. The User object and the isRegister
 * flag come from the launching Intent, and the current level sets the two check marks. Tapping a
 * row marks it and asks for confirmation through dialog listeners. The level request is sent only
 * by setLevel, with the user's id and the chosen level, and the same level is also handed to
 * SetUserLevelCallback. In the registration flow a menu item lets the user skip after a warning.
 * The screen closes if no stored user exists when it becomes visible, or when an AfterAuthEvent
 * arrives.
 */
package b2b.wine9.com.wineb2b.view.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import de.greenrobot.event.EventBus;
import b2b.wine9.com.wineb2b.R;
import b2b.wine9.com.wineb2b.model.dao.User;
import b2b.wine9.com.wineb2b.model.event.AfterAuthEvent;
import b2b.wine9.com.wineb2b.model.net.ApiLoader;
import b2b.wine9.com.wineb2b.session.UserStorage;
import b2b.wine9.com.wineb2b.util.ToastUtil;
import b2b.wine9.com.wineb2b.view.common.BaseActivity;

import java.util.HashMap;

/**
 * 设置买家级别
 * 
 * 
 */
public class SetUserLevelActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView smallCheck;
	private ImageView bigCheck;

	private User user;
	private boolean isRegister;
	
	static final int MSG_LEVEL_SAVED = 3333;
	
	Handler handler = new SetUserLevelHandler(this);

	// Lets the dialog listeners of this package trigger the private level request
	static void requestSetLevel(SetUserLevelActivity activity, int level) {
		activity.setLevel(level);
	}

	/**
	 * The user must not be null: initViews reads its level right away. It travels as a
	 * Serializable extra and is cast back in initViews.
	 */
	public static void start(Activity from, User user, boolean isRegister) {
		Intent it = new Intent(from, SetUserLevelActivity.class);
		it.putExtra("user", user);
		it.putExtra("isRegister", isRegister);
		from.startActivity(it);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_user_level);
		EventBus.getDefault().register(this);

		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs in onStart, so the stored-user check repeats each time the screen becomes
		// visible, not only at creation.
		if (UserStorage.loadUser() == null) {
			finish();
			ToastUtil.show(getString(R.string.invalid_login_hint));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private void initViews() {
		smallCheck = (ImageView) findViewById(R.id.btn_check1);
		bigCheck = (ImageView) findViewById(R.id.btn_check2);
		user = (User) getIntent().getSerializableExtra("user");
		isRegister = getIntent().getBooleanExtra("isRegister", false);
		findViewById(R.id.lay_small).setOnClickListener(this);
		findViewById(R.id.lay_big).setOnClickListener(this);

		// A level matching neither constant leaves both images as the layout defines them.
		if (user.getWine_user_level() == User.BIG_BUSINESS) {
			smallCheck.setImageResource(R.mipmap.btn_select_0);
			bigCheck.setImageResource(R.mipmap.btn_select_1);
		} else if (user.getWine_user_level() == User.SMALL_BUSINESS) {
			smallCheck.setImageResource(R.mipmap.btn_select_1);
			bigCheck.setImageResource(R.mipmap.btn_select_0);
		}
	}

	private void setLevel(int level) {
		showLoading();
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("appName", "member");
		params.put("action", "reviseuserlevel");
		params.put("uid", user.getUser_id());
		// level is one of the two User constants that onClick passes to showLevelConfirm.
		params.put("level", level);
		ApiLoader.newAPI().setUserLevel(params)
				.enqueue(new SetUserLevelCallback(this, level));
	}

	/**
	 * The check marks change before the dialog opens, so the new choice is already shown even if
	 * the user then cancels. What cancelling does is left to SetUserLevelDismissListener.
	 */
	private void showLevelConfirm(final int level) {
		if (level == User.BIG_BUSINESS) {
			smallCheck.setImageResource(R.mipmap.btn_select_0);
			bigCheck.setImageResource(R.mipmap.btn_select_1);
		} else {
			smallCheck.setImageResource(R.mipmap.btn_select_1);
			bigCheck.setImageResource(R.mipmap.btn_select_0);
		}
		new AlertDialog.Builder(SetUserLevelActivity.this)
				.setTitle("是否确定您的店铺为该类型")
				.setMessage("类型选择后，若需要修改，您可以在个人中心的店铺中做修改")
				.setPositiveButton("确定", new SetUserLevelSaveListener(this, level))
				.setNegativeButton("取消",
						new SetUserLevelDismissListener(this)).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lay_small:
			showLevelConfirm(User.SMALL_BUSINESS);
			break;
		case R.id.lay_big:
			showLevelConfirm(User.BIG_BUSINESS);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The skip item exists only in the registration flow; returning true still shows the menu,
		// even when it is empty.
		if (isRegister) {
			getMenuInflater().inflate(R.menu.menu_set_user_level, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and skip return true after acting; any other item goes to the superclass.
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.action_espace) {
			new AlertDialog.Builder(SetUserLevelActivity.this)
					.setMessage("跳过此选项，您将无法查看商品价格，是否确定？")
					.setPositiveButton("确定",
							new SetUserLevelMainListener(this))
					.setNegativeButton("取消",
							new SetUserLevelSkipDismissListener(this)).show();
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Any AfterAuthEvent closes this screen.
	 */
	public void onEventMainThread(AfterAuthEvent event) {
		finish();
	}

}
