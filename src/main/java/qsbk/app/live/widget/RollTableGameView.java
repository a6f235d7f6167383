/*
 * Drives the roll table betting game overlay: it inflates the layout, binds six bet targets, and
 * reacts to game messages passed into loadGameData. Messages of type 44 or 49 store the current
 * round in mLiveGameDataMessage, and every other type is handled only after one of those has
 * arrived, so both updates and bet clicks need a known round. Totals bet by any player are flashed
 * over each target through showBetNum, which pairs a fade-in with a delayed fade-out runnable per
 * target on the shared mHandler, while the player's own stake shows in a separate frame. Results
 * go to RollTableView.startRoll, and dialogs share the single mDialog slot. release clears the
 * handler and views and drops the activity reference.
 */
package qsbk.app.live.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import qsbk.app.core.utils.AppManager;
import qsbk.app.core.utils.CouponFormatter;
import qsbk.app.core.utils.DpUtils;
import qsbk.app.live.R;
import qsbk.app.live.model.BestBetResult;
import qsbk.app.live.model.GameBetMessage;
import qsbk.app.live.model.GameBetRequest;
import qsbk.app.live.model.GameDataMessage;
import qsbk.app.live.model.GameMessageFactory;
import qsbk.app.live.model.LiveGameMessage;
import qsbk.app.live.model.RoleBetData;
import qsbk.app.doll.ui.LiveBaseActivity;

/**
 * Role ids 1 to 6 map in order to the 2, 4, 7, 12, Wing and Diamond targets in getRoleView,
 * getRoleTextView, showBetNum and onGameRoleClick, so a change to one mapping must be made in all
 * four.
 */
public class RollTableGameView extends GameView{

	private RollTableView mRollTable;

	/**
	 * Each overlay holds a target's total bet; its alpha is moved between 0 and 1 by showBetNum
	 * and the matching fade-out runnable.
	 */
	private LinearLayout llBet2;		//下注外层
	private LinearLayout llBet4;		//下注外层
	private LinearLayout llBet7;		//下注外层
	private LinearLayout llBet12;		//下注外层
	private LinearLayout llBetWing;		//下注外层
	private LinearLayout llBetDiamond;		//下注外层

	/**
	 * Total bet amount texts, set by showBetNum inside the matching llBet overlays.
	 */
	private TextView tvBet2;

	private TextView tvBet4;

	private TextView tvBet7;

	private TextView tvBet12;

	private TextView tvBetWing;

	private TextView tvBetDiamond;

	/**
	 * Texts for the player's own stake per role, chosen by getRoleTextView.
	 */
	private TextView tvBetNum2;
	private TextView tvBetNum4;
	private TextView tvBetNum7;
	private TextView tvBetNum12;
	private TextView tvBetNumWing;
	private TextView tvBetNumDiamond;


	/**
	 * Frames around the player's own stake, kept INVISIBLE until the player has a stake on that
	 * role and hidden again at each round init.
	 */
	private FrameLayout flBet2;
	private FrameLayout flBet4;
	private FrameLayout flBet7;
	private FrameLayout flBet12;
	private FrameLayout flBetWing;
	private FrameLayout flBetDiamond;

