/*
 * Hosts the coupon list (type 0) and the promotion list (type 3) as two TicketsFragment instances
 * in one container, and switches between them through the two top images: each switch hides both
 * fragments, then shows or adds the chosen one. The top bar's right button opens a three-option
 * dialog that starts the coupon or promotion add screen with request code 0 or 3. When that screen
 * returns RESULT_OK, onActivityResult selects the matching tab and reloads its list. The fragment
 * tags "no_start" and "promotion" let findView reuse fragments the FragmentManager restored after
 * the activity was recreated.
 */
package com.drabelio.drabelio_b.framework.marketing;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.TopBar;
import com.umeng.analytics.MobclickAgent;

/**
 * 优惠券、促销公告
 */
@SuppressLint("ResourceAsColor")
public class TicketsActivity extends FragmentActivity implements
		View.OnClickListener {

	private FragmentManager fragmentManager;
	/**
	 * Holds the latest transaction only; each use begins a new one and commits it straight away.
	 */
	private FragmentTransaction transaction;

	private ImageView img_quan, img_cu;// 选中优惠券或者促销公告
	/**
	 * Tracks the selected tab; it is also passed on as the fragment type and sent to the coupon
	 * add screen.
	 */
	private int type = 0;// 0为优惠券，3为促销公告
	/**
	 * Created lazily and tagged, so a fragment is looked up or added at most once per tag.
	 */
	private TicketsFragment tickets_fragment, promotion_fragment;
	/**
	 * Built on the first tap of the top bar button and then reused; until then the dialog-item
	 * cases in onClick do nothing.
	 */
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tickets);
		initActivity();
	}

	/**
	 * 初始化
	 */
	private void initActivity() {
		initTitle();
		findView();
	}

	/**
	 * 顶部title
	 */
	private void initTitle() {
		TopBar.initTitle(this, "", true);
		TopBar.showAddBtnForRight(this, onClickListener);
		((LinearLayout) findViewById(R.id.linear_center))
				.setVisibility(View.VISIBLE);

		img_quan = (ImageView) findViewById(R.id.img_quan);
		img_cu = (ImageView) findViewById(R.id.img_cu);

		img_quan.setOnClickListener(this);
		img_cu.setOnClickListener(this);
	}

	/**
	 * 添加优惠券fragment；选择页传来3时打开促销公告，重建时沿用系统恢复的fragment
	 */
	private void findView() {
		// Any extra other than 3 becomes 0, including a missing extra or a value such as 5.
		type = getIntent().getIntExtra("type_tickets", 0) == 3 ? 3 : 0;
		fragmentManager = getSupportFragmentManager();
		tickets_fragment = (TicketsFragment) fragmentManager.findFragmentByTag("no_start");
		promotion_fragment = (TicketsFragment) fragmentManager.findFragmentByTag("promotion");
		// If either fragment was restored, or promotions were requested, the flow goes through
		// onClick so existing fragments are shown rather than added again under the same tag; only
		// a fresh coupon start adds directly below.
		if (tickets_fragment != null || promotion_fragment != null || type == 3) {
			onClick(type == 3 ? img_cu : img_quan);
			return;
		}
		tickets_fragment = new TicketsFragment(type);
		transaction = fragmentManager.beginTransaction();
		transaction.add(R.id.lt_tikets, tickets_fragment, "no_start");
		transaction.commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// tv_photo, tv_album and tv_cancle belong to the dialog layout, so these cases are reached
		// only after addDialog has set dialog.
		case R.id.tv_photo:// 优惠券
			if (dialog != null) {
				dialog.dismiss();
				Intent i = new Intent(this, AddTiacketsActivity.class);
				// Passes the tab that is open now, 0 or 3.
				i.putExtra("type_tickets", type);// 区别是哪个fragment传过去的
				startActivityForResult(i, 0);// 添加完成后进入优惠券fragment
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.tv_album:// 促销公告
			if (dialog != null) {
				dialog.dismiss();
				Intent i = new Intent(this, AddPromotionActivity.class);
				startActivityForResult(i, 3);// 添加完成后进入促销公告fragment
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
			break;
		case R.id.tv_cancle:// 取消
			if (dialog != null) {
				dialog.dismiss();
			}
			break;
		case R.id.img_quan:// 选中优惠券
			repeat();
			img_quan.setImageResource(R.drawable.btn_quan_mm_sel);
			type = 0;

			// hideFragment commits its own transaction, so the chosen fragment is shown or added
			// in a second transaction.
			hideFragment();
			transaction = fragmentManager.beginTransaction();
			if (tickets_fragment == null) {
				tickets_fragment = new TicketsFragment(type);
				transaction.add(R.id.lt_tikets, tickets_fragment, "no_start");
			} else {
				transaction.show(tickets_fragment);
			}
			transaction.commit();
			break;
		case R.id.img_cu:// 选中促销公告
			repeat();
			img_cu.setImageResource(R.drawable.btn_cu_mm_sel);
			type = 3;
			hideFragment();
			transaction = fragmentManager.beginTransaction();
			if (promotion_fragment == null) {
				promotion_fragment = new TicketsFragment(type);
				transaction.add(R.id.lt_tikets, promotion_fragment, "promotion");
			} else {
				transaction.show(promotion_fragment);
			}
			transaction.commit();
			break;

		default:
			break;
		}
	}

	/**
	 * 选中状态剔除
	 */
	private void repeat() {
		img_cu.setImageResource(R.drawable.btn_cu_mm_nor);
		img_quan.setImageResource(R.drawable.btn_quan_mm_nor);
	}

	/**
	 * fragment不同,但数据有两种fragment需要使用,所以要隐藏不用的
	 */
	private void hideFragment() {
		transaction = fragmentManager.beginTransaction();

		if (tickets_fragment != null) {
			transaction.hide(tickets_fragment);
		}
		if (promotion_fragment != null) {
			transaction.hide(promotion_fragment);
		}

		transaction.commit();

	}
	
	/**
	 * 添加不同数据dialog
	 */
	private void addDialog() {
		// The view and its listeners are wired once; later calls only show the same dialog again.
		if (dialog == null) {
			dialog = new Dialog(this, R.style.Theme_dialog);
			View view = LayoutInflater.from(this).inflate(
					R.layout.choose_photo, null);
			dialog.setContentView(view);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_tickets = (TextView) view.findViewById(R.id.tv_photo);
			TextView tv_promotion = (TextView) view.findViewById(R.id.tv_album);
			TextView tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);

			tv_title.setText("添加");
			tv_tickets.setText("优惠券");
			tv_promotion.setText("促销公告");

			tv_tickets.setOnClickListener(this);
			tv_promotion.setOnClickListener(this);
			tv_cancle.setOnClickListener(this);
		}

		dialog.show();
	}
	
	/**
	 * 添加不同数据dialog的点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			addDialog();
		}
	};

	/**
	 * 添加完成后进入初始化页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add screen leaves the tabs and lists unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0:
				repeat();
				img_quan.setImageResource(R.drawable.btn_quan_mm_sel);
				type = 0;

				hideFragment();
				transaction = fragmentManager.beginTransaction();
				if (tickets_fragment == null) {
					tickets_fragment = new TicketsFragment(type);
					transaction.add(R.id.lt_tikets, tickets_fragment, "no_start");
				} else {
					// A fragment added just above loads its data in onCreateView, so only an
					// existing one needs refresh; status 0 also moves its status tab back to the
					// first.
					tickets_fragment.refresh(0, 0);
					transaction.show(tickets_fragment);
				}
				transaction.commit();
				break;

			case 3:
				repeat();
				img_cu.setImageResource(R.drawable.btn_cu_mm_sel);
				hideFragment();
				type = 3;
				transaction = fragmentManager.beginTransaction();
				if (promotion_fragment == null) {
					promotion_fragment = new TicketsFragment(type);
					transaction.add(R.id.lt_tikets, promotion_fragment, "promotion");
				} else {
					// Same as the coupon case, but with type 3 and the "promotion" tag.
					promotion_fragment.refresh(3, 0);
					transaction.show(promotion_fragment);
				}
				transaction.commit();
				break;

			default:
				break;
			}
		}
	}

    @Override
    protected void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics SDK can time each visit to this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
