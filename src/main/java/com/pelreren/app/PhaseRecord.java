/*
 * Shows a screen of game records: a scrollable list of titles, with a star on each unlocked one,
 * and a detail page with a record's description and arrow buttons to step between records. Records
 * are the database rows 0..49 except the ranking block 31..36, so 44 appear, and a hidden-type row
 * shows placeholder text until its flag from getGameRedord is 1. The phase counter runs
 * PC_START_INI, PC_START, PC_LIST_INI, PC_LIST; a tap on a row goes through PC_DETAIL_INI to
 * PC_DETAIL, and back returns to PC_LIST_INI or leaves for the menu. onOpen must run first,
 * because it creates the components that the tap, event and draw handlers use, and mIdx is the
 * record index shared by tapping, the arrows and drawing.
 */
package com.pelreren.app;

import com.pelreren.app.component.Button;
import com.pelreren.app.component.Scroller;
import com.pelreren.app.component.TextArea;
import com.pelreren.app.tools.DataCache;
import com.pelreren.app.tools.DataFrame;
import com.pelreren.fw.Graphics;
import com.pelreren.fw.Log;
import com.pelreren.fw.PhaseBase;
import com.pelreren.fw.Util;

public class PhaseRecord extends PhaseBase {
	public final int PC_START_INI	= 0;
	public final int PC_START		= 1;
	public final int PC_LIST_INI	= 2;
	public final int PC_LIST		= 3;
	public final int PC_DETAIL_INI	= 4;
	public final int PC_DETAIL		= 5;

	public final int EVID_BUTTON_ARROW_LEFT		= 16;
	public final int EVID_BUTTON_ARROW_RIGHT	= 17;

	public final int EVENT_TAP					= 0;

	public final int GAME_RECORD_NORMAL			= 0;
	public final int GAME_RECORD_HIDDEN			= 1;

	/**
	 * Database rows 31..36 (END is exclusive, 37) hold ranking records; they are skipped in the
	 * list and by the arrows, and the displayed numbers close the gap, so row 37 is shown as
	 * "No.32".
	 */
	private static final int RECORD_RANKING_START	= 31;
	private static final int RECORD_RANKING_NUM	= 6;
	private static final int RECORD_RANKING_END		= RECORD_RANKING_START + RECORD_RANKING_NUM;

	private final int POS_X_WIN_WIN		= 8;
	private final int POS_Y_WIN_WIN		= 88;
	private final int POS_W_WIN_WIN		= 312;
	private final int POS_H_WIN_WIN		= 384;

	private final int POS_X_LIST_TITLE	= 160;
	private final int POS_Y_LIST_TITLE	= POS_Y_WIN_WIN + 16;

	private final int POS_M_LIST_SCRL	= 6;
	private final int POS_X_LIST_SCRL	= 0;
	private final int POS_Y_LIST_SCRL	= POS_Y_WIN_WIN + 40;
	private final int POS_W_LIST_SCRL	= 320;
	private final int POS_H_LIST_SCRL	= 331;

	private final int POS_X_LIST_LABEL	= 160;
	private final int POS_Y_LIST_LABEL	= POS_Y_WIN_WIN + 40;
	private final int POS_W_LIST_LABEL	= POS_W_WIN_WIN - 56;
	private final int POS_H_LIST_LABEL	= 40;
	private final int POS_L_LIST_LABEL	= 8;

	private final int POS_X_LIST_MSG	= 160;
	private final int POS_Y_LIST_MSG	= POS_Y_WIN_WIN + 60;
	private final int POS_OY_LIST_MSG	= 10;
	private final int POS_W_LIST_MSG	= POS_W_WIN_WIN - 56;
	private final int POS_H_LIST_MSG	= 40;
	private final int POS_L_LIST_MSG	= 8;

	private final int POS_X_LIST_STAR	= 50;
	private final int POS_Y_LIST_STAR	= POS_Y_WIN_WIN + 60;

	/**
	 * Height of one list row, 40 + 8 = 48 pixels; it is used both to lay out rows in onDraw and to
	 * map a tap back to a row in onTap.
	 */
	private final int POS_H_LIST_SCRL_IN= POS_H_LIST_LABEL + 8 ;

	private final int POS_X_DETAIL_TEXT	= POS_X_WIN_WIN + 12;
	private final int POS_Y_DETAIL_TEXT	= POS_Y_WIN_WIN + 112;
	private final int POS_W_DETAIL_TEXT = POS_W_WIN_WIN - 32;
	private final int POS_H_DETAIL_TEXT = 236;