	/**
	 * Clickable bet targets; onClick sends each of them to onGameRoleClick.
	 */
	private ImageView ivBet2;
	private ImageView ivBet4;
	private ImageView ivBet7;
	private ImageView ivBet12;
	private ImageView ivBetWing;
	private ImageView ivBetDiamond;
	
	
	/**
	 * Fades role 1's total overlay out over 500 ms; showBetNum re-posts it 1500 ms after each
	 * total update, so the total stays up while bets keep arriving.
	 */
	private Runnable mBetRunnable2 = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(this);
			ObjectAnimator animator = ObjectAnimator.ofFloat(llBet2,View.ALPHA,1,0);
			animator.setDuration(500);
			animator.start();
		}
	};
	
	/**
	 * This and the runnables below repeat mBetRunnable2 for roles 2 to 6 in order.
	 */
	private Runnable mBetRunnable4 = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(this);
			ObjectAnimator animator = ObjectAnimator.ofFloat(llBet4,View.ALPHA,1,0);
			animator.setDuration(500);
			animator.start();
		}
	};
	private Runnable mBetRunnable7 = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(this);
			ObjectAnimator animator = ObjectAnimator.ofFloat(llBet7,View.ALPHA,1,0);
			animator.setDuration(500);
			animator.start();
		}
	};
	private Runnable mBetRunnable12 = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(this);
			ObjectAnimator animator = ObjectAnimator.ofFloat(llBet12,View.ALPHA,1,0);
			animator.setDuration(500);
			animator.start();
		}
	};
	private Runnable mBetRunnableWing = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(this);
			ObjectAnimator animator = ObjectAnimator.ofFloat(llBetWing,View.ALPHA,1,0);
			animator.setDuration(500);
			animator.start();
		}
	};
	private Runnable mBetRunnableDiamond = new Runnable() {
		@Override
		public void run() {
			removeCallbacks(this);
			ObjectAnimator animator = ObjectAnimator.ofFloat(llBetDiamond,View.ALPHA,1,0);
			animator.setDuration(500);
			animator.start();
		}
	};


	public RollTableGameView(Context context) {
		super(context, null);
	}

	public RollTableGameView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
	}

	public RollTableGameView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.game_rolltable;
	}
	
	@Override
	protected void init(AttributeSet attrs, int defStyle) {
		// The context must be a LiveBaseActivity, or this cast throws ClassCastException.
		mLiveBaseActivity = (LiveBaseActivity)getContext();
		mHandler = new Handler();
		// Inflating with this view as root attaches the layout's views to it, so the finds below
		// search this layout.
		view = inflate(getContext(), getLayoutId(), this);
		mContainer = view.findViewById(R.id.game_container);
		mRollTable = (RollTableView) view.findViewById(R.id.roll_table);

		llBet2 = (LinearLayout) view.findViewById(R.id.ll_bet2);
		llBet4 = (LinearLayout) view.findViewById(R.id.ll_bet4);
		llBet7 = (LinearLayout) view.findViewById(R.id.ll_bet7);
		llBet12 = (LinearLayout) view.findViewById(R.id.ll_bet12);
		llBetWing = (LinearLayout) view.findViewById(R.id.ll_bet_wing);
		llBetDiamond = (LinearLayout) view.findViewById(R.id.ll_bet_diamond);


		tvBet2 = (TextView) view.findViewById(R.id.tv_bet2);
		tvBet4 = (TextView) view.findViewById(R.id.tv_bet4);
		tvBet7 = (TextView) view.findViewById(R.id.tv_bet7);
		tvBet12 = (TextView) view.findViewById(R.id.tv_bet12);
		tvBetWing = (TextView) view.findViewById(R.id.tv_bet_wing);
		tvBetDiamond = (TextView) view.findViewById(R.id.tv_bet_diamond);

		ivBet2 = (ImageView) view.findViewById(R.id.iv_bet2);
		ivBet4 = (ImageView) view.findViewById(R.id.iv_bet4);
		ivBet7 = (ImageView) view.findViewById(R.id.iv_bet7);
		ivBet12 = (ImageView) view.findViewById(R.id.iv_bet12);
		ivBetWing = (ImageView) view.findViewById(R.id.iv_bet_wing);
		ivBetDiamond = (ImageView) view.findViewById(R.id.iv_bet_diamond);

		ivBet2.setOnClickListener(this);
		ivBet4.setOnClickListener(this);
		ivBet7.setOnClickListener(this);
		ivBet12.setOnClickListener(this);
		ivBetWing.setOnClickListener(this);
		ivBetDiamond.setOnClickListener(this);

		flBet2 = (FrameLayout) view.findViewById(R.id.fl_bet_2);
		flBet4 = (FrameLayout) view.findViewById(R.id.fl_bet_4);
		flBet7 = (FrameLayout) view.findViewById(R.id.fl_bet_7);
		flBet12 = (FrameLayout) view.findViewById(R.id.fl_bet_12);
		flBetWing = (FrameLayout) view.findViewById(R.id.fl_bet_wing);
		flBetDiamond = (FrameLayout) view.findViewById(R.id.fl_bet_diamond);

		tvBetNum2 = (TextView) view.findViewById(R.id.btn_bet_num2);
		tvBetNum4 = (TextView) view.findViewById(R.id.btn_bet_num4);
		tvBetNum7 = (TextView) view.findViewById(R.id.btn_bet_num7);
		tvBetNum12 = (TextView) view.findViewById(R.id.btn_bet_num12);
		tvBetNumWing = (TextView) view.findViewById(R.id.btn_bet_num_wing);
		tvBetNumDiamond = (TextView) view.findViewById(R.id.btn_bet_num_diamond);

		// No own-stake frame shows until a game data or bet message makes it visible.
		flBet2.setVisibility(View.INVISIBLE);
		flBet4.setVisibility(View.INVISIBLE);
		flBet7.setVisibility(View.INVISIBLE);
		flBet12.setVisibility(View.INVISIBLE);
		flBetWing.setVisibility(View.INVISIBLE);
		flBetDiamond.setVisibility(View.INVISIBLE);

		mBetButtons = (GameBetButton)view.findViewById(R.id.bet_btn);
		tvBalance = (TextView) view.findViewById(R.id.tv_game_balance);
		// showWaitingUI has an empty body in this class.
		showWaitingUI();
		btnMore = view.findViewById(R.id.btn_more);
		btnHelp = view.findViewById(R.id.btn_help);
		btnHistory = view.findViewById(R.id.btn_history);
		btnMVP = view.findViewById(R.id.btn_mvp);
		btnMore.setOnClickListener(this);
		btnHelp.setOnClickListener(this);
		btnHistory.setOnClickListener(this);
		btnMVP.setOnClickListener(this);
		findViewById(R.id.ll_game_balance).setOnClickListener(this);
		tvTips = (TextView) findViewById(R.id.tv_tips);
	}

	@Override
	public void loadGameData(LiveGameMessage mLiveGameDataMessage) {
		// Messages for a game this view does not support hide it instead of being processed.
		if(!isSupportedGame(mLiveGameDataMessage.getGameId())){
			//显示其他游戏
			setVisibility(View.INVISIBLE);
		}else if (mLiveBaseActivity != null) {
			int messageType = mLiveGameDataMessage.getMessageType();

			// Types 44 and 49 start or resync a round and are always accepted; every other type is
			// ignored until one of them has stored mLiveGameDataMessage, e.g. a type 46 bet
			// arriving before any 44 or 49 is dropped.
			if (messageType == 44 || messageType == 49 || this.mLiveGameDataMessage!= null) {
				if(messageType == 44){
					this.mLiveGameDataMessage = mLiveGameDataMessage;
					showGameInit(mLiveGameDataMessage);
				}else if(messageType == 49){	//开始投注
					this.mLiveGameDataMessage = mLiveGameDataMessage;
					showGameData(mLiveGameDataMessage);
				}else if (messageType == 46) {		//游戏下注
					showBetData((GameBetMessage)mLiveGameDataMessage);
				}else if (messageType == 42) {		//游戏数据
					GameDataMessage mGameDataMessage = (GameDataMessage)mLiveGameDataMessage;
					//保存我的余额
					AppManager.getInstance().getUserInfoProvider().setBalance(mGameDataMessage.getBalance());
					// Passes -1 as the first argument with the new balance, as the win path in
					// showBetResult does.
					mLiveBaseActivity.updateBalance(-1, mGameDataMessage.getBalance());
					loadMeBetData(mGameDataMessage);
				}else if(messageType == 45){
					showResult(mLiveGameDataMessage);
				}else if(messageType == 47){
					showBetResult(mLiveGameDataMessage);
				}else if(messageType == 43){
					// Best-bet results show only while the game content is visible.
					if (isContentVisible()) {
						showBestBetResult(mLiveGameDataMessage);
					}
				}
			}
		}
	}
	
	@Override
	protected void showResult(LiveGameMessage m) {
		// A live result rolls with the longer 5000 duration, then the ready tip appears 10000 ms
		// later through mHandler, which release clears.
		updateGameReuslt((GameDataMessage)m, false);
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showTipsAnim(R.string.live_game_rolltable_ready);
			}
		}, 10000);
	}

	@Override
	protected void showBetResult(LiveGameMessage m) {
		GameBetMessage mGameBetMessage = (GameBetMessage)m;
		// The anchor sees the anchor-specific result text; players see a loss tip or a win dialog
		// with the amount won.
		if(mLiveBaseActivity.isAnchor(m)){
			showTipsAnim(mGameBetMessage.getAnchorResult(), true);
		}else{
			if (!mGameBetMessage.isWin()) {
				if(mLiveBaseActivity.isAnchor(m)){
					showTipsAnim(R.string.game_fail_anchor,true);
				}else{
					showTipsAnim(R.string.game_fail_player,true);	
				}
			}else{
				long num = mGameBetMessage.getWinNum();
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mDialog = new GameWinDialog(mLiveBaseActivity, getGameId(), num);
				mDialog.show();
			}
		}
		// Only a win updates the shown balance here; a loss leaves it unchanged.
		if(mGameBetMessage.isWin()){
			mLiveBaseActivity.updateBalance(-1, mGameBetMessage.getBalance());
		}
	}
	
	@Override
	public void showBestBetResult(LiveGameMessage m) {
		GameDataMessage mGameDataMessage = (GameDataMessage) m;
		List<BestBetResult> result = mGameDataMessage.getBestBetResult();
		// A null or empty list shows nothing; otherwise any open dialog is replaced.
		if (result != null && result.size() > 0) {
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = new GameResultDialog(mLiveBaseActivity, result, (int) getGameId());
			mDialog.show();
			// dim() below darkens the activity while the dialog is up, and this listener restores
			// it with light() when the dialog closes; the null check covers a close after release.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mLiveBaseActivity != null) {
						mLiveBaseActivity.light();
					}
				}
			});
			mLiveBaseActivity.dim();
		}
	}
	
	@Override
	protected void loadMeBetData(GameDataMessage mGameDataMessage) {
		// Shows the player's own stake for every role listed, even a zero one, unlike
		// updateGameBet, which shows only stakes above zero.
		List<RoleBetData> lrbds = mGameDataMessage.getGameRoleBetData();
		for (int i=0; lrbds != null && i < lrbds.size();i++) {
			RoleBetData rbd = lrbds.get(i);
			View rootview = getRoleView(rbd.getRoleId());
			if (rootview != null) {
				rootview.setVisibility(VISIBLE);
				TextView meBetNum = getRoleTextView(rbd.getRoleId());
				meBetNum.setText(CouponFormatter.formatCoupon(rbd.getMeBet()));
			}
		}
	}

	/**
	 * 显示游戏初始化
	 * @param m
	 */
	private void showGameInit(LiveGameMessage m) {
		showGameInit(m, false);
	}

	/**
	 * 显示游戏初始化
	 * @param m
	 */
	private void showGameInit(LiveGameMessage m, boolean fastShow) {
		GameDataMessage mGameDataMessage = (GameDataMessage)m;
		// The countdown passed on is 2 less than the message value, e.g. 20 becomes 18.
		long countDownDuration = mGameDataMessage.getCountDownDuration()-2;
		mRollTable.doCountDown(countDownDuration);
		// Own-stake frames from the previous round are hidden for the new one.
		flBet2.setVisibility(View.INVISIBLE);
		flBet4.setVisibility(View.INVISIBLE);
		flBet7.setVisibility(View.INVISIBLE);
		flBet12.setVisibility(View.INVISIBLE);
		flBetWing.setVisibility(View.INVISIBLE);
		flBetDiamond.setVisibility(View.INVISIBLE);
		showStartUI(fastShow);
	}

	@Override
	protected void showWaitingUI() {

	}

	private void showStartUI() {
		showStartUI(false);
	}
	/**
	 * 表示游戏开始
	 */
	private void showStartUI(boolean fastShow) {
		// fastShow is true when the init comes from a type 49 snapshot with status 0, which shows
		// the ready tip instead of the start tip.
		if(fastShow){
			showTipsAnim(R.string.live_game_ready, true);
		}else{
			showTipsAnim(R.string.live_game_rolltable_start, true);
		}
	}

	private void showGameData(LiveGameMessage m) {
		GameDataMessage mGameDataMessage = (GameDataMessage)m;
		// Status 0 is a round at init, 1 a round taking bets, 2 a round with its result; other
		// values change nothing.
		int gameStatus = mGameDataMessage.getGameStatus();
		//游戏初始化显示下注界面
		if (gameStatus == 0) {
			updateGameInit(mGameDataMessage);
		}else if (gameStatus == 1) { //游戏正在投注
			long countDownDuration = mGameDataMessage.getCountDownDuration()-2;
			mRollTable.doCountDown(countDownDuration);
			updateGameBet(mGameDataMessage);
		}else if (gameStatus == 2) {		//游戏显示游戏结果
			updateGameBet(mGameDataMessage);
			// A resync at status 2 rolls with the short 1000 duration instead of the 5000 used by
			// showResult.
			updateGameReuslt(mGameDataMessage, true);
		}
	}

	@Override
	protected void updateGameInit(GameDataMessage gameData) {
		showGameInit(gameData, true);
	}

	@Override
	protected void updateGameBet(GameDataMessage gameData) {
		// Totals are flashed for every role; the own-stake frame is shown only when the player's
		// stake is above zero, so a zero stake leaves it as it was.
		List<RoleBetData> lrbds = gameData.getGameRoleBetData();
		for (int i=0; lrbds != null && i < lrbds.size();i++) {
			RoleBetData rbd = lrbds.get(i);
			if (rbd != null) {
				int roleId = (int) rbd.getRoleId();
				showBetNum(roleId, rbd.getTotalBet());
				if (rbd.getMeBet() > 0){
					View rootview = getRoleView(rbd.getRoleId());
					rootview.setVisibility(VISIBLE);
					TextView meBetNum = getRoleTextView(rbd.getRoleId());
					meBetNum.setText(CouponFormatter.formatCoupon(rbd.getMeBet()));
				}
			}
		}
	}

	/**
	 * 跟新游戏结果
	 */
	protected void updateGameReuslt(GameDataMessage mGameDataMessage, boolean showAnim) {
		//这边做统一处理。转盘转到由后台统一决定。

		List<RoleBetData> lrbds = mGameDataMessage.getGameRoleBetData();
		//result现在只有一个值
		if(lrbds == null || lrbds.size() <= 0){
			return;
		}
		// Only the first entry's result group is read, and only its first element is used as the
		// roll index; a null group skips the roll.
		if(lrbds.get(0).getGameResult().getResultGroup() == null){
			return;
		}
		int index = lrbds.get(0).getGameResult().getResultGroup().get(0);
		if(showAnim){
			// showAnim is true for a resync, so the roll uses the shorter 1000 duration.
			mRollTable.startRoll(index, 1000);
		}else{
			mRollTable.startRoll(index, 5000);
		}
	}

	private void showBetData(GameBetMessage mGameBetMessage){
		RoleBetData rbd = mGameBetMessage.getGameRole();
		View view = getRoleView(rbd.getRoleId());
		if(view == null){
			return;
		}
		// The player's own bet plays the bet animation with an offset of -145 dp for roles 1 to 3
		// and -75 dp for roles 4 to 6; other players' bets only flash the new total, and only
		// while the content is visible.
		if(mLiveBaseActivity.isMe(mGameBetMessage)){
			 int[] loc = new int[2];
			 view.getLocationOnScreen(loc);
			 showBetAnimation(view,rbd.getRoleId() == 1 || rbd.getRoleId() == 2 || rbd.getRoleId() == 3 ? -DpUtils.dp2Px(145) : -DpUtils.dp2Px(75));
		}else {
			if(isContentVisible()){
				showBetNum((int) mGameBetMessage.getRoleId(), mGameBetMessage.getGameRoleBetTotal());
			}
		}
	}
	
	/**
	 * 根据角色获得角色从页面
	 * @param role
	 * @return
	 */
	private TextView getRoleTextView(long role) {
		TextView view;
		switch ((int)role) {
			case 1:
				view = tvBetNum2;
				break;
			case 2:
				view = tvBetNum4;
			break;
			case 3:
				view = tvBetNum7;
			break;
			case 4:
				view = tvBetNum12;
			break;
			case 5:
				view = tvBetNumWing;
			break;
			case 6:
				view = tvBetNumDiamond;
			break;
			
			// Ids outside 1 to 6 fall back to role 1's text instead of returning null.
			default:
				view = tvBetNum2;
			break;
		}
		return view;
	}

	/**
	 * 根据角色获得角色从页面
	 * @param role
	 * @return
	 */
	public View getRoleView(long role) {
		View view;
		switch ((int)role) {
		case 1:
			view = flBet2;
			break;
		case 2:
			view = flBet4;
		break;
		case 3:
			view = flBet7;
		break;
		case 4:
			view = flBet12;
		break;
		case 5:
			view = flBetWing;
		break;
		case 6:
			view = flBetDiamond;
		break;
		
		// Ids outside 1 to 6 fall back to role 1's frame instead of returning null.
		default:
			view = flBet2;
		break;
		}
		return view;
	}
	
	/**
	 * 显示投注币数
	 * @param role
	 * @param num
	 */
	private void showBetNum(int role,long num){
		// Zero or negative totals leave the overlay untouched.
		if (num > 0) {
			switch (role) {
			case 1:
				tvBet2.setText(CouponFormatter.formatCoupon(num));
				// Fading in only from alpha 0 avoids restarting the animation while the overlay is
				// already fully shown.
				if(llBet2.getAlpha() == 0){
					ObjectAnimator animator = ObjectAnimator.ofFloat(llBet2,View.ALPHA,0,1);
					animator.setDuration(500);
					animator.start();
				}
				// Removing then re-posting the fade-out pushes it back, e.g. totals at 0 ms and
				// 1000 ms fade the overlay out at 2500 ms, not 1500 ms.
				mHandler.removeCallbacks(mBetRunnable2);
				mHandler.postDelayed(mBetRunnable2, 1500);
				break;
			case 2:
				tvBet4.setText(CouponFormatter.formatCoupon(num));
				if(llBet4.getAlpha() == 0){
					ObjectAnimator animator = ObjectAnimator.ofFloat(llBet4,View.ALPHA,0,1);
					animator.setDuration(500);
					animator.start();
				}
				mHandler.removeCallbacks(mBetRunnable4);
				mHandler.postDelayed(mBetRunnable4, 1500);
				break;
			case 3:
				tvBet7.setText(CouponFormatter.formatCoupon(num));
				if(llBet7.getAlpha() == 0){
					ObjectAnimator animator = ObjectAnimator.ofFloat(llBet7,View.ALPHA,0,1);
					animator.setDuration(500);
					animator.start();
				}
				mHandler.removeCallbacks(mBetRunnable7);
				mHandler.postDelayed(mBetRunnable7, 1500);
				break;
			case 4:
				tvBet12.setText(CouponFormatter.formatCoupon(num));
				if(llBet12.getAlpha() == 0){
					ObjectAnimator animator = ObjectAnimator.ofFloat(llBet12,View.ALPHA,0,1);
					animator.setDuration(500);
					animator.start();
				}
				mHandler.removeCallbacks(mBetRunnable12);
				mHandler.postDelayed(mBetRunnable12, 1500);
				break;
			case 5:
				tvBetWing.setText(CouponFormatter.formatCoupon(num));
				if(llBetWing.getAlpha() == 0){
					ObjectAnimator animator = ObjectAnimator.ofFloat(llBetWing,View.ALPHA,0,1);
					animator.setDuration(500);
					animator.start();
				}
				mHandler.removeCallbacks(mBetRunnableWing);
				mHandler.postDelayed(mBetRunnableWing, 1500);
				break;
			case 6:
				tvBetDiamond.setText(CouponFormatter.formatCoupon(num));
				if(llBetDiamond.getAlpha() == 0){
					ObjectAnimator animator = ObjectAnimator.ofFloat(llBetDiamond,View.ALPHA,0,1);
					animator.setDuration(500);
					animator.start();
				}
				mHandler.removeCallbacks(mBetRunnableDiamond);
				mHandler.postDelayed(mBetRunnableDiamond, 1500);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The six bet targets go to onGameRoleClick; the other buttons open a dialog or the pay
		// screen.
		if(v.getId() == R.id.iv_bet2 || v.getId() == R.id.iv_bet4 || v.getId() == R.id.iv_bet7 ||  v.getId() == R.id.iv_bet12 ||  v.getId() == R.id.iv_bet_wing ||  v.getId() == R.id.iv_bet_diamond ){
			onGameRoleClick(v);
		}else if(v.getId() == R.id.btn_more){	//显示更多按钮
			switchMoreBtn();
		}else if (v.getId() == R.id.btn_history) {		//历史游戏结果
			// Each dialog first dismisses any open one held in the shared mDialog field.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = new GameHistoryDialog(mLiveBaseActivity, getGameId(), mLiveBaseActivity.getRoomId());
			mDialog.show();
		}else if (v.getId() == R.id.btn_help) {		//游戏帮助
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = new GameHelpDialog(mLiveBaseActivity, getGameId());
			mDialog.show();
		}else if (v.getId() == R.id.btn_mvp) {		//游戏最佳奖		
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = new GameMVPDialog(mLiveBaseActivity, getGameId());
			mDialog.show();
		}else if(v.getId() == R.id.ll_game_balance){	//充值
			AppManager.getInstance().getUserInfoProvider().toPay(mLiveBaseActivity, LiveBaseActivity.REQUEST_CODE_PAY_ACTIVITY);
		}
	}
	
	@Override
	protected void onGameRoleClick(View view) {
		// The stake option comes from the bet buttons; the role id follows the same 1 to 6 order
		// as getRoleView and stays 0 for any other view.
		long betOptionId = mBetButtons.getBetOptionId();
		long betRoleId = 0;
		if (view.getId() == R.id.iv_bet2) {
			betRoleId = 1;
		}else if (view.getId() == R.id.iv_bet4) {
			betRoleId = 2;
		}else if (view.getId() == R.id.iv_bet7) {
			betRoleId = 3;
		}else if (view.getId() == R.id.iv_bet12) {
			betRoleId = 4;
		}else if (view.getId() == R.id.iv_bet_wing) {
				betRoleId = 5;
		}else if (view.getId() == R.id.iv_bet_diamond) {
				betRoleId = 6;
		}

		// No request is sent until a type 44 or 49 message has supplied the game and round ids.
		if (mLiveGameDataMessage != null) {
			GameBetRequest mGameBetMessage = GameMessageFactory.createGameBetMessage(AppManager.getInstance()
					.getUserInfoProvider().getUserId(), mLiveGameDataMessage.getGameId(), mLiveGameDataMessage.getGameRoundId(), betRoleId, betOptionId);
			mLiveBaseActivity.sendLiveMessageAndRefreshUI(mGameBetMessage);
		}
	} 
	
	@Override
	public void release() {
		// With the activity null, later loadGameData calls skip supported games, and
		// removeCallbacksAndMessages(null) drops pending fade-outs and the delayed ready tip.
		mLiveBaseActivity = null;
		mHandler.removeCallbacksAndMessages(null);
		removeAllViews();
		mDialog = null;
	}
}
