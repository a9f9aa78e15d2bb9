/*
 * Moves one point over a number of frames, either directly through moveLinear, moveBSpline and
 * moveSideQuake or through a queued command list. Callers build the list with createCommandList
 * and appendCommand, switch it on with startCommandMode, then call update once per frame and read
 * getX and getY; update returns false once nothing is moving. Inside update, queued setup commands
 * run at once until a move command starts, a delay counts down, a frame counter drives an eased
 * timer, and the move interpolates from its start toward its target, snapping there on the last
 * frame and resuming the queue if entries remain.
 */
package com.pelreren.app.tools;

import com.pelreren.fw.Util;

/**
 * <h3>座標移動クラス</h3>
 */
public class Mover{

	/** 現在のX座標 */
	private int    x;

	/** 現在のY座標 */
	private int    y;

	/** 現在実行中の制御STEP */
	private int    step;

	/** 始点X座標 */
	private int    srcX;

	/** 始点Y座標 */
	private int    srcY;

	/** 終点X座標 */
	private int    dstX;

	/** 終点Y座標 */
	private int    dstY;

	/** フレーム */
	private int    frame;

	/** タイマー */
	private int    timer;

	/** システムタイマー */
	private int    timer2;

	/** 弾道の制御点X */
	private int    cpX;

	/** 弾道の制御点Y */
	private int    cpY;

	/** 開始待ちフレーム数 */
	private int    delay;

	/** イージング値 */
	private int    easing;

	/** 弾道加速パラメータ等 */
	private int    speed,drag;

	/** コマンドリスト */
	private int[][]   command;

	/** コマンド処理中IDX */
	private int    commandIdxStart;

	/** コマンド処理終了IDX */
	private int    commandIdxEnd;

	/** シーケンス名 */
	private String name;


	/** コマンド：座標セット */
	public static final int MOV_COMMAND_SETPOS      = 1;
	/** コマンド：開始待ち */
	public static final int MOV_COMMAND_DELAY       = 2;
	/** コマンド：イージング値セット */
	public static final int MOV_COMMAND_EASING      = 3;
	/** コマンド：直線移動開始 */
	public static final int MOV_COMMAND_LINEAR      = 4;
	/** コマンド：発射軌道移動開始 */
	public static final int MOV_COMMAND_BSPLINE_OUT = 5;
	/** コマンド：帰還軌道移動 */
	public static final int MOV_COMMAND_BSPLINE_IN  = 6;
	/** コマンド：BSPLINEカーブ移動開始 */
	public static final int MOV_COMMAND_BSPLINE     = 7;
	/** コマンド：左右ブレ開始 */
	public static final int MOV_COMMAND_SIDEQUAKE   = 8;
	/** コマンド：終了 */
	public static final int MOV_COMMAND_END         = -1;

	/** 左右ブレのずれ量テーブル */
	public static int[] quaketbl = new int[]{-3, 3};


	private boolean isTrace;

	// ステップ
	/** 停止中 */
	public final int STEP_NONE              = 1;

	/** BSPLINEカーブ移動中 */
	public final int STEP_MOVE_BSPLINE      = 3;

	/** 直線移動中 */
	public final int STEP_MOVE_LINEAR       = 4;

	/** 軌道移動中 */
	public final int STEP_MOVE_SHOOT        = 5;

	/** 左右ブレ中 */
	public final int STEP_MOVE_SIDEQUAKE    = 6;

	/** コマンド実行モード */
	public final int STEP_COMMAND          = 255;

	// コマンド
	/** 一次元コマンド種類 */
	public final int PARAM_COMMAND         = 0;
	/** コマンドパラメータ */
	public final int PARAM_1               = 1;
	/** コマンドパラメータ */
	public final int PARAM_2               = 2;
	/** コマンドパラメータ */
	public final int PARAM_3               = 3;
	/** コマンドパラメータ */
	public final int PARAM_4               = 4;
	/** コマンドパラメータ */
	public final int PARAM_5               = 5;

	/** MAX */
	public final int PARAM_MAX             = 6;


	/** フレーム値の固定小数点シフト量 */
	public final int FPS_RATE              = 8;


	/** 左右ブレテーブル長 */
	public final int QUAKETBL_LENGTH       = 2;