	private final int POS_X_DETAIL_PAGE	= 160;
	private final int POS_Y_DETAIL_PAGE	= POS_Y_WIN_WIN + 352;

	/**
	 * Slot numbers in mDf: images in slots 0..3 and the record database in slot 4, giving the 5
	 * slots passed to mDf.init.
	 */
	private final int DF_IMG_START			= 0;
	private final int DF_IMG_BG					= DF_IMG_START + 0;
	private final int DF_IMG_IF					= DF_IMG_START + 1;
	private final int DF_IMG_CH					= DF_IMG_START + 2;
	private final int DF_IMG_CMN_IF				= DF_IMG_START + 3;
	private final int DF_IMG_END				= DF_IMG_START + 4;
	private final int DF_DB_START				= 4 ;
	private final int DF_DB_GAME_RECORD			= DF_DB_START + 0;
	private final int DF_MAX_NUM				= 5 ;

	private DataFrame mDf						= null ;
	private TextArea mTextArea					= null;
	private Scroller mScroller					= null;
	private int mIdx							= 0;
	private int mOpenRcdNum;
	private Button mBtnArrowLeft				= null;  //選択リストの左矢印ボタン
	private Button mBtnArrowRight				= null;  //選択リストの右矢印ボタン

	@Override
	protected void onOpen(){
		Log.i( "[PhaseRecord::onOpen]" );

		mDf = new DataFrame( core, core.getApp().getDataCache() );
		mDf.init( DF_MAX_NUM );
		{
			// The pack is selected before the loadData calls that read from it; db.dcz is switched
			// in later, only for the database slot.
			core.usePackFile( "option.dcz" );

			mDf.loadData( DF_IMG_BG,		1,	"option_bg" );
			mDf.loadData( DF_IMG_IF,		1,	"option_if" );
			mDf.loadData( DF_IMG_CMN_IF,	1,	"common_if" );

			mTextArea = new TextArea();
			add( mTextArea );
			mTextArea.setPos( POS_X_DETAIL_TEXT, POS_Y_DETAIL_TEXT, POS_W_DETAIL_TEXT, POS_H_DETAIL_TEXT );

			mScroller = new Scroller();
			add( mScroller );
			mScroller.enable( true );
			mScroller.visible( true );
			mScroller.setPos( POS_X_LIST_SCRL, POS_Y_LIST_SCRL, POS_W_LIST_SCRL, POS_H_LIST_SCRL );
			// The content is 44 rows of 48 pixels plus the 10-pixel top offset, 2122 pixels high,
			// matching the 44 rows drawn in onDraw.
			mScroller.setContentsSize( mScroller.getWidth(), POS_H_LIST_SCRL_IN * 44 + POS_OY_LIST_MSG );
			mScroller.visibleScrollBar(false, true);
			mScroller.setScrollBarOffset(0, -20);
		
			//選択リストの左矢印ボタンを生成
			mBtnArrowLeft =	new Button();
			mBtnArrowLeft.setEventId( EVID_BUTTON_ARROW_LEFT );
			// This uses the slice loaded into DF_IMG_IF a few lines above, so the image loads must
			// stay ahead of the button setup.
			mBtnArrowLeft.setImage( core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_OPTION_IF_ARROW_LEFT, ResH.AN_OPTION_IF_ARROW_LEFT_PUSHED );
			mBtnArrowLeft.setPos(33, 110, 60, 45, 68);
			mBtnArrowLeft.setImageOffset( 10, 10 );
			add( mBtnArrowLeft );		//選択リストに登録
			// The arrows start disabled and hidden; they are turned on only when a tap opens the
			// detail page and turned off again by back.
			mBtnArrowLeft.enable( false );
			mBtnArrowLeft.visible( false );

			//選択リストの右矢印ボタンを生成
			mBtnArrowRight =	new Button();
			mBtnArrowRight.setEventId( EVID_BUTTON_ARROW_RIGHT );
			mBtnArrowRight.setImage( core.getApp().getDataCache().getSlice(mDf.getId(DF_IMG_IF)), ResH.AN_OPTION_IF_ARROW_RIGHT, ResH.AN_OPTION_IF_ARROW_RIGHT_PUSHED );
			mBtnArrowRight.setPos( 285, 110, 60, 45, 68);
			mBtnArrowRight.setImageOffset( 10, 10 );
			add( mBtnArrowRight );		//選択リストに登録
			mBtnArrowRight.enable( false );
			mBtnArrowRight.visible( false );

			core.usePackFile( "db.dcz" );

			mDf.loadData( DF_DB_GAME_RECORD, 3, "db_game_record" );

			core.getApp().addViewRecordNum();
		}

		core.getApp().debugPrintGameRecord();

		// Counted only once, when the phase opens, over every index 0..49 outside the ranking block
		// whose flag is 1, the 44 records of the list.
		mOpenRcdNum = 0;
		for( int i = 0; i <= 49; i++ ) {
			if( ( i < RECORD_RANKING_START || i >= RECORD_RANKING_END ) && core.getApp().getGameRedord(i) == 1 )
				mOpenRcdNum++;
		}

		core.getApp().visibleBackButton( true );
		gotoPc( PC_START_INI );
	}

