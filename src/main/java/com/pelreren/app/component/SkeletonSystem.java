/*
 * Hosts a puzzle screen made of four child components (a board, a number-input panel, a menu and a
 * puzzle generator) and relays events between them. onOpen builds and places the children and
 * gives each an event id, and onEvent switches on those same ids. It copies board state into the
 * input panel after taps, turns input-panel taps into board edits, and feeds a finished generated
 * puzzle into the board, re-sending some events through sendEvent. The public methods each pass a
 * call to one child, so they need onOpen to have run and onClose not yet to have nulled the
 * fields. Save data is board state followed by generator state.
 */
package com.pelreren.app.component;

import com.pelreren.app.tools.DataInputStreamEx;
import com.pelreren.app.tools.DataOutputStreamEx;
import com.pelreren.fw.Component;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;

public class SkeletonSystem extends Component {

	/**
	 * Program-counter states for onProc; each _INI state only hands over to the value one above it
	 * through joinPc, and the generate pair sits at 6 and 7, apart from the main pair at 2 and 3.
	 */
	public final int	PC_START_INI  = 0;          // ステージ開始
	public final int	PC_START      = PC_START_INI + 1;
	public final int	PC_MAIN_INI   = 2;
	public final int	PC_MAIN       = PC_MAIN_INI + 1;
	public final int	PC_GENERATE_INI = PC_MAIN_INI + 4;	// パズル自動生成
	public final int	PC_GENERATE     = PC_GENERATE_INI + 1;

	/**
	 * Ids handed to the children in onOpen; onEvent tells the source of an event apart by these
	 * values, so each must stay distinct.
	 */
	public final int	EVID_MENU		= 16;
	public final int	EVID_BOARD		= 17;
	public final int	EVID_INPUT_NUM	= 18;
	public final int	EVID_GENERATOR	= 19;

	// イベント(送信用)
	public static final int	EVENT_CLEAR	= 0;
	/**
	 * Sent by onEvent both when the board reports EVENT_GENERATED and when the generator reports
	 * success.
	 */
	public static final int	EVENT_GENERATED	= 1;

	// 座標定義
	private final int	COMPONENT_POSX_BOARD		= 1;
	private final int	COMPONENT_POSY_BOARD		= 40;
	private final int	COMPONENT_POSX_MENU			= 0;
	private final int	COMPONENT_POSY_MENU			= -367;
	private final int	COMPONENT_POSX_INPUT_NUM	= 0;
	private final int	COMPONENT_POSY_INPUT_NUM	= 368;

	/**
	 * Children exist only between onOpen and onClose; every public method below dereferences one
	 * of them with no null check, so calling it outside that window throws NullPointerException.
	 */
	private SkeletonBoard		board		= null;
	private SkeletonMenu		menu		= null;
	private SkeletonInputNum	inputNum	= null;
	private SkeletonGenerator	generator	= null;


	@Override
	protected void onOpen() {
		board = new SkeletonBoard();
		board.setEventId( EVID_BOARD );
		add( board );
		board.visible(true);
		board.enable(true);
		board.setPos(COMPONENT_POSX_BOARD,COMPONENT_POSY_BOARD);

		inputNum = new SkeletonInputNum();
		inputNum.setEventId( EVID_INPUT_NUM );
		add(inputNum);
		inputNum.visible(true);
		inputNum.enable(true);
		inputNum.setPos(COMPONENT_POSX_INPUT_NUM,COMPONENT_POSY_INPUT_NUM);

		menu = new SkeletonMenu();
		menu.setEventId( EVID_MENU );
		add(menu);
		menu.visible(true);
		menu.enable(true);
		menu.setPos(COMPONENT_POSX_MENU,COMPONENT_POSY_MENU);

		// The generator is enabled but, unlike the other three children, is never made visible or
		// given a position.
		generator = new SkeletonGenerator();
		generator.setEventId( EVID_GENERATOR );
		add(generator);
		generator.enable(true);

		gotoPc(PC_START_INI);
	}