	// easingTbl
	public static int[] easingTbl  =
	{
	/* 0*/    0,  122,  241,  358,  472,
	/* 1*/  584,  694,  801,  906, 1009,
	/* 2*/ 1110, 1208, 1305, 1399, 1491,
	/* 3*/ 1581, 1668, 1754, 1838, 1919,
	/* 4*/ 1999, 2077, 2152, 2226, 2298,
	/* 5*/ 2368, 2436, 2503, 2567, 2630,
	/* 6*/ 2691, 2750, 2808, 2864, 2918,
	/* 7*/ 2971, 3022, 3072, 3120, 3166,
	/* 8*/ 3211, 3255, 3297, 3337, 3377,
	/* 9*/ 3415, 3451, 3486, 3520, 3553,
	/*10*/ 3584, 3614, 3643, 3671, 3697,
	/*11*/ 3723, 3747, 3770, 3793, 3814,
	/*12*/ 3834, 3853, 3871, 3889, 3905,
	/*13*/ 3920, 3935, 3949, 3962, 3974,
	/*14*/ 3985, 3996, 4006, 4015, 4024,
	/*15*/ 4032, 4039, 4046, 4052, 4058,
	/*16*/ 4063, 4068, 4072, 4076, 4079,
	/*17*/ 4082, 4085, 4087, 4089, 4091,
	/*18*/ 4092, 4093, 4094, 4095, 4095,
	/*19*/ 4095, 4096, 4096, 4096, 4096,
	/*20*/ 4096
	};

	///////////////////////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////////

	/**
	 * <h3>コンストラクタ</h3>
	 */
	public Mover(){
		init();
	}


	/**
	 * <h3>初期化</h3>
	 *
	 * @return
	 */
	public boolean init(){

		// Returns to STEP_NONE with no command list, so appendCommand needs createCommandList
		// first.
		x = 0;
		y = 0;
		step = STEP_NONE;
		dstX  = 0;
		dstY  = 0;
		frame = 0;
		timer = 0;
		cpX   = 0;
		cpY   = 0;
		delay = 0;
		easing = 0;
		command = null;
		commandIdxStart = -1;
		commandIdxEnd   = -1;
		isTrace = false;
		name    = "";
		return true;

	}


	/**
	 * <h3>解放</h3>
	 */
	public void release(){

		// Drops each row and then the list; step and position are left as they are.
		if( command != null ){
			int commandNum = command.length;
			for( int i = 0; i < commandNum; i++ ){
				command[i] = null;
			}
			command = null;
		}

	}


	/**
	 * <h3>コマンドテーブル生成 </h3>
	 *
	 * @param commandNum
	 */
	public void createCommandList(int commandNum){

		// メモリ確保
		command = new int[commandNum][];
		// Each row holds PARAM_MAX values, all -1, the MOV_COMMAND_END value that update skips;
		// both indexes restart at 0 and any pending delay is cleared.
		for( int i = 0; i < commandNum; i++){
			command[i] = new int[PARAM_MAX];
			command[i][PARAM_COMMAND] = -1;
			command[i][PARAM_1]       = -1;
			command[i][PARAM_2]       = -1;
			command[i][PARAM_3]       = -1;
			command[i][PARAM_4]       = -1;
			command[i][PARAM_5]       = -1;
		}

		commandIdxStart = 0;
		commandIdxEnd   = 0;
		setDelay(0);

	}


	/**
	 * <h3>コマンド追加</h3>
	 *
	 * @param cmd
	 * @param p1
	 */
	public void appendCommand(int cmd, int p1){

		// The shorter forms fill the unused parameters with 0.
		appendCommand( cmd, p1, 0, 0, 0, 0);

	}


	/**
	 * <h3>コマンド追加</h3>
	 *
	 * @param cmd
	 * @param p1
	 * @param p2
	 */
	public void appendCommand(int cmd, int p1, int p2){

		appendCommand( cmd, p1, p2, 0, 0, 0);

	}


	/**
	 * <h3>コマンド追加</h3>
	 *
	 * @param cmd
	 * @param p1
	 * @param p2
	 * @param p3
	 */
	public void appendCommand(int cmd, int p1, int p2, int p3){

		appendCommand( cmd, p1, p2, p3, 0, 0);

	}


	/**
	 * <h3>コマンド追加</h3>
	 *
	 * @param cmd
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param p4
	 */
	public void appendCommand(int cmd, int p1, int p2, int p3, int p4){

		appendCommand( cmd, p1, p2, p3, p4, 0);

	}