	@Override
	protected void onClose(){
		Log.i( "[PhaseRecord::onClose]" );

		if(mBtnArrowRight!=null) {
			mBtnArrowRight = null;
		}
		if(mBtnArrowRight!=null) {
			mBtnArrowRight = null;
		}

		if( mScroller != null ) {
			mScroller = null;
		}

		if( mTextArea != null ) {
			mTextArea = null;
		}

		if( mDf != null ) {
			mDf.release();
			mDf = null;
		}
	}

	@Override
	protected void onProc( int pc ){
		switch( pc ){
		case	PC_START_INI:
			joinPc( PC_START );
			break;

		case	PC_START:
			joinPc( PC_LIST_INI );
			break;

		case	PC_LIST_INI:
			mTextArea.hidden();
			joinPc( PC_LIST );
			break;

		case	PC_DETAIL_INI:
			mTextArea.show();
			joinPc( PC_DETAIL );
			break;
		}
	}

	@Override
	protected boolean onEvent( int eventId, int wParam, int lParam ){
		if( getPc() == PC_LIST || getPc() == PC_DETAIL ){
			switch( getPc() ){
			case	PC_LIST:
				break;

			case	PC_DETAIL:
				switch( eventId ){
					case	EVID_BUTTON_ARROW_LEFT:
						if( wParam == 1 ){
							// The left arrow jumps over the ranking block. From index 37, index 36
							// falls in 31..36, so the page becomes 30. Otherwise it steps back
							// one, and changePage wraps index -1 to 49.
							if( mIdx-1>=RECORD_RANKING_START && mIdx-1<RECORD_RANKING_END ) {
								changePage( RECORD_RANKING_START-1 );
							}else {
								changePage(mIdx-1);
							}
						}
						break;

					case	EVID_BUTTON_ARROW_RIGHT:
						if( wParam == 1 ){
							// The right arrow does the same in the other direction: from index 30,
							// index 31 is in the block, so the page becomes 37.
							if(mIdx+1>=RECORD_RANKING_START && mIdx+1<RECORD_RANKING_END) {
								changePage(RECORD_RANKING_END);
							}else {
								changePage(mIdx+1);
							}
						}
						break;
				}
				break;
			}
		}

		return true;
	}

	/**
	 * Sets mIdx, wrapping it into 0..49, and fills the text area with the record number and
	 * description. A hidden-type record whose flag is not 1 gets placeholder text instead of its
	 * description. onTap builds the same text inline when a row is first opened.
	 */
	private void changePage(int page){
		String text;
		mIdx = page;

		if(mIdx<0) {
			mIdx = 49;
		}else if(mIdx>49) {
			mIdx = 0;
		}

		if(mIdx<RECORD_RANKING_START) {
			text = String.format( "No.%d\n", mIdx+1 );
		}else {
			text = String.format( "No.%d\n", mIdx+1-RECORD_RANKING_NUM );
		}
		if( core.getApp().getDataCache().getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getInt( mIdx, DbH.DB_GAME_RECORD_TYPE ) == GAME_RECORD_NORMAL || core.getApp().getGameRedord( mIdx ) == 1 ) {
			text += core.getApp().getDataCache().getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getStr( mIdx, DbH.DB_GAME_RECORD_DESC );
		}else{
			text += "？？？？？？？？？？？？？？？";
		}
		mTextArea.setText(text);
	}