	@Override
	protected void onClose() {
		// Only the generator gets an explicit release; the other children are dropped just by
		// nulling their fields.
		if( generator != null )
		{
			generator.release();
			generator = null;
		}
		if( inputNum != null )
		{
			inputNum = null;
		}
		if( menu != null )
		{
			menu = null;
		}
		if( board != null )
		{
			board = null;
		}
	}

	@Override
	protected void onProc(int pc) {
		// Only the two _INI states do work; every other pc value, PC_START and PC_GENERATE
		// included, does nothing here.
		switch( pc ){
		case PC_START_INI:
			// let's start!!
			joinPc(PC_START);

			break;
		case PC_GENERATE_INI:
			// let's generate!!
			joinPc(PC_GENERATE);

			break;
		}
	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected boolean onEvent(int compId, int eventId, int param) {
		switch( compId )
		{
		case EVID_MENU:
			// メニューから送られるイベントをそのまま流す
			sendEvent(eventId);
			return true;

		case EVID_BOARD:
			// Taps and main-state entry push the selected cell, its memo and undo/redo
			// availability into the input panel; clear and generated are re-sent through
			// sendEvent; hint-window open and close switch the input panel's special button off
			// and on.
			switch(eventId)
			{
			case SkeletonBoard.EVENT_TAP:
				// 選択セルをInputNumに反映する
				inputNum.setSelectCell(board.getSelectCell(), board.getSelectCellMemo());

				// UNDO,REDOボタンの状態を変更する
				inputNum.setUndoEnable(board.canUndo());
				inputNum.setRedoEnable(board.canRedo());
				break;

			case SkeletonBoard.EVENT_MAIN_INI:
				// 選択セルをInputNumに反映する
				inputNum.setSelectCell(board.getSelectCell(), board.getSelectCellMemo());

				// UNDO,REDOボタンの状態を変更する
				inputNum.setUndoEnable(board.canUndo());
				inputNum.setRedoEnable(board.canRedo());
				// This differs from EVENT_TAP only in also setting the special button state to on.
				inputNum.setSpBtnState(SkeletonInputNum.SP_BTN_STATE_ON);
				break;

			case SkeletonBoard.EVENT_CLEAR:
				// Input is switched off before the clear event goes out.
				inputNum.enable(false);

				// 正解なので終了
				sendEvent(EVENT_CLEAR);
				break;

			case SkeletonBoard.EVENT_GENERATED:
				sendEvent(EVENT_GENERATED);
				break;

			case SkeletonBoard.EVENT_HINT_WIN_OPEN:
				inputNum.setSpBtnState(SkeletonInputNum.SP_BTN_STATE_OFF);
				break;

			case SkeletonBoard.EVENT_HINT_WIN_CLOSE:
				inputNum.setSpBtnState(SkeletonInputNum.SP_BTN_STATE_ON);
				break;
			}
			// Every board event, recognised or not, is reported as handled.
			return true;

		case EVID_INPUT_NUM:
			// Whatever event arrived, after this inner switch the panel is refreshed from the
			// board's selection and undo/redo state, so number entry, undo and redo all show up at
			// once.
			switch(eventId)
			{
			case SkeletonInputNum.EVENT_TAP_NUM:
				{
					// 選択中のセルにメモ数字を入力する（盤面は12x12）
					int x = board.getSelectX();
					int y = board.getSelectY();
					int n = inputNum.getSelectedNumber();
					// Both coordinates must lie inside the SkeletonBase stage size and n must not
					// be -1; for example a tap with x = -1 or n = -1 leaves the board unchanged.
					if( x >= 0 && x < SkeletonBase.STAGE_SIZE_W && y >= 0 && y < SkeletonBase.STAGE_SIZE_H && n != -1 )
					{
						board.setMemoNumber(x, y, n);
					}
				}
				break;

			case SkeletonInputNum.EVENT_TAP_UNDO:
				// ボードの状態を変更する
				board.boardUndo();
				break;

			case SkeletonInputNum.EVENT_TAP_REDO:
				// ボードの状態を変更する
				board.boardRedo();
				break;

			case SkeletonInputNum.EVENT_TAP_HINT:
				// チェック表示を変更する
				if( board.isHintWindowVisible() ) board.hideHintWindow();
				else board.showHintWindow(SkeletonBoard.HINT_STATE_VIEW);
				break;
			}

			// 状態を変更する
			inputNum.setSelectCell(board.getSelectCell(), board.getSelectCellMemo());

			// UNDO,REDOボタンの状態を変更する
			inputNum.setUndoEnable(board.canUndo());
			inputNum.setRedoEnable(board.canRedo());
			return true;

		case EVID_GENERATOR:
			switch( eventId )
			{
			// Failure simply starts generation again; no count of attempts is kept.
			case SkeletonGenerator.EVENT_FAIL:
				Log.d(String.format("[SkeletonSystem::onEvent] 問題生成失敗　再生成します"));

				// 再生成
				generator.startGenerate();

				break;

			// On success the board takes the puzzle straight from the generator, EVENT_GENERATED
			// is sent, and the pc returns to PC_START_INI.
			case SkeletonGenerator.EVENT_SUCCESS:
				Log.d(String.format("[SkeletonSystem::onEvent] 問題生成完了"));

				// 問題生成完了
				// ボードに問題を流し込む
				board.loadGenerateStage(generator);

				sendEvent(EVENT_GENERATED);
				joinPc(PC_START_INI);

				break;
			}
			// Generator events break out instead of returning, so onEvent reports them as not
			// handled with false.
			break;
		}

		return false;
	}

	@Override
	protected void onDraw(Graphics g, int pc, int x, int y) {

	}

	@Override
	protected void onDrawOverlay(Graphics g, int pc, int x, int y) {

	}

	//////////////////////////////////////////////////////////////////////

	@Override
	protected boolean onFrick(int dx, int dy) {
		// Every gesture is consumed: it only logs and returns true.
		Log.d(String.format("[SkeletonSystem::onFrick] デバッグOFF"));

		return true;
	}

	//////////////////////////////////////////////////////////////////////

	public void	loadStage( int stageNo )
	{
		// stageNo is zero-based while resource names are one-based: stageNo 0 loads db_stage1,
		// stageNo 4 loads db_stage5.
		String stageCsv = String.format("db_stage%d", stageNo + 1);

		board.loadStage(stageCsv);
	}

	/**
	 * rank goes to generatePuzzle before startGenerate runs; the pc then sits in the generate
	 * states until the generator's success event sends it back to PC_START_INI.
	 */
	public void	generateStage( int rank ){
		// 難易度
		generator.generatePuzzle(rank);
		generator.startGenerate();
		joinPc(PC_GENERATE_INI);
	}

	public int		getGenerateProcess() {
		return generator.getGenerateProcess();
	}

	public void	resetStage()
	{
		board.resetStage();
	}

	public void	checkAnswer()
	{
		board.checkAnswer();
	}

	//////////////////////////////////////////////////////////////////////
	// ここから先はセーブロード機能
	//////////////////////////////////////////////////////////////////////

	public boolean deserialize( DataInputStreamEx dis )
	{
		// Board first, then generator. serialize must write in this same order or the stream is
		// read out of step.
		// False when either child failed to read.
		return board.deserialize(dis) & generator.deserialize(dis);
	}

	public boolean serialize( DataOutputStreamEx dos )
	{
		// & rather than && means the generator is still written when the board write fails; the
		// result is true only when both succeed.
		return board.serialize(dos) & generator.serialize(dos);
	}

	public void	enableBoard( boolean enable ){
		board.enable(enable);
	}

	public void	enableMenu( boolean enable ){
		menu.enable(enable);
	}

	public void	enableInputNum( boolean enable ){
		inputNum.enable(enable);
	}

	public void	enableGenerator( boolean enable ){
		generator.enable(enable);
	}

	public void setUseHint( boolean enable ){
		board.setUseHint(enable);
	}

	public void closeMenu()
	{
		menu.closeMenu();
	}


}