	/**
	 * <h3>コマンド追加</h3>
	 *
	 * @param cmd
	 * @param p1
	 * @param p2
	 * @param p3
	 * @param p4
	 * @param p5
	 */
	public void appendCommand(int cmd, int p1, int p2, int p3, int p4, int p5){

		// Writes at commandIdxEnd and advances it; a list from createCommandList(n) holds exactly
		// n entries and the next append throws ArrayIndexOutOfBoundsException, while with no list
		// at all command is null and this throws NullPointerException.
		command[commandIdxEnd][PARAM_COMMAND] = cmd;
		command[commandIdxEnd][PARAM_1]       = p1;
		command[commandIdxEnd][PARAM_2]       = p2;
		command[commandIdxEnd][PARAM_3]       = p3;
		command[commandIdxEnd][PARAM_4]       = p4;
		command[commandIdxEnd][PARAM_5]       = p5;

		commandIdxEnd++;

	}


	/**
	 * <h3>コマンド実行開始</h3>
	 */
	public void startCommandMode(){

		// Only sets the mode; nothing runs until the next update, which starts reading at
		// commandIdxStart.
		step = STEP_COMMAND;

	}


	/**
	 * <h3>フレームアップデート </h3>
	 *
	 * @return 移動中 *true*
	 */
	public boolean update(){

		// NONEなら不要
		if( step == STEP_NONE ){
			return false;
		}

		// コマンド実行中なら
		if( step == STEP_COMMAND ){

			// 実行できるコマンド無くなるまで解析
			boolean flag = true;
			// SETPOS, DELAY and EASING apply at once and parsing continues; each move entry starts
			// its move and stops parsing, so only one move runs at a time, and unknown codes such
			// as MOV_COMMAND_END are consumed and skipped. Example: SETPOS 10,20 then DELAY 5 then
			// LINEAR 100,20,30 are all read in one call, leaving x 10, y 20 and a 30-frame move
			// starting from there behind a 5-frame wait.
			while((flag == true  ) &&
				  ( commandIdxStart < commandIdxEnd ) ){
				switch( command[commandIdxStart][PARAM_COMMAND] ){
				case MOV_COMMAND_BSPLINE:
					moveBSpline( command[commandIdxStart][PARAM_1 ],
								 command[commandIdxStart][PARAM_2 ],
								 command[commandIdxStart][PARAM_3 ],
								 command[commandIdxStart][PARAM_4 ],
								 command[commandIdxStart][PARAM_5 ] );

					flag = false;

					break;
				case MOV_COMMAND_BSPLINE_IN:
					moveBSplineIn( command[commandIdxStart][PARAM_1 ],
								   command[commandIdxStart][PARAM_2 ],
								   command[commandIdxStart][PARAM_3 ] );

					flag = false;

					break;
				case MOV_COMMAND_BSPLINE_OUT:
					moveBSplineOut( command[commandIdxStart][PARAM_1 ],
									command[commandIdxStart][PARAM_2 ],
									command[commandIdxStart][PARAM_3 ] );

					flag = false;

					break;
				case MOV_COMMAND_SIDEQUAKE:
					moveSideQuake( command[commandIdxStart][PARAM_1 ] );

					flag = false;

					break;
				case MOV_COMMAND_DELAY:
					setDelay( command[commandIdxStart][PARAM_1 ] );

					break;
				case MOV_COMMAND_EASING:
					setEasing( command[commandIdxStart][PARAM_1 ] );

					break;
				case MOV_COMMAND_LINEAR:
					moveLinear( command[commandIdxStart][PARAM_1 ],
								command[commandIdxStart][PARAM_2 ],
								command[commandIdxStart][PARAM_3 ] );

					flag = false;

					break;
				case MOV_COMMAND_SETPOS:
					setPos( command[commandIdxStart][PARAM_1 ],
							command[commandIdxStart][PARAM_2 ] );

					break;
				default:
					break;
				}
				commandIdxStart++;
			}

			// Entries that start no move, such as a trailing SETPOS, leave nothing to run.
			if( flag == true ){
				step = STEP_NONE;
				return false;
			}
		}

		// ディレイ処理中なら
		if( delay > 0 ){
			// Each update with delay above zero uses one frame and returns true without moving;
			// DELAY 5 holds the point for five calls.
			delay--;

			return true;
		}

		// timer2 counts moving frames from 1, and frame was stored shifted left by FPS_RATE, so
		// frame >> FPS_RATE gives the frame count back: a 30-frame move stores 7680 and ends when
		// timer2 reaches 30. calcEasing places timer2's share of that count between 0 and frame,
		// so timer is on the same scale that the move calculations divide by frame.
		timer2++;

		// タイマーを求める
		timer = calcEasing( 0,
							frame,
							timer2,
							frame >> FPS_RATE,
							easing);

		// 終了判定
		if( ( timer  >= frame ) ||
			( timer2 >= ( frame >> FPS_RATE ) ) ){

			// Either test ends the move, and the point is put exactly on the target whatever the
			// last interpolation gave; with queue entries left, step returns to STEP_COMMAND,
			// which the switch below has no case for, so this call returns true and the next
			// update reads the queue.
			step = STEP_NONE;
			x = dstX;
			y = dstY;

			// コマンドリストの処理が残っているなら処理を再開する
			if( commandIdxStart != commandIdxEnd ){
				step = STEP_COMMAND;
			}
		}


		switch( step ){
		case STEP_NONE:
			return false;
		case STEP_MOVE_LINEAR:
			// An axis already on its target is left alone; the other is recomputed from its start
			// point rather than from last frame's value.
			if( x != dstX ) x = moveLinearCalc(srcX, dstX, timer, frame);
			if( y != dstY ) y = moveLinearCalc(srcY, dstY, timer, frame);

			break;
		case STEP_MOVE_BSPLINE:
			// An axis is recomputed unless it already sits on both the target and the control
			// point.
			if( ( x != dstX ) ||
				( x != cpX ) )  x = moveBSplineCalc(srcX, cpX, dstX, timer, frame);
			if( ( y != dstY ) ||
				( y != cpY ) )  y = moveBSplineCalc(srcY, cpY, dstY, timer, frame);

			break;
		case STEP_MOVE_SIDEQUAKE:
			// Odd timer2 adds +3 and even adds -3 to the start x, so the point shakes side to side
			// while y stays put; the finishing snap returns x to the start because dstX was set
			// there.
			x = srcX + quaketbl[timer2 % QUAKETBL_LENGTH]; // 左右ぶれ

			break;
		}

		return true;

	}