	@Override
	protected boolean onTap( int x, int y ){
		boolean res = false;

		if( isAcceptableUserInput() ){
			switch( getPc() ){
			case	PC_LIST:
				if( core.getApp().checkBackButtonRange( x, y ) ){
					core.playSe(AppMain.SND_SE_CANCEL);
					doBackButtonAction();
					res = true;
				}else{
					// A tap hits the list only inside the scroller's rectangle; taps elsewhere
					// fall through with res still false.
					if( Util.isHit( x, y, POS_X_LIST_SCRL, POS_Y_LIST_SCRL, POS_X_LIST_SCRL + POS_W_LIST_SCRL, POS_Y_LIST_SCRL + POS_H_LIST_SCRL ) ){
						core.playSe(AppMain.SND_SE_PUSH);

						//タップ位置とスクロール量からリスト番号を算出
						int dIdx = ( ( y - POS_Y_LIST_SCRL - POS_OY_LIST_MSG + (-mScroller.getScrollY() % POS_H_LIST_SCRL_IN) ) / POS_H_LIST_SCRL_IN ) + ( -mScroller.getScrollY() / POS_H_LIST_SCRL_IN );
						// A row outside 0..49 leaves mIdx at its previous value. Rows from 31 on
						// are shifted by 6 past the ranking block, so row 31 opens database row
						// 37.
						if( dIdx >= 0 && dIdx <= 49 ){
							if( dIdx >= RECORD_RANKING_START )
								dIdx += RECORD_RANKING_NUM;
							mIdx = dIdx;
						}

						String text;
						if(mIdx<RECORD_RANKING_START) {
							text = String.format( "No.%d\n", mIdx+1 );
						}else {
							text = String.format( "No.%d\n", mIdx+1-RECORD_RANKING_NUM );
						}
						if( core.getApp().getDataCache().getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getInt( mIdx, DbH.DB_GAME_RECORD_TYPE ) == GAME_RECORD_NORMAL || core.getApp().getGameRedord( mIdx ) == 1 ) {
							text += core.getApp().getDataCache().getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getStr( mIdx, DbH.DB_GAME_RECORD_DESC );
						}else{
							text += "？？？？？？？？？？？？？？？";
						}
						mTextArea.setText(text);
						// The list is disabled while the detail page is shown, so it cannot take
						// scroll input there. It is re-enabled in doBackButtonAction.
						mScroller.enable( false );
						mScroller.visible( false );
						mBtnArrowLeft.enable(true);
						mBtnArrowLeft.visible(true);
						mBtnArrowRight.enable(true);
						mBtnArrowRight.visible(true);
						joinPc( PC_DETAIL_INI );//ステータス変更
						res = true;
					}
				}
				break;

			case	PC_DETAIL:
				if( core.getApp().checkBackButtonRange( x, y ) ){
					core.playSe(AppMain.SND_SE_CANCEL);
					doBackButtonAction();
				}
				break;
			}
		}

		return res;
	}

	protected boolean isAcceptableUserInput(){
		// User input is accepted only in the two waiting states. Taps and keys that arrive during
		// the *_INI transitions are ignored.
		return	getPc() == PC_LIST || getPc() == PC_DETAIL;
	}

	protected void doBackButtonAction(){
		switch( getPc() ){
			case	PC_LIST:
				// From the list, back leaves this phase for the menu. From a detail, it returns to
				// the list.
				core.setTransition(0, 20);
				changePhase( AppMain.PHASE_MENU );
				break;

			case	PC_DETAIL:
				// Leaving the detail page undoes what onTap set up: the scroller is back on and
				// the arrow buttons are off.
				mScroller.enable(true);
				mScroller.visible( true );
				mBtnArrowLeft.enable( false );
				mBtnArrowLeft.visible( false );
				mBtnArrowRight.enable( false );
				mBtnArrowRight.visible( false );

				joinPc( PC_LIST_INI );//ステータス変更
				break;
		}
	}

	@Override
	protected boolean onKeyDown( int key ){
		switch( key ){
		// Key code 1 is handled like the on-screen back button, but only in the list and detail
		// states. The method returns false in every case.
		case	1:
			if( isAcceptableUserInput() ){
				core.playSe(AppMain.SND_SE_CANCEL);
				doBackButtonAction();
			}
			break;
		}

		return false;
	}