	/**
	 * <h3>イージングタイプをセットする</h3>
	 *
	 * @param type
	 */
	public void setEasing( int type ){

		// calcEasing uses only the sign: negative reads the table, positive reads its mirror, zero
		// keeps the plain ratio.
		easing = type;

	}


	/**
	 * <h3>開始までの待ちフレーム数をセットする</h3>
	 *
	 * @param frames
	 */
	public void setDelay( int frames ){

		delay = frames;

	}


	/**
	 * <h3>座標をセットする</h3>
	 *
	 * @param mX
	 * @param mY
	 */
	public void setPos( int mX, int mY ){

		setX( mX );
		setY( mY );

	}


	/**
	 * <h3>X座標をセットする</h3>
	 *
	 * @param mX
	 */
	public void setX( int mX ){

		x = mX;

	}


	/**
	 * <h3>Y座標をセットする</h3>
	 *
	 * @param mY
	 */
	public void setY( int mY ){

		y = mY;

	}


	/**
	 * <h3>コンポーネントのX座標を取得する </h3>
	 *
	 * @return 座標
	 */
	public int getX(){

		return x;

	}


	/**
	 * <h3>コンポーネントのY座標を取得する </h3>
	 *
	 * @return 座標
	 */
	public int getY(){

		return y;

	}


	/**
	 * <h3>直線移動開始</h3>
	 *
	 * @param mX
	 * @param mY
	 * @param mFrm
	 */
	public void moveLinear( int mX, int mY, int mFrm ){

		// A zero frame count jumps straight to the target and leaves step unchanged; otherwise the
		// move runs from the current position, with the count shifted left by 8 to match FPS_RATE,
		// so 30 frames becomes 7680.
		if( mFrm == 0 ){
			setPos( mX, mY);
		}
		else{
			dstX  = mX;
			dstY  = mY;
			frame = mFrm << 8;

			timer  = 0;
			timer2 = 0;
			step   = STEP_MOVE_LINEAR;
			srcX   = x;
			srcY   = y;
		}

	}


	/**
	 * <h3>発射軌道移動開始</h3>
	 *
	 * @param mX
	 * @param mY
	 * @param mFrm
	 */
	public void moveBSplineOut( int mX, int mY, int mFrm ){

		// The target doubles as the control point, so the curve keeps to the straight line from
		// start to target.
		moveBSpline( mX, mY, mFrm, mX, mY);

	}