	@Override
	protected void onDraw( Graphics g, int pc ){
		DataCache dc = core.getApp().getDataCache();

		core.drawImage( g, dc.getImage( mDf.getId( DF_IMG_BG ) ), 0, 0 );

		//タイトル
		dc.getSlice( mDf.getId( DF_IMG_CMN_IF ) ).drawAnime( g, ResH.AN_COMMON_IF_CAPTION_RECORD, POS_X_LIST_TITLE, 10, 0, 0 );

		//ウインドウ枠枠
		dc.getSlice( mDf.getId( DF_IMG_IF ) ).drawAnime( g, ResH.AN_OPTION_IF_WINDOW, POS_X_WIN_WIN, POS_Y_WIN_WIN, 0, 0 );

		g.setColor(AppMain.COLOR_MESSAGE);

		String str;
		// The unlocked count is the mOpenRcdNum computed in onOpen, so it does not change while
		// this phase is open.
		str = String.format( "解除数 %d / %d", mOpenRcdNum, 44 );
		core.drawString( g, str, POS_X_LIST_TITLE, POS_Y_LIST_TITLE, 65 );

			g.setColor( 0x333333 );

		switch( pc ){
			case	PC_LIST:
				// Row y positions add getScrollY() directly, while onTap negates it, so the scroll
				// value is zero or negative as the list moves up.
				int ofsY = mScroller.getScrollY() + POS_OY_LIST_MSG;	//スクロール量

				// The clip keeps rows that have scrolled outside the scroller's area from drawing
				// over the window frame.
				core.setClip( POS_X_LIST_SCRL, POS_Y_LIST_SCRL, POS_W_LIST_SCRL, POS_H_LIST_SCRL );
				{
					// cntPos counts only the rows actually drawn, so the rows after the skipped
					// ranking block continue without a gap.
					int cntPos = 0;

					for( int i = 0; i <= 49; i++ ){
						//ランキング記録はリストに表示しない
						if( i >= RECORD_RANKING_START && i < RECORD_RANKING_END) {
							continue;
						}

						int type = core.getApp().getDataCache().getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getInt( i, DbH.DB_GAME_RECORD_TYPE );
						int view = core.getApp().getGameRedord( i );
						dc.getSlice( mDf.getId( DF_IMG_IF ) ).drawAnime( g, ResH.AN_OPTION_IF_LABEL, POS_X_LIST_LABEL, POS_Y_LIST_SCRL + ofsY + ( cntPos * POS_H_LIST_SCRL_IN ), 0, 0 );

						if( type == GAME_RECORD_NORMAL || view == 1 )
							str = dc.getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getStr( i, DbH.DB_GAME_RECORD_TITLE );
						else
							str = "？？？";

						core.drawString( g, str, POS_X_LIST_MSG, POS_Y_LIST_MSG + ofsY + ( cntPos * POS_H_LIST_SCRL_IN ), 68 );

						if( view == 1 )
							core.drawString( g, "★", POS_X_LIST_STAR, POS_Y_LIST_STAR + ofsY + ( cntPos * POS_H_LIST_SCRL_IN ), 68 );
						cntPos++;
					}
				}
				core.clearClip();
				break;

			case	PC_DETAIL:
				int model;
				// model is computed here but not used further in this method.
				if(mIdx<RECORD_RANKING_START) {
					model = mIdx;
				}else{
					model = mIdx-RECORD_RANKING_NUM;
				}
				str = dc.getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getStr( mIdx, DbH.DB_GAME_RECORD_TITLE );

				int type = core.getApp().getDataCache().getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getInt( mIdx, DbH.DB_GAME_RECORD_TYPE );
				int view = core.getApp().getGameRedord( mIdx );
				// The detail page draws only the selected record's label and star, in the position
				// of the first list row.
				dc.getSlice( mDf.getId( DF_IMG_IF ) ).drawAnime( g, ResH.AN_OPTION_IF_LABEL, POS_X_LIST_LABEL, POS_Y_LIST_SCRL + POS_OY_LIST_MSG, 0, 0 );

				if( type == GAME_RECORD_NORMAL || view == 1 )
					str = dc.getDb( mDf.getId( DF_DB_GAME_RECORD ) ).getStr( mIdx, DbH.DB_GAME_RECORD_TITLE );
				else
					str = "？？？";

				core.drawString( g, str, POS_X_LIST_MSG, POS_Y_LIST_MSG + POS_OY_LIST_MSG, 68 );

				if( view == 1 )
					core.drawString(g, "★", POS_X_LIST_STAR, POS_Y_LIST_STAR + POS_OY_LIST_MSG, 68);
				break;
		 }
	}

	@Override
	protected void onDrawOverlay( Graphics g, int pc ){
	}

	private void drawMsgWin(Graphics g, int pc, int ox, int oy) {}
}