	/**
	 * <h3>帰還軌道移動開始</h3>
	 *
	 * @param mX
	 * @param mY
	 * @param mFrm
	 */
	public void moveBSplineIn( int mX, int mY, int mFrm ){ // 帰還軌道移動

		// The current position doubles as the control point, so this path also keeps to the
		// straight line between start and target.
		moveBSpline( mX, mY, mFrm, x, y);

	}


	/**
	 * <h3>BSPLINEカーブ移動開始</h3>
	 *
	 * @param mX
	 * @param mY
	 * @param mFrm
	 * @param mCpX
	 * @param mCpY
	 */
	public void moveBSpline( int mX, int mY, int mFrm, int mCpX, int mCpY ){

		// Same zero-frame jump as moveLinear; cpX and cpY are kept for moveBSplineCalc.
		if( mFrm == 0 ){
			setPos( mX, mY);
		}
		else{
			dstX  = mX;
			dstY  = mY;
			frame = mFrm << 8;

			timer  = 0;
			timer2 = 0;
			step   = STEP_MOVE_BSPLINE;
			srcX   = x;
			srcY   = y;
			cpX    = mCpX;
			cpY    = mCpY;
		}

	}


	/**
	 * <h3>左右ぶれ移動開始</h3>
	 *
	 * @param mFrm
	 */
	public void moveSideQuake( int mFrm ){

		// Target is the current point, so the finishing snap in update ends the shake where it
		// began.
		dstX   = x;
		dstY   = y;
		timer  = 0;
		timer2 = 0;
		frame  = mFrm << 8;

		step   = STEP_MOVE_SIDEQUAKE;
		srcX   = x;
		srcY   = y;

	}


	/**
	 * <h3>移動タイマー計算</h3>
	 *
	 * @param src
	 * @param dst
	 * @param timer
	 * @param frame
	 * @param easing
	 * @return 計算結果
	 */
	private int calcEasing( int src, int dst, int timer, int frame, int easing ){

		int value;
		// index is the whole part of the scaled ratio times 100 and must stay within the table's
		// 101 entries, 0 to 100.
		int pos   = Util.fx32ToFx16( Util.intToFx32( timer ) / frame );
		int index = Util.getFx32Whole( pos * 100 );
		if(easing < 0){
			// The table rises in large steps near index 0 (122) and in steps of 0 near index 100.
			// Negative easing reads it directly, and positive easing reads it from the other end
			// and subtracts from 4096, so both give 0 at index 0 and 4096 at index 100, the first
			// front-loading the change and the second holding it back to the end.
			pos = easingTbl[   index];
		}
		else if(easing > 0){
			index = 100 - index;
			pos   = 4096 - easingTbl[index 		   ];
		}

		// Places the result between src and dst by pos; update passes src 0 and dst frame.
		value = Util.getFx32Whole( pos * ( dst - src ) ) + src;

		return value;

	}


	/**
	 * <h3>直線移動計算</h3>
	 *
	 * @param src
	 * @param dst
	 * @param timer
	 * @param frame
	 * @return 計算結果
	 */
	private int moveLinearCalc( int src, int dst, int timer, int frame ){

		int value;

		// 位置を移動する
		value = Util.intToFx32( timer ) / frame;

		// The ratio of timer to frame scales the distance, and src is added before the whole part
		// is taken, so the point sits at src when timer is 0 and at dst when timer equals frame.
		value = value * ( dst - src );
		value = Util.getFx32Whole( value + Util.intToFx32( src ) );

		return value;

	}


	/**
	 * <h3>弾道移動計算</h3>
	 *
	 * @param p0
	 * @param p1
	 * @param p2
	 * @param timer
	 * @param frame
	 * @return 計算結果
	 */
	private int moveBSplineCalc( int p0, int p1, int p2, int timer, int frame ){

		int  result;
		int  pos;

		// ベジェ曲線計算
		pos = ( timer << 12 ) / frame;
		pos = Util.fx32ToFx16( pos );

		// Sums p0, p1 and p2 weighted by (4096 - pos) squared, 2*pos times (4096 - pos), and pos
		// squared, the quadratic Bezier pattern, so the curve starts at p0, bends toward p1 and
		// ends at p2.
		result = 0;
		result = result + ( Util.getFx16Mul( (short)( 4096 - pos), (short)( 4096 - pos ) ) * p0 );
		result = result + ( Util.getFx16Mul( (short)(    2 * pos ), (short)( 4096 - pos ) ) * p1 );
		result = result + ( Util.getFx16Mul( (short)pos, (short)pos ) * p2 );

		result = Util.getFx32Whole( result );

		return result;

	}


}
